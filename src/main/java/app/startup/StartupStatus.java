package app.startup;

/**
 * What the startup check found: whether the privacy consent has been given.
 */
public final class StartupStatus {

    public final boolean consent;

    public StartupStatus(boolean consent) {
        this.consent = consent;
    }
}
