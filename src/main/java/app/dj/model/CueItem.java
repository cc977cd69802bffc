package app.dj.model;

/**
 * A cue point of a deck: its pad name, its time in ms (-1 while unset) and its marker colour.
 */
public class CueItem {
    public final String name;
    public int position;
    public int color;
    public int index;

    public CueItem(String name, int position, int color) {
        this.name = name;
        this.position = position;
        this.color = color;
    }
}
