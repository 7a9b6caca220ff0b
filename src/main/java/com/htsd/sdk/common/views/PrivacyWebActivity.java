/*
 * Opens a full-screen WebView on one of two fixed pages, chosen by the type extra that start puts
 * on the intent.
 */
package com.htsd.sdk.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the user agreement (type 1) or the privacy policy (type 0).
 */
public class PrivacyWebActivity extends Activity {

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyWebActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // A missing extra reads as 0, and any value other than 1 shows the privacy page.
        boolean agreement = getIntent().getIntExtra("type", 0) == 1;
        webView.loadUrl(agreement ? "https://sdk-api.example/agreement/user.html" : "https://sdk-api.example/agreement/privacy.html");
    }
}
