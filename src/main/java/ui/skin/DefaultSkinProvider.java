/*
 * Supplies the fallback skin: one DefaultSkinStyle per provider and no view callback, so tagged
 * views get no default handling.
 */
package ui.skin;

public class DefaultSkinProvider implements SkinProvider {
    public final SkinStyle defaultStyle;

    public DefaultSkinProvider() {
        defaultStyle = new DefaultSkinStyle();
    }

    @Override
    public SkinViewCallback getViewCallback() {
        return null;
    }

    @Override
    public SkinStyle getStyle() {
        return defaultStyle;
    }
}
