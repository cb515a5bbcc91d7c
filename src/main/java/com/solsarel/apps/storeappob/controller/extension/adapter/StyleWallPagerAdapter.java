/*
 * Supplies the horizontally scrolling pages of one event group: each page shows one content item's
 * image, poster avatar and name, plus an outline text for EVENT groups or a height line for STYLE
 * groups. instantiateItem inflates the layout chosen by groupType, binds the item for that page,
 * wires clicks and adds the view to the container. destroyItem removes it again, and the view
 * itself serves as the page key checked by isViewFromObject. Clicks report the group position
 * given at construction together with the page index.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleWallGroupType;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.view.ComponentTagButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.util.List;
import java.util.Locale;

public class StyleWallPagerAdapter extends PagerAdapter {

    @NonNull
    private final OnPagerClickListener onPagerClickListener;
    private List<ResponseActivityEvents.result.eventGroup.contents> itemList;
    private short groupPosition;
    private StyleWallGroupType groupType;

    /**
     * Leaves the item list, group type and group position unset, so getCount is 0 until data is
     * supplied.
     */
    public StyleWallPagerAdapter(@NonNull OnPagerClickListener onPagerClickListener) {
        this.onPagerClickListener = onPagerClickListener;
    }

    public StyleWallPagerAdapter(List<ResponseActivityEvents.result.eventGroup.contents> data,
                                 int groupType,
                                 short groupPosition,
                                 @NonNull OnPagerClickListener onPagerClickListener) {
        this.itemList = data;
        // The numeric type is converted once here through StyleWallGroupType.getInstance;
        // instantiateItem switches on the result twice.
        this.groupType = StyleWallGroupType.getInstance(groupType);
        this.groupPosition = groupPosition;
        this.onPagerClickListener = onPagerClickListener;
    }

    /**
     * Glide loads the post image with a cross-fade and no placeholder.
     */
    private void displayGalleryItem(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    /**
     * Avatars fall back to the default avatar drawable both while loading and when loading fails.
     */
    private void displayAvatarItem(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.style_user_default_avatar)
                .error(R.drawable.style_user_default_avatar);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter()
                .into(imageView);
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView;

        // STYLE and unknown types share the style layout.
        switch (groupType) {
            case EVENT: {
                rootView = inflater.inflate(R.layout.adapter_style_wall_item_event, container, false);
                break;
            }
            case STYLE:
            default: {
                rootView = inflater.inflate(R.layout.adapter_style_wall_item_style, container, false);
            }
        }

        // 防治data意外變成null
        if (itemList == null || itemList.isEmpty() || (position == itemList.size() || itemList.get(position) == null)) {
            // Pages without usable data still return the inflated view, but skip all binding and
            // click wiring.
            return rootView;
        }

        // post
        ShapeableImageView postImage = rootView.findViewById(R.id.post_image);
        ShapeableImageView postAvatar = rootView.findViewById(R.id.post_avatar);
        TextView postName = rootView.findViewById(R.id.poster);
        ComponentTagButton tagButton = rootView.findViewById(R.id.avatar_click_button);

        postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Post image corners use a 2dp radius converted to pixels and then scaled by
        // ScreenUtils.resizeViewSize.
        float postCornerSize = ScreenUtils.convertDpToPixel(context, 2);
        postImage.setShapeAppearanceModel(
                postImage.getShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, ScreenUtils.resizeViewSize(context, postCornerSize)).build()
        );

        postAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        float avatarSize = ScreenUtils.convertDpToPixel(context, 28);
        // A radius of half the scaled 28dp size rounds a square avatar of that size into a circle.
        float avatarCornerSize = ScreenUtils.resizeViewSize(context, avatarSize) / 2;
        postAvatar.setShapeAppearanceModel(
                postAvatar.getShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, avatarCornerSize).build()
        );

        ResponseActivityEvents.result.eventGroup.contents contents = itemList.get(position);

        displayGalleryItem(postImage, contents.getImageUrl());
        displayAvatarItem(postAvatar, contents.getPostAvatarUrl());
        // TextUtils.isEmpty treats null and empty names alike, so both show "-".
        postName.setText(TextUtils.isEmpty(contents.getPostUser())? "-" : contents.getPostUser());

        switch (groupType) {
            case EVENT: {
                TextView summary = rootView.findViewById(R.id.post_outline);
                summary.setText(contents.getPostOutline());
                break;
            }
            case STYLE: {
                TextView heightTv = rootView.findViewById(R.id.post_height);
                int postHeight = contents.getHeight();

                // Zero or negative heights hide the line; a height of 170 shows as "170 cm",
                // formatted with the default locale.
                if (postHeight > 0) {
                    heightTv.setVisibility(View.VISIBLE);
                    heightTv.setText(String.format(Locale.getDefault(), "%d cm", postHeight));
                } else {
                    heightTv.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }

        // Both clicks pass the group position from the constructor and this page's index cast to
        // short.
        rootView.setOnClickListener(v -> onPagerClickListener.onPostCallback(groupPosition, (short) position));
        tagButton.setOnClickListener(v -> onPagerClickListener.onAvatarCallback(groupPosition, (short) position));

        // The view must be attached here because destroyItem later removes this same returned
        // object from the container.
        container.addView(rootView);

        return rootView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, so it can be cast to View and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // 每個Pager佔ViewPager寬度的比例
        return 0.4861111F;
    }

    public interface OnPagerClickListener {
        // 點擊貼文
        void onPostCallback(short position, short pageIndex);
        // 點擊頭像
        void onAvatarCallback(short position, short pageIndex);
    }
}
