/*
 * Joins two strings, either into a new String or into a StringBuilder that callers can keep
 * appending to.
 */
package app.text;

/**
 * String joining for file names.
 */
public class StringHelper {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
