/*
 * Runnable that passes a message to page script by loading a javascript: URL that calls
 * H0305.prototype.ClientToJs with it.
 */
package app.h5;

import com.dorratia.h5.MainActivity;

/**
 * JS 回调
 *
 */
public class JsCallbackRunnable implements Runnable {
    public final MainActivity activity;
    public final String message;

    @Override
    public void run() {
        // The message is placed between single quotes without escaping, so it must not contain a
        // quote. WebView.loadUrl must run on the UI thread.
        activity.webView.loadUrl(new StringBuilder("javascript:H0305.prototype.ClientToJs('")
                .append(message)
                .append("')").toString());
    }

    public JsCallbackRunnable(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
