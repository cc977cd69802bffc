package app.platform.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dialog held in {@link #dialogs} under its config's key while it shows, so a screen can reuse
 * it and {@link DialogManager} can close it. The map keeps the order in which they were shown.
 */
public class BaseDialog extends Dialog {
    public static final Map<String, BaseDialog> dialogs = new LinkedHashMap<>();
    public final String key;

    public BaseDialog(Activity activity, Config config) {
        super(activity);
        this.key = config.getKey(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(config.cancelable);
    }

    @Override
    public void show() {
        // One dialog per key: an older one under the same key is closed first.
        BaseDialog shown = dialogs.remove(key);
        if (shown != null && shown != this) {
            shown.dismiss();
        }
        dialogs.put(key, this);
        super.show();
    }

    @Override
    public void dismiss() {
        if (dialogs.get(key) == this) {
            dialogs.remove(key);
        }
        super.dismiss();
    }

    public static class Config {
        public boolean cancelable = true;

        /**
         * One key per activity instance and kind of dialog.
         */
        public String getKey(Context context) {
            return context + "/" + getClass().getName();
        }
    }
}
