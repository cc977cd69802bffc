/*
 * Creates one shared instance lazily, with double-checked locking on the volatile field. Reads the
 * current style from SkinManager cast to ThemeSkin, so a style of another type would throw
 * ClassCastException.
 */
package theme;

import android.view.View;

import skin.ThemeSkin;
import ui.skin.SkinManager;

/**
 * The current skin of SkinManager, and its walk over tagged views for a ThemeListener.
 */
public class ThemeManager {
    public static volatile ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public ThemeSkin getCurrentTheme() {
        return (ThemeSkin) SkinManager.getInstance().getStyle();
    }

    public void applyTheme(View view, ThemeSkin themeSkin, ThemeListener listener) {
        // Each tagged view found by the recursive walk goes to the listener; with a null listener
        // every tag reports false.
        SkinManager.getInstance().applyStyleRecursive(view, themeSkin,
                (style, tag, tagged) -> listener != null && listener.applyThemeForTag(tagged, themeSkin, tag));
    }
}
