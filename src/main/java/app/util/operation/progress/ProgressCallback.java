/*
 * Shows an indeterminate, non-cancelable spinner on the most recently tracked activity when a pool
 * starts, and dismisses it when the pool finishes.
 */
package app.util.operation.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.List;

import app.platform.ActivityTracker;

/** Shows a spinner over the newest screen while a pool runs. */
public class ProgressCallback {
    public ProgressDialog dialog;

    public void onStart() {
        List<Activity> activities = ActivityTracker.getInstance().activities;
        Activity activity;
        // The tracker's list is read under its own lock, and its last element is taken as the
        // newest screen.
        synchronized (activities) {
            activity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
        if (activity != null && !activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, null, true, false);
        }
    }

    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
