/*
 * Static waveform bar with a playback-progress overlay. Samples are mapped one per pixel column,
 * or thinned to fit, across the padded content width and drawn as vertically centered lines. A
 * shaded rectangle and a cursor then show the current position, and triangular markers show cue
 * positions. Touching or dragging maps x back to a position and, when a listener is set, seeks the
 * DeckPanel's player. Sizes cached in onSizeChanged feed onDraw, which computes the per-column
 * values that onTouchEvent relies on.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.mix.AttrIds;
import app.main.loop.DeckPanel;
import app.player.MusicPlayer;
import app.dj.model.CueItem;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WaveProgressView extends View {

    /**
     * 音频数据数组，每个数据对应 durationPerSample 时长
     */
    public float[] samples;
    public int progressColor = 0x80000000;
    public Rect progressRect;
    public int waveLineColor = Color.YELLOW;
    public PositionChangedListener positionListener;

    /**
     * Fraction of the content height that a sample value of 1 spans; it is read only in
     * onSizeChanged when computing amplitudeScale.
     */
    public float amplitudeFraction = 0.5f;
    public float durationPerSample;
    /**
     * Playback position in the same units as a sample index times durationPerSample.
     */
    public int position;

    /**
     * 以下变量为内部计算所需
     */
    public int leftBound;
    public int rightBound;
    public float[] lineBuffer;
    public int contentWidth;
    public int contentHeight;
    public float amplitudeScale;
    /**
     * Set in onDraw to the smaller of the sample count and the content width, which is the number
     * of line columns drawn.
     */
    public int visibleSampleCount;
    /**
     * Set in onDraw to the position units covered by one pixel column; drawing, markers and touch
     * all use it.
     */
    public float samplesPerPixel;
    public Path wavePath;
    public Paint paint;

    public int cursorColor = Color.RED;
    public float cursorWidth;
    public CueItem mainWave;
    public float barWidth;
    public List<CueItem> extraWaves;
    public boolean showBaseline = false;

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cursorWidth = ViewUtils.dp2px(context, 1);
        barWidth = ViewUtils.dp2px(context, 8);

        if (attrs != null) {
            int[] ids = AttrIds.equalizerIds;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
            progressColor = typedArray.getColor(6, progressColor);
            waveLineColor = typedArray.getColor(10, waveLineColor);
            amplitudeFraction = typedArray.getFloat(1, amplitudeFraction);
            cursorColor = typedArray.getColor(7, cursorColor);
            cursorWidth = typedArray.getDimension(8, cursorWidth);
            barWidth = typedArray.getDimension(9, barWidth);
            showBaseline = typedArray.getBoolean(0, showBaseline);
            typedArray.recycle();
        }
        progressRect = new Rect();
        mainWave = new CueItem("", 0, Color.RED);
        extraWaves = new ArrayList<>(7);

        wavePath = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * A different array object resets the position and the main cue and clears the extra cues;
     * passing the same array only repaints.
     */
    public void setSamples(float[] data) {
        if (samples != data) {
            position = 0;
            mainWave.position = 0;
            extraWaves.clear();
        }
        samples = data;
        invalidate();
    }

    /**
     * Content width in pixels, which is the most samples that can be drawn at one per column.
     */
    public int getMaxSampleCount() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setDurationPerSample(float durationPerSample) {
        this.durationPerSample = durationPerSample;
    }

    public void setPosition(int position) {
        updatePosition(position, false);
    }

    /**
     * Does nothing when the position is unchanged. A real change repaints, and when fromUser is
     * true and a listener is set, the listener is cast to DeckPanel and its deck player seeks.
     */
    public void updatePosition(int position, boolean fromUser) {
        if (this.position != position) {
            this.position = position;
            if (positionListener != null) {
                DeckPanel deckPanel = (DeckPanel) positionListener;
                // 仅用户拖动时同步到播放器
                if (fromUser) {
                    MusicPlayer player = deckPanel.deck;
                    player.seekTo(position);
                }
            }
            invalidate();
        }
    }

    public void setWaveLineColor(int color) {
        this.waveLineColor = color;
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The buffer holds four floats (x0, y0, x1, y1) per column for Canvas.drawLines.
        // amplitudeScale is fixed here, so changes to amplitudeFraction apply only after the next
        // size change.
        lineBuffer = new float[w * 4];
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
        amplitudeScale = contentHeight * amplitudeFraction;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no content area, no samples or no duration, at most a 1 px horizontal midline is
        // drawn.
        if (contentWidth <= 0 || contentHeight <= 0
                || ViewUtils.sizeOf(samples) == 0
                || durationPerSample <= 0) {
            if (showBaseline) {
                paint.setStrokeWidth(1);
                paint.setColor(waveLineColor);
                float h = getHeight() - getPaddingTop() - getPaddingBottom();
                float left = getPaddingLeft();
                float right = getWidth() - getPaddingRight();
                float y = getPaddingTop() + h / 2f;
                canvas.drawLine(left, y, right, y, paint);
            }
            return;
        }
        leftBound = getPaddingLeft();
        rightBound = getWidth() - getPaddingRight();
        int sampleCount = samples.length;
        // For example, 1000 samples in 500 px with durationPerSample 10 give 500 columns and
        // samplesPerPixel 20, so column i reads sample 2i. With 300 samples in 500 px, each sample
        // gets one column and samplesPerPixel equals durationPerSample.
        if (contentWidth >= sampleCount) {
            visibleSampleCount = sampleCount;
            samplesPerPixel = durationPerSample;
        } else {
            visibleSampleCount = contentWidth;
            samplesPerPixel = durationPerSample * sampleCount / contentWidth;
        }

        if (visibleSampleCount > 0 && !(samplesPerPixel <= 0)) {
            float[] buffer = lineBuffer;
            // Grows the buffer whenever it cannot hold four floats per visible column.
            if (buffer == null) {
                lineBuffer = new float[getWidth() * 4];
            } else if (buffer.length / 4 < visibleSampleCount) {
                lineBuffer = new float[visibleSampleCount * 4];
            }

            paint.setStrokeWidth(1);
            paint.setColor(waveLineColor);
            final int offsetX = getPaddingLeft();
            final int offsetY = getPaddingTop();
            for (int i = 0; i < visibleSampleCount; i++) {
                //从sampleCount个里选出visibleSampleCount来绘制
                int index = (int) (i * samplesPerPixel / durationPerSample);
                float sample = index < sampleCount ? samples[index] : 0;
                //最小为1个像素
                float amplitude = Math.max(1, amplitudeScale * sample);
                float x = offsetX + i;
                // Each line is centered vertically: with contentHeight 100, amplitudeScale 50 and
                // sample 0.8, the amplitude is 40 and the line spans from top+30 to top+70.
                float y0 = offsetY + (contentHeight - amplitude) / 2;
                float y1 = y0 + amplitude;
                lineBuffer[i * 4] = x;
                lineBuffer[i * 4 + 1] = y0;
                lineBuffer[i * 4 + 2] = x;
                lineBuffer[i * 4 + 3] = y1;
            }
            canvas.drawLines(lineBuffer, 0, visibleSampleCount * 4, paint);
        }

        if (visibleSampleCount > 0 && !(samplesPerPixel <= 0)) {
            int left = getPaddingLeft();
            // Position 3000 at samplesPerPixel 20 puts the cursor 150 px right of the left
            // padding. The cursor is clamped to the content edges, so positions past the end pin
            // it at the right.
            float progress = position / samplesPerPixel + left;
            float top = getPaddingTop();
            float bottom = getHeight() - getPaddingBottom();
            float cursor = Math.max(leftBound, Math.min(progress, rightBound));
            //进度
            progressRect.set(left, (int) top, (int) cursor, (int) bottom);
            paint.setColor(progressColor);
            canvas.drawRect(progressRect, paint);
            //光标
            paint.setColor(cursorColor);
            paint.setStrokeWidth(cursorWidth);
            canvas.drawLine(cursor, top, cursor, bottom, paint);

            //cue
            drawMarker(canvas, mainWave.color, mainWave.position);
            for (CueItem item : extraWaves) {
                drawMarker(canvas, item.color, item.position);
            }
        }
    }

    /**
     * Draws a downward triangle barWidth wide along the top, with its tip at half the content
     * height. The seconds value is converted with samplesPerPixel, like the cursor, and clamped to
     * the content edges.
     */
    public final void drawMarker(Canvas canvas, int cueColor, int seconds) {
        float cueX = seconds / samplesPerPixel + getPaddingLeft();
        float cueY1 = getPaddingTop();
        float cueY2 = cueY1 + (contentHeight >> 1);
        cueX = Math.max(leftBound, Math.min(cueX, rightBound));
        wavePath.reset();
        wavePath.moveTo(cueX - barWidth / 2, cueY1);
        wavePath.lineTo(cueX + barWidth / 2, cueY1);
        wavePath.lineTo(cueX, cueY2);
        wavePath.close();
        paint.setColor(cueColor);
        canvas.drawPath(wavePath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // visibleSampleCount and samplesPerPixel come from onDraw, so touches go to the default
        // handling until a waveform has been drawn.
        if (!isEnabled()
                || ViewUtils.sizeOf(samples) == 0
                || durationPerSample <= 0
                || visibleSampleCount <= 0
                || samplesPerPixel <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // 按下时同样更新位置
            case MotionEvent.ACTION_MOVE:
                if (isPressed()) {
                    float time = event.getX();
                    // x is measured from the left padding and clamped to the drawn columns; for
                    // example, x 160 with left padding 10 and samplesPerPixel 20 gives position
                    // 3000.
                    time = Math.max(0, Math.min(visibleSampleCount, time - getPaddingLeft()));
                    int position = (int) (samplesPerPixel * time);
                    updatePosition(position, true);
                }
                break;
            // Cancel and up only release the pressed state; the last move has already set the
            // position.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
        }
        // Every event is consumed once a waveform is shown, so move and up events keep arriving.
        return true;
    }

    public void setPositionChangedListener(PositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface PositionChangedListener {
    }

}
