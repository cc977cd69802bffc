package app.base.common.task;

import android.os.SystemClock;

import app.platform.MainHandler;

/**
 * Runs tasks later on the main thread under a tag. Posting under a tag replaces the task still
 * waiting under it.
 */
public class TaskScheduler {

    public static void postDelayed(String tag, Runnable task, long delayMillis) {
        cancel(tag);
        MainHandler.getInstance().handler.postAtTime(task, tag.intern(), SystemClock.uptimeMillis() + delayMillis);
    }

    // Replaces only the same task waiting under the tag, so owners sharing a tag (the decks' queue
    // savers) don't drop each other's task.
    public static void schedule(String tag, Runnable task, long delayMillis) {
        MainHandler.getInstance().handler.removeCallbacks(task, tag.intern());
        MainHandler.getInstance().handler.postAtTime(task, tag.intern(), SystemClock.uptimeMillis() + delayMillis);
    }

    public static void cancel(String tag) {
        MainHandler.getInstance().handler.removeCallbacksAndMessages(tag.intern());
    }
}
