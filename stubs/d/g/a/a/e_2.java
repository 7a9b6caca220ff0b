// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.a): the task that releases the sensor listener; logs it.
package d.g.a.a;

import android.util.Log;

public class e_2 implements Runnable {
    private final d_2 listener;

    public e_2(d_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i("TrackingIO", "sensor listener released: " + listener);
    }
}
