/*
 * Binds one recommended-event row: a rounded thumbnail loaded by Glide, an outline and poster name
 * that collapse when empty, a formatted post date and a divider. The caller says whether the row
 * is the last one, so the divider below it can be dropped.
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
import com.solsarel.apps.storeappob.controller.extension.utils.TimesUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendEvents;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

public class StyleWallContentEventRecommendVH extends RecyclerView.ViewHolder {

    // 1.畫面元件物件
    private final ShapeableImageView imageView;
    private final TextView outlineTv;
    private final TextView posterTv;
    private final TextView dateTv;
    private final MaterialDivider divider;

    public StyleWallContentEventRecommendVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        this.imageView = itemView.findViewById(R.id.event_content_img);
        this.outlineTv = itemView.findViewById(R.id.event_content_outline);
        this.posterTv = itemView.findViewById(R.id.event_content_poster);
        this.dateTv = itemView.findViewById(R.id.event_content_date);
        this.divider = itemView.findViewById(R.id.event_content_divider);
        // Rebuilds the image's existing shape model with every corner rounded by 2 dp converted to
        // pixels, keeping its other shape settings.
        this.imageView.setShapeAppearanceModel(this.imageView.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, ScreenUtils.convertDpToPixel(itemView.getContext(), 2))
                .build());
    }

    // 4.set畫面資料
    public void bind(ResponseRecommendEvents.result.contents data, boolean isLastItem) {
        if (data == null) return;
        this.displayGalleryItem(imageView, data.getImageUrl());

        // An empty or null outline uses GONE rather than INVISIBLE, so the row takes no space for
        // it.
        int outlineViewVisible = TextUtils.isEmpty(data.getPostOutline()) ? View.GONE : View.VISIBLE;
        this.outlineTv.setText(data.getPostOutline());
        this.outlineTv.setVisibility(outlineViewVisible);

        // The poster name follows the same rule: an empty or null name hides it and frees its
        // space.
        int posterViewVisible = TextUtils.isEmpty(data.getPostUser()) ? View.GONE : View.VISIBLE;
        this.posterTv.setVisibility(posterViewVisible);
        this.posterTv.setText(data.getPostUser());

        // Dates of zero or less count as absent and clear the date text.
        if (data.getPostDate() > 0) {
            // Positive values are passed to TimesUtils as milliseconds and shown in the yyyy/MM/dd
            // pattern.
            long millis = data.getPostDate();
            this.dateTv.setText(TimesUtils.convertDateTime(millis, "yyyy/MM/dd"));
        } else {
            this.dateTv.setText("");
        }
        // The last row hides its divider and every other row shows it, which also restores the
        // divider on a holder recycled from a last row.
        divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
    }

    private void displayGalleryItem(ImageView imageView, String imageUrl) {
        // Loads the thumbnail with a cross-fade and without any placeholder or error drawable of
        // its own.
        Glide.with(this.itemView.getContext()).load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
