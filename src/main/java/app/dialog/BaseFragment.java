/*
 * Base for the app's fragments hosted in a BActivity. It inflates the layout from getLayoutId and
 * passes it to initViews, tracks orientation and the resumed state, and runs data loading on the
 * background executor, with results coming back through onDataLoaded. runWhenReady runs a task at
 * once on the main thread while the fragment is resumed; otherwise it queues the task in
 * callbackQueue until onResume. The queue is cleared when the view is destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import app.platform.MainHandler;
import app.platform.StatusBarUtils;
import app.platform.thread.BackgroundExecutor;
import app.task.TagPredicate;
import app.task.TaskQueue;
import privacy.ViewUtils;

public abstract class BaseFragment<T extends BActivity> extends Fragment {
    public T activity;
    public TaskQueue callbackQueue;
    public boolean landscape;
    public View rootView;
    /**
     * Starts as true, so LoadRunnable drops any load started before onCreateView.
     */
    public boolean viewDestroyed = true;
    public boolean resumed;

    public abstract int getLayoutId();

    public abstract void initViews(View view, LayoutInflater layoutInflater, Bundle bundle);

    public Context getContext() {
        return this.activity;
    }

    public void loadDataAsync(Object obj) {
        BackgroundExecutor.getExecutor().execute(new LoadRunnable(this, obj));
    }

    public void onDataLoaded(Object obj, Object obj2) {
    }

    public void onAttach(Activity activity2) {
        // Stored before super.onAttach is called; onCreate and onCreateView fall back to
        // getActivity if it is still null.
        this.activity = (T) ((BActivity) activity2);
        super.onAttach(activity2);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.landscape != landscape) {
            this.landscape = landscape;
            onLayoutChanged();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.activity == null) {
            this.activity = (T) ((BActivity) getActivity());
        }
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.activity == null) {
            this.activity = (T) ((BActivity) getActivity());
        }
        this.landscape = StatusBarUtils.isLandscape(this.activity.getResources().getConfiguration());
        // Inflated with a null parent, so the layout_ attributes of the layout root are not
        // applied here.
        this.rootView = layoutInflater.inflate(getLayoutId(), null);
        this.viewDestroyed = false;
        initViews(this.rootView, layoutInflater, bundle);
        return this.rootView;
    }

    public void onDestroyView() {
        this.viewDestroyed = true;
        // Queued callbacks are thrown away together with the view, so they never run against a
        // destroyed view hierarchy.
        if (this.callbackQueue != null) {
            this.callbackQueue.queue.clear();
        }
        super.onDestroyView();
    }

    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (this.callbackQueue != null) {
            // Tasks run in the order they were queued.
            this.callbackQueue.runAll();
        }
    }

    public Object loadData(Object obj) {
        return null;
    }

    public void onLayoutChanged() {
    }

    public void runWhenReady(final TaskQueue.NamedTask namedTask, final boolean z) {
        // Calls from other threads are reposted to the main handler, so the queue is only read and
        // written on the main thread.
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().handler.post(new Runnable() {
                public void run() {
                    BaseFragment.this.runWhenReady(namedTask, z);
                }
            });
        } else if (this.resumed) {
            namedTask.run();
        } else {
            if (this.callbackQueue == null) {
                this.callbackQueue = new TaskQueue();
            }
            TaskQueue queue = this.callbackQueue;
            // For example, queuing "refresh" twice with z set to true leaves only the second task
            // in the queue.
            if (z) {
                // drop already queued tasks with the same name
                ViewUtils.removeIf(queue.queue, new TagPredicate(queue, namedTask.name));
            }
            queue.queue.add(namedTask);
        }
    }
}
