// Stand-in for the Tencent GDT user-action SDK's event helpers: logs what it receives.
package com.qq.gdt.action;

import android.util.Log;

/**
 * These only log, whereas the GDT SDK reports each action to Tencent.
 */
public class ActionUtils {
    public static void onLogin(String method, boolean success) {
        Log.i("GDTAction", "onLogin method=" + method + ", success=" + success);
    }

    public static void onRegister(String method, boolean success) {
        Log.i("GDTAction", "onRegister method=" + method + ", success=" + success);
    }

    public static void onCreateRole(String roleName) {
        Log.i("GDTAction", "onCreateRole " + roleName);
    }

    public static void onPurchase(String userId, String orderId, String productId, int num, String productName,
            String currency, Integer amount, boolean success) {
        Log.i("GDTAction", "onPurchase user=" + userId + ", order=" + orderId + ", product=" + productId
                + " x" + num + " (" + productName + "), " + amount + " " + currency + ", success=" + success);
    }
}
