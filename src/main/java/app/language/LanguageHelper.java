/*
 * Keeps activity and application resources in either English or the system language, as chosen by
 * a stored preference. Lifecycle hooks call resetContextConfiguration. It rewrites a context's
 * configuration when the language code differs from the wanted one. It also records, keyed by the
 * context's hash code, which choice that context was built with. On later resumes,
 * resetActivityIfLanguageChanged checks the live configuration and that record, and recreates the
 * activity on a mismatch. wrapContext and onConfigurationChanged apply the same locale to new base
 * contexts and to incoming configurations.
 */
package app.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.platform.Logger;
import app.platform.ObjectUtils;
import app.util2.SettingsPreferences;

import java.util.Locale;

public class LanguageHelper {
    /**
     * Shared by every context: maps context hash codes to the English flag each was configured
     * with, and records whether RTL direction has been turned on.
     */
    public static final LanguageState state = new LanguageState();
    /**
     * The first onActivityResumed clears this, so only that first resume after class load skips
     * the recreate check.
     */
    public static boolean firstResume = true;
    /**
     * Only tested against null: while it is null, useEnglish returns false whatever the preference
     * holds.
     */
    public static LanguageSetting languageSetting;

    public static final Locale englishLocale = Locale.ENGLISH;
    /**
     * Captured once when the class loads; later changes to the device default are not read here.
     */
    public static Locale systemLocale = Locale.getDefault();

    /**
     * True only when languageSetting is set, preferences are available and "key_use_english" is
     * true; in every other case the system locale is used.
     */
    public static boolean useEnglish() {
        if (languageSetting != null) {
            SharedPreferences preferences = SettingsPreferences.getInstance().getPreferences();
            if (preferences != null) {
                return preferences.getBoolean("key_use_english", false);
            }
        }
        return false;
    }

    public static void onActivityCreated(Activity activity) {
        if (Logger.debug)
            Log.i("LanguageHelper", "onActivityCreated:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());
        resetContextConfiguration(activity);
        // Once set, the decor view takes the direction of the chosen locale, e.g. left-to-right
        // for English even under a right-to-left system locale.
        if (state.rtlApplied) {
            int direction = TextUtils.getLayoutDirectionFromLocale(useEnglish() ? englishLocale : systemLocale);
            if (Logger.debug)
                Log.i("LanguageHelper", "onActivityCreated setLayoutDirection:" + direction);
            activity.getWindow().getDecorView().setLayoutDirection(direction);
        }
        if (Logger.debug)
            Log.i("LanguageHelper", "onActivityCreated2:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());

        Application application = activity.getApplication();
        if (Logger.debug)
            Log.i("LanguageHelper", "resetApplicationIfLanguageChanged:" + application.getClass().getSimpleName());
        resetContextConfiguration(application);
    }

    public static void onActivityDestroyed(Activity activity) {
        if (Logger.debug)
            Log.i("LanguageHelper", "onActivityDestroyed:" + activity.getClass().getName());
        // Drops the recorded flag so a later object with the same hash code is not compared
        // against stale state.
        state.activityStates.delete(activity.hashCode());
    }

    public static boolean resetActivityIfLanguageChanged(Activity activity) {
        if (Logger.debug)
            Log.i("LanguageHelper", "resetActivityIfLanguageChanged:" + activity.getClass().getSimpleName());
        // A context with no record reads as false, so with English on, an unrecorded activity is
        // recreated.
        if (isLanguageChanged(activity.getResources().getConfiguration()) || state.activityStates.get(activity.hashCode(), false) != useEnglish()) {
            if (!state.rtlApplied) {
                // Set only when the system locale is right-to-left; nothing in this class sets it
                // back to false.
                state.rtlApplied = (TextUtils.getLayoutDirectionFromLocale(systemLocale) == View.LAYOUT_DIRECTION_RTL);
            }
            activity.recreate();
            // True tells onActivityResumed to skip resetContextConfiguration for this instance,
            // which is being rebuilt.
            return true;
        }
        return false;
    }

    public static void resetContextConfiguration(Context context) {
        if (isLanguageChanged(context.getResources().getConfiguration())) {
            if (Logger.debug)
                Log.i("LanguageHelper", "resetConfiguration:" + context.getClass().getSimpleName());
            Resources resources = context.getResources();
            applyLocale(resources, null);
        }
        boolean engLanguage = useEnglish();
        if (Logger.debug)
            Log.i("ContextState", "setUseEnglishState:" + context.getClass().getName() + " useEnglish:" + engLanguage);
        // Recorded even when nothing changed, so later resumes compare against the choice this
        // context was last built with.
        state.activityStates.put(context.hashCode(), engLanguage);
    }

    public static Context wrapContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (isLanguageChanged(configuration)) {
            Locale locale = useEnglish() ? englishLocale : systemLocale;
            Configuration newConfiguration = configuration == null ? new Configuration() : new Configuration(configuration);
            newConfiguration.setLocale(locale);
            newConfiguration.setLayoutDirection(locale);
            return context.createConfigurationContext(newConfiguration);
        }
        return context;
    }

    /**
     * Only language codes are compared: "en_US" against English counts as unchanged, while a
     * configuration in "en" against a system locale in "fr" counts as changed.
     */
    public static boolean isLanguageChanged(Configuration configuration) {
        boolean engLanguage = useEnglish();
        if (configuration == null) {
            return false;
        }
        Locale locale = configuration.locale;
        if (locale == null) {
            // A configuration with no locale counts as changed only when English is wanted.
            return engLanguage;
        }
        Locale currentLocale = engLanguage ? englishLocale : systemLocale;
        return !ObjectUtils.equals(currentLocale.getLanguage(), locale.getLanguage());
    }

    public static Configuration onConfigurationChanged(Activity activity, Configuration newConfiguration) {
        if (isLanguageChanged(newConfiguration)) {
            // On API 22 and below the incoming object is copied before applyLocale changes it.
            if (Build.VERSION.SDK_INT <= 22) {
                newConfiguration = new Configuration(newConfiguration);
            }
            applyLocale(activity.getResources(), newConfiguration);
        }
        return newConfiguration;
    }

    public static void onActivityResumed(Activity activity) {
        if (Logger.debug)
            Log.i("LanguageHelper", "onActivityResumed:" + activity.getClass().getSimpleName() + " " + activity.getResources().getConfiguration().locale.getLanguage());

        // The first resume only records state, since the activity was just configured at creation.
        if (firstResume)
            firstResume = false;
        else if (resetActivityIfLanguageChanged(activity))
            return;
        resetContextConfiguration(activity);
    }

    public static void applyLocale(Resources resources, Configuration configuration) {
        boolean engLanguage = useEnglish();
        Locale locale = engLanguage ? englishLocale : systemLocale;
        if (configuration == null) {
            // With no configuration passed in, the resources' own configuration object is changed
            // in place before updateConfiguration.
            configuration = resources.getConfiguration();
        }
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public interface LanguageSetting {
    }
}
