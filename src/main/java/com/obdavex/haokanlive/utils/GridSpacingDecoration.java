package com.obdavex.haokanlive.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps between the cells of a grid: every cell gets the spacing below it and to its left,
 * except cells in the first column, which sit against the left edge. The column count is taken
 * from the RecyclerView's GridLayoutManager (or staggered grid), so the same decoration fits any
 * span count; other layout managers count as one column.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    /** @param spacing gap in pixels */
    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Adapter position is NO_POSITION while an item is being removed or adapter changes are
        // pending. The layout position keeps its offsets during that pass.
        if (position == RecyclerView.NO_POSITION) {
            position = parent.getChildLayoutPosition(view);
        }
        int column = columnOf(parent, view, position);
        outRect.left = column == 0 ? 0 : spacing;
        outRect.bottom = spacing;
    }

    private static int columnOf(RecyclerView parent, View view, int position) {
        // Still no position, so it is treated as the first column and gets no left gap.
        if (position < 0) {
            return 0;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            // Span index honours span sizes, e.g. with 3 spans and a full-width item at 0, item 1
            // is in column 0, not 1.
            return grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        if (manager instanceof StaggeredGridLayoutManager
                && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        return 0;
    }
}
