/*
 * Lazily creates one instance with double-checked locking; volatile makes other threads see it
 * only fully built.
 */
package app.platform;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler on the main thread.
 */
public class MainHandler {
    public static volatile MainHandler instance;
    /**
     * Tied to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
