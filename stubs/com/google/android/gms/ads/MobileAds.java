// Stand-in for Google Mobile Ads' MobileAds: there is no ad SDK here, so initialising succeeds at once and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }

    public static void setAppMuted(boolean muted) {
        // No ad plays sound here.
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // No ad is requested here.
    }
}
