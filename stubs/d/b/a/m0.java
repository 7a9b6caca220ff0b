// Stand-in for the Toutiao AppLog SDK (obfuscated package d.b.a): the engine; logs the user id it is given.
package d.b.a;

import android.app.Application;
import android.util.Log;

public class m0 {
    private String userUniqueId;

    public m0(Application app, d3 config, g3 device) {
        Log.i("AppLog", "engine for " + app + ", config=" + config + ", device=" + device);
    }

    public void d(String userUniqueId) {
        if (userUniqueId == null) {
            Log.i("AppLog", "user logout (was " + this.userUniqueId + ")");
        } else {
            Log.i("AppLog", "setUserUniqueID " + userUniqueId);
        }
        this.userUniqueId = userUniqueId;
    }
}
