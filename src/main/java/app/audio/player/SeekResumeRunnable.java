/*
 * Main-thread follow-up to a BASS seek: if the seek is still the player's latest on the same
 * stream, it clears the pending position and resumes playback when asked to.
 */
package app.audio.player;

/**
 * Seek恢复播放回调
 */
public final class SeekResumeRunnable implements Runnable {

    public final BassAudioPlayer.SeekSyncProc proc;

    public SeekResumeRunnable(BassAudioPlayer.SeekSyncProc proc) {
        this.proc = proc;
    }

    @Override
    public final void run() {
        BassAudioPlayer.SeekSyncProc seek = proc;
        int handle = seek.handle;
        BassAudioPlayer player = seek.player;
        // A different handle or seekTime means the stream was replaced, or a newer seek or an
        // immediate resume already took over, so nothing happens.
        if (handle == player.streamHandle && player.seekTime == seek.seekTime) {
            player.seekPosition = -1;
            player.seekTime = 0L;
            // A true result means the stream stopped and was moved to state 6, which takes
            // precedence over resuming.
            if (!player.prepareSeekState(handle, false) && seek.resume) {
                //播放
                player.start();
            }
        }
    }
}
