/*
 * Fixes a view's height to its width times ratio and returns both sides as EXACTLY measure specs.
 * The incoming height is ignored, and a ratio of 0 or less becomes 1.
 */
package ui.sizing;

import android.view.View;

public class HeightRatioMeasurer implements MeasureStrategy {

    public float ratio;

    public HeightRatioMeasurer(float ratio) {
        this.ratio = ratio <= 0 ? 1.0f : ratio;
    }

    @Override
    public int[] measure(int width, int height) {
        // Width 300 with ratio 0.5 gives a height of 150; the cast drops any fraction.
        int usedRatio = (int) (width * this.ratio);
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(usedRatio, View.MeasureSpec.EXACTLY)};
    }

}
