/*
 * Source of the current skin style and of an optional callback for tagged views, which may be
 * null.
 */
package ui.skin;

public interface SkinProvider {
    SkinStyle getStyle();

    SkinViewCallback getViewCallback();
}
