/*
 * Parses the data object of a login or real-name answer, on top of the code and message that
 * BaseResponse reads.
 */
package app.login.model;

import org.json.JSONObject;

import app.sdk.core.base.response.BaseResponse;

/**
 * A login or real-name answer; bindType is the server's real-name mode (-1 off) and needsVerify
 * is 1 while the account may play.
 */
public class LoginResponse extends BaseResponse {
    public String openId;
    public Integer timestamp;
    public String sign;
    public int age;
    public String token;
    public String refreshToken;
    /**
     * These defaults apply both when the answer has no data object and when data lacks these keys.
     */
    public int bindType = -1;
    public int needsVerify = 1;
    public String accountName;
    public String password;

    @Override
    public void onResult(JSONObject json) {
        super.onResult(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            openId = data.optString("openId");
            // optInt gives 0 for a missing timestamp, so this field is null only when data itself
            // is absent.
            timestamp = data.optInt("timestamp");
            sign = data.optString("sign");
            // A missing age becomes 0, which the real-name check treats as not above zero.
            age = data.optInt("age");
            token = data.optString("token");
            refreshToken = data.optString("refreshToken");
            bindType = data.optInt("bindType", -1);
            needsVerify = data.optInt("needsVerify", 1);
            accountName = data.optString("accountName");
            password = data.optString("password");
        }
    }
}
