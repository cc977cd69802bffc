package app.ringtone.event;

/**
 * A list row's play state, sent as an adapter payload so only the play icon is redrawn.
 */
public class ItemUpdatePayload {
    public final boolean selected;
    public final boolean streamMusic;
    public final boolean playing;

    public ItemUpdatePayload(boolean selected, boolean streamMusic, boolean playing) {
        this.selected = selected;
        this.streamMusic = streamMusic;
        this.playing = playing;
    }
}
