package app.audio.clip;

import java.util.Iterator;

/**
 * Tells every listener of the owner player that loading was cancelled.
 */
public class OwnerNotifyTaskAlt implements Runnable {
    public final AudioPlayer2 owner;

    public OwnerNotifyTaskAlt(AudioPlayer2 audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override
    public void run() {
        Iterator<AudioPlayer2.PlayerListener> it = this.owner.listeners.iterator();
        while (it.hasNext()) {
            it.next().onCancelled(this.owner);
        }
    }
}
