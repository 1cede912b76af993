/*
 * Each level has two forms. One takes varargs parts and joins them with no separator. The other
 * passes a message and a Throwable straight to Log so the stack trace is printed.
 */
package app.sdk;

import android.util.Log;

/**
 * The SDK's log: the parts of a message are joined and handed to android.util.Log under the tag.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Parts are appended as they are, so a null part prints as "null". For example, ("id=", 7,
     * null) gives "id=7null".
     */
    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * A call with a String and a Throwable picks this overload over the varargs one.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
