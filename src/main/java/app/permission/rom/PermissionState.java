/*
 * Carries a permission result: a type, a readable description and a flag code. create builds a
 * type-0 state whose message describes the code's flags, using the tracked application context.
 */
package app.permission.rom;

import app.platform.ActivityTracker;

public class PermissionState {
    public final int type;
    public final String message;
    public final int code;

    public static PermissionState create(int code) {
        return new PermissionState(0,
                PermissionAdapter.buildPermissionDescription(ActivityTracker.getInstance().application, code),
                code, code);
    }

    public PermissionState(int type, String message, int mask, int code) {
        this.type = type;
        this.message = message;
        this.code = code;
    }
}
