/*
 * Names a fixed set of integer constants and gathers them into one array.
 */
package app.ui.attrs;

/**
 * Only static constants; the class cannot be subclassed.
 */
public final class ThemeAttrs {
    public static final int themeAccentColor = 2130969289;
    public static final int themeAppBackground = 2130969290;
    public static final int themeAppError = 2130969291;
    public static final int themeAppOnBackground = 2130969292;
    public static final int themeAppOnSurface = 2130969293;
    public static final int themeAppSubSurface = 2130969294;
    public static final int themeAppSurface = 2130969295;
    public static final int themeDefaultTint = 2130969301;
    public static final int themeDefaultTintType = 2130969302;
    public static final int themeIsDark = 2130969319;
    public static final int themeRippleColor = 2130969322;
    public static final int themeSystemBarsStyle = 2130969323;

    /**
     * Lists the constants in declaration order, so position i pairs with the i-th constant above.
     * An index into this array keeps meaning the same constant only while this order holds, so
     * entries should be added or reordered only with that in mind.
     */
    public static final int[] attrIds = {
        themeAccentColor,
        themeAppBackground,
        themeAppError,
        themeAppOnBackground,
        themeAppOnSurface,
        themeAppSubSurface,
        themeAppSurface,
        themeDefaultTint,
        themeDefaultTintType,
        themeIsDark,
        themeRippleColor,
        themeSystemBarsStyle
    };
}
