/*
 * Background half of BaseFragment.loadDataAsync: it calls fragment.loadData and, if the view still
 * exists and the activity is set, posts a ResultRunnable to the UI thread.
 */
package app.dialog;

public class LoadRunnable implements Runnable {

    public final BaseFragment fragment;

    public final Object data;

    public LoadRunnable(BaseFragment baseFragment, Object obj) {
        this.fragment = baseFragment;
        this.data = obj;
    }

    public void run() {
        if (!this.fragment.viewDestroyed) {
            final Object loadData = this.fragment.loadData(this.data);
            if (!this.fragment.viewDestroyed && this.fragment.activity != null) {
                this.fragment.activity.runOnUiThread(new ResultRunnable(this, loadData));
            }
        }
    }
}
