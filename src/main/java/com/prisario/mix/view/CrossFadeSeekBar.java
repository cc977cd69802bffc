/*
 * Seek bar that draws progress in two halves around the centre. Below half progress, the left half
 * shows the background and the progress color fills the right half from its right edge inward.
 * From half progress on, the right half is fully progress-colored while the background on the left
 * shrinks toward the left edge.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CrossFadeSeekBar extends CustomSeekBar {

    public CrossFadeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossFadeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawProgress(Canvas canvas) {
        // 绘制进度条
        float progress = max > 0 ? (this.progress / (float) this.max) : 0f;
        // drawnRect is a shared scratch rectangle reset to the bounds on every draw. A max of 0
        // yields progress 0.
        drawnRect.set(bounds);
        // When useWidthRadius is set, the full width is used as the corner radius; otherwise half
        // the height is used.
        float radius = useWidthRadius ? bounds.width() : (bounds.height() / 2f);
        if (progress < 0.5f) {
            // Example: with bounds 0..200 and progress 0.25, widthPercent is 0.5 and the colored
            // bar's left edge is 0.5*100+100 = 150, so it covers 150..200.
            float widthPercent = progress / 0.5f;
            drawnRect.right = bounds.centerX();
            drawnRect.left = bounds.left;
            paint.setColor(isEnabled() ? backgroundColor : disabledColor);
            canvas.drawRoundRect(drawnRect, radius, radius, paint);

            drawnRect.right = bounds.right;
            drawnRect.left = (1f - widthPercent) * (bounds.width() / 2f) + bounds.centerX();
            if (!isEnabled()) {
                paint.setColor(disabledColor);
            } else {
                paint.setColor(progressColor);
            }
            canvas.drawRoundRect(drawnRect, radius, radius, paint);
        } else {
            // Example: with bounds 0..200 and progress 0.75, widthPercent is 0.5. The background
            // spans 0..50, the right half 100..200 is progress-colored, and 50..100 is not drawn.
            float widthPercent = (progress - 0.5f) / 0.5f;
            drawnRect.left = bounds.left;
            // drawnRect.width() still equals the bounds width here because only left was reset.
            drawnRect.right = (int) (drawnRect.width() / 2 * (1 - widthPercent) + drawnRect.left);
            paint.setColor(isEnabled() ? backgroundColor : disabledColor);
            canvas.drawRoundRect(drawnRect, radius, radius, paint);

            drawnRect.right = bounds.right;
            drawnRect.left = bounds.centerX();
            paint.setColor(isEnabled() ? progressColor : disabledColor);
            canvas.drawRoundRect(drawnRect, radius, radius, paint);
        }
    }

}
