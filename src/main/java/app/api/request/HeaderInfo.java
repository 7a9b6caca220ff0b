package app.api.request;

/**
 * toJson reads each field through a public getter named get plus capitalized name.
 */
public class HeaderInfo {

    public String appKey;

    public String timestamp;
}
