/*
 * debug is a compile-time false, so both log methods print nothing. The other flags are copies of
 * it. error always writes through Log.e with an empty message, and the throwable carries the
 * detail. e, logError and logException all forward to error.
 */
package app.platform;

import android.util.Log;

/**
 * App log. The flags gate the callers' own debug output; errors are always logged.
 */
public class Logger {
    public static final boolean debug = false;
    public static final boolean DEBUG = debug;
    public static final boolean enabled = debug;
    public static final boolean debugEnabled = debug;
    public static final boolean isDebug = debug;

    public static void log(String message) {
        if (debug) {
            Log.d("Logger", message);
        }
    }

    public static void log(String tag, Object message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, "", e);
    }

    public static void e(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }
}
