// Stand-in for the Tencent GDT user-action SDK: logs what it receives.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    /**
     * The secret key is ignored here, while the GDT SDK uses it when reporting.
     */
    public static void init(Context context, String userActionId, String secretKey) {
        Log.i("GDTAction", "init userActionId=" + userActionId + ", context=" + context);
    }

    public static void logAction(String action) {
        Log.i("GDTAction", "logAction " + action);
    }

    public static void setUserUniqueId(String userId) {
        Log.i("GDTAction", "setUserUniqueId " + userId);
    }
}
