package app.util;

public class UrlBuilder {
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
