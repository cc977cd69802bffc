/*
 * A ViewPager that adds nothing beyond the constructor used when it is inflated from layout XML.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
