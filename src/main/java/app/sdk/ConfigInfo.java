package app.sdk;

/**
 * Plain holder; Integer fields stay null until set, unlike int.
 */
public class ConfigInfo {
    public String packageName;
    public String region;
    public Integer appId;
    public String secret;
    public String platformId;
    public Integer gameId;
    public String ageLimit;
    public String version;
    public String buildNumber;
    public Integer deviceType;
    public String channelId;
}
