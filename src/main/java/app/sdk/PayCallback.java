/*
 * Callbacks for the outcome of a payment: success, failure and error, each with a message.
 */
package app.sdk;

public interface PayCallback {
    void onPaySuccess(String message);

    void onPayFailed(String message);

    void onPayError(String message);
}
