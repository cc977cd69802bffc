package app.util.operation;

import android.content.Context;

import app.media.MediaItem;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import app.util.operation.permission.PermissionOperation;
import app.util.operation.progress.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs file operations (renames, deletes) one pool at a time off the main thread, and gives the
 * entries that succeeded, with their count, to the callback on the main thread.
 */
public class OperationPool implements Runnable {
    public static final Object LOCK = new Object();
    public final Context context;
    public final List<? extends MediaEntry> operations;
    public Callback callback;
    public PermissionOperation permissionOperation;
    public ProgressCallback progress;
    public volatile boolean cancelled;

    public OperationPool(Context context, List<? extends MediaEntry> operations) {
        this.context = context;
        this.operations = operations;
    }

    public static boolean isCancelled(OperationPool pool) {
        return pool != null && pool.cancelled;
    }

    /**
     * On the main thread: asks for access where needed, shows the progress, then runs, after the
     * user answered the access prompts if any were shown.
     */
    public void start() {
        if (permissionOperation != null) {
            for (MediaEntry entry : operations) {
                permissionOperation.requestOperation(context, entry, entry instanceof OperationItem);
            }
        }
        if (progress != null) {
            progress.onStart();
        }
        if (permissionOperation != null && permissionOperation.pending > 0) {
            permissionOperation.onAnswered = () -> BackgroundExecutor.getInstance().execute(this);
        } else {
            BackgroundExecutor.getInstance().execute(this);
        }
    }

    @Override
    public void run() {
        List<ListEntry<? extends MediaItem>> results = new ArrayList<>();
        synchronized (LOCK) {
            for (MediaEntry entry : operations) {
                if (cancelled) break;
                if (entry.perform(context, this)) {
                    results.add(entry);
                }
            }
        }
        MainHandler.getInstance().handler.post(() -> {
            if (progress != null) progress.onFinish();
            if (callback != null) callback.onFinished(results, results.size());
        });
    }

    public interface Callback {
        void onFinished(List<ListEntry<? extends MediaItem>> results, int count);
    }
}
