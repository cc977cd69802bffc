// Stand-in for the maker's debug-info kit: the debug information of the ad and app-wall kits.
package lib.kit.debug.info;

public class DebugInfoHolder {
    public AdDebugInfo adInfo;
    public final AdIdDebugInfo adIdInfo = new AdIdDebugInfo();
    public AppWallDebugInfo appWallInfo;
}
