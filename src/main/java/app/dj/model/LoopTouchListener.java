/*
 * Turns raw touch events on a loop button into press and release calls on a LoopTouchCallback,
 * mirroring each in the view's pressed look.
 */
package app.dj.model;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A helper class for holding a loop button touch callback and the last touch state
 *
 */
public class LoopTouchListener implements View.OnTouchListener {
    public final LoopTouchCallback callback;
    public boolean pressed;

    public LoopTouchListener(LoopTouchCallback callback, LoopPlaceholder loopPlaceholder) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (callback != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    // The callback's answer is stored so that a release is sent only when the
                    // press was accepted; a rejected press gets no matching release.
                    pressed = callback.onPress(v, true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    if (pressed) {
                        callback.onPress(v, false);
                    }
                    break;
            }
        }
        // Returns true for every event, even with no callback, so the touch is consumed and the
        // view's own touch handling does not run.
        return true;
    }
}
