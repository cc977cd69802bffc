/*
 * Sets up ItemTouchHelper to reorder items by dragging. Linear lists allow up and down drags, and
 * grids allow all four directions. A move between holders of the same view type goes to an adapter
 * that implements ItemMoveListener and is then announced with notifyItemMoved. Holders that
 * implement ItemSelectionListener are told when a drag starts and when it ends.
 */
package app.ui.drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.fragment.audioset.AudioQueueFragment;

/**
 * 列表项拖拽
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    public interface DragCallbackHost {

    }

    public DragItemTouchCallback(DragCallbackHost dragCallbackHost) {
        super();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        viewHolder.getAdapterPosition();
        int type = AudioQueueFragment.defaultType;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A null or custom layout manager also counts as linear. The drag value is 3 (UP|DOWN) or
        // 15 (all four directions), so a linear list returns 3<<16 | 3 = 0x30003.
        boolean linear = !(layoutManager instanceof GridLayoutManager) &&
                !(layoutManager instanceof StaggeredGridLayoutManager);
        // 线性列表只允许上下拖拽, 网格允许四个方向
        int drag = linear ? 3 : 15;
        // 直接禁用滑动
        int swipe = 0;
        // 拖拽标志位于高16位, 滑动标志位于8-15位, 空闲状态为两者之和
        return drag << 16 | swipe << 8 | (drag | swipe);
    }

    /**
     * Long press never starts a drag, so a drag begins only through an explicit
     * ItemTouchHelper.startDrag call.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true makes ItemTouchHelper call onMoved, which notifies the adapter after the
        // data has been reordered here.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter())
                    .onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemSelected();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A non-zero state means a drag or swipe has just begun. The end of the interaction
        // arrives in clearView.
        if (actionState != 0) {
            if (viewHolder instanceof ItemSelectionListener) {
                ((ItemSelectionListener) viewHolder).onItemClear();
            }
        }
    }
}
