package app.settings;

import android.graphics.drawable.Drawable;

import app.util.operation.OperationPool;

/**
 * The file operations' settings: the skin colours their screens use, filled once by
 * PlaylistSettings / ClipConfigLoader, and the entry that starts an operation pool.
 */
public class ClipSettings {
    public static volatile ClipSettings instance;
    public int secondaryTextColor;
    public int highlightColor;
    public int hintColor;
    public Drawable drawable;
    public Drawable placeholderDrawable;

    public static ClipSettings getInstance() {
        if (instance == null) {
            synchronized (ClipSettings.class) {
                if (instance == null) {
                    instance = new ClipSettings();
                }
            }
        }
        return instance;
    }

    public void execute(OperationPool pool) {
        pool.start();
    }

    public void submit(OperationPool pool) {
        pool.start();
    }
}
