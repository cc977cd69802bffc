// Stand-in for the maker's ad kit: the listener told when the ad SDK has started.
package lib.kit.ads;

import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdInitListener implements OnInitializationCompleteListener {
    public final AdConfig config;

    public AdInitListener(AdConfig config) {
        this.config = config;
    }

    @Override
    public void onInitializationComplete() {
        if (AdLogger.enabled) {
            Log.v("AdInitListener", "initialized, adEnabled:" + config.adEnabled);
        }
    }
}
