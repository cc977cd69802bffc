/*
 * FIFO list of named runnables that runAll empties in insertion order.
 */
package app.task;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {
    public final List<NamedTask> queue = new LinkedList<>();

    public static abstract class NamedTask implements Runnable {
        public final String name;

        public NamedTask(String str) {
            this.name = str;
        }
    }

    public void runAll() {
        // Each task is removed before it runs, so tasks added while the queue is being emptied
        // also run in this loop.
        while (!this.queue.isEmpty()) {
            ((NamedTask) this.queue.remove(0)).run();
        }
    }
}
