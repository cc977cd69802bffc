/*
 * Draws a thin translucent white tick across the track at signProgress, then lets the base SeekBar
 * draw over it. A negative signProgress or a max of 0 draws no tick.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.prisario.music.view.SeekBar;

/**
 * Seek bar with a mark at the sign progress (e.g. the 100% volume point).
 */
public class MySeekBar extends SeekBar {
    /**
     * -1 means no mark. Any value from 0 is placed in proportion to getMax().
     */
    public int signProgress = -1;
    public final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        signPaint.setColor(0x99FFFFFF);
    }

    public void setSignProgress(int signProgress) {
        this.signProgress = signProgress;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (signProgress >= 0 && getMax() > 0) {
            int track = getWidth() - getPaddingLeft() - getPaddingRight();
            // Example: width 300 with 10 px padding on each side gives a track of 280;
            // signProgress 100 of max 150 puts x at 10 + 280 * 0.667, about 196.7.
            float x = getPaddingLeft() + track * (signProgress / (float) getMax());
            // The rect is half wide (2 dp) and six times half tall (12 dp), centred vertically on
            // x.
            float half = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(x - half / 2, getHeight() / 2f - half * 3, x + half / 2, getHeight() / 2f + half * 3, signPaint);
        }
        // Drawn after the mark, so the track and thumb cover it where they overlap.
        super.onDraw(canvas);
    }
}
