// Stand-in for the maker's debug-info kit: the ad kit's settings as "key-value" lines.
package lib.kit.debug.info;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class AdDebugInfo {
    public boolean adEnabled;
    public boolean initialized;
    public long requestTimeout;
    public int interval;
    public final List<String> loadSwitches = new ArrayList<>();
    public final List<String> showSwitches = new ArrayList<>();
    public final List<String> intervals = new ArrayList<>();

    public void addSwitches(SparseBooleanArray switches, List<String> lines) {
        for (int i = 0; i < switches.size(); i++) {
            lines.add(switches.keyAt(i) + "-" + switches.valueAt(i));
        }
    }
}
