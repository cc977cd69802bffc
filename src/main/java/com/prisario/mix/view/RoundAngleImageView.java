/*
 * Gives an image view rounded corners by drawing it into an offscreen ARGB bitmap, erasing
 * everything outside a rounded rectangle and then copying the bitmap to the real canvas.
 * initAttributes fills the eight-value radius array from XML, and draw reuses one bitmap until the
 * view size changes. clipRoundCorners does the erasing, and onDetachedFromWindow frees the bitmap,
 * which draw creates again on next use.
 */
package com.prisario.mix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import mix.music.djing.remix.song.R;

public class RoundAngleImageView extends AppCompatImageView {
    /**
     * x and y radius pairs, one per corner, in Path.addRoundRect order: top-left, top-right,
     * bottom-right, bottom-left.
     */
    public float[] cornerRadii = new float[8];
    public Paint clipPaint;
    public Bitmap cacheBitmap;
    public Path clipPath;
    public Canvas cacheCanvas;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            float cornerRadius = typedArray.getDimension(2, 0);
            float topLeftRadius = typedArray.getDimension(3, 0);
            float topRightRadius = typedArray.getDimension(4, 0);
            float bottomLeftRadius = typedArray.getDimension(0, 0);
            float bottomRightRadius = typedArray.getDimension(1, 0);
            // The shared radius fills every corner first, and a positive per-corner value then
            // replaces its pair; radius 8 with top-left 16 gives 16, 16, 8, 8, 8, 8, 8, 8.
            cornerRadii[1] = cornerRadius;
            cornerRadii[0] = cornerRadius;
            cornerRadii[3] = cornerRadius;
            cornerRadii[2] = cornerRadius;
            cornerRadii[5] = cornerRadius;
            cornerRadii[4] = cornerRadius;
            cornerRadii[7] = cornerRadius;
            cornerRadii[6] = cornerRadius;
            if (topLeftRadius > 0) {
                cornerRadii[1] = topLeftRadius;
                cornerRadii[0] = topLeftRadius;
            }
            if (topRightRadius > 0) {
                cornerRadii[3] = topRightRadius;
                cornerRadii[2] = topRightRadius;
            }
            if (bottomLeftRadius > 0) {
                cornerRadii[7] = bottomLeftRadius;
                cornerRadii[6] = bottomLeftRadius;
            }
            if (bottomRightRadius > 0) {
                cornerRadii[5] = bottomRightRadius;
                cornerRadii[4] = bottomRightRadius;
            }
            typedArray.recycle();
        }
        cacheCanvas = new Canvas();
        clipPaint = new Paint();
        clipPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // With every radius zero there is nothing to clip, so the offscreen pass is skipped.
        boolean hasNoRoundCorners = true;
        for (float cornerRadius : cornerRadii) {
            if (cornerRadius != 0) {
                hasNoRoundCorners = false;
                break;
            }
        }
        if (hasNoRoundCorners) {
            super.draw(canvas);
            return;
        }
        // The bitmap is sized on first use and whenever the view size changes. Any failure, for
        // example createBitmap at 0 width, falls back to an unclipped draw.
        try {
            if (cacheBitmap == null || cacheBitmap.getWidth() != getWidth()
                    || cacheBitmap.getHeight() != getHeight()) {
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas.setBitmap(cacheBitmap);
            }
            // The reused bitmap is cleared every frame so earlier content does not show through
            // the erased corners.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            super.draw(cacheCanvas);
            clipRoundCorners(cacheCanvas);
            // Removes the CLEAR mode that clipRoundCorners left on clipPaint, so the bitmap is
            // composited normally.
            clipPaint.setXfermode(null);
            canvas.drawBitmap(cacheBitmap, 0, 0, clipPaint);
        } catch (Exception e) {
            super.draw(canvas);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Frees the pixel memory; the next draw finds null and allocates again.
        if (cacheBitmap != null) {
            if (!cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            cacheBitmap = null;
            cacheCanvas.setBitmap(null);
        }
        super.onDetachedFromWindow();
    }

    public final void clipRoundCorners(Canvas canvas) {
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii, Path.Direction.CW);
        // Inverse fill covers everything outside the rounded rectangle, and CLEAR makes those
        // pixels transparent.
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(clipPath, clipPaint);
    }
}
