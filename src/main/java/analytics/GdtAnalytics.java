/*
 * Wraps GDTAction behind one static flag, initialized, and every event method does nothing unless
 * it is true. The constructor sets the flag, so the first init attempts setup. init keeps the flag
 * when both meta-data values are present and GDTAction loads; otherwise it clears the flag, and
 * later init calls then fail too because the singleton is never rebuilt.
 */
package analytics;

import android.app.Activity;

import app.login.util.StringUtils;
import app.sdk.util.AppInfoUtils;
import app.sdk.util.Logger;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

public class GdtAnalytics {
    /**
     * Created lazily by getInstance and never replaced, so the constructor runs at most once
     * through that path.
     */
    public static GdtAnalytics instance;
    /**
     * Static, so it is shared by all callers no matter which instance they hold.
     */
    public static boolean initialized;

    public GdtAnalytics() {
        initialized = true;
    }

    public static synchronized GdtAnalytics getInstance() {
        if (instance == null) {
            instance = new GdtAnalytics();
        }
        return instance;
    }

    public void init(Activity activity) {
        Logger.info("GdtAnalyticsgdt init");
        String userActionId = AppInfoUtils.getMetaDataString(activity, "HTSD_USERACTION_ID");
        String secretKey = AppInfoUtils.getMetaDataString(activity, "HTSD_APPSECRET_KEY");
        boolean classFound = false;
        if (initialized && !StringUtils.isEmpty(userActionId) && !StringUtils.isEmpty(secretKey)) {
            try {
                Class.forName("com.qq.gdt.action.GDTAction");
                classFound = true;
            } catch (ClassNotFoundException e) {
                Logger.info("not found class com.qq.gdt.action.GDTAction");
            }
            if (classFound) {
                initialized = true;
                GDTAction.init(activity, userActionId, secretKey);
                // onResume logs the same START_APP action, so it fires once at init and again on
                // each resume.
                GDTAction.logAction("START_APP");
                return;
            }
        }
        initialized = false;
        Logger.info("GdtAnalyticsgdt init fail,gdt class not find or gdtappid is null");
    }

    public void onLogin() {
        if (initialized) {
            Logger.info("GdtAnalytics login");
            ActionUtils.onLogin("Mobile", true);
        }
    }

    public void setUserUniqueId(String userId) {
        if (initialized) {
            Logger.info("GdtAnalyticssetUserUniqueID");
            GDTAction.setUserUniqueId(userId);
        }
    }

    public void onRegister() {
        if (initialized) {
            Logger.info("GdtAnalytics register");
            ActionUtils.onRegister("Mobile", true);
        }
    }

    public void onCreateRole(String roleId) {
        if (initialized) {
            Logger.info("GdtAnalytics onCreateRole");
            ActionUtils.onCreateRole(roleId);
        }
    }

    public void onPurchase(PurchaseInfo purchaseInfo) {
        if (purchaseInfo != null && initialized) {
            Logger.info("GdtAnalytics onPurchase");
            // The quantity is fixed at 1 and the currency at "CNY". purchaseInfo.currency is not
            // read.
            ActionUtils.onPurchase(purchaseInfo.userId, purchaseInfo.orderId, purchaseInfo.productId, 1, purchaseInfo.productName, "CNY", purchaseInfo.amount, true);
        }
    }

    public void onResume() {
        if (initialized) {
            Logger.info("GdtAnalytics onResume");
            GDTAction.logAction("START_APP");
        }
    }
}
