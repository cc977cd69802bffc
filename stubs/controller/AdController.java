// Stand-in for the maker's ad kit: the ad controller of a screen; no ad is shown here.
package controller;

import android.app.Activity;

public class AdController {
    public final Activity activity;

    public AdController(Activity activity) {
        this.activity = activity;
    }
}
