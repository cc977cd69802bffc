// Stand-in for the maker's ad kit (DeviceUtils, also imported as ads.util.DeviceUtils): the kit's global ad switches and
// the device's hashed id (MD5 of ANDROID_ID, upper-case hex), which ad and consent SDKs take as a test device id.
package lib.kit.ads.util;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
    public static boolean adEnabled;
    public static boolean debugLog;
    public static boolean showDebugInfo;
    public static boolean handledIntent;
    public static long requestTimeout;
    public static Object adFilter;
    public static Object adCallback;
    public static final SparseBooleanArray loadSwitches = new SparseBooleanArray();
    public static final SparseBooleanArray showSwitches = new SparseBooleanArray();
    public static final SparseIntArray intervals = new SparseIntArray();

    public static String getTestDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getHashedDeviceId(Context context) {
        return getTestDeviceId(context);
    }
}
