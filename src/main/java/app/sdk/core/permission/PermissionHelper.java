/*
 * Shared state for permission handling, kept in a static instance that the privacy agree handler
 * creates on first use.
 */
package app.sdk.core.permission;

import android.app.AlertDialog;

/**
 * Holds the permission answer's listener and the dialog shown when a permission is denied.
 */
public class PermissionHelper {
    public static PermissionHelper instance;
    public AlertDialog deniedDialog;
    public PermissionListener callback;

    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
