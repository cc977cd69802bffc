// Stand-in for the maker's ad kit: preloads ads by name through AdManager (which loads none).
package ads;

import lib.kit.ads.AdManager;

public class AdPreloader {
    private static AdPreloader instance;

    public static synchronized AdPreloader getInstance() {
        if (instance == null) {
            instance = new AdPreloader();
        }
        return instance;
    }

    public void preload(String... names) {
        AdManager.getInstance().preload(names);
    }
}
