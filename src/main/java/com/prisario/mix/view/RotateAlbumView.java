/*
 * Draws a rotating record with a BPM readout and a line visualizer, and lets the user scrub
 * playback by turning the disc with a finger. onSizeChanged derives every drawing rectangle and
 * the visualizer line array from the view size, onDraw paints them, and setVisualizerData reshapes
 * the line array in place. Rotation and playback position are tied at 2500 position units per 360
 * degrees. computeScroll copies the player position into rotateDegrees while not dragging, and
 * onTouchEvent turns finger motion into degrees, seeks the player and plays a short scratch sound.
 * Both paths reach the player by casting rotateDegreesBinder to AlbumRotationListener, so
 * computeScroll needs that binder whenever rotateEnable is true.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSEncrypt;
import com.un4seen.bass.helper.BassError;
import com.un4seen.bass.helper.BassInitHelper;

import app.main.loop.AlbumRotationListener;
import app.platform.Logger;
import app.player.MusicPlayer;
import app.player.ScrapingSoundPlayer;
import app.player.StreamSoundPool;
import app.util.AppUtils;
import audio.focus.AudioFocusManager;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

public class RotateAlbumView extends View {
    /**
     * Shared by the value text and the label; onDraw switches its size between bpmTextSize and
     * bpmDesTextSize on every frame.
     */
    public final Paint textPaint;
    public Drawable indicatorDrawable;
    public String bpmText;
    public boolean dragEnable;
    public View.OnClickListener bpmClickListener;
    /**
     * Indicator height as a fraction of the square's height; the width then follows the drawable's
     * aspect ratio.
     */
    public float indicatorHeightFactor = 0.75f;
    /**
     * Width of the inner circle (logo, BPM text, visualizer) as a fraction of the square, so 0.35
     * of a 400 px square gives 140 px.
     */
    public float logoSizeFactor = 0.35f;
    public float bpm = 0.0f;
    public boolean rotateEnable;
    /**
     * Disc angle in degrees, drawn around the square's centre and mapped to player position at
     * 2500 units per turn; dragging keeps it between 0 and the angle of the full duration.
     */
    public float rotateDegrees;
    /**
     * While true, drags past the slop are consumed without turning the disc; every handled
     * ACTION_DOWN clears it.
     */
    public boolean interruptDrag;
    /**
     * Set on ACTION_DOWN and moved to each processed drag sample, so each move turns the disc by
     * the angle since the previous sample; on a tap it is still the down point.
     */
    public final PointF touchDownPoint;
    /**
     * True from the first move beyond touchSlop until ACTION_UP or ACTION_CANCEL, and it stops
     * computeScroll from overwriting rotateDegrees.
     */
    public boolean dragging;
    public final int touchSlop;
    public OnRotateTouchListener rotateDegreesBinder;
    public Drawable defaultBackground;
    /**
     * Vectors from the centre to the previous and current touch points, used only for the
     * cross-product direction test.
     */
    public final PointF startVector;
    public final PointF endVector;
    public Drawable defaultAlbum;
    /**
     * Largest square centred inside the padding; the disc, the touch hit test and the rotation
     * pivot all use it.
     */
    public final Rect squareBounds;
    public final Rect albumBounds;
    public final Rect indicatorBounds;
    /**
     * Set by setBpm; while false, a tap on the inner circle goes to performClick instead of
     * bpmClickListener.
     */
    public boolean bpmReady;
    public Drawable logoDrawable;
    public final Rect innerBounds;
    public final Rect visualizerBounds;
    /**
     * Flat x0, y0, x1, y1 entries for each vertical visualizer line, the layout Canvas.drawLines
     * expects; null when the visualizer area is empty.
     */
    public float[] visualizerPoints;
    /**
     * Multiplier applied to bpm before it is shown.
     */
    public float bpmRatio;
    public int albumStrokeSize;
    public float smallLineWidth;
    public float lineWidth;
    public final Paint linePaint;
    public float bpmTextSize;
    public float bpmDesTextSize;
    public Drawable albumDrawable;

    public RotateAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rotateDegrees = 0f;
        this.bpmText = "0.0";
        this.touchDownPoint = new PointF();
        this.startVector = new PointF();
        this.endVector = new PointF();
        this.squareBounds = new Rect();
        this.albumBounds = new Rect();
        this.indicatorBounds = new Rect();
        this.innerBounds = new Rect();
        this.visualizerBounds = new Rect();
        this.rotateEnable = false;
        this.dragEnable = true;
        this.albumStrokeSize = context.getResources().getDimensionPixelSize(R.dimen.play_rotate_cd_outside_padding);
        this.smallLineWidth = ViewUtils.dp2px(context, 0.5f);
        this.lineWidth = ViewUtils.dp2px(context, 1.5f);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = textPaint;
        textPaint.setTextAlign(Paint.Align.CENTER);
        bpmTextSize = context.getResources().getDimensionPixelSize(R.dimen.play_rotate_bpm_text_size);
        bpmDesTextSize = context.getResources().getDimensionPixelSize(R.dimen.play_rotate_bpm_des_text_size);
        textPaint.setColor(-1);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(lineWidth);
        // Minimum finger travel in pixels before a move counts as a drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public float getBpm() {
        return bpm;
    }

    public void setRotateDegreesBinder(OnRotateTouchListener rotateDegreesBinder) {
        this.rotateDegreesBinder = rotateDegreesBinder;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // This runs during each draw and invalidates again, so while rotating the disc follows the
        // player position frame by frame; for example, position 625 gives 90 degrees.
        if (rotateEnable && !dragging) {
            int position = ((AlbumRotationListener) this.rotateDegreesBinder).player.getPosition();
            // 2500 position units make one full turn
            this.rotateDegrees = position * 360f / 2500;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background stays upright, while the default disc and album art are drawn inside the
        // rotation, which finally restores so that nothing after it is rotated.
        if (defaultBackground != null) {
            defaultBackground.setBounds(squareBounds);
            defaultBackground.draw(canvas);
        }
        canvas.save();
        try {
            canvas.rotate(rotateDegrees, squareBounds.centerX(), squareBounds.centerY());
            if (defaultAlbum != null) {
                defaultAlbum.setBounds(squareBounds);
                defaultAlbum.draw(canvas);
            }
            if (albumDrawable != null) {
                albumDrawable.setBounds(albumBounds);
                albumDrawable.draw(canvas);
            }
        } finally {
            canvas.restore();
        }
        // Logo, centre line, visualizer, text and indicator are painted over the disc in that
        // order, each covering the ones before it.
        if (logoDrawable != null) {
            logoDrawable.setBounds(innerBounds);
            logoDrawable.draw(canvas);
        }
        // Horizontal line across the inner circle, inset by lineWidth at each end; it uses
        // linePaint's gradient once onSizeChanged has set one.
        canvas.drawLine(innerBounds.left + lineWidth, innerBounds.centerY(), innerBounds.right - lineWidth, innerBounds.centerY(), linePaint);
        if (visualizerPoints != null) {
            canvas.drawLines(visualizerPoints, linePaint);
        }
        // The value sits textSpace (20% of the inner height) above the middle and the label sits
        // textSpace below it; a 140 px inner circle gives 28 px each way.
        float textSpace = innerBounds.height() * 0.2f;
        float centerX = innerBounds.centerX();
        textPaint.setTextSize(bpmTextSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // baseline that centres the value text on its line above the middle
        float bpmBaseline = (fontMetrics.bottom - fontMetrics.top) / 2.0f
                + (innerBounds.centerY() - textSpace - fontMetrics.descent)
                - (fontMetrics.ascent - fontMetrics.top) / 2.0f;
        canvas.drawText(bpmText, centerX, bpmBaseline, textPaint);
        textPaint.setTextSize(bpmDesTextSize);
        float bpmDesBaseline = ViewUtils.getTextBaseline(textPaint, innerBounds.centerY() + textSpace);
        canvas.drawText("BPM", centerX, bpmDesBaseline, textPaint);
        if (indicatorDrawable != null) {
            indicatorDrawable.setBounds(indicatorBounds);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down outside the disc's circle returns false, so the view gets no further events of
        // that gesture; with a 400 px square, a touch 210 px from the centre is rejected.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = squareBounds.centerX() - event.getX();
            float dy = squareBounds.centerY() - event.getY();
            boolean isInRange = ((int) Math.sqrt((dy * dy) + (dx * dx))) < (squareBounds.width() / 2);
            if (!isInRange) {
                return false;
            }
        }
        // With dragging disabled or no binder, events go to the default View handling, including
        // clicks.
        if (!dragEnable || rotateDegreesBinder == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tells the binder a touch began; the matching false is sent on up or cancel.
                rotateDegreesBinder.onTouchChanged(true);
                interruptDrag = false;
                touchDownPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves inside the slop circle are consumed without effect, and the first move
                // outside it starts the drag; squared distances are compared, so no square root is
                // needed.
                if (!dragging) {
                    float moveDx = touchDownPoint.x - event.getX();
                    float moveDy = touchDownPoint.y - event.getY();
                    boolean isPastSlop = (moveDy * moveDy) + (moveDx * moveDx) >= touchSlop * touchSlop;
                    if (!isPastSlop) {
                        return true;
                    }
                    dragging = true;
                    postInvalidate();
                }
                if (interruptDrag) {
                    return true;
                }
                float currentX = event.getX();
                float currentY = event.getY();

                float centerX = squareBounds.centerX();
                float centerY = squareBounds.centerY();

                float x2 = touchDownPoint.x;
                float y2 = touchDownPoint.y;
                float x3 = event.getX();
                float y3 = event.getY();

                float aDegrees;
                // Angle between the previous and current touch vectors from the centre: acos of
                // their dot product divided by the product of their lengths.
                float aVecLen = (float) Math.sqrt((x2 - centerX) * (x2 - centerX) + (y2 - centerY) * (y2 - centerY));
                float bVecLen = (float) Math.sqrt((x3 - centerX) * (x3 - centerX) + (y3 - centerY) * (y3 - centerY));
                float aVecBVec = (x2 - centerX) * (x3 - centerX) + (y2 - centerY) * (y3 - centerY);
                float absXY = aVecLen * bVecLen;
                // A point exactly on the centre has zero length and no direction; in that case the
                // step is -180 degrees.
                if (absXY == 0) {
                    aDegrees = -180;
                } else {
                    float cosABDegrees = aVecBVec / absXY;
                    // Float rounding can push the ratio slightly past ±1, where acos returns NaN,
                    // so it is held just inside that range.
                    if (cosABDegrees < -0.99999f) {
                        cosABDegrees = -0.99999f;
                    }

                    if (cosABDegrees > 0.99999f) {
                        cosABDegrees = 0.99999f;
                    }

                    aDegrees = (float) Math.toDegrees((float) Math.acos(cosABDegrees));
                    startVector.set(x2 - centerX, y2 - centerY);
                    endVector.set(x3 - centerX, y3 - centerY);

                    // The sign of the cross product gives the direction, and with screen y
                    // pointing down a positive sign means clockwise; from (100, 0) to (0, 100) the
                    // dot product 0 gives 90 degrees and the cross product 10000 keeps it
                    // positive.
                    if (startVector.x * endVector.y - startVector.y * endVector.x < 0) {
                        aDegrees = -aDegrees;
                    }
                }
                AlbumRotationListener listener = (AlbumRotationListener) rotateDegreesBinder;
                float duration = listener.player.getDuration();
                // The angle is held between 0 and the duration's angle, so a duration of 5000
                // units allows at most 720 degrees.
                rotateDegrees = androidx.core.math.MathUtils.clamp(rotateDegrees + aDegrees, 0, duration * 360f / 2500f);
                // The current point becomes the reference for the next move, so turns add up step
                // by step.
                touchDownPoint.set(currentX, currentY);
                postInvalidate();
                // Converts the angle back to position; 90 degrees seeks to 625.
                int position = (int) (rotateDegrees / 360f * 2500f);
                MusicPlayer player = listener.player;
                player.seekTo(position);
                // Scratch sounds start only past 500 units, that is beyond 72 degrees.
                if (position > 500) {
                    // play a random scratch sound while the disc is dragged
                    ScrapingSoundPlayer scratchPlayer = listener.disc;
                    // If a scratch channel is still valid, its pending message 0 is pushed back by
                    // 100 ms, so during continuous dragging it is sent only 100 ms after the last
                    // move.
                    if (BassError.isHandleValid(scratchPlayer.activeChannel)) {
                        scratchPlayer.pauseHandler.removeMessages(0);
                        scratchPlayer.pauseHandler.sendEmptyMessageDelayed(0, 100L);
                        return true;
                    }
                    // Otherwise a random sound is picked, and its stream handle is created once
                    // per name and cached in streamIds.
                    BassInitHelper.init();
                    String[] soundNames = ScrapingSoundPlayer.SCRAPING_SOUNDS;
                    String soundName = soundNames[scratchPlayer.random.nextInt(soundNames.length)];
                    Integer cachedHandle = scratchPlayer.streamIds.get(soundName);
                    int handle;
                    if (cachedHandle == null) {
                        if (Logger.isDebug) {
                            Log.e("BassStreamHandler", "StreamCreateFileUser :" + soundName);
                        }
                        handle = BASSEncrypt.BASS_StreamCreateFile(StreamSoundPool.resolvePath(soundName), 4);
                        BassError.checkNoError("ScratchPlayer->loadRawHandle");
                        scratchPlayer.streamIds.put(soundName, handle);
                    } else {
                        handle = cachedHandle;
                    }
                    scratchPlayer.activeChannel = handle;
                    // Plays from the start only when the handle is valid and audio focus is
                    // granted, then schedules the same delayed message; otherwise control falls
                    // through to the final return true.
                    if (BassError.isHandleValid(handle) && AudioFocusManager.getInstance().requestFocus()) {
                        BASS.BASS_ChannelPlay(scratchPlayer.activeChannel, true);
                        scratchPlayer.pauseHandler.sendEmptyMessageDelayed(0, 100L);
                        BassError.checkNoError("ScratchPlayer->play");
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A drag simply ends here; a touch that never passed the slop is a tap, which goes
                // to bpmClickListener if it landed inside the inner circle after a BPM was set,
                // and to performClick otherwise.
                rotateDegreesBinder.onTouchChanged(false);
                if (dragging) {
                    dragging = false;
                    postInvalidate();
                } else {
                    float x = touchDownPoint.x;
                    float y = touchDownPoint.y;
                    if (bpmReady && bpmClickListener != null) {
                        float dx = innerBounds.centerX() - x;
                        float dy = innerBounds.centerY() - y;
                        boolean isInRange = ((int) Math.sqrt((dy * dy) + (dx * dx))) < (innerBounds.width() / 2);
                        if (isInRange) {
                            bpmClickListener.onClick(this);
                            return true;
                        }
                    }
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int toolboxWidth = w - getPaddingLeft() - getPaddingRight();
        int toolboxHeight = h - getPaddingTop() - getPaddingBottom();
        // The square is centred in the padded area; 500 × 400 with no padding gives a 400 px
        // square at left 50, top 0.
        int squareSize = Math.min(toolboxWidth, toolboxHeight);
        int squareLeft = (toolboxWidth - squareSize) / 2 + getPaddingLeft();
        int squareTop = (toolboxHeight - squareSize) / 2 + getPaddingTop();
        squareBounds.set(squareLeft, squareTop, squareLeft + squareSize, squareTop + squareSize);
        innerBounds.set(squareBounds);
        // The inset leaves a width of logoSizeFactor times the square: 400 × 0.65 / 2 = 130 px on
        // each side leaves 140 px, and the width serves both axes because the sides are equal.
        innerBounds.inset((int) ((innerBounds.width() * (1.0f - logoSizeFactor)) / 2), (int) ((innerBounds.width() * (1.0f - logoSizeFactor)) / 2));
        visualizerBounds.set(innerBounds);
        // The visualizer area drops 20% of the inner width on each side and 30% of its height at
        // top and bottom, so 140 × 140 becomes 84 × 56.
        visualizerBounds.inset((int) (innerBounds.width() * 0.2f), (int) (innerBounds.height() * 0.3f));
        if (!visualizerBounds.isEmpty()) {
            // One line per 2 × lineWidth of width, and at least one; with lineWidth 3 px, 84 px
            // gives 14 lines spaced 6 px apart.
            int numLines = Math.max((int) (visualizerBounds.width() / lineWidth / 2.0f), 1);
            visualizerPoints = new float[numLines * 4];
            // Lines start as flat segments smallLineWidth tall around the centre, and
            // setVisualizerData stretches them.
            float topY = visualizerBounds.centerY() - smallLineWidth / 2;
            float bottomY = visualizerBounds.centerY() + smallLineWidth / 2;
            float x = visualizerBounds.left + lineWidth / 2;
            for (int i = 0; i < numLines; i++) {
                visualizerPoints[i * 4] = x;
                visualizerPoints[i * 4 + 1] = topY;
                visualizerPoints[i * 4 + 2] = x;
                visualizerPoints[i * 4 + 3] = bottomY;
                x += lineWidth * 2;
            }
            int[] LINE_GRADIENT_COLORS = {
                    -14249766, -12952833, -5552385, -53069, -52157, -14249766
            };
            // The gradient spans the inner circle horizontally and colours both the centre line
            // and the visualizer; it is set only when the visualizer area is not empty.
            linePaint.setShader(new LinearGradient(
                    innerBounds.left, innerBounds.centerY(), innerBounds.right, innerBounds.centerY(),
                    LINE_GRADIENT_COLORS, null, Shader.TileMode.CLAMP
            ));
        } else {
            visualizerPoints = null;
        }
        albumBounds.set(squareBounds);
        // Album art sits albumStrokeSize inside the disc edge; a value from setAlbumStrokeSize is
        // used at the next onSizeChanged.
        albumBounds.inset(albumStrokeSize, albumStrokeSize);
        // With an empty square or no indicator drawable, indicatorBounds keeps its previous value.
        if (!(squareBounds.isEmpty() || indicatorDrawable == null)) {
            int indicatorHeight = (int) (squareBounds.height() * indicatorHeightFactor);
            // The width keeps the drawable's aspect ratio, so a height of 300 on a 100 × 200
            // drawable gives 150.
            int indicatorWidth = (int) (((float) indicatorHeight / (float) indicatorDrawable.getIntrinsicHeight()) * (float) indicatorDrawable.getIntrinsicWidth());
            int indicatorRight = squareBounds.right;
            int indicatorLeft = indicatorRight - indicatorWidth;
            int indicatorTop = 0;
            int indicatorBottom = indicatorHeight;
            indicatorBounds.set(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
            // Moves the box so its top-right corner meets the square's top-right corner.
            indicatorBounds.offset(squareBounds.right - indicatorBounds.right, squareBounds.top - indicatorBounds.top);
        }
    }

    public void setAlbumDrawable(Drawable drawable) {
        this.albumDrawable = drawable;
        postInvalidate();
    }

    public void setAlbumStrokeSize(int albumStrokeSize) {
        this.albumStrokeSize = albumStrokeSize;
    }

    /**
     * Shows bpm × bpmRatio, and "0.0" below 1, and the first call also enables BPM taps. A redraw
     * is posted only while rotation is off, because rotation already keeps redrawing.
     */
    public void setBpm(float bpm) {
        if (!bpmReady) {
            bpmReady = true;
        }
        this.bpm = bpm;
        float bpmTextValue = bpm * bpmRatio;
        bpmText = bpmTextValue < 1.0f ? "0.0" : AppUtils.formatFloat(bpmTextValue);
        if (!rotateEnable) {
            postInvalidate();
        }
    }

    public void setBpmClickListener(View.OnClickListener bpmClickListener) {
        this.bpmClickListener = bpmClickListener;
    }

    /**
     * Rebuilds the shown text from the stored bpm using the same rule as setBpm, but leaves
     * bpmReady unchanged.
     */
    public void setBpmRatio(float bpmRatio) {
        this.bpmRatio = bpmRatio;
        float bpmTextValue = bpm * bpmRatio;
        bpmText = bpmTextValue < 1.0f ? "0.0" : AppUtils.formatFloat(bpmTextValue);
        if (!rotateEnable) {
            postInvalidate();
        }
    }

    public void setBpmReady(boolean bpmReady) {
        this.bpmReady = bpmReady;
    }

    public void setDefaultAlbumResource(int resId) {
        this.defaultAlbum = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), resId);
        postInvalidate();
    }

    public void setDefaultBackgroundResource(int resId) {
        this.defaultBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), resId);
        postInvalidate();
    }

    /**
     * Turning dragging off also resets the disc angle to 0.
     */
    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
        if (!dragEnable) {
            rotateDegrees = 0.0f;
        }
        postInvalidate();
    }

    /**
     * Recomputes all bounds at once if the view has been laid out; otherwise the factor is picked
     * up at the first onSizeChanged.
     */
    public void setIndicatorHeightFactor(float factor) {
        this.indicatorHeightFactor = factor;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
            invalidate();
        }
    }

    public void setIndicatorResource(int resId) {
        this.indicatorDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), resId);
        postInvalidate();
    }

    public void setInterruptDrag(boolean interruptDrag) {
        this.interruptDrag = interruptDrag;
    }

    public void setLogoResource(int resId) {
        this.logoDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), resId);
        postInvalidate();
    }

    /**
     * Only invalidates; the inner bounds and visualizer use the new factor at the next
     * onSizeChanged.
     */
    public void setLogoSizeFactor(float logoSizeFactor) {
        this.logoSizeFactor = logoSizeFactor;
        postInvalidate();
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;
        postInvalidate();
    }

    /**
     * Each value stretches one line by value × half the visualizer height, split equally above and
     * below; with a 56 px area, 0.5 adds 7 px each way. Only min(lines, data.length) lines change,
     * nothing happens while visualizerPoints is null, and no redraw is requested here.
     */
    public void setVisualizerData(float[] data) {
        if (visualizerPoints != null) {
            int linePoints = visualizerPoints.length / 4;
            float topY = visualizerBounds.centerY() - smallLineWidth / 2;
            float bottomY = visualizerBounds.centerY() + smallLineWidth / 2;
            float lineHeight = visualizerBounds.height() * 0.5f;
            for (int i = 0; i < linePoints && i < data.length; i++) {
                float pointHeight = data[i] * lineHeight;
                visualizerPoints[i * 4 + 1] = topY - pointHeight / 2;
                visualizerPoints[i * 4 + 3] = bottomY + pointHeight / 2;
            }
        }
    }

    /**
     * Called with true on each touch-down handled by the drag path and with false on up or cancel.
     */
    public interface OnRotateTouchListener {
        void onTouchChanged(boolean touching);
    }
}
