/*
 * RecyclerView with the fast-scroll library's scrollbar. Both constructors give it a bold popup
 * typeface and turn change animations off, so notifyItemChanged rebinds rows in place instead of
 * cross-fading old and new views. This only takes effect when the current animator is a
 * SimpleItemAnimator, and a later setItemAnimator call replaces it.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FastScrollMusicRecyclerView extends FastScrollRecyclerView {
    public FastScrollMusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPopUpTypeface(Typeface.DEFAULT_BOLD);
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

    }

    public FastScrollMusicRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPopUpTypeface(Typeface.DEFAULT_BOLD);
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

    }
}
