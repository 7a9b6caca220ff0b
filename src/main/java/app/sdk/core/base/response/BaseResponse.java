/*
 * Reads code and message from any server answer; specific answer classes build on it.
 */
package app.sdk.core.base.response;

import org.json.JSONObject;

import app.sdk.util.JsonCallback;

/**
 * The code and message every SDK server answer carries; 0 is success.
 */
public class BaseResponse implements JsonCallback {
    public int code = -1;
    public String message;

    @Override
    public void onResult(JSONObject json) {
        // Defaults to -1 so a missing code never reads as 0.
        code = json.optInt("code", -1);
        message = json.optString("message", "");
    }
}
