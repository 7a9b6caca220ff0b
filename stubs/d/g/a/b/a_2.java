// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.b): its state and event sender; logs the events.
package d.g.a.b;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

public class a_2 {
    public static String e;
    public static Context f;
    public static String g;
    public static Object h_2;
    public static boolean j;
    public static Handler k;

    public static void i(boolean debug) {
        Log.i("TrackingIO", "debug mode " + debug);
    }

    public static void g(String eventName, String what, JSONObject event, String path) {
        Log.i("TrackingIO", "send " + eventName + " (" + what + ") to " + path + ": " + event);
    }
}
