// Stand-in for the maker's ad kit: a request to show an interstitial; callback runs when the (never shown) ad is done.
package ads.request;

import android.app.Activity;

public class InterstitialConfig {
    public final Activity activity;
    public final String tag;
    public int mode;
    public int interval;
    public Runnable callback;

    public InterstitialConfig(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }
}
