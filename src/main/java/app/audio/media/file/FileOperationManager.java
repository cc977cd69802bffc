/*
 * Keeps one manager, created lazily with double-checked locking. execute sets the static busy
 * flag, wraps the pool's callback so that busy is cleared before the original callback runs, and
 * then starts the pool. Other code can read busy without an instance to see whether an operation
 * is running.
 */
package app.audio.media.file;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.operation.OperationPool;

/** Starts the file operations of the ringtone screens; busy while one runs. */
public class FileOperationManager {
    public static final AtomicBoolean busy = new AtomicBoolean();
    public static volatile FileOperationManager instance;

    public static FileOperationManager getInstance() {
        if (instance == null) {
            synchronized (FileOperationManager.class) {
                if (instance == null) {
                    instance = new FileOperationManager();
                }
            }
        }
        return instance;
    }

    public void execute(OperationPool pool) {
        busy.set(true);
        OperationPool.Callback callback = pool.callback;
        // busy is cleared before the original callback runs, so that callback already sees false.
        pool.callback = (results, count) -> {
            busy.set(false);
            if (callback != null) callback.onFinished(results, count);
        };
        // The callback is swapped before start, so a pool that finishes at once still clears busy.
        pool.start();
    }
}
