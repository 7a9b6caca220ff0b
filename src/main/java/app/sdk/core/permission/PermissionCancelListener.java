/*
 * Dialog button handler that reports a denied permission to the helper's current listener.
 */
package app.sdk.core.permission;

import android.content.DialogInterface;

public class PermissionCancelListener implements DialogInterface.OnClickListener {
    public final PermissionHelper helper;

    public PermissionCancelListener(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // helper.callback must be set before this dialog can be clicked.
        helper.callback.onPermissionDenied();
    }
}
