/*
 * Gives grid cells equal widths while keeping a fixed gap between columns and a margin at both
 * side edges. Every item gets a bottom offset, and only items in the first row get a top offset.
 * The column count is read from the layout manager on each pass.
 */
package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridItem间距
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * 列间距
     */
    public int columnSpacing;
    /**
     * 左右边距
     */
    public int sideSpacing;
    /**
     * 首行上间距
     */
    public int topSpacing;
    /**
     * 下间距
     */
    public int bottomSpacing;

    public GridLayoutManager layoutManager;

    public GridSpacingDecoration(GridLayoutManager layoutManager, int spacing, int sideSpacing, int topSpacing, int spanCount) {
        super();
        this.layoutManager = layoutManager;
        // The single spacing argument sets both the gap between columns and the bottom offset.
        this.bottomSpacing = this.columnSpacing = spacing;
        this.sideSpacing = sideSpacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int row = layoutManager.getSpanCount();
        int child = parent.getChildAdapterPosition(view);
        // The column is position modulo span count, which holds only while every item takes
        // exactly one span.
        int column = child % row;

        // 首行的项设置上间距
        outRect.top = 0;
        if (child >= 0 && child < row) {
            outRect.top = topSpacing;
        }
        // 每项设置下间距
        outRect.bottom = bottomSpacing;

        // 按列均分宽度, 计算每项的左右偏移
        float width = parent.getWidth();
        float base = width / row;
        float space = (width - sideSpacing * 2 - (row - 1) * columnSpacing) / row;
        // Each cell gives up base − space in total, split so that the gaps come out right.
        // Example: width 1080, row 3, sideSpacing 30 and columnSpacing 15 give base 360 and space
        // 330. Columns 0, 1 and 2 then get left 30, 15, 0 and right 0, 15, 30, so both edges are
        // 30 and each inner gap is 15.
        float left = (columnSpacing + space - base) * column + sideSpacing;

        outRect.left = (int) left;
        outRect.right = (int) (base - space - left);
    }
}
