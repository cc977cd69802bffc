/*
 * Creates a single AudioDao lazily on the application from ActivityTracker, using double-checked
 * locking. The volatile field makes the finished instance visible to other threads.
 */
package app.audio.data;

import app.platform.ActivityTracker;

/** Holds the one AudioDao. */
public class AudioDaoHolder {
    public static volatile AudioDao instance;

    public static AudioDao getInstance() {
        if (instance == null) {
            synchronized (AudioDaoHolder.class) {
                if (instance == null) {
                    instance = new AudioDao(ActivityTracker.getInstance().application);
                }
            }
        }
        return instance;
    }
}
