/*
 * Runs on the main thread once the stored items are loaded. The first run marks the bridge
 * initialized, installs the items with cursor 0 and dispatches action 1, which asks a registered
 * player to play next. Later runs do nothing.
 */
package app.playqueue;

import java.util.List;

public final class QueueInitTask implements Runnable {
    public final AudioQueueBridge bridge;
    public final List items;

    @Override
    public final void run() {
        AudioQueueBridge audioQueueBridge = this.bridge;
        List list = this.items;
        if (!audioQueueBridge.initialized) {
            audioQueueBridge.initialized = true;
            audioQueueBridge.dispatchResult(1, audioQueueBridge.queue.setQueue(list, 0));
        }
    }

    public QueueInitTask(AudioQueueBridge audioQueueBridge, List list) {
        this.bridge = audioQueueBridge;
        this.items = list;
    }
}
