/*
 * Coordinates a one-shot Lottie animation with a finish callback and acts as the animation's
 * listener. Until startWhenReady is called, each end, cancel or repeat replays the animation after
 * two seconds. Once it is called, onFinished runs at once if nothing is playing. Otherwise it runs
 * when the current playback ends, with a five-second posted fallback.
 */
package app.util2;

import android.animation.Animator;

import com.airbnb.lottie.LottieAnimationView;

import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;

public class LottieAnimationController implements Animator.AnimatorListener {
    public final LottieAnimationView lottieView;
    public final Runnable onFinished;

    public boolean shown;
    public boolean animationRunning;

    public LottieAnimationController(LottieAnimationView lottieView, Runnable onFinished) {
        this.lottieView = lottieView;
        this.onFinished = onFinished;
        lottieView.setRepeatCount(0);
    }

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            lottieView.playAnimation();
        }
    };

    public final void onAnimationDone() {
        animationRunning = false;
        // Finishing removes the pending replay and the five-second fallback before running
        // onFinished, so the fallback cannot fire after a normal end.
        if (shown) {
            lottieView.removeCallbacks(hideRunnable);
            lottieView.removeCallbacks(onFinished);
            lottieView.pauseAnimation();
            onFinished.run();
        } else {
            lottieView.removeCallbacks(hideRunnable);
            lottieView.postDelayed(hideRunnable, 2000);
        }
    }

    public void startWhenReady() {
        if (!BackgroundExecutor.isMainThread()) {
            // Off the main thread the call re-posts itself, so its own state changes happen on the
            // main thread.
            MainHandler.getInstance().handler.post(this::startWhenReady);
            return;
        }
        if (!shown) {
            shown = true;
            if (animationRunning) {
                lottieView.postDelayed(onFinished, 5000);
            } else {
                onAnimationDone();
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animationRunning = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationDone();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        onAnimationDone();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        onAnimationDone();
    }
}
