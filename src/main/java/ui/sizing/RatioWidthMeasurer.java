/*
 * Fixes a view's width to its height times ratio and keeps the height, both EXACTLY. The incoming
 * width is ignored, and a ratio of 0 or less becomes 1.
 */
package ui.sizing;

import android.view.View;

public class RatioWidthMeasurer implements MeasureStrategy {

    public float ratio;

    public RatioWidthMeasurer(float ratio) {
        this.ratio = ratio <= 0 ? 1.0f : ratio;
    }

    @Override
    public int[] measure(int width, int height) {
        // Height 200 with ratio 1.5 gives a width of 300; the cast drops any fraction.
        int usedRatio = (int) (height * this.ratio);
        return new int[]{View.MeasureSpec.makeMeasureSpec(usedRatio, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }

}
