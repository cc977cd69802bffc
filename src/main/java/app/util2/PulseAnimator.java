/*
 * Shared pulse that feeds registered listeners an alpha going 0.3→1→0.3 over two seconds, linearly
 * and without end. Callers change the listener list and then call updateAnimation. That call
 * starts the animator for a non-empty list and cancels and drops it once the list is empty.
 */
package app.util2;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PulseAnimator implements ValueAnimator.AnimatorUpdateListener {
    public volatile static PulseAnimator INSTANCE = new PulseAnimator();

    public ValueAnimator animator;

    public final List<PulseListener> listeners = new ArrayList<>();

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Scales the animated value to 0–255 with truncation: 0.3 gives 76 and 1 gives 255.
        int alpha = (int) ((float) animation.getAnimatedValue() * 255);
        // Listeners must not add or remove themselves here, because changing the ArrayList during
        // this loop throws ConcurrentModificationException.
        for (PulseListener listener : listeners) {
            listener.onAlphaChanged(alpha);
        }
    }

    public interface PulseListener {

        void onAlphaChanged(int alpha);

    }

    public final void updateAnimation() {
        if (listeners.isEmpty()) {
            if (animator != null) {
                animator.removeUpdateListener(this);
                animator.cancel();
                animator = null;
            }
        } else {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0.3f, 1f, 0.3f);
                animator.addUpdateListener(this);
                animator.setDuration(2000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        }
    }

}
