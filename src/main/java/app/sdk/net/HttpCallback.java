/*
 * Receives the end of an HttpTask: a response for any HTTP status, or the exception that stopped
 * the exchange.
 */
package app.sdk.net;

/**
 * Called on the main thread once a request ends.
 */
public interface HttpCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpRequest request, Exception e);
}
