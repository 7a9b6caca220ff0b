/*
 * Parses the server's list of enabled payment channels. After base parsing, the data object's
 * paySwitchs string is checked for wxpay and alipay, and each match sets its flag and adds one to
 * switchCount.
 */
package pay.order;

import org.json.JSONObject;

import app.sdk.core.base.response.BaseResponse;
import app.sdk.util.JsonCallback;

public class PayChannelResponse extends BaseResponse implements JsonCallback {
    public boolean wxPaySwitch = false;
    public boolean aliPaySwitch = false;
    public int switchCount = 0;

    @Override
    public void onResult(JSONObject jsonObject){
        super.onResult(jsonObject);
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                // Matching is by substring, so "wxpay,alipay" sets both flags and a count of 2. A
                // missing data or paySwitchs throws in org.json, so the flags stay false and the
                // count stays 0.
                String paySwitchs = data.getString("paySwitchs");
                if (paySwitchs.contains("wxpay")) {
                    wxPaySwitch = true;
                    switchCount++;
                }

                if (paySwitchs.contains("alipay")) {
                    aliPaySwitch = true;
                    switchCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
