// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the AppLog entry point; logs the events it receives.
package d.b.a;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class a_2 {
    public static d3 a;
    public static g3 b;
    public static int c;
    public static v d_3;
    public static Application e;
    public static m0 f;

    public static void h(String event, JSONObject params) {
        String state = e == null ? " (not initialised)" : "";
        Log.i("AppLog", "onEvent " + event + " " + params + state);
    }
}
