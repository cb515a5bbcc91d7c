/*
 * Shows a style post's description in an expandable text view. The expand and collapse labels and
 * their colour are fixed once in the constructor, so bind only has to swap the content when a
 * recycled holder is reused.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;

public class StyleWallContentDescriptionVH extends RecyclerView.ViewHolder {
    private static final String _TAG = BasicUtils.getClassTag(StyleWallContentDescriptionVH.class);

    //1.畫面邏輯所用到的屬性
    private final ExpandableTextView descriptionTv;

    public StyleWallContentDescriptionVH(@NonNull View itemView) {
        super(itemView);
        descriptionTv = itemView.findViewById(R.id.style_wall_content_view_description_tv);

        // 調整顯示更多，顯示更少
        descriptionTv.setExpandString("顯示更多");
        // Both labels use the same style_brown colour, looked up with a null theme so no theme
        // attributes apply.
        descriptionTv.setExpandTextColor(ResourcesCompat.getColor(itemView.getResources(), R.color.style_brown, null));

        descriptionTv.setContractString("顯示更少");
        descriptionTv.setContractTextColor(ResourcesCompat.getColor(itemView.getResources(), R.color.style_brown, null));
    }

    public void bind(ResponseStyleContent.result result) {
        try {
            // A null result throws here and is caught below, and the view then keeps whatever text
            // it held from its previous binding.
            descriptionTv.setContent(result.getDescription());

        } catch (NullPointerException e) {
            Log.e(_TAG, String.format("func: bind \nNullPointerException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }

    }

}
