/*
 * Runs when the bridge's delayed save fires. It copies the current queue list and hands the copy
 * to a PlaylistSaveTask on the background executor. modeId 0 maps to playlist id -8, and any other
 * value to -9.
 */
package app.playqueue;

import com.prisario.mix.data.AudioItem;

import app.platform.thread.BackgroundExecutor;

import java.util.ArrayList;

public class QueueSaveTask implements Runnable {
    public final AudioPlayerQueue<AudioItem> queue;
    public final long playlistId;

    @Override
    public void run() {
        BackgroundExecutor.getExecutor().execute(new PlaylistSaveTask(this, new ArrayList<AudioItem>(this.queue.queue)));
    }

    public QueueSaveTask(AudioPlayerQueue<AudioItem> audioPlayerQueue, int i) {
        this.queue = audioPlayerQueue;
        this.playlistId = i == 0 ? -8L : -9L;
    }
}
