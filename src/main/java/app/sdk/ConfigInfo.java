/*
 * Plain holder of app, game, channel and device settings as public mutable fields. The numeric
 * fields are boxed Integers and stay null until set.
 */
package app.sdk;

public class ConfigInfo {
    public String packageName;
    public String region;
    public Integer appId;
    public String secret;
    public Integer platformId;
    public Integer gameId;
    public Integer ageLimit;
    public String version;
    public String buildNumber;
    public Integer deviceType;
    public String channelId;
    public String deviceModel;
    public String appKey;
}
