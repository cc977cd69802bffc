/*
 * Custom view that draws a circular download indicator in one of four states. Idle and waiting
 * draw a full ring in the default color with their own drawable inside it. Progress draws a
 * background ring, then a clockwise arc from the top sized by progress, then a percentage label.
 * Disabled draws nothing and refuses touches. onSizeChanged fits a square into the padded area and
 * derives the ring and drawable bounds from it, onDraw reads those bounds, and each setter
 * invalidates only when the current state shows what it changed.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import mix.music.djing.remix.song.R;


public class DownloadProgressView extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_PROGRESS = 2;
    /**
     * onDraw has no branch for this state, so nothing is drawn, and onTouchEvent does not consume
     * events in it.
     */
    public static final int STATE_DISABLED = 3;

    public final Paint strokePaint;
    public final Paint textPaint;
    public final RectF arcRect;
    /**
     * Bounds for the idle and wait drawables, placed inside the ring by onSizeChanged.
     */
    public final Rect drawRect;
    public Drawable idleDrawable;
    public Drawable waitDrawable;

    public int state;
    /**
     * A fraction from 0 to 1: the arc sweeps 360 times this many degrees, and the label shows 100
     * times it.
     */
    public float progress;
    /**
     * A value of 0 means no tint, and the drawable setters then keep their drawables exactly as
     * given.
     */
    public int drawableTintColor;

    public String progressText;
    public final int insetPx;
    public float textSize;
    public final int strokeWidth;
    public int textColor;
    public int progressBackgroundColor;
    public int progressColor;
    public int progressDefaultColor;

    public int getState() {
        return state;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Rect drawRect = new Rect();
        drawRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

        // Centers the largest square that fits. For a 100 by 60 content area, side is 60 and each
        // horizontal edge moves in by 20, which gives 20..80 across and 0..60 down.
        final int side = Math.min(drawRect.width(), drawRect.height());
        drawRect.inset((drawRect.width() - side) / 2, (drawRect.height() - side) / 2);

        this.drawRect.set(drawRect);
        // Drawables sit inside the stroke plus insetPx. With strokeWidth 6 and insetPx 4, the
        // square 20..80 shrinks by 10 on each side to 30..70.
        this.drawRect.inset(insetPx + strokeWidth, insetPx + strokeWidth);

        this.arcRect.set(drawRect);
        // Half a stroke in, because a stroke is centered on its path. With strokeWidth 6, the arc
        // path at 23..77 puts the ring's outer edge exactly on the 20..80 square.
        this.arcRect.inset(strokeWidth / 2f, strokeWidth / 2f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (state == STATE_PROGRESS) {
            strokePaint.setColor(progressBackgroundColor);
            // -90 degrees starts the arc at twelve o'clock, and the full background ring goes down
            // first so the progress arc paints over it.
            canvas.drawArc(arcRect, -90, 360, false, strokePaint);
            strokePaint.setColor(progressColor);
            canvas.drawArc(arcRect, -90, 360 * progress, false, strokePaint);

            // A textSize of zero or less turns the label off, even though the paint keeps its
            // earlier size.
            if (textSize > 0 && progressText != null) {
                // Derives a baseline from the font metrics so that the glyphs sit around the
                // ring's center instead of resting on it.
                final float baseline = arcRect.centerY() - textPaint.getFontMetrics().descent + ((textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2) - (((textPaint.getFontMetrics().ascent - textPaint.getFontMetrics().top) / 2));
                canvas.drawText(progressText, arcRect.centerX(), baseline, textPaint);
            }
        } else if (state == STATE_IDLE) {
            strokePaint.setColor(progressDefaultColor);
            canvas.drawArc(arcRect, -90, 360, false, strokePaint);
            if (idleDrawable != null) {
                idleDrawable.setBounds(drawRect);
                idleDrawable.draw(canvas);
            }
            strokePaint.setColor(progressDefaultColor);
        } else if (state == STATE_WAITING) {
            strokePaint.setColor(progressDefaultColor);
            canvas.drawArc(arcRect, -90, 360, false, strokePaint);
            if (waitDrawable != null) {
                waitDrawable.setBounds(drawRect);
                waitDrawable.draw(canvas);
            }
        }
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = STATE_IDLE;
        progress = 0f;
        progressText = "0%";
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        arcRect = new RectF();
        drawRect = new Rect();

        // The numeric indexes are positions in the generated R.styleable.DownloadProgressView
        // array, so they depend on the attribute order there; each second argument is the default
        // used when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressView);
        drawableTintColor = a.getColor(3, 0);
        insetPx = a.getDimensionPixelOffset(2, 0);
        textSize = a.getDimension(8, 6);
        strokeWidth = a.getDimensionPixelOffset(6, 6);
        textColor = a.getColor(7, 0xffffffff);
        progressBackgroundColor = a.getColor(0, 0xccffffff);
        progressColor = a.getColor(5, 0xff40ff88);
        progressDefaultColor = a.getColor(1, 0xffffffff);

        int idleDrawableResId = a.getResourceId(4, 0);
        // drawableTintColor was already read above, so the XML tint is applied to drawables given
        // in XML.
        if (idleDrawableResId != 0) {
            setIdleDrawable(AppCompatResources.getDrawable(context, idleDrawableResId));
        }
        int waitDrawableResId = a.getResourceId(9, 0);
        if (waitDrawableResId != 0) {
            setWaitDrawable(AppCompatResources.getDrawable(context, waitDrawableResId));
        }
        a.recycle();
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        }
        textPaint.setColor(textColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed; every other state, including unknown
        // values, gets the normal View handling.
        if (state == STATE_DISABLED) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setIdleDrawable(Drawable idleDrawable) {
        if (drawableTintColor != 0 && idleDrawable != null) {
            // mutate gives this view its own drawable state, so the tint does not change other
            // users of the same resource drawable.
            this.idleDrawable = DrawableCompat.wrap(idleDrawable).mutate();
            DrawableCompat.setTintList(this.idleDrawable, ColorStateList.valueOf(drawableTintColor));
        } else {
            this.idleDrawable = idleDrawable;
        }
        if (state == STATE_IDLE) {
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The int cast truncates, so 0.456 shows as 45% and 1.0 shows as 100%. This setter
        // invalidates in every state, though the label is drawn only in STATE_PROGRESS.
        progressText = ((int) (100 * progress)) + "%";
        invalidate();
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        if (state == STATE_PROGRESS) {
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        if (state == STATE_PROGRESS) {
            invalidate();
        }
    }

    public void setProgressDefaultColor(int progressDefaultColor) {
        this.progressDefaultColor = progressDefaultColor;
        if (state == STATE_IDLE || state == STATE_WAITING) {
            invalidate();
        }
    }

    public void setState(int state) {
        // Setting the current state again skips the redraw.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        if (state == STATE_PROGRESS) {
            invalidate();
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        }
        if (state == STATE_PROGRESS) {
            invalidate();
        }
    }

    public void setWaitDrawable(Drawable waitDrawable) {
        if (drawableTintColor != 0 && waitDrawable != null) {
            this.waitDrawable = DrawableCompat.wrap(waitDrawable).mutate();
            DrawableCompat.setTintList(this.waitDrawable, ColorStateList.valueOf(drawableTintColor));
        } else {
            this.waitDrawable = waitDrawable;
        }
        if (state == STATE_WAITING) {
            invalidate();
        }
    }

    public void setDrawableTintColor(int color) {
        this.drawableTintColor = color;
        if (idleDrawable != null) {
            idleDrawable = (DrawableCompat.wrap(idleDrawable)).mutate();
            // A color of 0 clears the tint list, so setting 0 removes a tint applied earlier.
            DrawableCompat.setTintList(idleDrawable, drawableTintColor != 0 ? ColorStateList.valueOf(drawableTintColor) : null);
        }
        if (waitDrawable != null) {
            waitDrawable = (DrawableCompat.wrap(waitDrawable)).mutate();
            DrawableCompat.setTintList(waitDrawable, drawableTintColor != 0 ? ColorStateList.valueOf(drawableTintColor) : null);
        }
        if (state == STATE_WAITING || state == STATE_IDLE) {
            invalidate();
        }
    }

}
