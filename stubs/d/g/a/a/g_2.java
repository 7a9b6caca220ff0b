// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.a): builds the JSON of one event.
package d.g.a.a;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class g_2 {
    public static JSONObject a(Context context, String appKey, String eventName, String account, String channel)
            throws JSONException {
        String deviceId = null;
        if (context != null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "unknown";
        }
        JSONObject eventContext = new JSONObject();
        eventContext.put("_deviceid", deviceId);
        eventContext.put("_create_timestamp", System.currentTimeMillis());
        eventContext.put("_channelid", channel);
        JSONObject event = new JSONObject();
        event.put("what", eventName);
        event.put("appid", appKey);
        event.put("who", account);
        event.put("context", eventContext);
        return event;
    }
}
