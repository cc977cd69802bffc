/*
 * Opens Meizu's security app on this app's permission page, using an explicit action and
 * component. The result of AppUtils.startIntent is returned as is.
 */
package app.permission.rom;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

/**
 * Used for Meizu devices, which DeviceState.isBrand matches under the name "flyme".
 */
public class FlymePermissionAdapter extends PermissionAdapter {
    public FlymePermissionAdapter() {
    }

    @Override
    public boolean tryOpenPermissionPage(Context context) {
        // Flyme's security app opens this app's permission page from the package extra.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return AppUtils.startIntent(context, intent);
    }
}
