/*
 * Shows the refusal through the caller's builder. show sets the builder's listeners each time it
 * runs, replacing any already set. The positive button first dismisses the dialog and then starts
 * the settings page. The negative button gets the caller's listener unchanged.
 */
package app.lib.util.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.platform.dialog.AlertDialogUtil;
import app.platform.dialog.DialogManager;

/**
 * Tells that a permission was refused and offers the app's system settings page. The page is
 * opened for a result under requestCode, so the activity checks the permission again on return.
 */
public class PermissionDialog {
    public final Activity activity;
    public final AlertDialogUtil.AlertDialogBuilder builder;
    public final int requestCode;
    public final int intentFlags;
    public final DialogInterface.OnClickListener negativeListener;

    public PermissionDialog(Activity activity, AlertDialogUtil.AlertDialogBuilder builder, int requestCode, int intentFlags,
                            DialogInterface.OnClickListener negativeListener) {
        this.activity = activity;
        this.builder = builder;
        this.requestCode = requestCode;
        this.intentFlags = intentFlags;
        this.negativeListener = negativeListener;
    }

    public void show() {
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss(activity, builder);
                // A "package" URI with this app's name makes the details page open on this app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // The caller's flags are added on top of the intent's own, so a launch mode can be
                // chosen per call.
                intent.addFlags(intentFlags);
                activity.startActivityForResult(intent, requestCode);
            }
        };
        // May be null, in which case the builder decides what a bare negative button does.
        builder.negativeListener = negativeListener;
        AlertDialogUtil.show(activity, builder);
    }
}
