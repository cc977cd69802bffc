/*
 * Draws an audio waveform with a scrollable, zoomable time axis, a playback cursor and two
 * draggable clip markers, and turns touch gestures into scrolling, marker moves, zoom steps and
 * tap-to-seek. Scroll offset, clip bounds and playback position are all kept in the same time
 * units as WaveState.duration. Each onDraw converts them to pixels through WaveState and rebuilds
 * the marker hit rectangles that onDown tests on the next touch. onDown picks the drag mode that
 * onScroll then applies, and results are reported by casting the listener to AudioTrimActivity.
 */
package com.prisario.ringtone.model.soundclip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.prisario.ringtone.activity.AudioTrimActivity;

import app.audio.clip.AudioPlayer;
import app.audio.clip.ClipManager;
import lib.core.app.audio.edit.ClipSource;
import modules.common.ringtone.clip.wave.WaveState;
import app.ringtone.prefs.PreferenceHelper;
import privacy.ViewUtils;
import modules.ui.drawable.DrawableStates;

public class AudioWaveView extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    public Paint overlayPaint;
    public Paint cursorPaint;
    public Paint wavePaint;
    public Paint textPaint;
    public int textColor = Color.WHITE;
    public int waveColor = 0xff00fff8;
    public int clipWaveColor = 0x26000000;
    public int cursorColor = 0xffffff00;
    public int edgeColor = Color.WHITE;
    public int overlayColor = 0x33000000;
    public int textSize = 12;
    public int textPadding = 2;
    public int cursorWidth = 1;
    public int edgeWidth = 1;
    public int markerTop = 30;
    public int markerSize = 30;
    public ScaleGestureDetector mScaleDetector;
    public GestureDetector mGesturedetector;
    /**
     * Drag mode chosen in onDown: at most one of the middle press and the two marker drags is set
     * for a gesture, and isDragging turns true only once a middle press actually scrolls.
     */
    public boolean isPressingMiddle, isDragging, isDraggingLeftClip, isDraggingRightClip;
    /**
     * Wall-clock time of the last middle press, compared in onTouchEvent against a 230 ms tap
     * limit.
     */
    public long downTime = -1;
    /**
     * Cached by onDraw: scrollPixel is the absolute pixel at the view's left edge, and the two
     * clip values are relative to that edge.
     */
    public float scrollPixel, leftClipPixel, rightClipPixel;
    /**
     * Scale factor at the last zoom step, the baseline that onScale measures the 0.2 threshold
     * against.
     */
    public float lastScaleFactor = 0;
    public Rect waveRect = new Rect();//画图矩阵
    public Rect leftOverlayRect = new Rect();
    public Rect singleOverlayRect = new Rect();
    public Rect rightOverlayRect = new Rect();
    /**
     * Marker hit areas, emptied and rebuilt on every draw, so a touch before the first ready draw
     * never hits a marker.
     */
    public Rect leftMarkerRect = new Rect();
    public Rect rightMarkerRect = new Rect();
    public Drawable leftMarkerDrawable, rightMarkerDrawable;
    public WaveState waveState;
    /**
     * Kept in time units, not pixels, so it stays valid across zoom changes; the scroller itself
     * works in pixels.
     */
    public int scrollOffset;
    /**
     * Right clip bound; the default matches the 15 * 1000 cap that resetClipRange applies.
     */
    public int rightClipPosition = 15 * 1000;
    public int viewWidth;
    public int paddingTop, paddingBottom;
    public int contentHeight;
    public OverScroller scroller;
    public OnWaveListener waveListener;
    public int leftClipPosition;
    public int currentPosition;
    public boolean isTouching;
    /**
     * When true the span between the markers is the kept part: it gets the main wave color and the
     * outside is dimmed, and when false the roles swap.
     */
    public boolean isClipMiddle = true;
    public boolean isPlaying;
    public boolean showGuide = false;
    /**
     * Guide step flag: true while the left marker blinks, false once the blink has moved to the
     * right marker.
     */
    public boolean guideVisible = false;
    public ValueAnimator blinkAnimator;

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These fields hold dp values until here and are overwritten with pixels, so each must be
        // converted exactly once.
        textPadding = ViewUtils.dp2px(context, textPadding);
        cursorWidth = ViewUtils.dp2px(context, cursorWidth);
        edgeWidth = ViewUtils.dp2px(context, edgeWidth);
        markerTop = ViewUtils.dp2px(context, markerTop);
        markerSize = ViewUtils.dp2px(context, markerSize);
        leftMarkerDrawable = getResources().getDrawable(mix.music.djing.remix.song.R.drawable.marker_left);
        rightMarkerDrawable = getResources().getDrawable(mix.music.djing.remix.song.R.drawable.marker_right);
        // Starts with the right marker drawable in the pressed state and the left one normal.
        updateMarkerStates(false, true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ViewUtils.sp2px(context, textSize));
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(false);
        cursorPaint.setColor(cursorColor);
        cursorPaint.setStrokeWidth(cursorWidth);
        cursorPaint.setStyle(Paint.Style.FILL);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(waveColor);
        wavePaint.setStrokeWidth(1);
        wavePaint.setStyle(Paint.Style.FILL);
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(false);
        overlayPaint.setColor(edgeColor);
        overlayPaint.setStrokeWidth(edgeWidth);
        overlayPaint.setStyle(Paint.Style.FILL);
        waveState = new WaveState();
        // With one pixel per column, a column index equals its x offset before scrolling.
        waveState.columnWidth = 1;
        scroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, this);
        mGesturedetector = new GestureDetector(context, this);
        // Without long-press, a finger held still and then moved still yields onScroll calls
        // instead of being swallowed as a long press.
        mGesturedetector.setIsLongpressEnabled(false);
    }

    /**
     * Zoom levels run from 0 to 5; zoomIn stops at 5 and zoomOut at 0.
     */
    public boolean canZoomIn() {
        return waveState.isReady() && waveState.zoomLevel < 5;
    }

    public void zoomOut() {
        if (waveState.isReady() && waveState.zoomLevel > 0) {
            // Stops a running fling first, because its pixel position was computed at the old zoom
            // and computeScroll would convert it with the new one.
            scroller.abortAnimation();
            isDragging = false;
            if (waveState.isReady() && waveState.zoomLevel > 0) {
                waveState.zoomLevel--;
                waveState.updateZoom();
            }
            if (waveListener != null) {
                ((AudioTrimActivity) waveListener).updateZoomButtons();
            }
            postInvalidate();
        }
    }

    public void zoomIn() {
        if (canZoomIn()) {
            scroller.abortAnimation();
            isDragging = false;
            if (waveState.isReady() && waveState.zoomLevel < 5) {
                waveState.zoomLevel++;
                waveState.updateZoom();
            }
            if (waveListener != null) {
                ((AudioTrimActivity) waveListener).updateZoomButtons();
            }
            postInvalidate();
        }
    }

    /**
     * Lines outside 0..viewWidth are skipped; both ends are inclusive.
     */
    public final void drawCursorLine(Canvas canvas, Paint paint, float position) {
        if (position >= 0 && position <= viewWidth) {
            canvas.drawLine(position, 0, position, getHeight(), paint);
        }
    }

    public final void drawMarker(Canvas canvas, Drawable drawable, Rect rect) {
        if (drawable != null) {
            // Draws the marker only if its rect overlaps the wave area, so a marker scrolled fully
            // out of view is not drawn.
            if ((waveRect.left < rect.right &&
                    rect.left < waveRect.right &&
                    waveRect.top < rect.bottom &&
                    rect.top < waveRect.bottom) || waveRect.contains(rect)) {
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * The scroller runs in pixels; each frame its x is converted to time and clamped to
     * 0..duration before redrawing.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            scrollOffset = waveState.pixelsToSamples(scrollOffset);
            scrollOffset = Math.max(0, Math.min(scrollOffset, waveState.duration));
            invalidate();
        }
    }

    /**
     * With reset the clip becomes 0 to min(duration, 15000), for example 0..9000 for a 9000-long
     * sound; otherwise the old bounds are clamped into the new duration, with right never below
     * left.
     */
    public void resetClipRange(boolean reset) {
        int duration = waveState.duration;
        currentPosition = 0;
        if (reset) {
            leftClipPosition = 0;
            rightClipPosition = Math.min(duration, 15 * 1000);
        } else {
            if (leftClipPosition > duration) {
                leftClipPosition = duration;
            }
            rightClipPosition = Math.max(leftClipPosition, Math.min(duration, rightClipPosition));
        }
        // scrollOffset is never negative, so posTime 0 always falls inside the 1000 margin and
        // this always asks for a smooth scroll toward the start.
        scrollIfOffscreen(0);
        if (waveListener != null) {
            ((AudioTrimActivity) waveListener).updateStartTime(leftClipPosition, true);
            ((AudioTrimActivity) waveListener).updateEndTime(rightClipPosition, true);
        }
        postInvalidate();
    }

    public int getDuration() {
        return waveState.duration;
    }

    public ClipSource getSoundFile() {
        return waveState.soundFile;
    }

    /**
     * Draws one vertical line per column from start to stop, both clipped to begin..end and to the
     * heights array. Each line is centered in the content area, heights[i] times 90% of
     * contentHeight tall and at least 1 px; for example a height of 0.5 with contentHeight 200
     * gives a 90 px line whose top is 55 px below paddingTop. The x is columnWidth * i minus
     * scrollPixel.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final void drawWaveform(Canvas canvas, Paint paint, float[] heights, float columnWidth, int start, int stop, int begin, int end) {
        if (start > stop || start > end || stop < begin) {
            return;
        }
        if (start < begin) {
            start = begin;
        }
        if (stop > end) {
            stop = end;
        }
        if (start > stop) {
            return;
        }
        for (int i = start; i >= 0 && i < heights.length && i <= stop; i++) {
            float height = Math.max(1.0f, heights[i] * contentHeight * 0.9f );
            float left = (columnWidth * i) - scrollPixel;
            float top = (contentHeight - height) / 2 + this.paddingTop;
            float bottom = top + height;
            canvas.drawLine(left, top, left, bottom, paint);
        }
    }

    public int getLeftClipPosition() {
        return leftClipPosition;
    }

    public int getRightClipPosition() {
        return rightClipPosition;
    }

    public final void updateMarkerStates(boolean pressLeft, boolean pressRight) {
        if (leftMarkerDrawable != null) {
            leftMarkerDrawable.setState(pressLeft ? DrawableStates.PRESSED : DrawableStates.NORMAL);
        }
        if (rightMarkerDrawable != null) {
            rightMarkerDrawable.setState(pressRight ? DrawableStates.PRESSED : DrawableStates.NORMAL);
        }
    }

    /**
     * Hit-tests against the marker rects from the last draw; the left marker is tested first, so
     * it wins where the two overlap. A left-marker press during the guide moves the blink to the
     * right marker, and a later right-marker press ends the guide and saves that to preferences.
     */
    public boolean onDown(MotionEvent e) {
        scroller.abortAnimation();
        int x = (int) e.getX();
        int y = (int) e.getY();
        isTouching = true;
        isPressingMiddle = false;
        isDragging = false;
        isDraggingLeftClip = false;
        isDraggingRightClip = false;
        if (leftMarkerRect.contains(x, y)) {
            isDraggingLeftClip = true;
            updateMarkerStates(true, false);
            if (showGuide && guideVisible) {
                stopGuideBlink();
                guideVisible = false;
                leftMarkerDrawable.setAlpha(255);
                startGuideBlink(false);
            } else {
                invalidate();
            }
        } else if (rightMarkerRect.contains(x, y)) {
            isDraggingRightClip = true;
            updateMarkerStates(false, true);
            if (showGuide && !guideVisible) {
                stopGuideBlink();
                rightMarkerDrawable.setAlpha(255);
                showGuide = false;
                PreferenceHelper.getInstance().putBoolean("key_clip_guide", false);
            }
            invalidate();
        } else {
            isPressingMiddle = true;
            downTime = System.currentTimeMillis();
        }
        // A false result on the down event makes the view skip the rest of the gesture, so nothing
        // scrolls or seeks while disabled or before the wave is ready.
        return isEnabled() && waveState.isReady();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Emptied before the ready check so that an unready view offers no marker hit areas.
        leftOverlayRect.setEmpty();
        singleOverlayRect.setEmpty();
        rightOverlayRect.setEmpty();
        leftMarkerRect.setEmpty();
        rightMarkerRect.setEmpty();
        canvas.drawColor(Color.TRANSPARENT);
        if (!waveState.isReady()) return;
        scrollPixel = waveState.samplesToPixels(scrollOffset);
        leftClipPixel = waveState.samplesToPixels(leftClipPosition) - scrollPixel;
        rightClipPixel = waveState.samplesToPixels(rightClipPosition) - scrollPixel;
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        viewWidth = getWidth();
        // contentHeight is assigned inside this call and is read later by drawWaveform.
        waveRect.set(0, paddingTop, viewWidth, paddingTop + (contentHeight = getHeight() - paddingTop - paddingBottom));
        wavePaint.setColor(waveColor);
        float[] heights = waveState.heights;
        float columnWidth = waveState.columnWidth;
        int start = -1;
        if (heights != null && heights.length != 0) {
            // First visible column is the scroll time divided by time per column, clamped to the
            // last index.
            start = Math.max(0, Math.min((int) (scrollOffset / waveState.getSamplesPerColumn()), heights.length - 1));
        }
        // Columns needed to cover the width, rounded up; for example 1080 px with columnWidth 1
        // gives 1080.
        float width = (viewWidth + columnWidth - 1) / columnWidth;
        int stop = start + (int) width;
        int startPosition = start > 0 ? start : 0;
        int stopPosition = stop >= heights.length - 1 ? heights.length - 1 : stop;
        // Columns from the left edge of the view to each clip line, rounded up; adding
        // startPosition turns them into absolute column indices.
        int leftPosition = (int) ((leftClipPixel + columnWidth - 1) / columnWidth);
        int rightPosition = (int) ((rightClipPixel + columnWidth - 1) / columnWidth);
        // The wave is drawn in three passes: left of the left clip and right of the right clip in
        // one color, then the span between them in the other. The inner span skips its two
        // boundary columns so they keep the outer color.
        wavePaint.setColor(isClipMiddle ? clipWaveColor : waveColor);
        drawWaveform(canvas, wavePaint, heights, columnWidth, startPosition, startPosition + leftPosition, startPosition, stopPosition);
        drawWaveform(canvas, wavePaint, heights, columnWidth, startPosition + rightPosition, stopPosition, startPosition, stopPosition);
        wavePaint.setColor(isClipMiddle ? waveColor : clipWaveColor);
        drawWaveform(canvas, wavePaint, heights, columnWidth, startPosition + leftPosition + 1, startPosition + rightPosition - 1, startPosition, stopPosition);
        textPaint.setColor(textColor);
        // A time label every 140 columns; intervalTime is the time that span covers at the current
        // zoom.
        int intervalWidth = 140 * waveState.columnWidth;
        float intervalTime = 140 * waveState.getSamplesPerColumn();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + textPadding;
        float textTop = getPaddingTop() + textHeight;
        // One interval before the first visible label and one past the last, so labels cut off at
        // either edge are still drawn; negative indices draw an empty string.
        int posStart = (int) (scrollPixel / intervalWidth) - 1;
        int posStop = (viewWidth + intervalWidth - 1) / intervalWidth + posStart + 1;
        for (int i = posStart; i <= posStop; ++i) {
            float posTime = (i * intervalWidth) - scrollPixel;
            String string = "";
            if (i >= 0) {
                int timeMs = (int) (i * intervalTime);
                // Splits milliseconds into minutes and seconds with no hour part; for example
                // 3725000 gives 62 minutes and 5 seconds, shown as "62:05".
                int tms = timeMs % 1000;
                int time = (timeMs - tms) / 1000;
                int tms1 = time % 60;
                int tms2 = (time - tms1) / 60;
                StringBuffer sb = new StringBuffer();
                if (tms2 < 10) {
                    sb.append("0");
                }
                sb.append(String.valueOf(tms2)).append(":");
                if (tms1 < 10) {
                    sb.append("0");
                }
                sb.append(String.valueOf(tms1));
                string = sb.toString();
            }
            canvas.drawText(string, posTime, textTop, textPaint);
        }
        float progressPixel;
        boolean scrollState = false;
        if (isPlaying) {
            currentPosition = ((AudioTrimActivity) waveListener).player.getPosition();
            scrollState = !scroller.isFinished();
            // While playing and not touched or scrolling, starts a zero-length scroll that puts
            // the playback position at the view center, clamped to 0..getMaxScroll; it takes
            // effect on the next computeScroll.
            if (!isTouching && scroller.isFinished() && currentPosition > 0) {
                int scrollOffset1 = scrollOffset;
                // Signed time from the current view center to the playback position; the pixel
                // shift below keeps that sign.
                int width1 = currentPosition - (scrollOffset1 + waveState.pixelsToSamples(getViewWidth() >> 1));
                float offset2 = waveState.samplesToPixels(Math.abs(width1));
                if (width1 < 0) {
                    offset2 = -offset2;
                }
                float pixelOffset = waveState.samplesToPixels(scrollOffset);
                float scrollTo = Math.max(0, Math.min(pixelOffset + offset2, getMaxScroll(waveState.duration)));
                float distance = scrollTo - pixelOffset;
                if (distance != 0) {
                    scroller.startScroll((int) pixelOffset, 0, (int) distance, 0, 0);
                }
            }
        }
        // The cursor is drawn at its true x near the start, while touching, paused or scrolling;
        // otherwise the view follows playback, so the cursor is pinned at the center.
        if (waveState.samplesToPixels(currentPosition) < (getViewWidth() >> 1) || isTouching || !isPlaying || scrollState) {
            progressPixel = waveState.samplesToPixels(currentPosition) - scrollPixel;
        } else {
            progressPixel = getViewWidth() >> 1;
        }
        cursorPaint.setColor(cursorColor);
        drawCursorLine(canvas, cursorPaint, progressPixel);
        int leftPos = (int) leftClipPixel;
        int rightPos = (int) rightClipPixel;
        overlayPaint.setColor(overlayColor);
        //绘制两边
        if (isClipMiddle) {
            // Dims everything outside the clip when the middle is kept, or only the clip itself
            // otherwise.
            leftOverlayRect.set(0, 0, leftPos, getHeight());
            rightOverlayRect.set(rightPos, 0, viewWidth, getHeight());
            canvas.drawRect(leftOverlayRect, overlayPaint);
            canvas.drawRect(rightOverlayRect, overlayPaint);
        } else {
            //绘制进来的音频片段
            singleOverlayRect.set(leftPos, 0, rightPos, getHeight());
            canvas.drawRect(singleOverlayRect, overlayPaint);
        }
        overlayPaint.setColor(edgeColor);
        drawCursorLine(canvas, overlayPaint, leftPos);
        drawCursorLine(canvas, overlayPaint, rightPos);
        // The left marker hangs markerTop below the view top on the right of its line; the right
        // marker sits markerTop above the content bottom on the left of its line. Both are then
        // shifted by half the edge width toward their line.
        leftMarkerRect.set(leftPos, markerTop, leftPos + markerSize, markerTop + markerSize);
        rightMarkerRect.set(rightPos - markerSize, paddingTop + contentHeight - markerTop - markerSize, rightPos, paddingTop + contentHeight - markerTop);
        leftMarkerRect.offset(-(edgeWidth >> 1), 0);
        rightMarkerRect.offset((edgeWidth >> 1), 0);
        drawMarker(canvas, leftMarkerDrawable, leftMarkerRect);
        drawMarker(canvas, rightMarkerDrawable, rightMarkerRect);
        // Asks for another frame after every draw while playing, so the cursor and follow-scroll
        // update continuously.
        if (isPlaying) {
            invalidate();
        }
    }

    /**
     * Only a middle drag flings. The velocity is negated because the scroll pixel grows as the
     * content moves left, and the range is 0..getMaxScroll in pixels.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isDragging) {
            float scrollRightMax = getMaxScroll(waveState.duration);
            float currentOffset = waveState.samplesToPixels(scrollOffset);
            scroller.fling((int) currentOffset, 0, (int) -velocityX, 0, 0, (int) scrollRightMax, 0, 0);
            invalidate();
            return true;
        }
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public void setCurrentPosition(int position) {
        currentPosition = Math.max(0, Math.min(position, getDuration()));
        postInvalidate();
    }

    public void setOnWaveListener(OnWaveListener listener) {
        waveListener = listener;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        postInvalidate();
    }

    /**
     * Starts the two-step guide: the left marker blinks first, and onDown hands the blink to the
     * right marker.
     */
    public void setShowGuide(boolean show) {
        showGuide = show;
        if (show) {
            leftMarkerDrawable.setAlpha(255);
            rightMarkerDrawable.setAlpha(255);
            guideVisible = true;
            stopGuideBlink();
            startGuideBlink(true);
        }
    }

    /**
     * Cycles the chosen marker's alpha 0 to 255 and back every 500 ms until cancelled, redrawing
     * on each step. Callers stop the previous animator first, since this overwrites the reference.
     */
    public final void startGuideBlink(boolean left) {
        blinkAnimator = ValueAnimator.ofInt(0, 255);
        blinkAnimator.setDuration(500);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                Drawable target = left ? leftMarkerDrawable : rightMarkerDrawable;
                target.setAlpha(alpha);
                invalidate();
            }
        });
        blinkAnimator.start();
    }

    public void stopGuideBlink() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }

    /**
     * A factor that has risen by more than 0.2 since the last step calls zoomOut, and one that has
     * fallen by more than 0.2 calls zoomIn. The baseline moves each step, so begin 1.0 then 1.25
     * then 1.5 gives two zoomOut steps. Returning false keeps the detector's factor measured from
     * the gesture start.
     */
    public boolean onScale(ScaleGestureDetector detector) {
        if (detector.getScaleFactor() - lastScaleFactor > 0.2) {
            lastScaleFactor = detector.getScaleFactor();
            zoomOut();
        } else if (detector.getScaleFactor() - lastScaleFactor < -0.2) {
            lastScaleFactor = detector.getScaleFactor();
            zoomIn();
        }
        return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastScaleFactor = detector.getScaleFactor();
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public void onShowPress(MotionEvent e) {
    }

    private int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Largest scroll pixel, the one that puts the given time at the view center. For example, with
     * a view width of 1000 and a time at pixel 3000 it returns 2500; at or below pixel 500 it
     * returns 0.
     */
    public final float getMaxScroll(int position) {
        float pixels = getViewWidth() >> 1;
        float offset = waveState.samplesToPixels(position);
        if (offset <= pixels) {
            return 0;
        }
        return offset - pixels;
    }

    /**
     * Scrolls only when posTime is less than 1000 time units past the left edge, or within 1000 of
     * the right edge or beyond it.
     */
    public final void scrollIfOffscreen(int posTime) {
        int range = waveState.pixelsToSamples(getViewWidth());
        int offset = posTime - scrollOffset;
        if (offset < 1000 || offset >= range - 1000) {
            smoothScrollTo(posTime);
        }
    }

    /**
     * Centers posTime with a 1500 ms animation, clamped to 0..getMaxScroll; no scroll starts when
     * the clamped target equals the current position.
     */
    public final void smoothScrollTo(int posTime) {
        int offset = posTime - (scrollOffset + waveState.pixelsToSamples(getViewWidth() >> 1));
        float pixel = waveState.samplesToPixels(Math.abs(offset));
        if (offset < 0) {
            pixel = -pixel;
        }
        float current = waveState.samplesToPixels(scrollOffset);
        float scrollTo = Math.max(0, Math.min(current + pixel, getMaxScroll(waveState.duration)));
        float delta = scrollTo - current;
        if (delta != 0) {
            scroller.startScroll((int) current, 0, (int) delta, 0, 1500);
            invalidate();
        }
    }

    /**
     * distanceX is positive when the finger moves left, so the marker positions subtract it to
     * follow the finger, while a middle drag adds it to scroll the content the other way.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isDraggingLeftClip) {
            int old = leftClipPosition;
            int duration = waveState.duration;
            float max = waveState.samplesToPixels(duration);
            float pixel = Math.max(0, Math.min(waveState.samplesToPixels(leftClipPosition) - distanceX, max));
            leftClipPosition = waveState.pixelsToSamples(pixel);
            leftClipPosition = Math.max(0, Math.min(leftClipPosition, duration));
            // Moving the left marker shifts the right bound by the same amount, keeping the clip
            // length: left 2000 to 2500 moves right 17000 to 17500. At the end of the sound the
            // right bound is capped at duration, shortening the clip.
            rightClipPosition += leftClipPosition - old;
            if (rightClipPosition > duration) {
                rightClipPosition = duration;
            }
            if (waveListener != null) {
                if (isDraggingLeftClip) {
                    ((AudioTrimActivity) waveListener).editTimeView.setStartTimeSelect(true);
                }
                ((AudioTrimActivity) waveListener).updateStartTime(leftClipPosition, true);
                ((AudioTrimActivity) waveListener).updateEndTime(rightClipPosition, true);
            }
            invalidate();
            return true;
        }
        if (isDraggingRightClip) {
            int duration = waveState.duration;
            float min = waveState.samplesToPixels(leftClipPosition);
            float max = waveState.samplesToPixels(duration);
            // The right marker cannot pass the left marker or the end of the sound.
            float pixel = Math.max(min, Math.min(waveState.samplesToPixels(rightClipPosition) - distanceX, max));
            rightClipPosition = waveState.pixelsToSamples(pixel);
            rightClipPosition = Math.max(leftClipPosition, Math.min(rightClipPosition, duration));
            if (waveListener != null) {
                if (isDraggingRightClip) {
                    ((AudioTrimActivity) waveListener).editTimeView.setEndTimeSelect(true);
                }
                ((AudioTrimActivity) waveListener).updateEndTime(rightClipPosition, true);
            }
            invalidate();
            return true;
        }
        if (isPressingMiddle) {
            isDragging = true;
            int duration = waveState.duration;
            float max = getMaxScroll(duration);
            float pixel = Math.max(0, Math.min(waveState.samplesToPixels(scrollOffset) + distanceX, max));
            scrollOffset = waveState.pixelsToSamples(pixel);
            scrollOffset = Math.max(0, Math.min(scrollOffset, duration));
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Clears the drag flags after a tap; onTouchEvent has already handled the up event with the
     * flags still set.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        isPressingMiddle = false;
        isDragging = false;
        isDraggingLeftClip = false;
        isDraggingRightClip = false;
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Up and cancel are handled before the detectors see the event, so the drag flags set in
        // onDown still show which gesture is ending.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            if (isDraggingLeftClip) {
                if (!isPlaying) {
                    smoothScrollTo(leftClipPosition);
                }
                if (waveListener != null) {
                    ((AudioTrimActivity) waveListener).onSelectionEnd(true);
                }
            }
            if (isDraggingRightClip) {
                if (!isPlaying) {
                    smoothScrollTo(rightClipPosition);
                }
                if (waveListener != null) {
                    ((AudioTrimActivity) waveListener).onSelectionEnd(false);
                }
            }
            if (waveState.isReady() && isPressingMiddle && !isDragging) {
                // A middle press released within 230 ms without scrolling counts as a tap. Its x
                // plus the scroll pixel is turned into a time, and the tap either pastes at the
                // right clip bound in edit mode 3 or seeks the player there and starts it.
                if (System.currentTimeMillis() - downTime < 230) {
                    float current = waveState.samplesToPixels(scrollOffset);
                    int curTime = waveState.pixelsToSamples(event.getX() + current);
                    invalidate();
                    if (waveListener != null && curTime >= 0 && curTime <= waveState.duration) {
                        AudioTrimActivity activity = (AudioTrimActivity) waveListener;
                        if (activity.editModeView.getCurrentMode() == 3) {
                            ClipManager.getInstance().paste(activity, activity.waveView.getSoundFile(),
                                    activity.waveView.getRightClipPosition(), activity.waveView.getRightClipPosition(),
                                    activity.currentAudio.duration, activity.currentAudio.getTitle());
                        } else {
                            AudioPlayer player = activity.player;
                            player.seekTo(curTime);
                            if (!player.isPlaying()) {
                                player.play();
                            }
                        }
                    }
                }
            }
        }
        // The scale detector always sees the event; the gesture detector sees it only when no
        // pinch is in progress, so a pinch does not also scroll.
        boolean result = mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            return mGesturedetector.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Clamped to 0..rightClipPosition; the view scrolls to it only while paused, and the flag is
     * passed on to the activity unchanged.
     */
    public void setLeftClipPosition(int left, boolean hander) {
        leftClipPosition = Math.max(0, Math.min(left, rightClipPosition));
        if (!isPlaying) {
            scrollIfOffscreen(leftClipPosition);
            postInvalidate();
        }
        if (waveListener != null) {
            ((AudioTrimActivity) waveListener).updateStartTime(leftClipPosition, hander);
        }
    }

    public void setRightClipPosition(int right, boolean hander) {
        // Clamped to leftClipPosition..duration; the same pause rule as the left bound applies.
        rightClipPosition = Math.max(leftClipPosition, Math.min(right, getDuration()));
        if (!isPlaying) {
            scrollIfOffscreen(rightClipPosition);
            postInvalidate();
        }
        if (waveListener != null) {
            ((AudioTrimActivity) waveListener).updateEndTime(rightClipPosition, hander);
        }
    }

    public void setClipMiddle(boolean clipMiddle) {
        isClipMiddle = clipMiddle;
        postInvalidate();
    }

    public interface OnWaveListener {
    }
}
