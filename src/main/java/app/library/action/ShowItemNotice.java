/*
 * Wraps ViewUtils.showNotice on the new-playlist dialog's name field and activity in a Runnable
 * that can be posted.
 */
package app.library.action;

import privacy.ViewUtils;

public final class ShowItemNotice implements Runnable {
    public final NewPlaylistDialog owner;

    public ShowItemNotice(NewPlaylistDialog owner) {
        this.owner = owner;
    }

    @Override public void run() {
        ViewUtils.showNotice(owner.nameEdit, owner.activity);
    }
}
