/*
 * Adds the fields shared by every SDK request to a JSON body, reading the device ids through
 * DeviceInfo.
 */
package app.sdk.helper;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import app.device.DeviceInfo;
import app.sdk.SdkState;

public class NetworkHelper {
    public final Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public static NetworkHelper getInstance(Context context) {
        // Returns a new helper on every call; it holds only the context, so nothing is shared
        // between calls.
        return new NetworkHelper(context);
    }

    /**
     * Adds the game and device fields every SDK request carries.
     */
    public void addCommonParams(JSONObject params) {
        try {
            // put replaces keys of the same name, so a caller's own gameId or os value is
            // overwritten.
            params.put("gameId", SdkState.gameId);
            params.put("os", "android");
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            // The device ids come back as "" when unavailable, so these puts never add null.
            params.put("imei", DeviceInfo.getImei(context));
            params.put("oaid", DeviceInfo.getOaid(context));
            params.put("mac", DeviceInfo.getMac(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
