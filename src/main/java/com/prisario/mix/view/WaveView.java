/*
 * Scrolling waveform that keeps the current position at the horizontal center. Each pixel column
 * around it shows one tempo-scaled sample as a bar rising from, or hanging below, a baseline.
 * Divider lines, an end line, an optional selection band and cue lines are drawn on top. While
 * playing, onDraw takes the position from the DeckPanel's player and computeScroll keeps
 * requesting frames; while idle, setCurrentPosition or horizontal drags move it, and drags also
 * seek the player. onDraw recomputes pixelsPerSample and sampleCount, which the touch handling
 * reuses.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.mix.AttrIds;
import app.main.loop.DeckPanel;
import app.player.MusicPlayer;
import app.dj.model.CueItem;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View implements GestureDetector.OnGestureListener {
    /**
     * 音频数据数组，每个数据对应 durationPerSample 时长
     */
    public float[] samples;
    public boolean drawUpwards = true;
    /**
     * Column spacing of the divider lines at tempo 1; it also determines durationPerSample in the
     * constructor.
     */
    public int pixelsPerWindow;
    public int lineColor = 0xff2d2e73;
    public int majorColor = Color.WHITE;
    public int minorColor = Color.WHITE;
    public float majorHeightRatio = 0.9f;
    public float minorHeightRatio = 0.8f;
    public float maxHeightRatio = 0.9f;
    public int baseColor = Color.YELLOW;
    public int selectionColor = 0x8affffff;
    public int dividerWidth;
    public int majorStrokeWidth;
    public int minorStrokeWidth;
    public int baselineStrokeWidth;
    public float majorTop;
    public float minorTop;
    public float majorBottom;
    public float minorBottom;
    public PositionChangedListener positionListener;
    public float durationPerSample;

    /**
     * 以下变量为内部计算所需
     */
    public float baseY;
    public float maxBarHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Recomputed in each onDraw as tempo times durationPerSample, giving the position units per
     * pixel column.
     */
    public float pixelsPerSample;
    /**
     * Position in units of a sample index times durationPerSample; dividing it by pixelsPerSample
     * gives a pixel column.
     */
    public int currentPosition;
    /**
     * Recomputed in each onDraw as the sample count divided by tempo and rounded, giving the
     * waveform length in columns.
     */
    public int sampleCount;
    public boolean scrolling;
    public GestureDetector gestureDetector;
    public float[] lineBuffer;
    public float tempo = 1.0f;
    public int selectionStart;
    public int selectionWidth;
    public Rect selectionRect;
    public boolean showSelection;
    public boolean playing;
    public Paint paint;
    public CueItem mainWave;
    public List<CueItem> extraWaves;

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        pixelsPerWindow = ViewUtils.dp2px(context, 128);
        dividerWidth = ViewUtils.dp2px(context, 2);
        majorStrokeWidth = ViewUtils.dp2px(context, 1);
        minorStrokeWidth = ViewUtils.dp2px(context, 1);
        baselineStrokeWidth = ViewUtils.dp2px(context, 1);

        if (attrs != null) {
            int[] ids = AttrIds.waveIds;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
            drawUpwards = typedArray.getBoolean(12, drawUpwards);
            pixelsPerWindow = (int) typedArray.getDimension(8, pixelsPerWindow);
            lineColor = typedArray.getColor(3, lineColor);
            majorColor = typedArray.getColor(5, majorColor);
            minorColor = typedArray.getColor(9, minorColor);
            dividerWidth = (int) typedArray.getDimension(4, dividerWidth);
            majorStrokeWidth = (int) typedArray.getDimension(7, majorStrokeWidth);
            minorStrokeWidth = (int) typedArray.getDimension(11, minorStrokeWidth);
            majorHeightRatio = typedArray.getFloat(6, majorHeightRatio);
            minorHeightRatio = typedArray.getFloat(10, minorHeightRatio);
            baselineStrokeWidth = (int) typedArray.getDimension(0, baselineStrokeWidth);
            maxHeightRatio = typedArray.getFloat(13, maxHeightRatio);
            baseColor = typedArray.getColor(14, baseColor);
            selectionColor = typedArray.getColor(2, selectionColor);
            typedArray.recycle();
        }

        // With pixelsPerWindow 128 this is about 3.9. A divider spacing is pixelsPerWindow / tempo
        // columns of tempo * durationPerSample units each, so every spacing covers 500 units at
        // any tempo.
        durationPerSample = 500f / pixelsPerWindow;
        selectionRect = new Rect();
        mainWave = new CueItem("", 0, Color.RED);
        extraWaves = new ArrayList<>(7);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * A different array object resets the position and the main cue and clears the extra cues; the
     * same array only repaints.
     */
    public void setSamples(float[] data) {
        if (samples != data) {
            currentPosition = 0;
            extraWaves.clear();
            mainWave.position = 0;
        }
        samples = data;
        invalidate();
    }

    public float getDurationPerSample() {
        return durationPerSample;
    }

    public void setCurrentPosition(int currentPosition) {
        // Ignored while playing, because onDraw then takes the position from the player, and
        // ignored when there are no samples. The value is clamped to samples.length *
        // durationPerSample, which does not involve tempo.
        if (playing || ViewUtils.sizeOf(samples) <= 0) {
            return;
        }
        int duration = (int) (samples.length * durationPerSample);
        currentPosition = Math.max(0, Math.min(duration, currentPosition));
        if (currentPosition != this.currentPosition) {
            this.currentPosition = currentPosition;
            invalidate();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setPositionChangedListener(PositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
        invalidate();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineBuffer = new float[w * 4];
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();
        // With drawUpwards the baseline sits at the bottom padding edge and bars grow up;
        // otherwise it sits at the top edge and bars grow down. Major lines span majorHeightRatio
        // of the content height and minor lines span minorHeightRatio of that; for example, 100
        // px, 0.9 and 0.8 give 90 and 72 px.
        baseY = drawUpwards ? h - getPaddingBottom() : getPaddingTop();
        maxBarHeight = viewHeight * maxHeightRatio;

        float majorHeight = viewHeight * majorHeightRatio;
        if (drawUpwards) {
            majorBottom = baseY;
            majorTop = baseY - majorHeight;
            minorBottom = baseY;
            minorTop = baseY - majorHeight * minorHeightRatio;
        } else {
            majorTop = baseY;
            majorBottom = baseY + majorHeight;
            minorTop = baseY;
            minorBottom = baseY + majorHeight * minorHeightRatio;
        }
    }

    @Override
    public void computeScroll() {
        if (playing) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (viewWidth <= 0 || viewHeight <= 0
                || tempo <= 0) {
            return;
        }
        pixelsPerSample = tempo * durationPerSample;
        // At tempo 2, 1000 samples become 500 columns, and each column below reads every second
        // sample.
        sampleCount = Math.round(ViewUtils.sizeOf(samples) / tempo);
        if (sampleCount <= 0 || pixelsPerSample <= 0) {
            return;
        }

        // Move the wave if playing
        if (playing) {
            // positionListener is cast to DeckPanel, and its player position is clamped to the
            // waveform length in position units.
            int duration = ((DeckPanel) positionListener).deck.getPosition();
            currentPosition =
                    Math.max(0, Math.min((int) (sampleCount * pixelsPerSample), duration));
        }

        int halfView = viewWidth >> 1;
        int viewLeftX = getPaddingLeft();
        int viewRightX = getPaddingLeft() + viewWidth;
        // For example, viewWidth 400 and stateX 50 give columns -150 to 250 around the cursor.
        // baseX is then the left padding plus 150, so column 0 lands 150 px in and column 50 at
        // the center.
        int stateX = (int) (currentPosition / pixelsPerSample);
        int startPpsX = stateX - halfView, endPpsX = stateX + halfView;
        int baseX = getPaddingLeft() + halfView - stateX;

        paint.setStrokeWidth(1);
        paint.setColor(baseColor);
        // Only columns that exist in the waveform are drawn, and onDraw stops here when none are
        // visible.
        final int fromIndex = startPpsX < 0 ? 0 : startPpsX;
        final int toIndex = endPpsX > sampleCount ? sampleCount : endPpsX;
        if (toIndex <= fromIndex) {
            return;
        }
        final int waveCount = toIndex - fromIndex;

        if (lineBuffer == null) {
            lineBuffer = new float[viewWidth * 4];
        } else if (lineBuffer.length / 4 < waveCount) {
            lineBuffer = new float[waveCount * 4];
        }

        for (int p = fromIndex, i = 0; p < toIndex; p++, i++) {
            // The sample index is p times tempo; for example, column 10 at tempo 1.5 reads sample
            // 15.
            int index = (int) (p * pixelsPerSample / durationPerSample);
            float sample = (index >= 0 && index < samples.length) ? samples[index] : 0;
            float barHeight = sample * maxBarHeight;
            // Quiet samples still show a bar dividerWidth tall.
            barHeight = barHeight < dividerWidth ? dividerWidth : barHeight;
            float x = baseX + p;
            float y1 = baseY, y2 = drawUpwards ? baseY - barHeight : baseY + barHeight;
            lineBuffer[i * 4] = x;
            lineBuffer[i * 4 + 1] = y1;
            lineBuffer[i * 4 + 2] = x;
            lineBuffer[i * 4 + 3] = y2;
        }
        canvas.drawLines(lineBuffer, 0, waveCount * 4, paint);

        // Divider spacing in columns. The range is widened by one line on the left and two on the
        // right so lines at partly visible edges are considered; lines outside the waveform or the
        // view are then skipped.
        float divideLinesPerSample = pixelsPerWindow / tempo;
        int startIndex = (int) (startPpsX / divideLinesPerSample) - 1;
        int endIndex = (int) (endPpsX / divideLinesPerSample) + 2;
        boolean minorFirstDraw = false;
        for (int p = startIndex; p < endIndex; p++) {
            float sampleIndex = p * divideLinesPerSample;
            float lineX = baseX + sampleIndex;
            if (sampleIndex < 0 || sampleIndex >= sampleCount
                    || lineX < viewLeftX || lineX > viewRightX) {
                continue;
            }
            // Every fourth line is major. Consecutive minor lines share one paint setup, which is
            // redone after a major line changes the paint.
            if ((p % 4) == 0) {
                paint.setColor(majorColor);
                paint.setStrokeWidth(majorStrokeWidth);
                canvas.drawLine(lineX, majorTop, lineX, majorBottom, paint);
                minorFirstDraw = false;
            } else {
                if (!minorFirstDraw) {
                    paint.setColor(minorColor);
                    paint.setStrokeWidth(minorStrokeWidth);
                    minorFirstDraw = true;
                }
                canvas.drawLine(lineX, minorTop, lineX, minorBottom, paint);
            }
        }

        // Marks the last column with a major-style line when it is on screen.
        float waveEndX = baseX + sampleCount - 1;
        paint.setColor(majorColor);
        paint.setStrokeWidth(majorStrokeWidth);
        if (waveEndX >= viewLeftX && waveEndX <= viewRightX) {
            canvas.drawLine(waveEndX, majorTop, waveEndX, majorBottom, paint);
        }

        if (showSelection) {
            // Both selectionStart and selectionWidth are converted to columns and shifted by baseX
            // to give the left and right edges, then clamped to the view; an empty rectangle is
            // skipped.
            int selectLeft = (int) (selectionStart / pixelsPerSample);
            int selectRight = (int) (selectionWidth / pixelsPerSample);
            int selectTop = (int) majorTop, selectBottom = (int) majorBottom;
            selectLeft = baseX + selectLeft;
            selectRight = baseX + selectRight;
            selectLeft = Math.max(viewLeftX, Math.min(viewRightX, selectLeft));
            selectRight = Math.max(viewLeftX, Math.min(viewRightX, selectRight));
            selectionRect.set(selectLeft, selectTop, selectRight, selectBottom);
            if (!selectionRect.isEmpty()) {
                paint.setColor(selectionColor);
                canvas.drawRect(selectionRect, paint);
            }
        }

        paint.setStrokeWidth(baselineStrokeWidth);
        // Cue lines use the baseline stroke width and each marker's own color.
        drawMarkerLine(canvas, mainWave.color, mainWave.position, majorTop, majorBottom,
                baseX, viewLeftX, viewRightX);
        for (CueItem wave : extraWaves) {
            drawMarkerLine(canvas, wave.color, wave.position, majorTop, majorBottom,
                    baseX, viewLeftX, viewRightX);
        }
    }

    public final void drawMarkerLine(Canvas canvas, int color, int second,
                                     float top, float bottom, int stateX, int fromX, int toX) {
        paint.setColor(color);
        // Callers pass baseX as stateX, so a position maps to the same column as the bars. Lines
        // outside the view are skipped rather than clamped.
        float cueX = (second / pixelsPerSample) + stateX;
        if (cueX >= fromX && cueX <= toX) {
            canvas.drawLine(cueX, top, cueX, bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // sampleCount and pixelsPerSample are set in onDraw, so touches fall through to the
        // default handling until a waveform has been drawn.
        if (ViewUtils.sizeOf(samples) == 0 || sampleCount == 0 || pixelsPerSample <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onSingleTapUp(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the GestureDetector go on to report the following scroll
        // events.
        scrolling = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!scrolling) {
            return false;
        }
        // distanceX is the movement since the previous scroll event and is positive when the
        // finger moves left, so dragging left advances. For example, position 400 at
        // pixelsPerSample 4 is column 100; distanceX 5 gives column 105 and position 420, after
        // clamping to the waveform's columns.
        float time = currentPosition / pixelsPerSample + distanceX;
        time = Math.max(0, Math.min(sampleCount, time));
        currentPosition = (int) (pixelsPerSample * time);
        if (positionListener != null) {
            // Each drag step seeks the DeckPanel's player directly.
            MusicPlayer player = ((DeckPanel) positionListener).deck;
            player.seekTo(currentPosition);
        }
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface PositionChangedListener {
    }

}
