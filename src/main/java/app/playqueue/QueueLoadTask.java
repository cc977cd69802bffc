/*
 * Background step of the startup load. It queries the stored items for the bridge's modeId, then
 * posts a QueueInitTask to the main handler, because the queue may change only on the main thread.
 */
package app.playqueue;

import com.prisario.mix.data.AudioItem;

import app.playlist.database.DatabaseHelper;
import app.platform.MainHandler;
import app.util.AppUtils;

import java.util.List;

public final class QueueLoadTask implements Runnable {
    public final AudioQueueBridge bridge;

    @Override
    public final void run() {
        AudioQueueBridge audioQueueBridge = this.bridge;
        List<AudioItem> items = DatabaseHelper.getInstance().queryItems(AppUtils.createQueueSet(audioQueueBridge.modeId));
        MainHandler.getInstance().handler.post(new QueueInitTask(audioQueueBridge, items));
    }

    public QueueLoadTask(AudioQueueBridge audioQueueBridge) {
        this.bridge = audioQueueBridge;
    }
}
