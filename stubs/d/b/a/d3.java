// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the config holder; logs what it is built from.
package d.b.a;

import android.app.Application;
import android.util.Log;

public class d3 {
    public d3(Application app, g_2 config) {
        Log.i("AppLog", "config holder for " + app + ": region=" + config.h + ", f=" + config.f
                + ", k=" + config.k + ", b=" + config.b + ", lifecycle=" + config.n);
    }
}
