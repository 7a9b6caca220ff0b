/*
 * Application subclass that prepares process-wide singletons and device-identifier support.
 * attachBaseContext runs first and initialises JLibrary with the base context. onCreate
 * initialises it again with the application, creates the SessionHolder and OaidListener singletons
 * under class locks, and starts MdidSdkHelper with that listener. The returned code is only
 * logged, with one message per known value. The four analytics singletons are then created so that
 * later callers find them ready.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;

import analytics.AnalyticsManager;
import analytics.GdtAnalytics;
import analytics.ReyunAnalytics;
import analytics.ToutiaoAnalytics;
import app.login.thirdparty.SessionHolder;
import app.sdk.permission.OaidListener;
import app.sdk.util.Logger;

public class SdkApplication extends Application {

	@Override
	public void onCreate() {
	    super.onCreate();
	    // Creation is guarded by the class lock, so a concurrent caller cannot make a second
	    // instance.
	    synchronized (SessionHolder.class) {
            if (SessionHolder.instance == null) {
                SessionHolder.instance = new SessionHolder();
            }
        }
        //获取oaid
        OaidListener listener;
        synchronized (OaidListener.class) {
            if (OaidListener.instance == null) {
                OaidListener.instance = new OaidListener();
            }
            // The instance is captured inside the lock and used after the lock is released.
            listener = OaidListener.instance;
        }
        // A JLibrary failure is printed and ignored, so startup continues to InitSdk.
        try {
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener receives its context before InitSdk, which takes the listener as its
        // callback.
        listener.context = this;
        int code = MdidSdkHelper.InitSdk(this, true, listener);
        // Codes other than the five listed produce no log line.
        if (code == 1008612) {
            Logger.info("MdidSHelper  \u4e0d\u652f\u6301\u7684\u8bbe\u5907");
        } else if (code == 1008613) {
            Logger.info("MdidSHelper  \u52a0\u8f7d\u914d\u7f6e\u6587\u4ef6\u51fa\u9519");
        } else if (code == 1008611) {
            Logger.info("MdidSHelper  \u4e0d\u652f\u6301\u7684\u8bbe\u5907\u5382\u5546");
        } else if (code == 1008614) {
            Logger.info("MdidSHelper  \u83b7\u53d6\u63a5\u53e3\u662f\u5f02\u6b65\u7684\uff0c\u7ed3\u679c\u4f1a\u5728\u56de\u8c03\u4e2d\u8fd4\u56de\uff0c\u56de\u8c03\u6267\u884c\u7684\u56de\u8c03\u53ef\u80fd\u5728\u5de5\u4f5c\u7ebf\u7a0b");
        } else if (code == 1008615) {
            Logger.info("MdidSHelper  \u53cd\u5c04\u8c03\u7528\u51fa\u9519");
        }

        // These calls run only for the side effects of first construction; their return values are
        // dropped.
        AnalyticsManager.getInstance();
        ToutiaoAnalytics.getInstance();
        ReyunAnalytics.getInstance();
        GdtAnalytics.getInstance();

	}

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // JLibrary 初始化
        try {
            // Runs before onCreate, so JLibrary is prepared with the base context as early as
            // possible.
            JLibrary.InitEntry(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
