// Stand-in for the Reyun TrackingIO SDK (obfuscated package d.g.a.a): its utilities (value checks, md5) and sensor state.
package d.g.a.a;

import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class a_2 {
    public static SensorManager l;
    public static d_2 m;

    public static String a(String value, String fallback, String warning) {
        if (value == null || value.isEmpty()) {
            Log.w("TrackingIO", warning);
            return fallback;
        }
        return value;
    }

    public static boolean e(String appKey) {
        return appKey != null && !appKey.isEmpty() && !appKey.equalsIgnoreCase("null")
                && appKey.matches("[A-Za-z0-9]+");
    }

    public static String k(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void m() {
        Handler handler = d.g.a.b.a_2.k;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Log.i("TrackingIO", "heartbeat stopped");
    }
}
