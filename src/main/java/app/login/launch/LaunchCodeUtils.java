/*
 * A single helper that reads a channel code from the app's manifest meta-data.
 */
package app.login.launch;

import android.content.Context;

import app.sdk.util.AppInfoUtils;

public class LaunchCodeUtils {

    /**
     * The channel the package was launched from (manifest HTSD_QUDAO), "" when absent.
     */
    public static String getLaunchCode(Context context) {
        String code = AppInfoUtils.getMetaDataString(context, "HTSD_QUDAO");
        // Null becomes "", so callers need no null check.
        return code == null ? "" : code;
    }
}
