// Stand-in for the maker's update kit: the home screen's check result; a newer version would be offered in a dialog, but
// the stand-in's check finds none, so it only lets go of the home activity.
package app.core.update;

import app.update.UpdateManager;

public class UpdateDialogListener {
    public final UpdateManager manager;

    public UpdateDialogListener(UpdateManager manager) {
        this.manager = manager;
    }

    public void onNoUpdate() {
        manager.activity = null;
    }
}
