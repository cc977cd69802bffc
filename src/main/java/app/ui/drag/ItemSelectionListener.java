/*
 * View-holder hooks that DragItemTouchCallback calls when a drag begins and ends.
 */
package app.ui.drag;

public interface ItemSelectionListener {

    void onItemSelected();

    void onItemClear();

}
