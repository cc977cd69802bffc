package lib.core.app.audio.edit;

/**
 * A part of a clip source: length milliseconds from start.
 */
public class ClipSegment {
    public ClipSource source;
    public int start;
    public int length;

    public ClipSegment(ClipSource source, int start, int length) {
        this.source = source;
        this.start = start;
        this.length = length;
    }
}
