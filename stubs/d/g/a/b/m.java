// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.b): the task that sends the start-up event.
package d.g.a.b;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class m implements Runnable {
    public m(Object a, Object b, Object c, boolean d) {
    }

    @Override
    public void run() {
        try {
            JSONObject event = d.g.a.a.g_2.a(a_2.f, a_2.e, "startup", "unknown", a_2.g);
            a_2.g("startup", "startup", event, "receive/tkio/startup");
        } catch (JSONException e) {
            Log.e("TrackingIO", "startup event failed", e);
        }
    }
}
