/*
 * Loads data for a BActivity away from the UI thread and hands the result back on it. run calls
 * activity.loadData with param on whatever thread runs this task, then posts onDataLoaded(param,
 * result) through runOnUiThread.
 */
package app.dialog;

import com.prisario.base.activity.BActivity;

public class BackgroundTask implements Runnable {
    public final BActivity activity;
    public final Object param;

    public BackgroundTask(BActivity activity, Object param) {
        this.activity = activity;
        this.param = param;
    }

    public void run() {
        if (!this.activity.isDestroyed()) {
            Object result = this.activity.loadData(this.param);
            // isDestroyed is checked before loading, before posting and again on the UI thread, so
            // a destroyed activity gets no callback.
            if (!this.activity.isDestroyed()) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!BackgroundTask.this.activity.isDestroyed()) {
                            BackgroundTask.this.activity.onDataLoaded(param, result);
                        }
                    }
                });
            }
        }
    }
}
