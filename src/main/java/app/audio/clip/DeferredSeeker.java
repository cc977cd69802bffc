/*
 * Runnable that seeks a MixTrackPlayer to a stored position when run; zero or negative amounts
 * skip the seek.
 */
package app.audio.clip;

public class DeferredSeeker implements Runnable {
    public final MixTrackPlayer mixer;
    public final int amount;

    public DeferredSeeker(MixTrackPlayer player, int i) {
        this.mixer = player;
        this.amount = i;
    }

    @Override
    public void run() {
        if (this.amount > 0) {
            MixTrackPlayer.seekFromOther(this.mixer, this.amount);
        }
    }
}
