// Stand-in for the maker's app-wall kit (AppWallConfig, also imported as app.base.appwall.AppWallConfig and
// app.core.appwall.AppWallConfig): the wall's counts, read from the kit's cache (empty here, so zero), and their listeners.
// observer and dataObservable are the one observable under the two names the callers use.
package app.appwall;

import app.base.appwall.data.DataObservable;
import lib.kit.appwall.AppWallManager;

public class AppWallConfig {
    private static AppWallConfig instance;

    public final AppWallObserver observer = new AppWallObserver();
    public final DataObservable dataObservable = observer;

    public static synchronized AppWallConfig getInstance() {
        if (instance == null) {
            instance = new AppWallConfig();
        }
        return instance;
    }

    public void addListener(AppWallObserver.Listener listener) {
        addDataChangedListener(listener);
    }

    public void addDataChangedListener(DataObservable.OnDataChangedListener listener) {
        if (!observer.listeners.contains(listener)) {
            observer.listeners.add(listener);
        }
    }

    public int getHotAppCount() {
        return AppWallManager.getInstance().dataSource.cache.apps.size();
    }

    public int getGiftCount() {
        return AppWallManager.getInstance().dataSource.cache.gifts.size();
    }
}
