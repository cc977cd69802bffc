/*
 * A frame layout that clips its children to rounded corners, choosing one of three ways from the
 * radii passed to setRadiusArray. Equal radii use an outline clip on a hardware layer. Mixed radii
 * build a rounded-rect path on a software layer, and draw clips the canvas to that path. All-zero
 * radii turn clipping off. The path depends on the view size, so onSizeChanged rebuilds it once
 * real dimensions are known.
 */
package com.lb.library.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import app.platform.ObjectUtils;

import com.lb.library.configuration.ConfigurationFrameLayout;

import shape.RadiusUtils;

public class CommonContainerLayout extends ConfigurationFrameLayout {

    public final Path clipPath = new Path();
    // 0: no radius, 1: same radius on every corner, 2: different radii
    public int clipMode = 0;
    public float[] radiusArray;

    public CommonContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode comes from the values as passed in. {0,0,0,0} gives 0. {8,8,8,8} gives 1. {8,0,8,0}
     * gives 2, because some value is positive and the values differ.
     */
    public void setRadiusArray(float[] array) {
        this.radiusArray = RadiusUtils.normalize(array);
        boolean zero = true;
        boolean equal = true;
        float first = array[0];
        for (float item : array) {
            if (zero && item > 0) {
                zero = false;
            }
            if (equal && !ObjectUtils.equals(item, first)) {
                equal = false;
            }
        }
        if (zero) {
            clipMode = 0;
        } else {
            clipMode = equal ? 1 : 2;
        }
        if (clipMode == 1) {
            setClipToOutline(true);
            setOutlineProvider(new RadiusUtils.RadiusOutline(radiusArray[0]));
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else {
            setClipToOutline(false);
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            if (clipMode == 2) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                // Before layout the size is 0, so the path stays empty until onSizeChanged fills
                // it.
                buildPath(radiusArray, getWidth(), getHeight());
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clipMode == 2 && radiusArray != null) {
            buildPath(radiusArray, w, h);
        }
    }

    private void buildPath(float[] arr, int width, int height) {
        Path clipPath = this.clipPath;
        clipPath.reset();
        if (width > 0 && height > 0) {
            RectF rect = new RectF(0, 0, width, height);
            clipPath.addRoundRect(rect, arr, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = -1;
        if (clipMode == 2) {
            final Path clipPath = this.clipPath;
            // An empty path means there is no size yet, so drawing goes unclipped instead of
            // clipping everything away.
            if (!clipPath.isEmpty()) {
                saveCount = canvas.save();
                canvas.clipPath(clipPath);
            }
        }
        super.draw(canvas);
        if (saveCount != -1) {
            canvas.restoreToCount(saveCount);
        }
    }
}
