package app.platform;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one screen to the next in memory rather than in an intent.
 */
public class TempDataHolder {
    public static final Map<String, Object> data = new HashMap<>();

    /**
     * With remove the entry is taken out, so it is handed over once.
     */
    public static Object get(String key, boolean remove) {
        return remove ? data.remove(key) : data.get(key);
    }

    /**
     * PendingIntent flags: update the current one, immutable where the platform has the flag.
     */
    public static int getPendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
