package app.mix;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own folders under its music directory, whose files the library keeps whatever their
 * size or length, and other paths known for them.
 */
public final class AppConstants {
    public static final String[] WHITELIST_DIRS = {"Output", "Beat"};
    public static final Map<String, String> WHITELIST_ALIASES = new HashMap<>();

    private AppConstants() {
    }
}
