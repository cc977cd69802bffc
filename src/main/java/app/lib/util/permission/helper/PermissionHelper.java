package app.lib.util.permission.helper;

import android.app.Activity;
import android.content.Context;

/**
 * The activity that a permission request runs through and answers to.
 */
public class PermissionHelper {
    public final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper of(Activity activity) {
        return new PermissionHelper(activity);
    }

    public Context getContext() {
        return activity;
    }
}
