/*
 * Footer row of the style wall whose height can be set in code when the caller passes a positive
 * space value.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;

public class StyleWallFooterItemVH extends RecyclerView.ViewHolder {

    // 1.自定義屬性
    public static int DEFAULT_SPACE;

    public StyleWallFooterItemVH(@NonNull View itemView, int space) {
        super(itemView);
        // 如果有給高度時，才設定更高的layout
        if (space > 0) {
            // 由程式動態判斷和設定 FrameLayout 的高度
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // This is only reached for a positive space, which is taken as pixels for the inner
            // FrameLayout while its width stays MATCH_PARENT. A space of zero or less keeps the
            // height from the layout file.
            layoutParams.height = space;

            // Apply the updated LayoutParams to the FrameLayout
            FrameLayout layout = itemView.findViewById(R.id.style_wall_footer_item_layout);
            layout.setLayoutParams(layoutParams);
        }
    }
}
