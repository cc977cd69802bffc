/*
 * Tries the 360 security centre's entry screen first, then the system settings overlay page. It
 * returns true as soon as one opens.
 */
package app.permission.rom;

import android.content.ComponentName;
import android.content.Context;

import app.util.AppUtils;

public class QikuPermissionAdapter extends PermissionAdapter {
    public QikuPermissionAdapter() {
    }

    @Override
    public boolean tryOpenPermissionPage(Context context) {
        // The 360 security centre first, then the system's overlay settings.
        if (AppUtils.openComponent(context, new ComponentName("com.qihoo360.mobilesafe",
                "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"))) {
            return true;
        }
        // If this fallback fails too, false is returned.
        return AppUtils.openComponent(context, new ComponentName("com.android.settings",
                "com.android.settings.Settings$OverlaySettingsActivity"));
    }
}
