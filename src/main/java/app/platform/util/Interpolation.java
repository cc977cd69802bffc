package app.platform.util;

/**
 * Linear interpolation between two values and its inverse.
 */
public class Interpolation {

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Rounded to the nearest whole number: lerpInt(-12, 12, 0.75f) gives 6.
     */
    public static int lerpInt(int from, int to, float fraction) {
        return Math.round(lerp(from, to, fraction));
    }

    public static float unlerp(float from, float to, float value) {
        return (value - from) / (to - from);
    }
}
