// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.a): its sensor listener; logs what it receives.
package d.g.a.a;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.Arrays;

public class d_2 implements SensorEventListener {
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("TrackingIO", "sensor " + event.sensor + " values " + Arrays.toString(event.values));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("TrackingIO", "sensor " + sensor + " accuracy " + accuracy);
    }
}
