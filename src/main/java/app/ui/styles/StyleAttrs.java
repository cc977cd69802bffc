/*
 * Holds integer arrays as public static constants.
 */
package app.ui.styles;

/**
 * Styleable attribute id arrays; the two-element arrays all share the same pair of attributes.
 */
public final class StyleAttrs {
    /**
     * Each array is its own object even where the contents match, so writing an element of one
     * does not change the others.
     */
    public static final int[] tabAttrIds = {
        2130969363,
        2130969364
    };

    /**
     * The only five-element array; its values are consecutive integers, unlike the repeated pair
     * in the others.
     */
    public static final int[] styleAttrIds = {
        2130968837,
        2130968838,
        2130968839,
        2130968840,
        2130968841
    };

    public static final int[] viewTextStyleAttrIds = {
        2130969363,
        2130969364
    };

    public static final int[] textStyleAttrIds = {
        2130969363,
        2130969364
    };

    public static final int[] itemTextStyleAttrIds = {
        2130969363,
        2130969364
    };

    public static final int[] labelTextStyleAttrIds = {
        2130969363,
        2130969364
    };
}
