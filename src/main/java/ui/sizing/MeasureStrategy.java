/*
 * Maps a width and height to a two-element array of measure specs, width first.
 */
package ui.sizing;

public interface MeasureStrategy {

    int[] measure(int width, int height);

}
