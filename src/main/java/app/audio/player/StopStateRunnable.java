/*
 * Main-thread handler for the BASS end-of-stream sync: it sets the player's state to 6 and
 * notifies its listener, but only while the sync's handle is still the current stream.
 */
package app.audio.player;

/**
 * 播放完成回调
 */
public final class StopStateRunnable implements Runnable {

    public final BassAudioPlayer.CompleteSyncProc proc;

    public StopStateRunnable(BassAudioPlayer.CompleteSyncProc proc) {
        this.proc = proc;
    }

    @Override
    public final void run() {
        BassAudioPlayer.CompleteSyncProc c = proc;
        // A stream freed or replaced before this ran no longer matches streamHandle, so its late
        // completion is ignored.
        if (c.handle == c.player.streamHandle) {
            BassAudioPlayer player = c.player;
            int oldState = player.state;
            player.state = 6;
            PlayerStateListener listener = player.listener;
            if (listener != null) {
                listener.onStateChanged(player, oldState, 6, null);
            }
        }
    }
}
