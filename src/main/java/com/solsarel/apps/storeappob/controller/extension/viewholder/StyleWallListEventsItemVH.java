/*
 * Binds one entry in the style wall's event list: a cover image, the poster's avatar and name, and
 * the post outline. The constructor sets cropping and corner rounding once, and bind fills the
 * views from a contents item. getTagButton hands the avatar button to the caller so it can attach
 * its own click handling.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;
import com.solsarel.apps.storeappob.view.ComponentTagButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

/**
 * 穿搭牆 - list events view holder
 */
public class StyleWallListEventsItemVH extends RecyclerView.ViewHolder {

    // 1.畫面元件物件
    private final ShapeableImageView postImage;
    private final ShapeableImageView postAvatar;
    private final TextView posterNameTv;
    private final ComponentTagButton tagButton;
    private final TextView outlineTv;

    public StyleWallListEventsItemVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        this.postImage = itemView.findViewById(R.id.post_image);
        this.postAvatar = itemView.findViewById(R.id.post_avatar);
        this.posterNameTv = itemView.findViewById(R.id.poster);
        this.tagButton = itemView.findViewById(R.id.avatar_click_button);
        this.outlineTv = itemView.findViewById(R.id.post_outline);

        //2.圖片置中裁切(CENTER_CROP)
        this.postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Like the cover above, the avatar crops to fill its bounds, and the Glide requests in
        // bind also apply fitCenter to each loaded image.
        this.postAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //3.設定物件圓角邊緣(CornerFamily.ROUNDED) ==> ShapeAppearanceModel/ShapeableImageView
        this.postImage.setShapeAppearanceModel(this.postImage.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, ScreenUtils.resizeViewSize(itemView.getContext(),
                        ScreenUtils.convertDpToPixel(itemView.getContext(),2)))
                .build());
        // The cover's corner radius above is 2 dp converted to pixels and then passed through
        // ScreenUtils.resizeViewSize. The avatar uses 14 dp without that second step.
        float convertPixel = ScreenUtils.convertDpToPixel(itemView.getContext(), 14);
        this.postAvatar.setShapeAppearanceModel(this.postAvatar.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, convertPixel)
                .build());
    }

    // 4.set畫面資料
    public void bind(ResponseEventGroup.result.contents data) {
        // A null item leaves every view as an earlier binding left it.
        if (data == null) return;
        displayGalleryItem(postImage, data.getImageUrl());
        displayAvatarItem(postAvatar, data.getPostAvatarUrl());
        // An empty or null poster name shows as a hyphen instead of a blank line.
        posterNameTv.setText(TextUtils.isEmpty(data.getPostUser()) ? "-" : data.getPostUser());
        // The outline is set as given, so a null outline clears the text.
        outlineTv.setText(data.getPostOutline());
    }

    private void displayGalleryItem(ImageView imageView, String imageUrl) {
        Glide.with(itemView.getContext()).load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    private void displayAvatarItem(ImageView imageView, String imageUrl) {
        // The default avatar drawable shows while loading and replaces the image when the load
        // fails, so a pending or failed load still shows an avatar.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.style_user_default_avatar)
                .error(R.drawable.style_user_default_avatar);
        Glide.with(itemView.getContext()).load(imageUrl)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    /**
     * Exposed so callers can attach their own listener, because this holder sets none on the
     * button.
     */
    public ComponentTagButton getTagButton() {
        return tagButton;
    }
}
