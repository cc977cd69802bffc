/*
 * Draws a grid-backed two-axis effect pad and turns touches into a pair of 0..1 values.
 * onSizeChanged sets contentRect from the padding and trackRect inset by half the thumb. onDraw
 * sizes the grid from cellCount, draws two arrow-labelled axes, then a crosshair and thumb at
 * valueX/valueY, with a pulsing glow while the thumb is pressed or locked. onTouchEvent starts a
 * drag inside trackRect, updates the values and reports to the listener. computeScroll keeps
 * requesting frames while pressed or locked, and setLocked restarts the glow timing.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.platform.ToastUtils;
import app.mix.AttrIds;
import app.main.loop.FxPanel;
import privacy.ViewUtils;

/**
 * 效果器面板
 */
public class FxBoardView extends View {
    public final Paint accentPaint;
    public final Path arrowPath;
    public OnFxBoardListener listener;

    public int gap = 21;
    public int gridColor = 0xFF888888;
    public float gridWidth = 1f;
    public Drawable background;

    public float outlineWidth = 1f;
    public int outlineColor = 0xFF888888;
    public float textSize = 16f;
    public String volumeLabel = "VOLUME";
    public String effectLabel = "EFFECT";

    public int accentColor = 0xFF0000FF;
    public int accentStrokeWidth = 2;
    public int thumbSize = 16;

    public final Rect contentRect = new Rect();
    public final Rect thumbRect = new Rect();
    public final Rect trackRect = new Rect();
    public float valueX = 0.5f;
    public float valueY = 0.5f;
    public boolean dragging;

    public final Paint outlinePaint;
    public final Paint gridPaint;

    public FxBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Styleable indices 0 to 12 come from AttrIds.buttonIds. thumbState already exists
            // here because field initializers run before the constructor body. Without attrs the
            // defaults stay and glowDrawable stays null, so no glow is drawn.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.buttonIds);
            accentColor = a.getColor(7, accentColor);
            accentStrokeWidth = a.getDimensionPixelOffset(8, accentStrokeWidth);
            thumbSize = a.getDimensionPixelOffset(12, thumbSize);
            thumbState.glowDrawable = a.getDrawable(9);
            thumbState.period = a.getInt(10, 1000);
            // The glow size defaults to three times the thumb size, e.g. 16 gives 48 px. The
            // period is 1000 ms when attrs exist; otherwise the ThumbState default of 2000
            // applies.
            thumbState.glowSize = a.getDimensionPixelOffset(11, thumbSize * 3);

            gap = a.getDimensionPixelOffset(2, gap);
            gridColor = a.getColor(0, gridColor);
            gridWidth = a.getDimension(1, gridWidth);
            background = a.getDrawable(5);

