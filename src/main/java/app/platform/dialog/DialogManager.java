package app.platform.dialog;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Closes dialogs held in {@link BaseDialog#dialogs}.
 */
public class DialogManager {

    /**
     * Closes the dialog shown last, if any.
     */
    public static void dismiss() {
        BaseDialog last = null;
        for (BaseDialog dialog : BaseDialog.dialogs.values()) {
            last = dialog;
        }
        if (last != null) {
            last.dismiss();
        }
    }

    /**
     * Closes the dialog that config opened in activity, if it still shows; with no config, every
     * dialog that activity shows.
     */
    public static void dismiss(Activity activity, BaseDialog.Config config) {
        if (config == null) {
            for (BaseDialog dialog : new ArrayList<>(BaseDialog.dialogs.values())) {
                if (dialog.key.startsWith(activity + "/")) {
                    dialog.dismiss();
                }
            }
            return;
        }
        BaseDialog dialog = BaseDialog.dialogs.get(config.getKey(activity));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissAll() {
        for (BaseDialog dialog : new ArrayList<>(BaseDialog.dialogs.values())) {
            dialog.dismiss();
        }
    }
}
