package app.common.log.util;

import android.util.Log;

public class LogHelper {
    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    public static void appendAndLog(Throwable e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e).toString());
    }
}
