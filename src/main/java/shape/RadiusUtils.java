package shape;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Corner radii for rounded clipping.
 */
public class RadiusUtils {

    /**
     * The eight x/y values Path.addRoundRect takes. Fewer values are corner radii (top-left,
     * top-right, bottom-right, bottom-left), the last one repeated for missing corners.
     */
    public static float[] normalize(float[] array) {
        float[] radii = new float[8];
        if (array.length >= 8) {
            System.arraycopy(array, 0, radii, 0, 8);
        } else {
            for (int corner = 0; corner < 4; corner++) {
                float radius = array[Math.min(corner, array.length - 1)];
                radii[corner * 2] = radius;
                radii[corner * 2 + 1] = radius;
            }
        }
        return radii;
    }

    /**
     * Outline of the view's bounds with one radius on every corner.
     */
    public static class RadiusOutline extends ViewOutlineProvider {
        public final float radius;

        public RadiusOutline(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }
}
