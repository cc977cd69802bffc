/*
 * Turns progress into a drawing and touch positions back into progress. onDraw maps progress/max
 * onto a 270 degree arc that starts at 135 degrees, since canvas angles grow clockwise from the
 * positive x axis, and draws a dark disc, a faint track, a coloured arc and a white pointer.
 * onTouchEvent turns each move into an angle around the centre, clamps it to the sweep and passes
 * it through setProgress. setProgress clamps to 0..max and redraws only when the value changes.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import mix.music.djing.remix.song.R;

/**
 * Rotary knob over a 270 degree sweep, progress 0 at the lower left and max at the lower right.
 * The knob turns to the angle of the finger around its centre. The listener hears the touch start,
 * every step turned while touched, and the release. Reads android:max.
 */
public class RotateStepBar extends View {
    public static final float SWEEP = 270f;
    public int max = 100;
    public int progress;
    public OnRotateChangedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();

    public interface OnRotateChangedListener {
        void onBarTouch(RotateStepBar bar, boolean touch);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:max is requested, so index 0 of the styled array is that attribute; when it
        // is absent, the field default of 100 stays.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = a.getInt(0, max);
        a.recycle();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        // Keeps progress within the new bound: lowering max from 100 to 50 while progress is 80
        // leaves progress at 50.
        progress = Math.min(progress, max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressF() {
        // Guarded so that a max of 0 or below gives 0 instead of a division by zero or a negative
        // fraction.
        return max > 0 ? progress / (float) max : 0f;
    }

    public void setProgress(int progress) {
        // The value is clamped before the change check: setting 150 with max 100 while already at
        // 100 changes nothing and does not redraw.
        progress = Math.max(0, Math.min(max, progress));
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 3 * density;
        // The stroke is taken off the radius because the stroke is centred on the arc line; this
        // keeps the arc inside the smaller side of the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2A2D36);
        // The disc is inset by one more stroke width so that it sits inside the arc.
        canvas.drawCircle(cx, cy, radius - stroke, paint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        // 135 degrees points to the lower left on the canvas, and adding the 270 degree sweep ends
        // at 45 degrees, the lower right.
        canvas.drawArc(arcRect, 135f, SWEEP, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme_color_left));
        canvas.drawArc(arcRect, 135f, SWEEP * getProgressF(), false, paint);
        // The pointer follows the end of the coloured arc: progress 50 of 100 gives 135 + 135 =
        // 270 degrees, which is straight up.
        double angle = Math.toRadians(135f + SWEEP * getProgressF());
        paint.setColor(0xFFFFFFFF);
        // The pointer runs from 30 percent of the radius out to two strokes short of the arc.
        canvas.drawLine(cx + (float) Math.cos(angle) * radius * 0.3f, cy + (float) Math.sin(angle) * radius * 0.3f,
                cx + (float) Math.cos(angle) * (radius - stroke * 2), cy + (float) Math.sin(angle) * (radius - stroke * 2), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops parent containers from taking over the gesture while the knob is being
                    // turned.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onBarTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Angle from straight up, clockwise, in -180..180; the sweep covers -135..135.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // Maps -135..135 onto 0..1, and angles in the bottom gap pin to the nearer end. A
                // finger straight to the right gives 90 degrees, (90 + 135) / 270 = 0.833, so with
                // max 100 the progress is 83.
                float fraction = (float) ((Math.max(-SWEEP / 2, Math.min(SWEEP / 2, degrees)) + SWEEP / 2) / SWEEP);
                int old = progress;
                setProgress(Math.round(fraction * max));
                // Compared with the value from before the move, so that move events which land on
                // the same step stay silent.
                if (progress != old && listener != null) {
                    listener.onBarTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onBarTouch(this, false);
                }
                return true;
            default:
                // Other actions are still consumed, so the rest of the gesture keeps coming to
                // this view.
                return true;
        }
    }
}
