/*
 * Treats a granted and a denied permission the same way. Each outcome logs a line, initialises
 * analytics with the request's activity, then asks the request's ViewListener to start login.
 * Analytics are always initialised before login starts.
 */
package app.sdk;

import app.sdk.core.permission.PermissionHelper;
import app.sdk.util.Logger;
import analytics.AnalyticsManager;

public class PermissionCallback implements PermissionHelper.PermissionListener {

    public final PermissionRequest permissionRequest;

    @Override
    public void onPermissionGranted() {
        Logger.info("------ 权限通过 ------");
        
        AnalyticsManager.getInstance().initAnalytics(permissionRequest.activity);
        permissionRequest.listener.startLogin();
    }

    @Override
    public void onPermissionDenied() {
        Logger.info("------ 用户拒绝权限  ------");
        
        AnalyticsManager.getInstance().initAnalytics(permissionRequest.activity);
        permissionRequest.listener.startLogin();
    }

    /**
     * Holds the request whose activity and listener both callbacks use.
     */
    public PermissionCallback(PermissionRequest permissionRequest) {
        this.permissionRequest = permissionRequest;
    }
}
