/*
 * Reads the order pay-state answer into result, taking the top-level data field as an int.
 */
package pay.order;

import org.json.JSONObject;

import app.sdk.core.base.response.BaseResponse;
import app.sdk.util.JsonCallback;

public class PayStatusResponse extends BaseResponse implements JsonCallback {

    public int result;

    @Override
    public void onResult(JSONObject jsonObject){
        super.onResult(jsonObject);
        try {
            // optInt gives 0 when data is absent or not numeric. Callers treat only 1 as paid.
            this.result = jsonObject.optInt("data", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
