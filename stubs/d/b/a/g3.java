// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the device-info holder; logs its creation.
package d.b.a;

import android.app.Application;
import android.util.Log;

public class g3 {
    public g3(Application app, d3 config) {
        Log.i("AppLog", "device holder for " + app + ", config=" + config);
    }
}
