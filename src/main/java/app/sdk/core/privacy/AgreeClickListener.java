/*
 * Handles consent on the privacy dialog: stores the agreement in SharedPrefs, closes the dialog
 * and starts a runtime request for the phone-state and storage permissions.
 */
package app.sdk.core.privacy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.sdk.PermissionCallback;
import app.sdk.PermissionRequest;
import app.sdk.core.permission.PermissionHelper;
import app.sdk.util.SharedPrefs;

/**
 * Agree on the privacy dialog: remembers the choice and asks for the phone and storage
 * permissions; MainActivity.onRequestPermissionsResult takes the answer.
 */
public class AgreeClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;
    public final PermissionRequest permissionRequest;

    public AgreeClickListener(Dialog dialog, Activity activity, PermissionRequest permissionRequest) {
        this.dialog = dialog;
        this.activity = activity;
        this.permissionRequest = permissionRequest;
    }

    @Override
    public void onClick(View view) {
        // Stored before the request, so the consent is kept even if the permissions are refused.
        SharedPrefs.getInstance(activity).putValue("privacy_is_agree", Boolean.TRUE);
        dialog.dismiss();
        if (PermissionHelper.instance == null) {
            PermissionHelper.instance = new PermissionHelper();
        }
        // Set before the request so the answer handler finds a listener that wraps this request.
        PermissionHelper.instance.callback = new PermissionCallback(permissionRequest);
        // Activity.requestPermissions needs API 23 or later; 1024 is the request code the result
        // handler receives.
        activity.requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1024);
    }
}
