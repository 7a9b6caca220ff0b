// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): its internal logger.
package d.b.a;

import android.content.Context;
import android.util.Log;

public class b3 {
    public static void a(Context context, d_2 listener) {
        Log.i("AppLog", "logger set up, context=" + context + ", listener=" + listener);
    }

    public static void b(String msg, Throwable t) {
        if (t == null) {
            Log.i("AppLog", msg);
        } else {
            Log.w("AppLog", msg, t);
        }
    }
}
