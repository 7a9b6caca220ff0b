/*
 * Small helpers for the login views: queue a JSON POST, and show or dismiss a blocking loading
 * dialog.
 */
package app.sdk.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;

import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpTask;
import app.sdk.net.NetExecutor;

public class SdkUtils {

    public static void postJson(Context context, String url, Map<String, String> headers, String body, HttpCallback callback) {
        HttpRequest request = new HttpRequest(url);
        request.headers = headers;
        // Returns at once; the request runs on the shared executor and the result arrives through
        // callback. headers may be null, as several callers pass it.
        NetExecutor.executor.execute(new HttpTask(request, body, callback));
    }

    public static Dialog showLoadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Accepts null, and dialogs that are already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
