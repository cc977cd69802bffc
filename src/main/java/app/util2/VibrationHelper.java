/*
 * Lazily created helper that plays one short vibration when the key_vibrate_enabled preference is
 * on. The preference is read once, at construction, with a default of false.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import app.platform.ActivityTracker;

public class VibrationHelper {

    public static VibrationHelper instance;
    /**
     * No initial delay, then 50 ms on. With repeat index -1 the pattern plays once.
     */
    public static final long[] VIBRATE_PATTERN = {0, 50};

    public boolean vibrateEnabled;
    public Vibrator vibrator;

    public VibrationHelper() {
        SharedPreferences sharedPreferences = SettingsPreferences.getInstance().getPreferences();
        this.vibrateEnabled = sharedPreferences != null && sharedPreferences.getBoolean("key_vibrate_enabled", false);
    }

    public void vibrate() {
        if (vibrateEnabled) {
            if (vibrator == null) {
                // The Vibrator is fetched from the application on first use and cached.
                vibrator = (android.os.Vibrator) (ActivityTracker.getInstance().application.getSystemService(Context.VIBRATOR_SERVICE));
            }
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VIBRATE_PATTERN, -1);
            }
        }
    }

    public static VibrationHelper getInstance() {
        if (instance == null) {
            instance = new VibrationHelper();
        }
        return instance;
    }


}
