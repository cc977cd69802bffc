// Stand-in for the maker's ad kit: a request to show an interstitial; onClosed runs when the (never shown) ad is done.
package app.core.ad.params;

import android.app.Activity;

public class InterstitialAdParams {
    public final Activity activity;
    public boolean showLoading;
    public boolean checkCount;
    public boolean checkInterval;
    public Runnable onClosed;

    public InterstitialAdParams(Activity activity) {
        this.activity = activity;
    }
}
