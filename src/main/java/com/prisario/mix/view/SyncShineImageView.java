/*
 * Image view whose background and image alpha follow a PulseAnimator it subscribes to as a
 * listener, so views given the same helper pulse in step. updateShine combines the shining and
 * attached states: it joins the helper's listener list only while both hold, and otherwise leaves
 * the list and restores full opacity. The helper's updateAnimation is called after each such
 * change to its list.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util2.PulseAnimator;

public class SyncShineImageView extends AppCompatImageView implements PulseAnimator.PulseListener {
    public boolean shining;
    /**
     * Starts at 0; the first updateShine on attach sets it to 255 unless the view is shining.
     */
    public int alpha;
    public boolean attached;
    public PulseAnimator shineHelper;

    public SyncShineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncShineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lazily creates a private helper when none was injected, so updateShine always has one to
     * use.
     */
    private PulseAnimator getShineHelper() {
        if (shineHelper == null) {
            shineHelper = new PulseAnimator();
        }
        return shineHelper;
    }

    public void setShineHelper(PulseAnimator shineHelper) {
        // Leaves the old helper before switching so it stops delivering alpha to this view, and
        // calls updateAnimation on it once its listener list has shrunk.
        if (this.shineHelper != null) {
            this.shineHelper.listeners.remove(this);
            this.shineHelper.updateAnimation();
        }
        this.shineHelper = shineHelper;
        updateShine();
    }

    @Override
    public void onAlphaChanged(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public final void updateShine() {
        PulseAnimator helper = getShineHelper();
        boolean needsAnimation = shining && attached;
        if (needsAnimation) {
            // The contains check keeps repeated calls from adding this view twice.
            if (!helper.listeners.contains(this)) {
                helper.listeners.add(this);
                helper.updateAnimation();
            }
        } else {
            // Resetting alpha here makes a view that stops shining draw opaque rather than at the
            // last pulse value.
            alpha = 0xff;
            invalidate();
            helper.listeners.remove(this);
            helper.updateAnimation();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateShine();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateShine();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable background = getBackground();
        if (background != null) {
            // Background and image always share the same alpha, unlike the per-layer flags of the
            // non-synced view.
            background.setAlpha(alpha);
        }
        Drawable imageDrawable = getDrawable();
        if (imageDrawable != null) {
            imageDrawable.setAlpha(alpha);
        }
        super.onDraw(canvas);
    }

    public void setShine(boolean shine) {
        if (this.shining != shine) {
            this.shining = shine;
            updateShine();
        }
    }

}
