/*
 * A grid cell for a style post showing the post image, the poster's avatar, name and optional
 * height. The constructor finds the views and fixes their look: rounded corners on both images, a
 * fixed image height, and a width taken from constraints. Three bind overloads take the contents
 * type of three different responses and fill the cell the same way. Images are loaded through
 * Glide by two helpers; only the avatar helper has a placeholder.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendStyles;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleCollection;
import com.solsarel.apps.storeappob.view.ComponentTagButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

public class StyleWallStylesItemVH extends RecyclerView.ViewHolder {

    private final ShapeableImageView postImage;
    private final ShapeableImageView postAvatar;
    private final TextView posterNameTv;
    private final TextView posterHeightTv;

    private final ComponentTagButton tagButton;

    public StyleWallStylesItemVH(View itemView) {
        super(itemView);
        Context context = itemView.getContext();

        ConstraintLayout layout = itemView.findViewById(R.id.constraint);

        // component definition
        postImage = itemView.findViewById(R.id.post_image);
        postAvatar = itemView.findViewById(R.id.post_avatar);
        posterNameTv = itemView.findViewById(R.id.poster);
        posterHeightTv = itemView.findViewById(R.id.post_height);

        // Exposed through getTagButton so the adapter can attach its own click handling.
        tagButton = itemView.findViewById(R.id.avatar_click_button);

        // height is hidden by default
        posterHeightTv.setVisibility(View.GONE);
        // set post image
        postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        {
            ShapeAppearanceModel appearanceModel = postImage.getShapeAppearanceModel();
            // Every post-image corner gets the same radius: 2 dp, scaled by resizeViewSize.
            int radius = ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 2));
            appearanceModel = appearanceModel.toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, radius)
                    .build();
            postImage.setShapeAppearanceModel(appearanceModel);
        }

        {
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            // The image height is fixed at the scaled 160 dp value.
            int minHeight = ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 160));
            set.constrainHeight(postImage.getId(), minHeight);
            // A width of 0 in a ConstraintSet means match constraints, so the image width comes
            // from its horizontal constraints in the layout.
            int width = 0;
            set.constrainWidth(postImage.getId(), width);

            set.applyTo(layout);
        }

        // set post avatar
        postAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

        {
            ShapeAppearanceModel appearanceModel = postAvatar.getShapeAppearanceModel();
            // The avatar radius is 14 dp converted to pixels without resizeViewSize, unlike the
            // other sizes here.
            float radius = ScreenUtils.convertDpToPixel(context, 14);
            appearanceModel = appearanceModel.toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, radius)
                    .build();
            postAvatar.setShapeAppearanceModel(appearanceModel);
        }
    }

    /**
     * On null contents the method returns without touching the views, so the cell keeps whatever
     * it showed before.
     */
    public void bind(ResponseEventGroup.result.contents contents) {
        if (contents == null) {
            return;
        }
        displayGalleryItem(postImage, contents.getImageUrl());
        displayAvatarItem(postAvatar, contents.getPostAvatarUrl());
        // Reset before the check so a recycled cell never keeps the previous post's height.
        posterHeightTv.setVisibility(View.INVISIBLE);
        if (contents.getHeight() != null) {
            // %s formats the value through its string form, so a height of 170 shows as "170 cm".
            String text = String.format("%s cm", contents.getHeight());
            posterHeightTv.setText(text);
            posterHeightTv.setVisibility(View.VISIBLE);
        }
        // TextUtils.isEmpty is true for both null and "", and either case shows "-".
        posterNameTv.setText(TextUtils.isEmpty(contents.getPostUser()) ? "-" : contents.getPostUser());
    }

    /**
     * Same steps as the first overload, for style collection contents.
     */
    public void bind(ResponseStyleCollection.result.contents contents) {
        if (contents == null) {
            return;
        }
        displayGalleryItem(postImage, contents.getImageUrl());
        displayAvatarItem(postAvatar, contents.getPostAvatarUrl());
        posterHeightTv.setVisibility(View.INVISIBLE);
        if (contents.getHeight() != null) {
            String text = String.format("%s cm", contents.getHeight());
            posterHeightTv.setText(text);
            posterHeightTv.setVisibility(View.VISIBLE);
        }
        posterNameTv.setText(TextUtils.isEmpty(contents.getPostUser()) ? "-" : contents.getPostUser());
    }

    /**
     * Same steps as the first overload, for recommended style contents.
     */
    public void bind(ResponseRecommendStyles.result.contents contents) {
        if (contents == null) {
            return;
        }
        displayGalleryItem(postImage, contents.getImageUrl());
        displayAvatarItem(postAvatar, contents.getPostAvatarUrl());
        posterHeightTv.setVisibility(View.INVISIBLE);
        if (contents.getHeight() != null) {
            String text = String.format("%s cm", contents.getHeight());
            posterHeightTv.setText(text);
            posterHeightTv.setVisibility(View.VISIBLE);
        }
        posterNameTv.setText(TextUtils.isEmpty(contents.getPostUser()) ? "-" : contents.getPostUser());
    }

    /**
     * Loads the post image with a cross-fade. fitCenter is a Glide transform on the decoded image,
     * and the view's CENTER_CROP scale type then places the result.
     */
    private void displayGalleryItem(ImageView imageView, String url) {
        Glide.with(itemView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    /**
     * The default avatar drawable shows while loading and replaces the image when the load fails.
     */
    private void displayAvatarItem(ImageView imageView, String url) {
        // glide > loading and error placeholder
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.style_user_default_avatar)
                .error(R.drawable.style_user_default_avatar);
        Glide.with(itemView.getContext())
                .load(url).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    /**
     * Returns the avatar click button so callers can set its listener.
     */
    public ComponentTagButton getTagButton() {
        return tagButton;
    }
    
}
