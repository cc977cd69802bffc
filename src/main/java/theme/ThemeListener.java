package theme;

import android.view.View;

import skin.ThemeSkin;

/**
 * Styles a tagged view; true when it was handled.
 */
public interface ThemeListener {
    boolean applyThemeForTag(View view, ThemeSkin themeSkin, Object tag);
}
