/*
 * Keeps eight numbered cue items, each with a fixed color and a position where -1 means unset,
 * plus a default item at position 0. Both jump methods seek the player to an item's position
 * through the LoopController, and do nothing unless the player reports itself active. reset clears
 * every position and then notifies the SelectionListeners in list order; the jump methods notify
 * no one.
 */
package app.dj.model;

import java.util.ArrayList;
import java.util.List;

public class SpeedSelectionModel {

    public final List<CueItem> items;
    public final CueItem defaultItem;

    public final List<SelectionListener> listeners = new ArrayList<>();
    public final LoopController loopController;

    public SpeedSelectionModel(LoopController controller) {
        this.loopController = controller;
        defaultItem = new CueItem("", 0, 0xffff0000);
        List<CueItem> items = new ArrayList<>();
        items.add(new CueItem("1", -1, 0xff7700e6));
        items.add(new CueItem("2", -1, 0xffe00045));
        items.add(new CueItem("3", -1, 0xff00d8e0));
        items.add(new CueItem("4", -1, 0xff36cf00));
        items.add(new CueItem("5", -1, 0xfffd7700));
        items.add(new CueItem("6", -1, 0xff205ade));
        items.add(new CueItem("7", -1, 0xffd00f80));
        items.add(new CueItem("8", -1, 0xffe7d900));
        this.items = items;
    }

    public void clearItem(CueItem item){
        if(loopController.isLoopAllowed()){
            // Pauses the engine first, so the seek below runs with playback already stopped.
            loopController.player.engine.pause();
            loopController.setLoopPosition(item.position, false);
        }
    }

    public boolean toggleItem(CueItem item) {
        if (loopController.isLoopAllowed()) {
            // Example: if the player is already playing, start is false; if it is paused, start is
            // true, the seek gets true as its start flag, and the method returns true.
            boolean start = loopController.player.isPlaying() ? false : true;
            loopController.setLoopPosition(item.position, start);
            return start;
        }
        return false;
    }

    /**
     * Puts the default back at 0 and every numbered item back to unset before notifying, so
     * listeners see the complete reset state.
     */
    public void reset() {
        defaultItem.position = 0;
        for (CueItem item : this.items) {
            item.position = -1;
        }
        this.notifyListeners();
    }

    public interface SelectionListener {
        void onSelectionChanged(SpeedSelectionModel model, List<CueItem> items, CueItem defaultItem);
    }

    public void notifyListeners() {
        for (SelectionListener listener : listeners) {
            listener.onSelectionChanged(this, items, defaultItem);
        }
    }
}
