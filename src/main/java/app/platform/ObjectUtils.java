/*
 * The four equality methods all call Objects.equals, so two nulls are equal. The parse methods
 * trim the text first. Any exception returns the fallback, including bad format and null text.
 */
package app.platform;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Null-safe equality, empty checks and number parsing with a fallback.
 */
public class ObjectUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static int parseInt(String text, int fallback) {
        try {
            // " 42 " gives 42; "4x" or null gives the fallback.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static float parseFloat(String text, float fallback) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
