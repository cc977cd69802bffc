/*
 * A RecyclerView whose two constructors both turn off change animations on the default item
 * animator when it is a SimpleItemAnimator. Items updated in place are then rebound without a
 * cross-fade between old and new views.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class MusicRecyclerView extends RecyclerView {
    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        // An animator of any other type is left as it is, and an animator set later through
        // setItemAnimator does not get this setting.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
    }
}
