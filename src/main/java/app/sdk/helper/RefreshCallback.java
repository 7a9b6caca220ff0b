/*
 * Reports how a token refresh ended; TokenRefresher calls exactly one of the two methods on each
 * path.
 */
package app.sdk.helper;

public interface RefreshCallback {
    void onSuccess();

    void onFailure();
}
