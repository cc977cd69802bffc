package app.startup;

import android.content.Context;
import android.content.SharedPreferences;

import app.platform.ActivityTracker;

/**
 * Startup and consent state. StartupTask records the consent on the first start; it is kept in
 * the "PrivacyPolicy" preferences, beside the consent check's request time.
 */
public final class StartupManager {

    private static final StartupManager INSTANCE = new StartupManager();

    public final Consent consent = new Consent();
    public final StatusChecker statusChecker = new StatusChecker();

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    // Later starts reload the status that the first start recorded.
    public void onStartup() {
        statusChecker.checkStatus(true);
    }

    static SharedPreferences getPreferences() {
        return ActivityTracker.getInstance().application.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
    }

    public final class Consent {

        public void setConsent(boolean consent) {
            getPreferences().edit().putBoolean("privacy_consent", consent).apply();
            statusChecker.checkStatus(true);
        }

        public boolean isConsent() {
            return statusChecker.checkStatus(false).consent;
        }
    }

    public static final class StatusChecker {

        private StartupStatus status;

        // reload reads the preferences again; otherwise the last status is kept.
        public synchronized StartupStatus checkStatus(boolean reload) {
            if (reload || status == null) {
                status = new StartupStatus(getPreferences().getBoolean("privacy_consent", false));
            }
            return status;
        }
    }
}
