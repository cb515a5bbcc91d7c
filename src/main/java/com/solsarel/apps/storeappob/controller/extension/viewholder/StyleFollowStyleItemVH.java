/*
 * Row showing the poster's avatar, nickname and follow button for a style response item. The
 * avatar is loaded through Glide with the default avatar as placeholder, and an empty name shows
 * as "-". Binding stops before touching the button when followView.needHideFollowBtn returns true.
 * Otherwise a followed user gets FOLLOWING on white and anyone else gets UN_FOLLOW on brown.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;
import com.solsarel.apps.storeappob.view.ComponentStyleFollowView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class StyleFollowStyleItemVH extends StyleWallContentStyleBaseViewHolder {

    private final ComponentStyleFollowView followView;

    public StyleFollowStyleItemVH(@NonNull View itemView) {
        super(itemView);
        followView = itemView.findViewById(R.id.style_wall_content_follow);
    }

//    bind view holder
    @Override
    public void bind(ResponseStyleContent.result result) {
        // A null result leaves the views as a previous bind set them.
        if (result == null)
            return;

        displayGalleryItem(followView.getAvatarImg(), result.getPostAvatarUrl());
        followView.getNickNameTv().setText(TextUtils.isEmpty(result.getPostUser()) ? "-" : result.getPostUser());

        // A true result here skips the status and background update below.
        if (followView.needHideFollowBtn(result.getPersonalId()))
            return;

        // Brown is the default background, replaced by white when isFollowStatus is true.
        int bg = R.color.style_brown;
        ComponentStyleButton.Status status;
        if (result.isFollowStatus()) {
            status = ComponentStyleButton.Status.FOLLOWING;
            bg = R.color.white;
        } else
            status = ComponentStyleButton.Status.UN_FOLLOW;
        followView.getFollowBtn().setStatus(status, bg);
    }

//    執行 set the glide properties to the content gallery
    private void displayGalleryItem(ImageView imageView, String url) {
        // The default avatar is shown until the image loads, then cross-faded.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.style_user_default_avatar);

        Glide.with(itemView.getContext())
                .load(url)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public ComponentStyleFollowView getFollowView() {
        return followView;
    }
}
