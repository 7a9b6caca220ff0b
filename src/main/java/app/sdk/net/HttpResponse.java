/*
 * Carries the status code and the body decoded as UTF-8, both filled in by HttpTask.
 */
package app.sdk.net;

public class HttpResponse {
    public int statusCode;
    public String body;
}
