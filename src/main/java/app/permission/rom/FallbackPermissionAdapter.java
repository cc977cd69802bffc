/*
 * Uses every default from PermissionAdapter and overrides no method.
 */
package app.permission.rom;

public class FallbackPermissionAdapter extends PermissionAdapter {

    public FallbackPermissionAdapter() {
    }
}
