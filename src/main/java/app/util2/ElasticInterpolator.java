/*
 * Elastic ease-out: 1 plus a sine of period 0.4 damped by 2^(−10·input). Input 0 gives 0, and
 * input 1 gives about 1.001.
 */
package app.util2;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    public ElasticInterpolator(float factor) {
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2.0D, (-10.0F * input)) * Math.sin((input - 0.1F) * (2.0F * Math.PI) / 0.4F) + 1.0D);
    }
}
