// Stand-in for the maker's debug-info kit: the holder of the debug information that the kits report.
package lib.kit.debug;

import lib.kit.debug.info.DebugInfoHolder;

public class DebugInfoManager {
    private static DebugInfoManager instance;

    public final DebugInfoHolder holder = new DebugInfoHolder();

    public static synchronized DebugInfoManager getInstance() {
        if (instance == null) {
            instance = new DebugInfoManager();
        }
        return instance;
    }
}
