package app.ringtone.prefs;

import app.data.prefs.PreferenceFile;
import app.platform.prefs.PreferenceStore;

/**
 * The app's own flags (first start, guides shown) and the ringtone list's sort settings.
 */
public class PreferenceHelper extends PreferenceStore {
    public static volatile PreferenceHelper instance;

    public PreferenceHelper() {
        super(new PreferenceFile("preference"));
    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 6 sorts by title, with the index bar; the default.
     */
    public int getSortType() {
        return getInt("sort_type", 6);
    }

    public boolean isIndexSymbolFirst() {
        return getBoolean("index_symbol_first", false);
    }
}
