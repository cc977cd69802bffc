/*
 * Relies on every PermissionAdapter default and overrides nothing at all.
 */
package app.permission.rom;

public class OtherPermissionAdapter extends PermissionAdapter {

    public OtherPermissionAdapter() {
    }
}
