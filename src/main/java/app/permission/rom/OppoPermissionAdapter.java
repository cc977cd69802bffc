/*
 * Tries three ColorOS permission-manager activities in a fixed order. It stops at the first one
 * that AppUtils.openComponent reports as opened, and returns true.
 */
package app.permission.rom;

import android.content.ComponentName;
import android.content.Context;

import app.util.AppUtils;

public class OppoPermissionAdapter extends PermissionAdapter {
    public OppoPermissionAdapter() {
    }

    @Override
    public boolean tryOpenPermissionPage(Context context) {
        // ColorOS moved its permission manager between packages; each is tried in turn.
        if (AppUtils.openComponent(context, new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity"))) {
            return true;
        }
        if (AppUtils.openComponent(context, new ComponentName("com.color.safecenter",
                "com.color.safecenter.permission.PermissionManagerActivity"))) {
            return true;
        }
        // The last candidate's result is the answer, so false means none of the three could be
        // opened.
        return AppUtils.openComponent(context, new ComponentName("com.oppo.safe",
                "com.oppo.safe.permission.PermissionAppListActivity"));
    }
}
