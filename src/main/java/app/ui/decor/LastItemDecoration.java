/*
 * Gives the first item a top offset and every item a bottom offset, except the last item, which
 * gets its own bottom offset instead.
 */
package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通过ItemDecoration为列表末尾项设置间距
 */
public class LastItemDecoration extends RecyclerView.ItemDecoration {

    public int topSpacing;
    public int bottomSpacing;
    public int lastBottomSpacing;

    /**
     * Arguments come in the order bottom, top, last-bottom, which differs from the field order.
     */
    public LastItemDecoration(int bottomSpacing, int topSpacing, int lastBottomSpacing) {
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
        this.lastBottomSpacing = lastBottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        outRect.top = 0;
        // 第一项
        if (position == 0) {
            outRect.top = this.topSpacing;
        }
        // 默认间距
        outRect.bottom = bottomSpacing;
        // 最后一项
        int totalCount = state.getItemCount();
        // With zero items, a detached view's position of -1 would equal totalCount - 1, so the
        // count check blocks that match. A single item gets both the top offset and the last
        // bottom offset.
        if (totalCount > 0 && position == totalCount - 1) {
            outRect.bottom = lastBottomSpacing;
        }
    }
}
