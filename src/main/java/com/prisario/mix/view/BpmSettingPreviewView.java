/*
 * Draws four rounded bars of equal width side by side across the padded area, with gaps of
 * lineWidth between them. Colors and gap width are read from styled attributes in the constructor.
 * Bar geometry is computed in onSizeChanged and reused by each onDraw. Every paint starts with the
 * normal color.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.mix.AttrIds;

public class BpmSettingPreviewView extends View {

    public float lineWidth;
    public int lineErrorColor, lineNormalColor, lineSelectedColor;
    public final Paint[] paints;
    public float radius;
    public final RectF[] rects;

    public OnBpmTapResultListener tapResultListener;

    public BpmSettingPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes are positions within AttrIds.colorIds: 0 is the error color, 1 normal, 2
        // selected and 3 the line width. Each index falls back to the given default when the
        // attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.colorIds);
        lineWidth = typedArray.getDimension(3, 10.f);
        lineNormalColor = typedArray.getColor(1, Color.BLACK);
        lineSelectedColor = typedArray.getColor(2, Color.BLUE);
        lineErrorColor = typedArray.getColor(0, Color.RED);
        typedArray.recycle();

        // One paint per bar, indexed the same way as rects.
        paints = new Paint[4];
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setColor(lineNormalColor);
            paints[i].setStyle(Paint.Style.FILL);
        }

        rects = new RectF[4];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new RectF();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Relies on four paints and four rects. Until the first size change, the rects are empty.
        for (int i = 0; i < 4; i++) {
            canvas.drawRoundRect(rects[i], radius, radius, paints[i]);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-size pass leaves the previous rectangles and radius unchanged.
        if (w <= 0 || h <= 0)
            return;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();

        // Example: width 400, no padding, lineWidth 10 gives colorWidth (400-30)/4 = 92.5, so the
        // bars start at 0, 102, 205 and 307.
        float colorWidth = (right - left - lineWidth * 3) / 4;
        for (int i = 0; i < 4; i++) {
            // Only the left edge is truncated to an int while the width stays a float, so bar
            // spacing can vary by under a pixel.
            int itemLeft = (int) (left + i * (colorWidth + lineWidth));
            rects[i].set(itemLeft, top, itemLeft + colorWidth, bottom);
        }
        // Half the height as the corner radius makes each bar pill-shaped.
        radius = (bottom - top) / 2;
    }

    public void setLineErrorColor(int lineErrorColor) {
        this.lineErrorColor = lineErrorColor;
    }

    public void setLineNormalColor(int lineNormalColor) {
        this.lineNormalColor = lineNormalColor;
    }

    public void setLineSelectedColor(int lineSelectedColor) {
        this.lineSelectedColor = lineSelectedColor;
    }

    public void setOnBpmTapResultListener(OnBpmTapResultListener tapResultListener) {
        this.tapResultListener = tapResultListener;
    }

    public interface OnBpmTapResultListener {
    }
}
