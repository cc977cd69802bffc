/*
 * Seek bar that pulses a shine drawable behind its content while the volume sits at zero. The
 * pulse runs only when progress is 0, shine is enabled, the view is attached and the drawable
 * exists. updateShineAnimation starts or stops the animator to match these conditions, and it runs
 * on touch release, setShine, attach and detach. Each animator tick turns the animated value into
 * an alpha and redraws, and drawContent applies that alpha, painting the shine before the normal
 * content.
 */
package com.prisario.mix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.content.res.AppCompatResources;

import mix.music.djing.remix.song.R;

import privacy.ViewUtils;

public class VolumeSeekBar extends CustomSeekBar implements ValueAnimator.AnimatorUpdateListener {
    public VolumeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shineDrawable = AppCompatResources.getDrawable(context, R.drawable.volume_shine);
        // These give 8 dp of overhang on each side, which onSizeChanged uses to grow the shine
        // bounds past the view.
        shineInsetX = ViewUtils.dpToPx(context, 8);
        shineInsetY = ViewUtils.dpToPx(context, 8);
    }

    public final Drawable shineDrawable;
    public boolean shineEnabled = false;
    /**
     * Starts fully opaque and keeps its last animated value after the animator stops; drawContent
     * reads it only while the shine is shown.
     */
    public int shineAlpha = 255;
    public final int shineInsetX;
    public final int shineInsetY;
    /**
     * Non-null only while the pulse runs, which is how updateShineAnimation tells whether it is
     * animating.
     */
    public ValueAnimator shineAnimator;
    public boolean attached;

    @Override
    public final void drawContent(Canvas canvas) {
        int progress = getProgress();
        Drawable shineDrawable = this.shineDrawable;
        // Drawing checks progress directly, so at nonzero progress the shine is not drawn even if
        // the animator is still running.
        if (shineDrawable != null && progress == 0 && shineEnabled) {
            shineDrawable.setAlpha(shineAlpha);
            this.shineDrawable.draw(canvas);
        }
        super.drawContent(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);
        // Reconciles the pulse only when the finger lifts or the gesture is cancelled, by which
        // point a drag has set its final progress.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            updateShineAnimation();
        }
        return b;
    }

    public void setAnimatorDrawableColor(int fillColor) {
        Drawable drawable = this.shineDrawable;
        if (drawable != null) {
            // SRC_ATOP paints fillColor over the drawable's opaque pixels only, keeping its shape
            // and transparency.
            drawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }

    public final void updateShineAnimation() {
        boolean wasAnimating = shineAnimator != null;
        boolean shouldAnimate = getProgress() == 0 && shineEnabled && attached && shineDrawable != null;
        if (shouldAnimate != wasAnimating) {
            if (shouldAnimate) {
                // The alpha factor goes from 0.1 up to 1 and back over 2000 ms at a linear pace,
                // and a repeat count of -1 loops it forever.
                shineAnimator = ValueAnimator.ofFloat(0.1f, 1f, 0.1f);
                shineAnimator.addUpdateListener(this);
                shineAnimator.setDuration(2000);
                shineAnimator.setInterpolator(new LinearInterpolator());
                shineAnimator.setRepeatCount(-1);
                shineAnimator.start();
            } else {
                // The listener is removed before cancel, so no later tick changes shineAlpha or
                // invalidates.
                shineAnimator.removeUpdateListener(this);
                shineAnimator.cancel();
                shineAnimator = null;
            }
        }
    }

    public void setShine(boolean shineEnabled) {
        if (this.shineEnabled != shineEnabled) {
            this.shineEnabled = shineEnabled;
            updateShineAnimation();
            invalidate();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // For example, an animated value of 0.55 gives 0.55 * 255 = 140.25, which truncates to
        // alpha 140.
        shineAlpha = (int) ((float) animation.getAnimatedValue() * 255f);
        invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateShineAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the endless animator, so it does not keep ticking for a view that is off
        // screen.
        attached = false;
        updateShineAnimation();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = shineDrawable;
        if (drawable != null) {
            Rect rect = new Rect(0, 0, w, h);
            // Negative insets grow the rectangle: a 200 by 40 view at 3 px per dp, so 24 px each
            // side, gets bounds from -24,-24 to 224,64.
            rect.inset(-shineInsetX, -shineInsetY);
            drawable.setBounds(rect);
        }
    }

}