            outlineWidth = a.getDimension(4, outlineWidth);
            outlineColor = a.getColor(3, outlineColor);
            textSize = a.getDimension(6, textSize);
            a.recycle();
        }

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setStrokeWidth(accentStrokeWidth);
        accentPaint.setColor(accentColor);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(gridWidth);
        gridPaint.setColor(gridColor);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setTextSize(textSize);

        arrowPath = new Path();

        // Only the size is fixed here; onDraw moves the rect with offsetTo on every frame so it
        // centers on the current values.
        thumbRect.set(0, 0, thumbSize, thumbSize);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        ThumbState thumbState = this.thumbState;
        // computeScroll runs as part of drawing, so invalidating here requests the next frame and
        // keeps the glow pulsing until both flags clear.
        if (thumbState.locked || thumbState.pressed) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Until onSizeChanged gives a non-empty area, nothing is drawn, not even the background.
        if (contentRect.isEmpty()) {
            return;
        }
        int columns = cellCount(contentRect.width()), rows = cellCount(contentRect.height());
        // Cell size is what is left after columns+1 grid lines. For example, width 200 with 8
        // columns and gridWidth 1 gives (200 - 9) / 8 = 23.875.
        float coluW = (contentRect.width() - (columns + 1) * gridWidth) / columns;
        float rowH = (contentRect.height() - (rows + 1) * gridWidth) / rows;

        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }

        float startX = contentRect.left + gridWidth / 2;
        float startY = contentRect.top + gridWidth / 2;

        // Only the columns-1 inner lines are drawn, so the outer edges of contentRect get none.
        // Starting half a line width in centers each line on its slot.
        for (int i = 0; i < columns - 1; i++) {
            startX += coluW + gridWidth;
            canvas.drawLine(startX, contentRect.top, startX, contentRect.bottom, gridPaint);
        }
        for (int i = 0; i < rows - 1; i++) {
            startY += rowH + gridWidth;
            canvas.drawLine(contentRect.left, startY, contentRect.right, startY, gridPaint);
        }

        outlinePaint.setStyle(Paint.Style.STROKE);
        // 绘制左分类标题
        float columnX = contentRect.left + coluW + gridWidth / 2;
        float bottomRowY = contentRect.bottom - rowH - gridWidth / 2;
        float leftCategoryWidth = outlinePaint.measureText(volumeLabel);
        float category1TextX = columnX + coluW * 1.6f;
        float category1TextY = ViewUtils.getTextBaseline(outlinePaint, (bottomRowY - rowH / 2 - textSize / 2));
        // 左分类标题前进箭头
        float arrowLeft = columnX - coluW / 3;
        float arrowRight = columnX + coluW * 1.6f + leftCategoryWidth;
        // The shared paint must be STROKE for the line and FILL for the arrowhead and text, so
        // each draw sets the style first.
        canvas.drawLine(arrowLeft, bottomRowY, arrowRight, bottomRowY, outlinePaint);
        arrowPath.reset();
        // The arrowhead is a triangle with its tip at arrowRight and its base half a column back,
        // reaching a quarter row above and below the line.
        arrowPath.moveTo(arrowRight - coluW / 2, bottomRowY - rowH / 4);
        arrowPath.lineTo(arrowRight, bottomRowY);
        arrowPath.lineTo(arrowRight - coluW / 2, bottomRowY + rowH / 4);
        arrowPath.close();
        outlinePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPath, outlinePaint);
        // 左分类标题
        canvas.drawText(volumeLabel, category1TextX, category1TextY, outlinePaint);

        outlinePaint.setStyle(Paint.Style.STROKE);
        // 绘制右分类标题
        float rightCategoryWidth = outlinePaint.measureText(effectLabel);
        int save = canvas.save();
        // Rotating -90 about the point where both axes meet turns the same layout into an arrow
        // pointing up along the first inner column line. The +rowH/2 baseline offset puts its
        // label on the right of that arrow.
        canvas.rotate(-90, columnX, bottomRowY);
        float arrowRight2 = columnX + coluW * 1.6f + rightCategoryWidth;
        float category2TextY = ViewUtils.getTextBaseline(outlinePaint, bottomRowY + rowH / 2 + textSize / 2);
        canvas.drawLine(arrowLeft, bottomRowY, arrowRight2, bottomRowY, outlinePaint);
        arrowPath.reset();
        arrowPath.moveTo(arrowRight2 - coluW / 2, bottomRowY - rowH / 4);
        arrowPath.lineTo(arrowRight2, bottomRowY);
        arrowPath.lineTo(arrowRight2 - coluW / 2, bottomRowY + rowH / 4);
        arrowPath.close();
        outlinePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPath, outlinePaint);
        canvas.drawText(effectLabel, category1TextX, category2TextY, outlinePaint);
        // Undoing the rotation here is needed because the thumb and crosshair are drawn in screen
        // coordinates.
        canvas.restoreToCount(save);

        // The thumb center comes from passing the trackRect edges and valueX/valueY to
        // ToastUtils.lerp. The crosshair lines span all of contentRect, not just the track.
        float thumbCenterX = ToastUtils.lerp(trackRect.left, trackRect.right, valueX);
        float thumbCenterY = ToastUtils.lerp(trackRect.top, trackRect.bottom, valueY);
        canvas.drawLine(contentRect.left, thumbCenterY, contentRect.right, thumbCenterY, accentPaint);
        canvas.drawLine(thumbCenterX, contentRect.top, thumbCenterX, contentRect.bottom, accentPaint);
        thumbRect.offsetTo((int) (thumbCenterX - thumbRect.width() / 2f), (int) (thumbCenterY - thumbRect.height() / 2f));
        canvas.drawRect(thumbRect, accentPaint);

        ThumbState thumbState = this.thumbState;
        Rect bounds = thumbRect;
        if (thumbState.glowDrawable != null && (thumbState.locked || thumbState.pressed)) {
            float progress = 0;
            // With startTime 0 the progress stays 0, so the glow takes the thumb bounds.
            if (thumbState.startTime != 0) {
                int realtimeSinceBoot = (int) (SystemClock.elapsedRealtime() - thumbState.startTime);
                // Time folds into a triangle wave over two periods. With period 1000 and 1300 ms
                // elapsed, 1300 % 2000 = 1300, which reflects to 1000 - 300 = 700, so the glow
                // grows for one period and shrinks for the next.
                int currentTime = realtimeSinceBoot % (thumbState.period * 2);
                if (currentTime > thumbState.period) {
                    currentTime = thumbState.period - (currentTime - thumbState.period);
                }
                progress = ToastUtils.inverseLerp(0, thumbState.period, currentTime);
            }

            // max is the extra margin per side; glowSize 48 with a 16 px thumb gives 16. The
            // padding moves between 0 and max with progress.
            int max = (thumbState.glowSize - bounds.width()) / 2;
            int padding = (int) ToastUtils.lerp(0, max, progress);

            thumbState.glowDrawable.setBounds(bounds.left - padding, bounds.top - padding, bounds.right + padding, bounds.bottom + padding);
            thumbState.glowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A DOWN, or a MOVE that lands inside trackRect, begins a drag and restarts the
                // glow timing. Touches outside are ignored until one enters the track.
                if (!dragging && trackRect.contains(x, y)) {
                    thumbState.pressed = true;
                    thumbState.startTime = SystemClock.elapsedRealtime();
                    dragging = true;
                    if (listener != null) {
                        ((FxPanel) listener).onFxLockChanged(this, true);
                    }
                }
                if (dragging) {
                    // Once dragging, positions outside the track still count but are clamped, so
                    // the thumb sticks to the nearest edge.
                    float newX = ToastUtils.inverseLerp(trackRect.left, trackRect.right, event.getX());
                    float newY = ToastUtils.inverseLerp(trackRect.top, trackRect.bottom, event.getY());
                    valueX = androidx.core.math.MathUtils.clamp(newX, 0, 1f);
                    valueY = androidx.core.math.MathUtils.clamp(newY, 0, 1f);
                    if (listener != null) {
                        ((FxPanel) listener).onFxBoardChanged(this, valueX, valueY, true);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel reports the unlock only when a drag was active; a touch that
                // never entered the track sends nothing.
                if (dragging) {
                    thumbState.pressed = false;
                    dragging = false;
                    invalidate();
                    if (listener != null) {
                        ((FxPanel) listener).onFxLockChanged(this, false);
                    }
                }
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Glow state read by onDraw and computeScroll and written by onTouchEvent and setLocked.
     * startTime holds elapsedRealtime milliseconds, and period is half of one pulse cycle.
     */
    public static final class ThumbState {
        public boolean locked;
        public Drawable glowDrawable;
        public int glowSize;
        public int period = 2000;
        public boolean pressed;
        public long startTime;
    }

    public final ThumbState thumbState = new ThumbState();

    public void setLocked(boolean enabled) {
        // startTime resets only on a false-to-true change, so a repeated setLocked(true) does not
        // restart the pulse. Only enabling triggers a redraw.
        if (thumbState.locked != enabled) {
            thumbState.locked = enabled;
            if (enabled) {
                thumbState.startTime = SystemClock.elapsedRealtime();
            }
        }
        if (enabled) {
            invalidate();
        }
    }

    // Number of grid cells that fit the length, rounded down to an even count (at least 2)
    public final int cellCount(float w) {
        // After the first line, each cell takes gap plus one line width. Width 200 with gap 21 and
        // gridWidth 1 gives 199 / 22 = 9, rounded down to 8; width 30 gives 1, raised to 2.
        int i = (int) ((w - gridWidth) / (gridWidth + gap));
        return i < 2 ? 2 : ((i >> 1) << 1);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());

        trackRect.set(contentRect);
        // The half-thumb inset keeps the whole thumb inside contentRect at the values 0 and 1. For
        // example, content 0..200 with a 16 px thumb gives a track of 8..192.
        trackRect.inset(thumbSize / 2, thumbSize / 2);
    }

    public void setOnFxBoardListener(OnFxBoardListener listener) {
        this.listener = listener;
    }

    /**
     * The interface declares no methods; onTouchEvent casts the listener to FxPanel to call
     * onFxLockChanged and onFxBoardChanged.
     */
    public interface OnFxBoardListener {
    }
}
