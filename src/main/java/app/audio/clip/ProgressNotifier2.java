/*
 * Runnable that passes its stored integer to every ClipListener's onError on the given
 * AudioClipper when run.
 */
package app.audio.clip;

public class ProgressNotifier2 implements Runnable {
    public final AudioClipper player;
    public final int output;

    public ProgressNotifier2(AudioClipper clipper, int i) {
        this.player = clipper;
        this.output = i;
    }

    @Override
    public void run() {
        for (AudioClipper.ClipListener onError : this.player.listeners) {
            onError.onError(this.output);
        }
    }
}
