/*
 * Starts SDK login. On success, it hides the start icon, shows the web view and loads the game
 * URL, which is built from the login result and the device identifiers. WebViewController posts it
 * to the UI thread. SdkManager.login keeps the callback in a static field of LoginActivity, so the
 * success code runs whenever LoginActivity invokes it.
 */
package app.h5;

import android.util.Log;
import android.view.View;

import com.dorratia.h5.App;
import com.dorratia.h5.MainActivity;

import app.device.DeviceInfo;
import app.login.launch.LaunchCodeUtils;
import app.sdk.LoginCallback;
import app.sdk.LoginResult;
import app.sdk.SdkManager;
import app.sdk.util.SharedPrefs;

public class LoginRunnable implements Runnable {

    public final MainActivity activity;

    public LoginRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SdkManager.getInstance().login(activity, new LoginCallback() {

            @Override
            public void onLoginSuccess(LoginResult result) {
                Log.i("H5WeiDuan", "登录成功");
                // A null result is ignored, which leaves the start icon showing and the page
                // unchanged.
                if (result != null) {
                    // playerId must not be null, because toString is called on it.
                    String playerId = result.playerId;
                    // LoginResult.timestamp is an Integer, so unboxing it into an int throws if it
                    // is null.
                    int timestamp = result.timestamp;
                    int age = result.age;
                    String sign = result.sign;
                    // Values are appended without URL encoding. This yields
                    // gameUrl?playerId=…&timestamp=…&age=…&launchCode=…&sign=…&phone=…&imei=…&mac=…&oaid=…
                    // in that order.
                    StringBuffer sb = new StringBuffer(App.gameUrl).append(new StringBuilder("?playerId=")
                            .append(playerId.toString())
                            .toString());
                    sb.append("&timestamp=" + timestamp);
                    sb.append("&age=" + age);
                    sb.append("&launchCode=" + LaunchCodeUtils.getLaunchCode(activity));
                    sb.append("&sign=" + sign);
                    // phone falls back to an empty string when no stored account name exists.
                    sb.append("&phone=" + SharedPrefs.getInstance(activity).getValue("dorratia_account_name", ""));
                    sb.append("&imei=" + DeviceInfo.getImei(activity));
                    sb.append("&mac=" + DeviceInfo.getMac(activity));
                    sb.append("&oaid=" + DeviceInfo.getOaid(activity));
                    String url = sb.toString();
                    // The icon becomes INVISIBLE rather than GONE, so it keeps its layout space.
                    activity.startIcon.setVisibility(View.INVISIBLE);
                    activity.webView.setVisibility(View.VISIBLE);
                    activity.webView.loadUrl(url);
                }
            }
        });
    }
}
