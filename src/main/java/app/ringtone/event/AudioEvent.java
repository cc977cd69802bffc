package app.ringtone.event;

/**
 * The ringtone playlist changed; count is its new size.
 */
public class AudioEvent {
    public final int count;

    public AudioEvent(int count) {
        this.count = count;
    }
}
