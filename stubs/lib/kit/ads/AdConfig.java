// Stand-in for the maker's ad kit: the ad settings the app hands to AdManager at start.
package lib.kit.ads;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    public boolean adEnabled;
    public int mode;
    public final SparseBooleanArray loadSwitches = new SparseBooleanArray();
    public final SparseBooleanArray showSwitches = new SparseBooleanArray();
    public final SparseIntArray intervals = new SparseIntArray();
    public final List<String> testDeviceIds = new ArrayList<>();
}
