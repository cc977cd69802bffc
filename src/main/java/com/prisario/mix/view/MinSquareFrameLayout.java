/*
 * Forces children into a square frame whose side is the smaller measured dimension plus minSize,
 * read from the first badgeIds attribute.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.mix.AttrIds;

public class MinSquareFrameLayout extends FrameLayout {
    public int minSize;

    public MinSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.badgeIds);
        minSize = (int) a.getDimension(0, 0);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));
        // minSize is added, not used as a floor: 300×500 with minSize 10 gives 310×310, passed to
        // FrameLayout as EXACTLY specs.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight()) + minSize;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }
}
