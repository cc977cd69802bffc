/*
 * Makes a square measure: the smaller of width and height times ratio, as the EXACTLY spec for
 * both sides. A ratio of 0 or less becomes 1.
 */
package ui.sizing;

import android.view.View;

public class MinSideMeasurer implements MeasureStrategy {

    public float ratio;

    public MinSideMeasurer(float ratio) {
        this.ratio = ratio <= 0 ? 1.0f : ratio;
    }

    @Override
    public int[] measure(int width, int height) {
        // Width 400 and height 300 with ratio 0.8 give 240 by 240.
        int usedRatio = (int) (Math.min(width, height) * this.ratio);
        return new int[]{View.MeasureSpec.makeMeasureSpec(usedRatio, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(usedRatio, View.MeasureSpec.EXACTLY)};
    }

}
