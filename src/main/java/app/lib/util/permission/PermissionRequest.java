/*
 * request first reads every permission's grant state. If all are granted, it answers at once with
 * deliverResult. Otherwise it asks the system directly, unless a refused permission wants a
 * rationale and a rationale builder is given; then it shows that dialog first. deliverResult reads
 * each state again and calls the activity's onRequestPermissionsResult itself, so callers handle
 * one callback path either way.
 */
package app.lib.util.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.lib.util.permission.helper.PermissionHelper;
import app.platform.dialog.AlertDialogUtil;
import app.platform.dialog.DialogManager;

/**
 * Asks the system for runtime permissions through the helper's activity. The answer comes back
 * through the activity's onRequestPermissionsResult, also when nothing had to be asked or the
 * rationale was turned down.
 */
public class PermissionRequest {
    public final PermissionHelper helper;
    public final String[] permissions;
    public final int requestCode;
    public final AlertDialogUtil.AlertDialogBuilder rationale;
    public final DialogInterface.OnClickListener negativeListener;

    public PermissionRequest(PermissionHelper helper, String[] permissions, int requestCode,
                             AlertDialogUtil.AlertDialogBuilder rationale, DialogInterface.OnClickListener negativeListener) {
        this.helper = helper;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.negativeListener = negativeListener;
    }

    public void request() {
        final Activity activity = helper.activity;
        boolean granted = true;
        boolean showRationale = false;
        // The rationale flag is OR-ed over refused permissions only: with two refused and one of
        // them wanting a rationale, the dialog is shown.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // An empty permissions array leaves granted true, so the result is delivered at once with
        // empty arrays.
        if (granted) {
            deliverResult();
        } else if (!showRationale || rationale == null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // The rationale goes first: OK asks the system, cancel answers with the current state.
            rationale.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogManager.dismiss(activity, rationale);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            };
            rationale.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogManager.dismiss(activity, rationale);
                    // The activity gets the refused states before the caller's negative listener
                    // runs.
                    deliverResult();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, which);
                    }
                }
            };
            AlertDialogUtil.show(activity, rationale);
        }
    }

    /**
     * Hands the current grant state to the activity as the system's answer would.
     */
    public void deliverResult() {
        // Results line up with permissions index by index; each holds PERMISSION_GRANTED or
        // PERMISSION_DENIED, as in the system's answer.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(helper.activity, permissions[i]);
        }
        helper.activity.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
