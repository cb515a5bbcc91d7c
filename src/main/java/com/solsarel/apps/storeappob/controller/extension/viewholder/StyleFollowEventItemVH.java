/*
 * Row showing a user's avatar, nickname and follow button. It can be filled from an event response
 * item or from a fans/follow item. Both bind paths load the avatar through Glide with the default
 * avatar as placeholder and show "-" for an empty nickname. Both stop before touching the button
 * when followView.needHideFollowBtn returns true for the item's personal id. Otherwise the button
 * is set to FOLLOWING on white, or to another status on brown.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.item.StyleFansAndFollowItem;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;
import com.solsarel.apps.storeappob.view.ComponentStyleFollowView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class StyleFollowEventItemVH extends StyleWallContentEventBaseViewHolder {

    private final ComponentStyleFollowView followView;

    public StyleFollowEventItemVH(@NonNull View itemView) {
        super(itemView);
        followView = itemView.findViewById(R.id.style_wall_content_follow);
    }

//    bind view holder
    @Override
    public void bind(ResponseEventContent.result item) {
        // A null item leaves the views as a previous bind set them, since holders are reused.
        if (item == null)
            return;

        displayGalleryItem(followView.getAvatarImg(), item.getPostAvatarUrl());
        followView.getNickNameTv().setText(TextUtils.isEmpty(item.getPostUser()) ? "-" : item.getPostUser());

        // When this returns true the method ends, so the button's status and background are not
        // updated.
        if (followView.needHideFollowBtn(item.getPersonalId()))
            return;

        // Brown is the default background, switched to white only for a followed user.
        int bg = R.color.style_brown;
        ComponentStyleButton.Status status;
        if (item.isFollowStatus()) {
            status = ComponentStyleButton.Status.FOLLOWING;
            bg = R.color.white;
        } else
            status = ComponentStyleButton.Status.UN_FOLLOW;
        followView.getFollowBtn().setStatus(status, bg);
    }

//    bind view holder
    public void bind(StyleFansAndFollowItem item) {
        if (item == null)
            return;

        displayGalleryItem(followView.getAvatarImg(), item.getImage());
        followView.getNickNameTv().setText(TextUtils.isEmpty(item.getNickname()) ? "-" : item.getNickname());

        if (followView.needHideFollowBtn(item.getPersonalId()))
            return;

        // Status.getInstance maps the item's follow status value to a status.
        ComponentStyleButton.Status status = ComponentStyleButton.Status.getInstance(item.getFollowStatus());
        // Only FOLLOWING gets a white background; any other status, including UN_FOLLOW, gets
        // brown.
        int bg = ((status == ComponentStyleButton.Status.FOLLOWING) ? R.color.white : R.color.style_brown);
        followView.getFollowBtn().setStatus(status, bg);
    }

//    執行 set the glide properties to the content gallery
    private void displayGalleryItem(ImageView imageView, String url) {
        // The default avatar shows while the image loads, and Glide cross-fades to the loaded
        // image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.style_user_default_avatar);

        Glide.with(itemView.getContext())
                .load(url)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Returns the follow view found in the constructor.
     */
    public ComponentStyleFollowView getFollowView() {
        return followView;
    }
}
