/*
 * Dialog button handler on the settings screen that opens a system page for a missing permission,
 * then dismisses all managed dialogs. The page depends on permission.code: the flag 2 opens
 * overlay settings, code 32 opens notification settings, and anything else opens app settings.
 * Each path falls back to the adapter's app settings page when its own intent cannot be started.
 */
package app.mix.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.prisario.mix.activity.SettingActivity;

import app.permission.rom.PermissionAdapter;
import app.permission.rom.PermissionState;
import app.platform.Logger;
import app.platform.dialog.DialogManager;
import app.util.AppUtils;
import privacy.ViewUtils;

public class PermissionClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final PermissionState permission;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingActivity activity = this.activity;
        PermissionAdapter adapter = activity.notificationHelper;
        PermissionState permission = this.permission;
        // permission.code is tested with hasFlag for 2 here but compared exactly with 32 below.
        if (ViewUtils.hasFlag(permission.code, 2)) {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23. Older releases try the
            // adapter's own permission page first.
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package: URI opens the entry for this app instead of the full app list.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                if (!AppUtils.startIntent(activity, intent)) {
                    adapter.openAppSettings(activity);
                }
            } else if (!adapter.tryOpenPermissionPage(activity)) {
                adapter.openAppSettings(activity);
            }
        } else if (permission.code == 32) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                if (Build.VERSION.SDK_INT >= 26) {
                    // From API 26 the package is passed through the standard EXTRA_APP_PACKAGE
                    // extra.
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
                }
                // The app_package and app_uid extras are added on every version, alongside the
                // standard extras on 26 and later.
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                if (!AppUtils.startIntent(activity, intent)) {
                    adapter.openAppSettings(activity);
                }
            } catch (Exception e) {
                Logger.error("BasePermissionAdapter", e);
                adapter.openAppSettings(activity);
            }
        } else {
            adapter.openAppSettings(activity);
        }
        // Runs on every path, so the dialog closes whether or not a settings page opened.
        DialogManager.dismissAll();
    }

    public PermissionClickListener(SettingActivity activity, PermissionState permission) {
        this.activity = activity;
        this.permission = permission;
    }
}
