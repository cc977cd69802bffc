// Stand-in for the maker's debug-info kit: a copy of the app-wall kit's settings.
package lib.kit.debug.info;

public class AppWallDebugInfo {
    public boolean enabled;
    public boolean debug;
    public boolean autoRefresh;
    public boolean preload;
    public int mode;
}
