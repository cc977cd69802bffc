/*
 * Keeps a raw level and a fade fraction for a meter view. The view's own animator runs fraction
 * from 1 to 0 over 400 ms, storing each frame's value and redrawing, and subclasses draw from
 * getShownLevel.
 */
package com.prisario.mix.view.visualizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Level meter state: the shown level is level * fraction, and the animator fades fraction from
 * 1 to 0 after each new level.
 */
public abstract class VisualizerViewBase extends View implements ValueAnimator.AnimatorUpdateListener {
    public float level;
    public float fraction;
    public final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);

    public VisualizerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(400);
        animator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is stored before invalidate so that the redraw it triggers reads this frame's
        // fraction.
        fraction = (float) animation.getAnimatedValue();
        invalidate();
    }

    public float getShownLevel() {
        // Clamped to 0..1: a level of 1.5 at fraction 0.5 shows 0.75, and at fraction 1 it shows
        // 1.
        return Math.max(0f, Math.min(1f, level * fraction));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the animator stops invalidating a view that is no longer
        // attached.
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
