// Stand-in for the maker's update kit: cancelling the "checking for update" dialog drops its check.
package app.update;

import android.content.DialogInterface;

public class CheckClickListener implements DialogInterface.OnCancelListener {
    public final UpdateManager manager;
    public final UpdateManager.CheckTask task;

    public CheckClickListener(UpdateManager manager, UpdateManager.CheckTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.canceled = true;
        manager.checkActivity = null;
    }
}
