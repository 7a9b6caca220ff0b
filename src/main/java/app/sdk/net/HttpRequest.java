/*
 * Holds the address and the optional extra headers of one request; null headers means none are
 * added.
 */
package app.sdk.net;

import java.util.Map;

public class HttpRequest {
    public String url;
    public Map<String, String> headers;

    public HttpRequest(String url) {
        this.url = url;
    }
}
