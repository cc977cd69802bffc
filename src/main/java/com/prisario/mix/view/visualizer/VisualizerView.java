/*
 * Draws twelve stacked segments and lights the lowest ones in the theme colour according to the
 * level the base class reports.
 */
package com.prisario.mix.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import mix.music.djing.remix.song.R;

/**
 * Vertical meter of segments lit from the bottom up to the shown level.
 */
public class VisualizerView extends VisualizerViewBase {
    public static final int SEGMENTS = 12;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) SEGMENTS;
        // Each cell leaves a gap of a quarter of its height, at least 1 px, at its top.
        float gap = Math.max(1f, cell / 4);
        // Example: a level of 0.5 lights round(6.0) = 6 segments from the bottom.
        int lit = Math.round(getShownLevel() * SEGMENTS);
        int on = ContextCompat.getColor(getContext(), R.color.theme_color_left);
        for (int i = 0; i < SEGMENTS; i++) {
            paint.setColor(i < lit ? on : 0x22FFFFFF);
            float bottom = getHeight() - i * cell;
            canvas.drawRect(0, bottom - cell + gap, getWidth(), bottom, paint);
        }
    }
}
