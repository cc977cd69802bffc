/*
 * UI-thread half of a fragment load: it passes the original request data and the loaded result to
 * onDataLoaded, unless the fragment's view was destroyed in the meantime.
 */
package app.dialog;

public class ResultRunnable implements Runnable {
    public final LoadRunnable loadRunnable;
    public final Object result;

    public ResultRunnable(LoadRunnable loadRunnable, Object result) {
        this.loadRunnable = loadRunnable;
        this.result = result;
    }

    public void run() {
        if (!this.loadRunnable.fragment.viewDestroyed) {
            this.loadRunnable.fragment.onDataLoaded(this.loadRunnable.data, this.result);
        }
    }
}
