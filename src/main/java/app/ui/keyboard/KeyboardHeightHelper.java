package app.ui.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the window's visible frame and reports the height it is short of the root view: the
 * system bars plus the soft keyboard when it is shown.
 */
public class KeyboardHeightHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final List<Callback> callbacks = new ArrayList<>();
    public final Rect frame = new Rect();
    public int lastHeight = -1;
    public int barsHeight = Integer.MAX_VALUE;

    public KeyboardHeightHelper(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(frame);
        int height = view.getRootView().getHeight() - frame.height();
        if (height != lastHeight) {
            lastHeight = height;
            // The smallest shortfall seen is the system bars alone: back to it, the keyboard is hidden.
            barsHeight = Math.min(barsHeight, height);
            for (Callback callback : new ArrayList<>(callbacks)) {
                if (height <= barsHeight) {
                    callback.onHidden();
                } else {
                    callback.onHeightChanged(height);
                }
            }
        }
    }

    public interface Callback {
        void onHeightChanged(int height);

        default void onHidden() {
        }
    }
}
