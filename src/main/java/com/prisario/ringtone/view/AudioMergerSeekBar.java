/*
 * Redraws whenever setRectData sets a new percentage.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import mix.music.djing.remix.song.R;

/**
 * Render progress bar: a rounded track filled to the given percentage.
 */
public class AudioMergerSeekBar extends View {
    public int percent;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public AudioMergerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRectData(int percent) {
        // Values are clamped to 0..100, so 150 shows a full bar and -5 an empty one.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height rounds the ends into semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0x33FFFFFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The same rect is reused for the fill: a width of 300 at 40 percent fills to 120 px,
        // drawn over the translucent track.
        rect.right = getWidth() * percent / 100f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme_color_left));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
