// Stand-in for the maker's app-wall kit: the observable of the wall's counts as the settings screen names it.
package app.appwall;

import app.base.appwall.data.DataObservable;

public class AppWallObserver extends DataObservable {
    public interface Listener extends DataObservable.OnDataChangedListener {
    }
}
