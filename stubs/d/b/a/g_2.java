// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the init config.
package d.b.a;

import android.util.Log;

public class g_2 {
    public String h;
    public d_2 d;
    public boolean f;
    public boolean k;
    public boolean b;
    public boolean n = true;

    public g_2(String appId, String channel) {
        Log.i("AppLog", "config appId=" + appId + ", channel=" + channel);
    }
}
