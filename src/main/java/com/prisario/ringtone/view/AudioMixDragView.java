/*
 * Lays out two bars with a gap between them and maps times to x along the long track's length
 * through timeToX. The owner sets longDuration and shortDuration, and setProgress and
 * setAdaptShort redraw the view. A touch gesture moves the head directly, and only on release is
 * the position handed to AudioMixActivity's mixer.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.prisario.ringtone.activity.AudioMixActivity;

import mix.music.djing.remix.song.R;

/**
 * The two tracks of a mix as bars over the long track's length, the short one below the long
 * one, with a play head that can be dragged. With adaptShort the mix ends with the short track,
 * so the long bar is dimmed past it. Releasing the head seeks the mixer.
 */
public class AudioMixDragView extends View {
    public int longDuration;
    public int shortDuration;
    public int progress;
    public boolean adaptShort;
    public boolean dragging;
    /**
     * Height of each bar in pixels, 72 dp by default.
     */
    public int mRectHeight;
    public OnDragListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    /**
     * Implemented by AudioMixActivity, whose mixer is sought when the head is released.
     */
    public interface OnDragListener {
    }

    public AudioMixDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectHeight = (int) (72 * getResources().getDisplayMetrics().density);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    public void setmRectHeight(int height) {
        mRectHeight = height;
    }

    public void setAdaptShort(boolean adaptShort) {
        this.adaptShort = adaptShort;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int gap() {
        return (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two bars plus the 8 dp gap; resolveSize keeps the height within the parent's
        // limits.
        int height = resolveSize(mRectHeight * 2 + gap(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    public float timeToX(int time) {
        // Times past the long track are clamped to the right edge, and with no long duration
        // everything maps to 0. With width 600 and long 60000, 15000 lands at 150 px and 90000 at
        // 600.
        return longDuration > 0 ? getWidth() * (float) Math.min(time, longDuration) / longDuration : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 4 * getResources().getDisplayMetrics().density;
        int left = ContextCompat.getColor(getContext(), R.color.theme_color_left);
        int right = ContextCompat.getColor(getContext(), R.color.theme_color_right);
        rect.set(0, 0, getWidth(), mRectHeight);
        paint.setColor(left);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The dimming overlay runs from the short track's end to the right edge of the long bar.
        if (adaptShort && shortDuration < longDuration) {
            rect.left = timeToX(shortDuration);
            paint.setColor(0x99000000);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The short bar is clamped like any time, so a short track longer than the long one fills
        // the width.
        rect.set(0, mRectHeight + gap(), timeToX(shortDuration), mRectHeight * 2 + gap());
        paint.setColor(right);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float x = timeToX(progress);
        paint.setColor(0xFFFFFFFF);
        // The head is half a radius wide, 2 dp, and spans the full view height.
        canvas.drawRect(x - radius / 4, 0, x + radius / 4, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || longDuration <= 0) {
            return false;
        }
        // x is clamped to the view, and a width of at least 1 avoids dividing by zero. At x 300 on
        // a 600 px view with long 60000, this gives 30000.
        int time = (int) (Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth()))) * longDuration);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                setProgress(time);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(time);
                return true;
            case MotionEvent.ACTION_UP:
                setProgress(time);
                if (listener instanceof AudioMixActivity) {
                    ((AudioMixActivity) listener).mixer.seekTo(time);
                }
                dragging = false;
                return true;
            // Cancel does not seek, leaving the head at the last moved position.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
