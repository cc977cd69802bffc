/*
 * Holds one lazily created preference store over the file named local_preference and reads the
 * recording format and type from it. The defaults are 1 and 0 when a key is absent or no
 * SharedPreferences is available.
 */
package app.util2;

import android.content.SharedPreferences;

import app.data.prefs.PreferenceFile;
import app.language.LanguageHelper;

import app.platform.prefs.PreferenceStore;

/**
 * 本地偏好设置
 */
public class SettingsPreferences extends PreferenceStore implements LanguageHelper.LanguageSetting {

    private static final String KEY_RECORD_TYPE = "key_record_type";
    private static final String KEY_RECORD_FORMAT = "key_record_format";

    public static volatile SettingsPreferences instance;

    /**
     * Double-checked locking on the volatile field lets threads share one instance created under
     * the class lock.
     */
    public static SettingsPreferences getInstance() {
        if (instance == null) {
            synchronized (SettingsPreferences.class) {
                if (instance == null) {
                    instance = new SettingsPreferences();
                }
            }
        }
        return instance;
    }

    public SettingsPreferences() {
        super(new PreferenceFile("local_preference"));
    }

    public int getRecordFormat() {
        // Each getter treats a null SharedPreferences like a missing key and returns its default.
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_RECORD_FORMAT, 1) : 1;
    }

    public int getRecordType() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences != null ? sharedPreferences.getInt(KEY_RECORD_TYPE, 0) : 0;
    }

}
