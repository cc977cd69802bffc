package app.dialog;

/**
 * Delivers a load result on the UI thread, re-checking the view, which may have been destroyed
 * while this was queued.
 */
public class ResultRunnable implements Runnable {
    public final LoadRunnable loadRunnable;
    public final Object result;

    public ResultRunnable(LoadRunnable LoadRunnable, Object obj) {
        this.loadRunnable = LoadRunnable;
        this.result = obj;
    }

    public void run() {
        if (!this.loadRunnable.fragment.viewDestroyed) {
            LoadRunnable LoadRunnable = this.loadRunnable;
            LoadRunnable.fragment.onDataLoaded(LoadRunnable.data, this.result);
        }
    }
}
