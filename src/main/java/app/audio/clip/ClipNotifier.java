package app.audio.clip;

/**
 * When run, tells every listener of owner that transcoding started.
 */
public class ClipNotifier implements Runnable {
    public final AudioPlayer2 owner;

    public ClipNotifier(AudioPlayer2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (AudioPlayer2.PlayerListener listener : owner.listeners) {
            listener.onTranscodeStart(owner);
        }
    }
}
