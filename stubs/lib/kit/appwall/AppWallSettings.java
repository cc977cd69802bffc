// Stand-in for the maker's app-wall kit: its settings.
package lib.kit.appwall;

public class AppWallSettings {
    public boolean enabled;
    public boolean debug;
    public boolean autoRefresh;
    public boolean preload;
    public int mode;
}
