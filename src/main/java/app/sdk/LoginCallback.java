/*
 * Callback for a successful SDK login; failure is never reported.
 */
package app.sdk;

/**
 * 登录回调
 *
 */
public interface LoginCallback {

    void onLoginSuccess(LoginResult result);

}
