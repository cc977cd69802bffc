/*
 * format(millis) clamps negative times to zero and drops leftover milliseconds. The hour field
 * appears only from an hour up. The alias methods forward unchanged.
 */
package app.platform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Play times as "mm:ss" ("h:mm:ss" from an hour up) and dates by pattern.
 */
public class TimeFormatter {

    public static String format(long millis) {
        // -500 gives 0 s ("00:00"); 1999 gives 1 s ("00:01").
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // 3725000 ms is 3725 s, giving "1:02:05".
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long millis) {
        return format(millis);
    }

    public static String formatDuration(long millis) {
        return format(millis);
    }

    /**
     * A null pattern gives "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(long time, String pattern) {
        // A new formatter per call, in the device's default time zone.
        return new SimpleDateFormat(pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }
}
