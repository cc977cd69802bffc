/*
 * Image view that adjusts its size after normal measuring: its height becomes half the measured
 * width, and its width becomes that half scaled by 87/204.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CDHeadView extends AppCompatImageView {

    public CDHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth() / 2;
        // Example: a measured width of 408 gives half 204, so the final width is 87 and the height
        // 204.
        int headSize = (int) (measuredWidth * 87 / 204.0F);
        setMeasuredDimension(headSize, measuredWidth);
    }
}
