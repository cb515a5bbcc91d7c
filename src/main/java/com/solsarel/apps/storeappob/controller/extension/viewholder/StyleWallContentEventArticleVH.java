/*
 * Binds one article entry of an event post: a cover image loaded by Glide, a subject, a
 * description and a details button whose label is fixed here. The caller passes the adapter
 * position so the first entry can get a taller image. The caller reaches the button through
 * getSeeDetailBtn to attach its own click handling.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.button.MaterialButton;

public class StyleWallContentEventArticleVH extends RecyclerView.ViewHolder {

    //1.畫面邏輯所用到的屬性
    private final MaterialButton seeDetailBtn;
    /**
     * Kept from the item view for the dp-to-pixel conversion in bind.
     */
    private final Context context;
    private final ImageView imageView;
    private final ConstraintLayout constraintLayout;
    private final TextView subjectTv;
    private final TextView descriptionTv;

    public StyleWallContentEventArticleVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        this.context = itemView.getContext();
        this.constraintLayout = itemView.findViewById(R.id.constraint_layout);
        this.imageView = itemView.findViewById(R.id.style_wall_content_image);
        this.subjectTv = itemView.findViewById(R.id.style_wall_content_view_subject_tv);
        this.descriptionTv = itemView.findViewById(R.id.style_wall_content_view_description_tv);
        this.seeDetailBtn = itemView.findViewById(R.id.style_wall_content_view_action_btn);
        //1.功能屬性
        this.seeDetailBtn.setText("點此看商品");
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void bind(ResponseEventContent.result.postContainer data, int position) {
        if (data == null) return;
        // Only position 0 changes the image height. The 466 dp value is turned into pixels and
        // then passed through ScreenUtils.resizeViewSize before it is applied.
        if (position == 0) {
            // 第一張圖片使用較高的高度
            ConstraintSet set = new ConstraintSet();
            // The set starts as a copy of the current constraints, so applying it changes only the
            // image height and leaves the other constraints as they were.
            set.clone(this.constraintLayout);
                set.constrainHeight(this.imageView.getId(),
                    ScreenUtils.resizeViewSize(context,
                        ScreenUtils.convertDpToPixel(context, 466)));
                set.applyTo(this.constraintLayout);

        }
        displayGalleryItem(imageView, data.getImageUrl());
        this.subjectTv.setText(data.getPostSubject());
        this.descriptionTv.setText(data.getDescription());
    }

    private void displayGalleryItem(ImageView imageView, String imageUrl) {
        // Glide ties the request to the item view's context and fades the loaded image in with a
        // cross-fade.
        Glide.with(this.itemView.getContext()).
                load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    public MaterialButton getSeeDetailBtn() {
        return seeDetailBtn;
    }
}
