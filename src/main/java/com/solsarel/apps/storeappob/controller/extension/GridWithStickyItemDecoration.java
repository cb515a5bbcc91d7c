/*
 * Spacing for a grid whose adapter is a StyleWallItemAdapter with a sticky position. Items
 * spanning 3 get no offsets, except the sticky one, which gets a bottom gap. Other cells get left
 * padding and double bottom padding, plus right padding when they end a row.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallItemAdapter;

public class GridWithStickyItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;
    private final int stickyViewBottomPadding;

    public GridWithStickyItemDecoration(int spaceHeight, int stickyViewBottomPadding) {
        this.padding = spaceHeight;
        this.stickyViewBottomPadding = stickyViewBottomPadding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Views without an adapter position, such as ones being removed, report a negative value
        // and get no offsets.
        if (null == parent.getLayoutManager()
                || parent.getChildAdapterPosition(view) < 0) return;

        final int itemPosition = parent.getChildAdapterPosition(view);

        // 如果是 GridLayoutManager.
        if(parent.getLayoutManager() instanceof GridLayoutManager) {
            // The cast assumes the adapter is a StyleWallItemAdapter, which supplies the sticky
            // position.
            StyleWallItemAdapter adapter = (StyleWallItemAdapter) parent.getAdapter();
            // Grid parameters.
            final int stickyPosition = adapter.getStickyPosition();
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams)view.getLayoutParams();
            final int spanCount = layoutManager.getSpanCount();
            final int spanIndex = layoutParams.getSpanIndex();
            final int spanSize = layoutParams.getSpanSize();

            // 寬度等於 3 個 spanCount（顯示 3 個 Columns）。
            if (spanSize == 3) {
                outRect.bottom = 0;
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;

                // Sticky View Add Bottom Padding.
                if (stickyPosition > 0) {
                    if (itemPosition == stickyPosition) {
                        outRect.bottom = stickyViewBottomPadding;
                    }
                }
            } else {
                // The bottom gap is twice the horizontal padding. For example, padding 8 gives 16
                // below each cell and 8 between columns.
                outRect.bottom = padding * 2;
                // left, bottom, right padding.
                outRect.left = padding;
                if ((spanIndex + spanSize) == spanCount) {
                    outRect.right = padding;
                } else {
                    outRect.right = 0;
                }
            }
        }
    }

}
