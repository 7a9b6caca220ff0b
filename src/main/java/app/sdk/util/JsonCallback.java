/*
 * A single-method hook that receives a parsed JSON object from a server answer.
 */
package app.sdk.util;

import org.json.JSONObject;

/**
 * Filled from a server answer by StringUtils.fromJson.
 */
public interface JsonCallback {
    void onResult(JSONObject json);
}
