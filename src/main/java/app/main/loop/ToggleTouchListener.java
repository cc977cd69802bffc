/*
 * On press, toggles the cues model's default item and returns the result of toggleItem. On
 * release, clears that same item and returns false.
 */
package app.main.loop;

import android.view.View;

import app.dj.model.LoopTouchCallback;
import app.dj.model.SpeedSelectionModel;

/* Callback: Forwards press changes to the model's default item. */
public final class ToggleTouchListener implements LoopTouchCallback {
    public final DeckControls target;

    public ToggleTouchListener(DeckControls panel) {
        this.target = panel;
    }

    @Override
    public boolean onPress(View view, boolean pressed) {
        SpeedSelectionModel model = target.cues;
        if (pressed) {
            return model.toggleItem(model.defaultItem);
        }
        model.clearItem(model.defaultItem);
        return false;
    }
}
