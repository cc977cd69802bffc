package app.platform.prefs;

import android.content.SharedPreferences;

import app.data.prefs.PreferenceFile;

/**
 * Typed reads and writes on a preferences file. While the file can't be opened, reads give the
 * default and writes are dropped.
 */
public class PreferenceStore {
    public final PreferenceFile file;

    public PreferenceStore(PreferenceFile file) {
        this.file = file;
    }

    public SharedPreferences getPreferences() {
        return file.getPreferences();
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getBoolean(key, defValue) : defValue;
    }

    public int getInt(String key, int defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getInt(key, defValue) : defValue;
    }

    public String getString(String key, String defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getString(key, defValue) : defValue;
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }
}
