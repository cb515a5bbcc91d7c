/*
 * Shows a plain string as the heading of the recommendations section. It takes no model object, so
 * the caller decides the text.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;

public class StyleWallContentRecommendTitleVH extends RecyclerView.ViewHolder {

    //1.畫面邏輯所用到的屬性
    private final TextView subtitle;

    public StyleWallContentRecommendTitleVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        subtitle = itemView.findViewById(R.id.style_wall_content_view_subject_tv);
    }

    /**
     * A null string is passed straight through to setText, which shows an empty view.
     */
    public void bind(String data) {
        this.subtitle.setText(data);
    }
}
