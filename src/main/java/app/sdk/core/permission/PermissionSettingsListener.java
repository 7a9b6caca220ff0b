/*
 * Dialog button handler that opens the system app-details settings screen for the given package
 * from the given activity.
 */
package app.sdk.core.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's settings page so the user can grant the permissions by hand.
 */
public class PermissionSettingsListener implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;
    public final String packageName;
    public final Activity activity;

    public PermissionSettingsListener(PermissionHelper helper, String packageName, Activity activity) {
        this.helper = helper;
        this.packageName = packageName;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The data URI has the form package:<name>, which picks the app whose details page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // The dialog is not dismissed here, and no result is awaited.
        activity.startActivity(intent);
    }
}
