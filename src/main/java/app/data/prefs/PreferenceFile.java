package app.data.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.platform.ActivityTracker;

/**
 * One named preferences file of the application, opened on first use.
 */
public class PreferenceFile {
    public final String name;
    public SharedPreferences preferences;

    public PreferenceFile(String name) {
        this.name = name;
    }

    /**
     * Null until the application is known to the ActivityTracker.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            Application application = ActivityTracker.getInstance().application;
            if (application != null) {
                preferences = application.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }
}
