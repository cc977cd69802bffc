/*
 * Tries two permission-detail activities in turn, each given this app's package under the
 * "packagename" extra. It returns whether AppUtils.startIntent managed to start either one.
 */
package app.permission.rom;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

public class VivoPermissionAdapter extends PermissionAdapter {
    public VivoPermissionAdapter() {
    }

    @Override
    public boolean tryOpenPermissionPage(Context context) {
        // Newer systems have the permission manager, older ones the i Manager page.
        Intent intent = new Intent();
        intent.setClassName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        intent.putExtra("packagename", context.getPackageName());
        if (AppUtils.startIntent(context, intent)) {
            return true;
        }
        // A new intent is built for the second target with the same extra.
        intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
        intent.putExtra("packagename", context.getPackageName());
        return AppUtils.startIntent(context, intent);
    }
}
