/*
 * Draws a slider whose orientation and track rectangle are worked out in onSizeChanged from the
 * view's shape, the thumb size and the padding. progress stays in [0, max]; thumbPosition maps it
 * to a pixel along the track, which both the fill in drawProgress and the thumb in drawContent
 * use. Touches go the other way: trackTouch maps a pixel back to a fraction of max and calls
 * setProgress, which clamps, redraws and tells the listener with fromUser true. Drawing and touch
 * handling read bounds, so they give meaningful results only after the first layout.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import mix.music.djing.remix.song.R;

/**
 * Slider drawn as a rounded track with a thumb. It lies vertically when it is taller than wide
 * (progress 0 at the bottom), otherwise horizontally (progress 0 at the left). With the
 * left-bottom / right-top colours set, the track is filled from its centre to the thumb.
 * Reads android:max, android:progress and android:thumb.
 */
public class CustomSeekBar extends View {
    /**
     * Upper end of progress; a value of 0 or less turns off touch and keeps the thumb at the start
     * of the track.
     */
    public int max = 100;
    public int progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Track rectangle, inset along the bar by half a thumb at each end so the thumb's centre stays
     * inside the view.
     */
    public final Rect bounds = new Rect();
    /**
     * Reused for the background and the fill so drawing allocates nothing.
     */
    public final RectF drawnRect = new RectF();
    public boolean vertical;
    /**
     * Set together with vertical; picks the corner radius that drawProgress uses.
     */
    public boolean useWidthRadius;
    public int backgroundColor = 0x33FFFFFF;
    public int disabledColor = 0x55888888;
    public int progressColor;
    /**
     * A value of 0 means unset; with both centred colours at 0 the fill starts at the track's low
     * end in progressColor.
     */
    public int progressColorLeftBottom;
    public int progressColorRightTop;
    public Drawable thumbDrawable;
    public OnSeekBarChangeListener listener;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CustomSeekBar seekBar);

        void onStopTrackingTouch(CustomSeekBar seekBar);
    }

    public interface OnSeekChangeListener extends OnSeekBarChangeListener {
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressColor = ContextCompat.getColor(context, R.color.theme_color_left);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.progress, android.R.attr.thumb});
        // max is read before progress so the starting progress is clamped against it, e.g. max 50
        // with progress 80 starts at 50.
        max = a.getInt(0, max);
        progress = Math.max(0, Math.min(max, a.getInt(1, 0)));
        thumbDrawable = a.getDrawable(2);
        a.recycle();
        if (thumbDrawable != null) {
            // The callback lets the thumb request redraws of this view, and verifyDrawable accepts
            // it as this view's drawable.
            thumbDrawable.setCallback(this);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int progress, boolean fromUser) {
        // Clamps first, then acts only on a real change: with max 100, setProgress(150) stores
        // 100, and a second call with 150 triggers neither a redraw nor the listener.
        progress = Math.max(0, Math.min(max, progress));
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressColorLeftBottom(int color) {
        progressColorLeftBottom = color;
        invalidate();
    }

    public void setProgressColorRightTop(int color) {
        progressColorRightTop = color;
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        // The old thumb is unhooked so it no longer asks this view to redraw.
        if (thumbDrawable != null) {
            thumbDrawable.setCallback(null);
        }
        thumbDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // Copies the current pressed and enabled state so a stateful thumb shows it at once.
            drawable.setState(getDrawableState());
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumbDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful thumbs need the new state, e.g. a pressed look during a drag.
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            thumbDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    public int thumbSize() {
        if (thumbDrawable != null) {
            // Measured along the bar: height when vertical, width when horizontal; vertical stays
            // false until the first onSizeChanged.
            int size = vertical ? thumbDrawable.getIntrinsicHeight() : thumbDrawable.getIntrinsicWidth();
            if (size > 0) {
                return size;
            }
        }
        // Falls back to 16 dp, e.g. 32 px at density 2, when there is no thumb or it reports no
        // size.
        return (int) (16 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 40×200 px view at density 2 with a 32 px fallback thumb is vertical; half is
        // 16, the track is 8 px wide at x 16..24 and runs from paddingTop + 16 to 200 −
        // paddingBottom − 16.
        vertical = h > w;
        useWidthRadius = vertical;
        int half = thumbSize() / 2;
        int track = (int) (4 * getResources().getDisplayMetrics().density);
        if (vertical) {
            int left = (w - track) / 2;
            bounds.set(left, getPaddingTop() + half, left + track, h - getPaddingBottom() - half);
        } else {
            int top = (h - track) / 2;
            bounds.set(getPaddingLeft() + half, top, w - getPaddingRight() - half, top + track);
        }
    }

    /**
     * Centre of the thumb for the current progress, along the bar.
     */
    public float thumbPosition() {
        // Example, horizontal: bounds.left 16, width 200 and progress 25 of 100 give 16 + 0.25 ×
        // 200 = 66. Vertical subtracts from the bottom, so progress 0 sits at the bottom end; max
        // 0 pins the thumb at the start.
        float fraction = max > 0 ? progress / (float) max : 0f;
        return vertical ? bounds.bottom - fraction * bounds.height() : bounds.left + fraction * bounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    public void drawContent(Canvas canvas) {
        drawProgress(canvas);
        if (thumbDrawable != null) {
            // The thumb is centred on the track's cross-axis centre and at thumbPosition along it,
            // using its intrinsic size or thumbSize where that size is unknown.
            int w = thumbDrawable.getIntrinsicWidth() > 0 ? thumbDrawable.getIntrinsicWidth() : thumbSize();
            int h = thumbDrawable.getIntrinsicHeight() > 0 ? thumbDrawable.getIntrinsicHeight() : thumbSize();
            int cx = vertical ? bounds.centerX() : (int) thumbPosition();
            int cy = vertical ? (int) thumbPosition() : bounds.centerY();
            thumbDrawable.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            thumbDrawable.draw(canvas);
        } else {
            // Without a drawable the thumb is a circle of thumbSize diameter in the progress
            // colour, or grey when disabled.
            paint.setColor(isEnabled() ? progressColor : disabledColor);
            float cx = vertical ? bounds.centerX() : thumbPosition();
            float cy = vertical ? thumbPosition() : bounds.centerY();
            canvas.drawCircle(cx, cy, thumbSize() / 2f, paint);
        }
    }

    public void drawProgress(Canvas canvas) {
        // Vertical tracks use the full track width as radius, horizontal ones half the track
        // height.
        float radius = useWidthRadius ? bounds.width() : (bounds.height() / 2f);
        drawnRect.set(bounds);
        paint.setColor(isEnabled() ? backgroundColor : disabledColor);
        canvas.drawRoundRect(drawnRect, radius, radius, paint);
        float position = thumbPosition();
        // Either centred colour turns on centred mode: the fill then runs from the track's middle
        // to the thumb instead of from its low end.
        boolean centred = progressColorLeftBottom != 0 || progressColorRightTop != 0;
        float start = vertical ? (centred ? bounds.centerY() : bounds.bottom) : (centred ? bounds.centerX() : bounds.left);
        // Example, horizontal and centred: with bounds 0..200 a thumb at 50 lies left of the
        // centre 100, so the fill covers 50..100 in progressColorLeftBottom; at 150 it covers
        // 100..150 in progressColorRightTop. Vertically a smaller y means above the centre, hence
        // position < start.
        boolean rightTop = vertical ? position < start : position > start;
        if (vertical) {
            drawnRect.top = Math.min(start, position);
            drawnRect.bottom = Math.max(start, position);
        } else {
            drawnRect.left = Math.min(start, position);
            drawnRect.right = Math.max(start, position);
        }
        int color = !centred ? progressColor : (rightTop ? progressColorRightTop : progressColorLeftBottom);
        paint.setColor(isEnabled() ? color : disabledColor);
        canvas.drawRoundRect(drawnRect, radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or when max ≤ 0 leaves the touch to the views beneath.
        if (!isEnabled() || max <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the drag once it has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP moves the thumb to the release point; CANCEL leaves the last value in place.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    trackTouch(event);
                }
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }

    public void trackTouch(MotionEvent event) {
        // Math.max(1, …) keeps a zero-length track from dividing by zero. Example, vertical:
        // bottom 184, height 168 and touch y 100 give 84 / 168 = 0.5, so 50 of max 100; a touch
        // above the track clamps to 1.
        float fraction = vertical
                ? (bounds.bottom - event.getY()) / Math.max(1, bounds.height())
                : (event.getX() - bounds.left) / Math.max(1, bounds.width());
        fraction = Math.max(0f, Math.min(1f, fraction));
        setProgress(Math.round(fraction * max), true);
    }
}
