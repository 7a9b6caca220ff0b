// Stand-in for the Toutiao AppLog SDK's channel reader (obfuscated package d.b.b.a): reads HTSD_QUDAO from the manifest.
package d.b.b.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class a_2 {
    @SuppressWarnings("deprecation")
    public static String b(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("HTSD_QUDAO");
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            Log.w("AppLog", "cannot read channel meta-data", e);
        }
        return "default";
    }
}
