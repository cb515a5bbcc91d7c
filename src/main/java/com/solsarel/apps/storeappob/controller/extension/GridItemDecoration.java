/*
 * Sets item spacing in a RecyclerView that uses a GridLayoutManager; any other layout manager gets
 * no offsets. Each cell gets left and bottom padding, and the last cell in a row also gets right
 * padding. In 2- or 3-column grids, the first-row cells get a separate top offset.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;
    private final int firstItemTopPadding;

    public GridItemDecoration(int padding, int firstItemTopPadding) {
        this.padding = padding;
        this.firstItemTopPadding = firstItemTopPadding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Without a layout manager the span data can't be read, so no offsets are set.
        if (null == parent.getLayoutManager()) return;

        final int itemPosition = parent.getChildAdapterPosition(view);

        // 如果是 GridLayoutManager.
        if(parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams)view.getLayoutParams();

            // Grid parameters.
            final int spanCount = layoutManager.getSpanCount();
            final int spanIndex = layoutParams.getSpanIndex();
            final int spanSize = layoutParams.getSpanSize();

            // The first-row check treats positions below the span count as row one; other column
            // counts get no top offset. With 3 columns, an item spanning all 3 gets zero on every
            // side and returns early.
            switch (spanCount) {
                case 2:
                    if (itemPosition < 2) {
                        outRect.top = firstItemTopPadding;  // Apply when first grid.
                    }
                    break;
                case 3:
                    if (itemPosition < 3) {
                        outRect.top = firstItemTopPadding;  // 應用於第一行
                    }
                    if (spanSize == 3) {
                        // 整行的項目不加間距。
                        outRect.bottom = 0;
                        outRect.top = 0;
                        outRect.right = 0;
                        outRect.left = 0;
                        return;
                    }
                    break;
                default:
                    break;
            }

            // left, bottom, right padding.
            outRect.left = padding;
            outRect.bottom = padding;
            // 每行最後一項要補一個右邊的邊界：右邊邊界 v.s. 內間距。
            if ((spanIndex + spanSize) == spanCount) {
                outRect.right = padding;
            } else {
                outRect.right = 0;
            }
        }
    }

}
