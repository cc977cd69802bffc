/*
 * Tries several system permission screens in a fixed order and reports whether any of them opened.
 */
package app.permission.rom;

import android.content.ComponentName;
import android.content.Context;

import app.platform.Logger;
import app.util.AppUtils;

public class HuaweiPermissionAdapter extends PermissionAdapter {
    public HuaweiPermissionAdapter() {
    }

    @Override
    public boolean tryOpenPermissionPage(Context context) {
        // 4.0 is kept when the version property is missing or unparsable, which selects the
        // notification management screen below.
        double eui = 4.0d;
        try {
            String property = AppUtils.getSystemProperty("ro.build.version.emui");
            // Keeps the text after the first underscore and, if more than one dot remains, cuts it
            // to one digit after the first dot: "X_3.1.2" becomes "3.1", parsed as 3.1.
            property = property.substring(property.indexOf("_") + 1);
            if (property.indexOf(".") != property.lastIndexOf(".")) {
                property = property.substring(0, property.indexOf(".") + 2);
            }
            eui = Double.parseDouble(property);
        } catch (Exception ignore) {
            Logger.error("HuaweiAdapter", ignore);
        }

        ComponentName component;
        // lower than eui3.1 : NotificationManagmentActivity
        // eui3.1 : AddViewMonitorActivity
        // eui3.1~3.2 : AddViewMonitorActivity
        // above eui3.2: NotificationManagmentActivity
        if (eui >= 3.1 && eui < 3.2) {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else {
            component = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        }
        // Each candidate is tried in turn and the first that opens wins, ending with the settings
        // TabItem screen.
        if (AppUtils.openComponent(context, component)) {
            return true;
        }
        component = new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        if (AppUtils.openComponent(context, component)) {
            return true;
        }
        component = new ComponentName("com.android.settings", "com.android.settings.permission.TabItem");
        return AppUtils.openComponent(context, component);
    }
}
