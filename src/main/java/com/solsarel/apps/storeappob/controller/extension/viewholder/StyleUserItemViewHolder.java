/*
 * Holder for a style image tile with an optional height label. The constructor sets centre
 * cropping and rounded corners once. bind casts the item to StyleUserItem, loads its image through
 * Glide and shows the height only when it is positive.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.controller.extension.item.StyleUserItem;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.imageview.ShapeableImageView;

public class StyleUserItemViewHolder extends StyleBaseItemViewHolder {

    private final ShapeableImageView contentImage;
    private final TextView contentText;

    public StyleUserItemViewHolder(@NonNull View itemView) {
        super(itemView);
        this.contentImage = itemView.findViewById(R.id.style_user_image);
        this.contentText = itemView.findViewById(R.id.style_user_height);
        // The image fills its bounds and any overflow is cropped.
        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Corner family 0 is CornerFamily.ROUNDED. The radius is 2dp converted to pixels and then
        // passed through ScreenUtils.resizeViewSize.
        contentImage.setShapeAppearanceModel(
                contentImage.getShapeAppearanceModel().toBuilder()
                        .setAllCorners(0, ScreenUtils.resizeViewSize(itemView.getContext(),
                                ScreenUtils.convertDpToPixel(itemView.getContext(), 2F)))
                        .build()
        );
    }

    @Override
    public void bind(IStyleItem item) {
        // A null item leaves the previous image and label in place.
        if (item == null)
            return;

        // Any IStyleItem that is not a StyleUserItem throws ClassCastException here.
        StyleUserItem styleUserItem = (StyleUserItem) item;
        String image = styleUserItem.getImage();
        int height = styleUserItem.getHeight();

        displayGalleryItem(image);

        // A height of zero or less hides the label. For example, 170 is shown as "170 cm".
        if (height > 0) {
            contentText.setText(String.format("%s cm", height));
            contentText.setVisibility(View.VISIBLE);
        } else
            contentText.setVisibility(View.GONE);
    }

//    執行 set the glide properties to the content gallery
    private void displayGalleryItem(String url) {
        // No placeholder is set here, unlike the avatar loads in the follow holders.
        Glide.with(itemView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(contentImage);
    }
}
