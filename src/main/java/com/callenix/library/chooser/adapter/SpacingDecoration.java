/*
 * Keeps the gaps between grid columns equal while every cell keeps the same width.
 */
package com.callenix.library.chooser.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格的间距，列与列、行与行之间相同，两边没有
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public SpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and spacing 12, column 0 gets left 0 and right 8, column 1 left 4 and
        // right 4, and column 2 left 8 and right 0. Each pair of neighbours adds up to 12, and
        // each cell loses 8 in total.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
