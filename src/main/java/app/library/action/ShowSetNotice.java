/*
 * Wraps ViewUtils.showNotice on the rename dialog's name field and activity, both read from task,
 * in a postable Runnable.
 */
package app.library.action;

import privacy.ViewUtils;

public final class ShowSetNotice implements Runnable {
    public final RenameAudioItemDialog task;

    public ShowSetNotice(RenameAudioItemDialog task) {
        this.task = task;
    }

    @Override public void run() {
        ViewUtils.showNotice(task.nameEdit, task.activity);
    }
}
