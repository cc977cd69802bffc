/*
 * Builds ColorStateLists from two parallel arrays, state sets and colours. A list returns the
 * colour of the first state set that matches the view. The specific state therefore comes before
 * STATE_NORMAL, whose empty set matches any state. selectedStateList and getColor only forward to
 * other methods.
 */
package app.platform;

import android.content.res.ColorStateList;

/**
 * Colour state lists for tinting: a normal colour plus one for the checked, selected or disabled
 * state.
 */
public class ColorUtils {
    public static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    public static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    /**
     * A negative attribute means the state is absent, so this set matches views that are not
     * enabled.
     */
    public static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    public static final int[] STATE_NORMAL = new int[]{};

    public static ColorStateList createCheckedColors(int normal, int checked) {
        return new ColorStateList(new int[][]{STATE_CHECKED, STATE_NORMAL}, new int[]{checked, normal});
    }

    public static ColorStateList createSelectedColors(int normal, int selected) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_NORMAL}, new int[]{selected, normal});
    }

    public static ColorStateList selectedStateList(int normal, int selected) {
        return createSelectedColors(normal, selected);
    }

    public static ColorStateList createStateList(int normal, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL}, new int[]{disabled, normal});
    }

    public static ColorStateList getColor(int normal, int disabled) {
        return createStateList(normal, disabled);
    }

    public static ColorStateList createStateList(int normal, int selected, int disabled) {
        // With disabled first, a view that is both disabled and selected gets the disabled colour.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_NORMAL}, new int[]{disabled, selected, normal});
    }

    /**
     * The colour laid over the background, alpha included.
     */
    public static int withAlpha(int background, int color) {
        // A half-transparent colour over an opaque background gives an opaque mix of the two.
        return androidx.core.graphics.ColorUtils.compositeColors(color, background);
    }
}
