/*
 * Base skin palette: colors and drawables derived from ThemeColors and four flags. Every flag is
 * true unless the style is a PopupTheme, so popup styles flip all flag-based colors at once while
 * other styles share one set. The theme and highlight colors ignore the flags. The drawables here
 * are plain solid colors that subclasses can override one getter at a time.
 */
package ui.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.platform.ThemeColors;
import app.theme.PopupTheme;

public abstract class SkinStyle {

    public int getAccentColor() {
        return ThemeColors.secondaryColor(isDense());
    }

    public int getPrimaryTextColor() {
        return ThemeColors.primaryColor(isDarkTheme());
    }

    public int getSecondaryTextColor() {
        return ThemeColors.secondaryColor(isDarkTheme());
    }

    public int getIconColor() {
        return ThemeColors.iconColor(isDarkTheme());
    }

    public int getHintColor() {
        return ThemeColors.hintColor(isDarkTheme());
    }

    public int getActiveTextColor() {
        return ThemeColors.secondaryColor(isLightStyle());
    }

    public int getActiveIconColor() {
        return ThemeColors.hintColor(isLightStyle());
    }

    /**
     * Alpha 0x0D is about 5%: black when isLightStyle is true, white otherwise.
     */
    public int getDividerColor() {
        return isLightStyle() ? 0x0D000000 : 0x0DFFFFFF;
    }

    public int getTintColor() {
        // Same two values as the divider but keyed on isDarkTheme, so a dark theme gets the faint
        // black.
        return isDarkTheme() ? 0x0D000000 : 0x0DFFFFFF;
    }

    public int getThemeColor() {
        return ThemeColors.getThemeColor(false);
    }

    public int getCheckedColor() {
        return ThemeColors.primaryColor(isLightStyle());
    }

    public int getSwitchColor() {
        return ThemeColors.secondaryColor(isHighContrast());
    }

    public Drawable getBackgroundDrawable() {
        // Built from getBackgroundColorValue, so overriding that one method changes both; the
        // default is transparent.
        int bg = getBackgroundColorValue();
        return new ColorDrawable(bg);
    }

    public Drawable getPlaceholderDrawable() {
        return new ColorDrawable(0xFFFFFFFF);
    }

    public Drawable getSolidDrawable() {
        return new ColorDrawable(0xFFFFFFFF);
    }

    public Drawable getEmptyDrawable() {
        return new ColorDrawable(0xFFFFFFFF);
    }

    public int getBackgroundColorValue() {
        return android.graphics.Color.TRANSPARENT;
    }

    public int getOverlayColor() {
        return 0;
    }

    /**
     * Opaque blue, used as the button color in the styled alert dialog builder.
     */
    public int getHighlightColor() {
        return 0xFF0000FF;
    }

    /**
     * True for every style that is not a PopupTheme; the other three flags use the same test.
     */
    public boolean isDarkTheme() {
        return !(this instanceof PopupTheme);
    }

    public boolean isHighContrast() {
        return !(this instanceof PopupTheme);
    }

    public boolean isDense() {
        return !(this instanceof PopupTheme);
    }

    public boolean isLightStyle() {
        return !(this instanceof PopupTheme);
    }
}
