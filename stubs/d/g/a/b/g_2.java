// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.b): the end-of-session task; logs it.
package d.g.a.b;

import android.util.Log;

public class g_2 implements Runnable {
    @Override
    public void run() {
        Log.i("TrackingIO", "session ended");
    }
}
