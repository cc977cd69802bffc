package app.audio.clip;

/**
 * When run, reports one fixed transcode progress value to every listener of owner.
 */
public class ProgressNotifier implements Runnable {
    public final AudioPlayer2 owner;
    public final int value;

    public ProgressNotifier(AudioPlayer2 owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        for (AudioPlayer2.PlayerListener listener : owner.listeners) {
            listener.onTranscodeProgress(owner, value);
        }
    }
}
