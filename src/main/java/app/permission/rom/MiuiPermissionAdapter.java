/*
 * Opens a vendor permission editor for this package, choosing the target activity by UI version.
 */
package app.permission.rom;

import android.content.Context;
import android.content.Intent;

import app.platform.ObjectUtils;
import app.util.AppUtils;

public class MiuiPermissionAdapter extends PermissionAdapter {

    public MiuiPermissionAdapter() {
    }

    @Override
    public boolean tryOpenPermissionPage(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());

        String miui = AppUtils.getSystemProperty("ro.miui.ui.version.name");
        int version = -1;
        // Drops the first character before parsing, so "V8" gives 8; null, one-character or
        // non-numeric values give -1.
        if (miui != null && miui.length() > 1) {
            version = ObjectUtils.parseInt(miui.substring(1), -1);
        }
        // Versions outside 6 to 9 leave the intent without a class, so the action alone decides
        // what opens.
        switch (version) {
            case 9:
            case 8: {
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                break;
            }
            case 7:
            case 6: {
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                break;
            }
        }
        return AppUtils.startIntent(context, intent);
    }


    @Override
    public boolean openAppSettings(Context context) {
        // App settings go to the same permission editor instead of the system details page.
        return tryOpenPermissionPage(context);
    }
}
