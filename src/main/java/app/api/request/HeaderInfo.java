package app.api.request;

/**
 * Header values; BaseRequest.toJson reaches each field through its getter.
 */
public class HeaderInfo {

    public String appKey;

    public String timestamp;

    public String getAppKey() {
        return appKey;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
