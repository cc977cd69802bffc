/*
 * Lazily creates one shared cached thread pool with double-checked locking, and reports whether
 * the caller is on the main thread.
 */
package app.platform.thread;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.platform.thread.NamedThreadFactory;

/**
 * The shared pool for work off the main thread.
 */
public class BackgroundExecutor {
    public static volatile ExecutorService executor;

    public static ExecutorService get() {
        // The volatile field plus the second check inside the lock ensure only one pool is created
        // even when threads race here.
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool(new NamedThreadFactory("BackgroundExecutor"));
                }
            }
        }
        return executor;
    }

    public static ExecutorService getInstance() {
        return get();
    }

    public static ExecutorService getExecutor() {
        return get();
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
