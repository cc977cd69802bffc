/*
 * Sizes each bar by its duration on a scale that fits the whole timeline, as computed by
 * totalDuration, into the view width.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

/**
 * The merged timeline: one bar per item, in turn. Play mode 1 leaves a gap of interval ms after
 * each item but the last, mode 2 overlaps neighbours by interval ms, mode 0 puts them end to end.
 */
public class MergeSeekBar extends View {
    public final List<Integer> durations = new ArrayList<>();
    public int playMode;
    public int interval;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public MergeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDurations(List<Integer> durations) {
        this.durations.clear();
        // The list is copied, so later changes to the caller's list do not show until setDurations
        // is called again.
        this.durations.addAll(durations);
        invalidate();
    }

    public int step() {
        return playMode == 1 ? interval : playMode == 2 ? -interval : 0;
    }

    public int totalDuration() {
        int total = 0;
        for (int i = 0; i < durations.size(); i++) {
            // The step is added between items only: durations 3000, 4000 and 5000 with interval
            // 1000 total 14000 in mode 1, 10000 in mode 2 and 12000 in mode 0.
            total += durations.get(i) + (i < durations.size() - 1 ? step() : 0);
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = totalDuration();
        // Nothing is drawn for an empty list or when overlaps leave no length.
        if (total <= 0) {
            return;
        }
        float scale = getWidth() / (float) total;
        float radius = 3 * getResources().getDisplayMetrics().density;
        int start = 0;
        for (int i = 0; i < durations.size(); i++) {
            rect.set(start * scale, 0, (start + durations.get(i)) * scale, getHeight());
            paint.setColor(ContextCompat.getColor(getContext(), i % 2 == 0 ? R.color.theme_color_left : R.color.theme_color_right));
            // setColor also sets alpha from the colour, so alpha is set after it; in mode 2 the
            // lighter bars let overlaps show through.
            paint.setAlpha(playMode == 2 ? 0xB0 : 0xFF);
            canvas.drawRoundRect(rect, radius, radius, paint);
            start += durations.get(i) + step();
        }
    }
}
