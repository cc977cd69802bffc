/*
 * Wraps a preferences file and fetches its SharedPreferences again on every read and write, so
 * each call sees whether the file can be opened at that moment. Reads fall back to the caller's
 * default and writes do nothing while it returns null.
 */
package app.platform.prefs;

import android.content.SharedPreferences;

import java.util.Map;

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

    /**
     * Asks the file every time instead of caching, so the store follows the file's current state.
     */
    public SharedPreferences getPreferences() {
        return file.getPreferences();
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();
        // The default is returned both when the file is unavailable and when the key is absent.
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
            // apply changes the in-memory values at once and writes to disk in the background.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * Writes several values in one edit: integers as ints, anything else as its string.
     */
    public void putValues(Map<String, Object> values) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Only Integer values are stored as ints; a Long or Boolean becomes a string, for
                // example true is stored as "true", and a null value as "null".
                if (entry.getValue() instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) entry.getValue());
                } else {
                    editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // One apply commits every entry together.
            editor.apply();
        }
    }
}
