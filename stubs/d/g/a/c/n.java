// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.c): the running tracker; logs when it is stopped.
package d.g.a.c;

import android.util.Log;

public class n {
    public static n i;
    public boolean f;

    public void f() {
        Log.i("TrackingIO", "tracker stopped, running=" + f);
    }
}
