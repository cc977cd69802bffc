/*
 * Gives the default behavior of the per-ROM permission helper, which subclasses override where a
 * system offers its own screens. It checks only notification permission, opens the system app
 * details page for settings, and reports no special permission page. buildPermissionDescription
 * turns permission flag bits into readable text for PermissionState.
 */
package app.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import privacy.ViewUtils;
import app.util.AppUtils;

import mix.music.djing.remix.song.R;

public abstract class PermissionAdapter {
    /**
     * 获取app权限状态
     *
     * @param context context
     * @return 权限状态
     */
    public PermissionState getPermissionState(Context context) {
        // 32: notification permission flag
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // Disabled notifications give type 1 with the notification text; enabled ones fall
            // through to PermissionState.create(32), which has type 0.
            String message = buildPermissionDescription(context, 32);
            return new PermissionState(1, message, 32, 32);
        }

        return PermissionState.create(32);
    }

    /**
     * 打开系统app设置页面.
     */
    public boolean openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package uri points the details page at this app itself.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return AppUtils.startIntent(context, intent);
    }

    /**
     * Appends one text per set flag in the fixed order 2, 4, 8, 16, 32, separated by single
     * spaces. Flags 34 (2 | 32) give the float window text, a space, then the notification text; 0
     * gives an empty string.
     */
    public static String buildPermissionDescription(Context context, int permissionFlags) {
        StringBuilder builder = new StringBuilder();
        if (ViewUtils.hasFlag(permissionFlags, 2)) {
            builder.append(context.getString(R.string.permission_des_float_window));
        }
        if (ViewUtils.hasFlag(permissionFlags, 4)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_lock_screen));
        }
        if (ViewUtils.hasFlag(permissionFlags, 8)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_background_activity));
        }
        if (ViewUtils.hasFlag(permissionFlags, 16)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_shortcut));
        }
        if (ViewUtils.hasFlag(permissionFlags, 32)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_notification));
        }

        return builder.toString();
    }

    public boolean tryOpenPermissionPage(Context context) {
        // Default for systems without a known permission screen, so callers get false.
        return false;
    }
}
