// Stand-in for the maker's ad kit: the layout slot of a banner ad; no banner is ever put in it.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdsContainer extends FrameLayout {
    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
