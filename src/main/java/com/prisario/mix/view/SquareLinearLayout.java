/*
 * LinearLayout whose measuring is routed through a MeasureStrategy. The strategy receives the
 * default width and height and returns the two values passed on to LinearLayout's own onMeasure;
 * with no strategy the layout measures normally.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.AppUtils;
import ui.sizing.MeasureStrategy;
import mix.music.djing.remix.song.R;

public class SquareLinearLayout extends LinearLayout {

    public MeasureStrategy square;

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // From XML, index 0 is read as an int (default 0) and index 1 as a string run through
        // AppUtils.parsePercent. Without attributes, a default strategy is used.
        if (attrs != null) {
            int[] ids = R.styleable.SquareLinearLayout;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
            int rectEffect = typedArray.getInt(0, 0);
            String strokeWidth = typedArray.getString(1);
            typedArray.recycle();
            square = AppUtils.createEffect(rectEffect, AppUtils.parsePercent(strokeWidth));
        } else {
            square = AppUtils.createDefaultEffect();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square != null) {
            // The measured size is set first only so getMeasuredWidth and getMeasuredHeight can
            // feed the strategy; super.onMeasure then overwrites it.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int size[] = square.measure(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(size[0], size[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Passing null switches back to ordinary LinearLayout measuring on the next layout pass.
     */
    public void setSquare(MeasureStrategy square) {
        this.square = square;
    }
}
