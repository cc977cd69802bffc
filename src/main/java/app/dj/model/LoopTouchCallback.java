package app.dj.model;

import android.view.View;

/**
 * Interface for receiving callbacks on the button touch events (down/up).
 */
public interface LoopTouchCallback {
    /**
     * Called when the button is pressed (down true) or released/canceled (down false)
     *
     * @return Return true to indicate a successful handling of the event; false otherwise
     */
    boolean onPress(View view, boolean down);
}
