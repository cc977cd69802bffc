/*
 * Adapter hook given the from and target adapter positions of a drag move.
 */
package app.ui.drag;

public interface ItemMoveListener {

    void onItemMove(int fromPos, int targetPos);

}
