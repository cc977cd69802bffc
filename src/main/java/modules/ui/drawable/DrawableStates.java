package modules.ui.drawable;

/**
 * Drawable state sets for setState.
 */
public class DrawableStates {
    public static final int[] NORMAL = new int[]{};
    public static final int[] PRESSED = new int[]{android.R.attr.state_pressed};
}
