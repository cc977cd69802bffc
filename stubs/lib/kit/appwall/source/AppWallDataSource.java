// Stand-in for the maker's app-wall kit: where the wall's apps and gifts come from; the stand-in has no source, so the
// cache stays empty.
package lib.kit.appwall.source;

import lib.kit.appwall.cache.AppWallCache;
import lib.kit.appwall.source.gift.GiftLoadHelper;

public class AppWallDataSource {
    public boolean enabled;
    public final AppWallCache cache = new AppWallCache();
    public final Loader loader = new Loader();
    public final GiftLoadHelper giftLoadHelper = new GiftLoadHelper();

    public static class Loader {
        public void reset() {
            // Nothing was loaded, so there is nothing to reset.
        }
    }
}
