/*
 * Wraps ViewUtils.showNotice on the rename-playlist dialog's name field and activity in a Runnable
 * that can be posted.
 */
package app.library.action;

import privacy.ViewUtils;

public final class ShowListNotice implements Runnable {
    public final RenamePlaylistDialog owner;

    public ShowListNotice(RenamePlaylistDialog owner) {
        this.owner = owner;
    }

    @Override public void run() {
        ViewUtils.showNotice(owner.nameEdit, owner.activity);
    }
}
