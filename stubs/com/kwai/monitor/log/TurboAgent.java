// Stand-in for the Kuaishou TurboAgent SDK: logs what it receives.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Each method only logs, whereas the Kuaishou SDK reports these events.
 */
public class TurboAgent {
    public static void init(TurboConfig config) {
        Log.i("TurboAgent", "init appId=" + config.appId + ", appName=" + config.appName
                + ", debug=" + config.enableDebug + ", context=" + config.context);
    }

    public static void onPageResume(Activity activity) {
        Log.i("TurboAgent", "onPageResume " + activity);
    }

    public static void onPagePause(Activity activity) {
        Log.i("TurboAgent", "onPagePause " + activity);
    }

    public static void onRegister() {
        Log.i("TurboAgent", "onRegister");
    }

    public static void onPay(double amount) {
        Log.i("TurboAgent", "onPay " + amount);
    }
}
