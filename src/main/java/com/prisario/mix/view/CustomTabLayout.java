package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * The library's tab strip: scrollable tabs that can be made not to react to taps.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
    }

    /**
     * Lets taps on the tabs select them or not (e.g. off while a page is in selection mode).
     */
    public void setTabClickable(boolean clickable) {
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setClickable(clickable);
        }
    }
}
