// Stand-in for the maker's ad kit: a request to show an interstitial; listener runs when the (never shown) ad is done.
package lib.kit.ads.request;

import android.app.Activity;

public class InterstitialRequest {
    public final Activity activity;
    public boolean forceShow;
    public Runnable listener;

    public InterstitialRequest(Activity activity) {
        this.activity = activity;
    }
}
