// Stand-in for the maker's app-wall kit (a wall of other apps and gifts): its settings and its data source, which holds no
// apps and no gifts.
package lib.kit.appwall;

import lib.kit.appwall.source.AppWallDataSource;

public class AppWallManager {
    private static AppWallManager instance;

    public boolean initialized;
    public final AppWallSettings settings = new AppWallSettings();
    public final AppWallDataSource dataSource = new AppWallDataSource();

    public static synchronized AppWallManager getInstance() {
        if (instance == null) {
            instance = new AppWallManager();
        }
        return instance;
    }
}
