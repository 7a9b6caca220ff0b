/*
 * Parses a web-pay answer, copying mweb_url and body from the data object into public fields after
 * base parsing.
 */
package pay.order;

import org.json.JSONObject;

import app.sdk.core.base.response.BaseResponse;
import app.sdk.util.JsonCallback;

public class PayWebResponse extends BaseResponse implements JsonCallback {
    public String mwebUrl;
    public String body;

    @Override
    public void onResult(JSONObject jsonObject){
        super.onResult(jsonObject);
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                // Each field defaults to an empty string when its key is missing. A missing data
                // object throws instead, so both fields stay null.
                mwebUrl = data.optString("mweb_url", "");
                body = data.optString("body", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
