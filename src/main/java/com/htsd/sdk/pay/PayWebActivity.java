/*
 * Loads the pay-page URL handed over by PayActivity in a WebView with JavaScript enabled, then
 * waits for the page to report a result. The result arrives through the PayJsBridge interface as a
 * Message on the main thread. A result code of 1 reports success at once and starts a background
 * check of the order; anything else reports failure. Either way the screen closes.
 */
package com.htsd.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import analytics.PurchaseInfo;
import app.sdk.PayCallback;
import app.sdk.common.SdkUtils;
import app.sdk.util.Logger;
import app.sdk.util.SharedPrefs;
import pay.query.PayJsBridge;
import pay.query.PayQueryThread;
import pay.web.PayWebViewClient;

/**
 * The order's pay page; its script reports the result through PayJsBridge, and a paid order is
 * then checked by PayQueryThread.
 */
public class PayWebActivity extends Activity {
    /**
     * Set by PayActivity before it starts this activity; used only when the page reports.
     */
    public static PayCallback payCallback;
    public static PurchaseInfo purchaseInfo;
    public static String queryBody;
    public Dialog loadingDialog;
    public boolean payAppLaunched = false;

    public static void notifyWebError() {
        Logger.info("PayWebActivity_pay page error");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.addJavascriptInterface(new PayJsBridge(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both values come from the message's bundle; a missing resultCode counts as a
                // failure.
                String resultCode = msg.getData().getString("resultCode");
                String resultDes = msg.getData().getString("resultDes");
                if ("1".equals(resultCode)) {
                    SharedPrefs prefs = SharedPrefs.getInstance(PayWebActivity.this);
                    // The check gets the application context, the order body and both stored
                    // tokens, so it does not hold this activity, which finishes right after.
                    new PayQueryThread(getApplicationContext(), queryBody, (String) prefs.getValue("dorratia_token", ""),
                            (String) prefs.getValue("dorratia_refresh_token", ""), purchaseInfo).start();
                    // Success is reported without waiting for that check.
                    payCallback.onPaySuccess(resultDes);
                } else {
                    payCallback.onPayFailed(resultDes);
                }
                finish();
            }
        }), "PayJsBridge");
        // Shown before loading starts and dismissed in onDestroy, so it goes away whenever the
        // screen closes.
        loadingDialog = SdkUtils.showLoadingDialog(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        SdkUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }
}
