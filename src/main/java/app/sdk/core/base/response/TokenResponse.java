/*
 * Adds token and refreshToken from the data object; both stay null when data is absent.
 */
package app.sdk.core.base.response;

import org.json.JSONObject;

public class TokenResponse extends BaseResponse {
    public String token;
    public String refreshToken;

    @Override
    public void onResult(JSONObject json) {
        super.onResult(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // A key missing inside data gives "" instead of null.
            token = data.optString("token");
            refreshToken = data.optString("refreshToken");
        }
    }
}
