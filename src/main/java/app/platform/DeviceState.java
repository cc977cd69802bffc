package app.platform;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts: the maker (by brand or manufacturer) and the cached Chromebook check of
 * StatusBarUtils (0 unknown, 1 yes, -1 no).
 */
public class DeviceState {
    public static int chromebookState;

    /**
     * Names are given in lower case, e.g. "xiaomi". "flyme" matches Meizu and "qiku" 360 devices.
     */
    public static boolean isBrand(String name) {
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.ENGLISH);
        if (brand.contains(name)) {
            return true;
        }
        if ("flyme".equals(name)) {
            return brand.contains("meizu");
        }
        if ("qiku".equals(name)) {
            return brand.contains("360");
        }
        return false;
    }
}
