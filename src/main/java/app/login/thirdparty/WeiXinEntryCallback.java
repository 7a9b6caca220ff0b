/*
 * Reads the openid from a 200 response whose body is JSON and reports it through
 * WeiXinLoginManager.notifyResult; every other outcome reports failure with an empty id. The
 * WXEntryActivity is finished on every path, success or failure.
 */
package app.login.thirdparty;

import com.htsd.sdk.login.thirdlogin.WXEntryActivity;

import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinEntryCallback implements HttpCallback {

    public final WXEntryActivity activity;

    public WeiXinEntryCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.statusCode == 200) {
            try {
                JSONObject responseObj = new JSONObject(response.body);
                /**
                 * 从 responseObj中获取 access_token
                 */
                String accessToken = responseObj.getString("access_token");
                /**
                 * 获取用户openid
                 */
                String userId = responseObj.getString("openid");
                WeiXinLoginManager.getInstance().notifyResult(true, userId);
                activity.finish();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WeiXinLoginManager.getInstance().notifyResult(false, "");
        activity.finish();
    }

    @Override
    public void onFailure(HttpRequest error, Exception e) {
        WeiXinLoginManager.getInstance().notifyResult(false, "");
        activity.finish();
    }
}
