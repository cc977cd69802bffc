package app.ui.drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import c.w.b.k;

import app.fragment.audioset.AudioQueueFragment;

/**
 * 列表项拖拽
 */
public class DragItemTouchCallback extends k.d_2 {

    public interface DragCallbackHost {

    }

    public DragItemTouchCallback(DragCallbackHost dragCallbackHost) {
        super();
    }

    @Override
    public int e(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        viewHolder.getAdapterPosition();
        int type = AudioQueueFragment.defaultType;

        RecyclerView.o layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager, including null, counts as linear.
        boolean linear = !(layoutManager instanceof GridLayoutManager) &&
                !(layoutManager instanceof StaggeredGridLayoutManager);
        // 线性列表只允许上下拖拽, 网格允许四个方向
        int drag = linear ? 3 : 15;
        // 直接禁用滑动
        int swipe = 0;
        // 拖拽标志位于高16位, 滑动标志位于8-15位, 空闲状态为两者之和
        return drag << 16 | swipe << 8 | (drag | swipe);
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean h() {
        return true;
    }

    /**
     * Refuses a move between different view types. Otherwise it tells an ItemMoveListener adapter
     * first, then returns true to accept the move.
     */
    @Override
    public boolean j(RecyclerView recyclerView, RecyclerView.b0 source, RecyclerView.b0 target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter())
                    .onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    /**
     * notifyItemMoved only animates the change; the data itself must already be reordered by the
     * adapter's onItemMove.
     */
    @Override
    public void k(RecyclerView recyclerView, RecyclerView.b0 viewHolder, int fromPos, RecyclerView.b0 target, int toPos, int x, int y
    ) {
        super.k(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void m(RecyclerView.b0 viewHolder, int direction) {

    }

    /**
     * The holder's onItemSelected runs before the parent's handling.
     */
    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        if (viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemSelected();
        }
        super.a(recyclerView, viewHolder);
    }

    /**
     * Any non-zero action state calls onItemClear; state 0 does nothing.
     */
    @Override
    public void l(RecyclerView.b0 viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof ItemSelectionListener) {
                ((ItemSelectionListener) viewHolder).onItemClear();
            }
        }
    }
}
