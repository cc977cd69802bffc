package app.ringtone.event;

/**
 * Playback progress of the current audio, in milliseconds.
 */
public class ProgressEvent {
    public final int duration;
    public final int progress;

    public ProgressEvent(int duration, int progress) {
        this.duration = duration;
        this.progress = progress;
    }
}
