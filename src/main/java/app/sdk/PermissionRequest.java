/*
 * Carries the activity and ViewListener that PermissionCallback uses to initialise analytics and
 * start login.
 */
package app.sdk;

import android.app.Activity;

import app.sdk.permission.PermissionAction;

public class PermissionRequest implements PermissionAction {

    public final Activity activity;

    public final ViewListener listener;

    public PermissionRequest(SdkState sdkState, Activity activity, ViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

}
