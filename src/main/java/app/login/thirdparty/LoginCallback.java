/*
 * Empty marker type; the login managers cast stored callbacks to LoginResultListener before
 * calling them.
 */
package app.login.thirdparty;

public interface LoginCallback {
}
