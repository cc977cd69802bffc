/*
 * Image view that can pulse its alpha while shining. A ValueAnimator cycles from 0.3 to 1 and
 * back, and that value drives the alpha field, which onDraw applies to an optional extra drawable,
 * the background and the image. setShine and the attach and detach callbacks all go through
 * updateShineAnimation. That method runs the animator only while the view is both shining and
 * attached, so nothing animates off-window. Attribute flags choose which layers pulse and whether
 * the extra drawable is hidden when the view is not shining.
 */
package com.prisario.mix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.mix.AttrIds;
import androidx.core.content.ContextCompat;

public class ShineImageView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {
    public boolean shineImage;
    public boolean shineBackground;
    public boolean hideWhenIdle;
    public boolean shining = false;
    /**
     * Current pulse alpha in the range 0–255, written by onAnimationUpdate and read by onDraw only
     * while shining.
     */
    public int alpha = 255;
    public Drawable shineDrawable;
    public ValueAnimator shineAnimator;
    public boolean attached;

    public ShineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ShineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Safe to call repeatedly: the null check creates at most one animator, and it is torn down as
     * soon as either condition is lost. Removing the listener before cancel keeps a late update
     * from writing alpha.
     */
    public final void updateShineAnimation() {
        boolean needsAnimation = shining && attached;
        if (needsAnimation) {
            if (shineAnimator == null) {
                // One 2000 ms linear cycle goes from 0.3 to 1 and back, so alpha ramps from 76 to
                // 255 to 76 and repeats forever.
                shineAnimator = ValueAnimator.ofFloat(0.3f, 1f, 0.3f);
                shineAnimator.addUpdateListener(this);
                shineAnimator.setDuration(2000);
                shineAnimator.setInterpolator(new LinearInterpolator());
                shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                shineAnimator.start();
            }
        } else {
            if (shineAnimator != null) {
                shineAnimator.removeUpdateListener(this);
                shineAnimator.cancel();
                shineAnimator = null;
            }
        }
    }

    /**
     * Reads indices of AttrIds.switchIds. Index 3 is an optional drawable resource; 0 means none
     * and leaves shineDrawable null. Indices 2, 1 and 0 are the three flags, each defaulting to
     * its current field value. The TypedArray is recycled once read.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        int[] ids = AttrIds.switchIds;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ids);
        int drawableRes = typedArray.getResourceId(3, 0);
        if (drawableRes != 0) {
            shineDrawable = ContextCompat.getDrawable(context, drawableRes);
        }
        shineImage = typedArray.getBoolean(2, shineImage);
        shineBackground = typedArray.getBoolean(1, shineBackground);
        hideWhenIdle = typedArray.getBoolean(0, hideWhenIdle);
        typedArray.recycle();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value is a fraction; for example, 0.5 * 255 gives 127 after truncation.
        alpha = (int) ((Float) (animation.getAnimatedValue()) * 0xff);
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateShineAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateShineAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The extra drawable is painted before super.onDraw, so it sits beneath the image. With
        // hideWhenIdle it is skipped unless the view is shining; otherwise it shows fully opaque
        // when idle.
        if (shining || !hideWhenIdle) {
            if (shineDrawable != null) {
                shineDrawable.setAlpha(shining ? alpha : 0xff);
                shineDrawable.draw(canvas);
            }
        }

        Drawable background = getBackground();
        if (background != null) {
            // Each layer gets the pulse alpha only if the view is shining and that layer's flag is
            // set. Otherwise it is reset to 255, so a stopped pulse never leaves a layer dimmed.
            background.setAlpha(shining && shineBackground ? alpha : 0xff);
        }
        Drawable imageDrawable = getDrawable();
        if (imageDrawable != null) {
            imageDrawable.setAlpha(shining && shineImage ? alpha : 0xff);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The extra drawable fills the whole view; a drawable's bounds start empty, so without
        // this it would paint nothing.
        if (shineDrawable != null) {
            shineDrawable.setBounds(0, 0, w, h);
        }
    }

    public void setShine(boolean shine) {
        // Only a real change starts or stops the animation. The invalidate repaints immediately so
        // the idle alphas of 255 take effect.
        if (this.shining != shine) {
            this.shining = shine;
            updateShineAnimation();
            invalidate();
        }
    }

}
