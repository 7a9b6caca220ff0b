/*
 * Static holders for the QQ and WeChat app ids, null until assigned.
 */
package app.sdk.core.config;

/**
 * QQ and WeChat app ids from the manifest, set by MainActivity.
 */
public class ThirdPartyConfig {
    public static String qqAppId;
    public static String weixinAppId;
}
