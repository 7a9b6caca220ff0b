package app.h5;

import android.view.View;

import com.dorratia.h5.MainActivity;

import app.sdk.ViewListener;

/**
 * 开始、关闭游戏时的 WebView 操作
 *
 */
public class WebViewController implements ViewListener {
    public final MainActivity activity;

    @Override
    public void resetToLogin() {
        // Both steps are posted to the UI thread so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startIcon.setVisibility(View.VISIBLE);
                activity.webView.setVisibility(View.GONE);
                // Loading about:blank drops the old game page before login runs again.
                activity.webView.loadUrl("about:blank");
            }
        });
        activity.runOnUiThread(new LoginRunnable(activity));
    }

    @Override
    public void startLogin() {
        activity.runOnUiThread(new LoginRunnable(activity));
    }

    public WebViewController(MainActivity activity) {
        this.activity = activity;
    }
}
