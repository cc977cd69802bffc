/*
 * Supplies a single PopupTheme, created on the first getStyle call and returned on every later
 * one, and offers no view callback.
 */
package app.theme;

import ui.skin.SkinProvider;
import ui.skin.SkinStyle;
import ui.skin.SkinViewCallback;

public class ThemeProvider implements SkinProvider {

    public PopupTheme style;

    @Override
    public SkinViewCallback getViewCallback() {
        return null;
    }

    @Override
    public SkinStyle getStyle() {
        if (style == null) {
            style = new PopupTheme();
        }
        return style;
    }
}
