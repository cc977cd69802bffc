// Stand-in for the maker's debug-info kit: the ad slot names and the ad kit's version and switches.
package lib.kit.debug.info;

import java.util.ArrayList;
import java.util.List;

public class AdIdDebugInfo {
    public final List<String> adKeys = new ArrayList<>();
    public String adVersion;
    public boolean logEnabled;
    public boolean showDebugInfo;
    public boolean remote;
}
