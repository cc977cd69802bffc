package app.platform;

/**
 * Text, icon and touch colours for dark (white-based) or light (black-based) surfaces.
 */
public class ThemeColors {

    public static int primaryColor(boolean dark) {
        return dark ? 0xFFFFFFFF : 0xDE000000;
    }

    public static int secondaryColor(boolean dark) {
        return dark ? 0xB3FFFFFF : 0x8A000000;
    }

    public static int hintColor(boolean dark) {
        return dark ? 0x80FFFFFF : 0x61000000;
    }

    public static int iconColor(boolean dark) {
        return dark ? 0xFFFFFFFF : 0x8A000000;
    }

    public static int rippleColor(boolean dark) {
        return dark ? 0x33FFFFFF : 0x1F000000;
    }

    public static int getPressedColor(boolean dark) {
        return dark ? 0x1AFFFFFF : 0x1A000000;
    }

    /**
     * The app's theme colour (R.color.theme_color_left), darker for dark surfaces.
     */
    public static int getThemeColor(boolean dark) {
        return dark ? 0xFF0D5C80 : 0xFF29B6F6;
    }
}
