/*
 * Lets SDK code send the game page back to login or start a login.
 */
package app.sdk;

/**
 * What the SDK asks of the game page.
 */
public interface ViewListener {
    void resetToLogin();

    void startLogin();
}
