/*
 * Reads application meta-data from the package manifest.
 */
package app.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /**
     * The manifest meta-data value as text (numbers too), or null when absent.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            // Any lookup failure is printed and turned into null, the same result as a missing
            // key; a numeric value such as 10 comes back as the text 10.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
