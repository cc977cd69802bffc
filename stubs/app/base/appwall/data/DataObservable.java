// Stand-in for the maker's app-wall kit: the listeners to changes of the wall's counts.
package app.base.appwall.data;

import java.util.ArrayList;
import java.util.List;

public class DataObservable {
    public final List<OnDataChangedListener> listeners = new ArrayList<>();

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
