/*
 * Starts TurboAgent with the HTSD_KS_APP_ID meta-data value when that class loads and the code
 * runs in the main process, then forwards page resume, pause, registration and payment while
 * enabled is true. init does not require enabled beforehand, so a later call can retry setup. The
 * success path returns without logging.
 */
package analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import app.login.util.StringUtils;
import app.sdk.util.AppInfoUtils;
import app.sdk.util.Logger;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

public class KsAnalytics {
    /**
     * Becomes true only after a successful main-process init. Every event method checks it.
     */
    public boolean enabled = false;

    /**
     * The private constructor keeps InstanceHolder.instance as the only instance.
     */
    private KsAnalytics() {
    }

    public static class InstanceHolder {
        public static final KsAnalytics instance = new KsAnalytics();
    }

    public void init(Activity activity) {
        Logger.info("KsAnalytics:ks init");
        String metaDataString = AppInfoUtils.getMetaDataString(activity, "HTSD_KS_APP_ID");
        if (!StringUtils.isEmpty(metaDataString) && !metaDataString.equals("-1")) {
            boolean classFound = false;
            try {
                Class.forName("com.kwai.monitor.log.TurboAgent");
                classFound = true;
            } catch (ClassNotFoundException e) {
                Logger.info("not found class com.kwai.monitor.log.TurboAgent");
            }
            if (classFound) {
                String packageName = activity.getPackageName();
                String appName = null;
                String processName = null;
                try {
                    int myPid = android.os.Process.myPid();
                    // The loop does not break, so the last matching pid wins. If the process list
                    // is null, the loop throws, the catch leaves processName null, and the
                    // main-process check below fails.
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                        if (runningAppProcessInfo.pid == myPid) {
                            processName = runningAppProcessInfo.processName;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // only the main process initialises the SDK and gets its events
                if (packageName.equals(processName)) {
                    this.enabled = true;
                    TurboConfig.TurboConfigBuilder builder = TurboConfig.TurboConfigBuilder.create(activity).setAppId(metaDataString);
                    synchronized (AppInfoUtils.class) {
                        try {
                            // A failed label lookup, for example when labelRes is 0, leaves
                            // appName null and init still goes ahead with it.
                            appName = activity.getResources().getString(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.labelRes);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Debug mode is always enabled here.
                    TurboAgent.init(builder.setAppName(appName).setEnableDebug(true).build());
                }
                // Returns without the failure log even when init was skipped in a non-main
                // process, where enabled stays false.
                return;
            }
        }
        this.enabled = false;
        Logger.info("KsAnalytics:KsAnalytics init fail,KS class not find or ks_appid is null");
    }

    public void onResume(Activity activity) {
        if (this.enabled) {
            Logger.info("KsAnalytics:onResume");
            TurboAgent.onPageResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (this.enabled) {
            Logger.info("KsAnalytics:onPause");
            TurboAgent.onPagePause(activity);
        }
    }

    public void onRegister() {
        if (this.enabled) {
            Logger.info("KsAnalytics:onRegister");
            TurboAgent.onRegister();
        }
    }

    public void onPurchase(PurchaseInfo purchaseInfo) {
        if (this.enabled && purchaseInfo != null) {
            Logger.info("KsAnalytics:onPurchase");
            // amount must be non-null, because unboxing a null Integer throws
            // NullPointerException.
            TurboAgent.onPay(purchaseInfo.amount.intValue());
        }
    }
}
