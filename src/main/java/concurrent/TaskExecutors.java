/*
 * Hands out the shared background executor from BackgroundExecutor, and a lazily created
 * single-thread executor that runs its tasks one at a time in submission order.
 */
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.platform.thread.NamedThreadFactory;
import app.platform.thread.BackgroundExecutor;

/**
 * The shared background pool, and one thread for work that must run in order.
 */
public class TaskExecutors {
    /**
     * volatile, so the double-checked creation in single() publishes a fully built executor to
     * other threads.
     */
    public static volatile ExecutorService single;

    public static ExecutorService io() {
        return BackgroundExecutor.get();
    }

    public static ExecutorService single() {
        if (single == null) {
            synchronized (TaskExecutors.class) {
                // Checked again under the lock, so two racing first callers create only one
                // executor.
                if (single == null) {
                    single = Executors.newSingleThreadExecutor(new NamedThreadFactory("TaskExecutors"));
                }
            }
        }
        return single;
    }
}
