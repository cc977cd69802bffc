// Stand-in for the maker's ad kit (AdManager, also imported as ads.AdManager, app.ad.AdManager and app.core.ad.AdManager):
// no ad is ever loaded or shown; a request to show one hands straight on to the runnable it carries, as after a closed ad.
package lib.kit.ads;

import android.content.Context;

import ads.request.InterstitialConfig;
import app.core.ad.params.InterstitialAdParams;
import lib.kit.ads.request.InterstitialRequest;

public class AdManager {
    private static AdManager instance;

    public Context context;
    public AdConfig config;
    public final IntervalConfig intervalConfig = new IntervalConfig();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void preload(String... names) {
        // Nothing to load.
    }

    public void loadAds(String... names) {
        // Nothing to load.
    }

    public void showAd(String name, InterstitialRequest request) {
        handOn(request.listener);
    }

    public void showInterstitial(String name, InterstitialAdParams params) {
        handOn(params.onClosed);
    }

    public void configure(String name, InterstitialConfig config) {
        handOn(config.callback);
    }

    public void showAd(Context context) {
        // Nothing to show.
    }

    private static void handOn(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static class IntervalConfig {
        public int interval;
    }
}
