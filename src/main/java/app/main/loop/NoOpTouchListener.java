package app.main.loop;

import android.view.MotionEvent;
import android.view.View;

/* Listener: Consumes touches that should not reach underlying controls. */
public final class NoOpTouchListener implements View.OnTouchListener {
    /**
     * One shared instance suffices because the listener holds no state.
     */
    public static final NoOpTouchListener INSTANCE = new NoOpTouchListener();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch, so none reaches the views underneath.
        return true;
    }
}
