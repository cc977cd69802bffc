package skin;

import app.platform.ThemeColors;
import ui.skin.SkinStyle;

/**
 * The skin style with the colours of theme-coloured buttons.
 */
public class ThemeSkin extends SkinStyle {

    public int getStrokeColor() {
        return getDividerColor();
    }

    public int getButtonTextColor() {
        return ThemeColors.primaryColor(true);
    }

    public boolean isLightTheme() {
        return !isDarkTheme();
    }
}
