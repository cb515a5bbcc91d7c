/*
 * Empty-state row for a user's content list. The constructor looks up the image and text views and
 * fills them through showEmptyView. The choice of drawable and message depends on the view type
 * and, for favorites only, on whether the page belongs to another user.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.StyleUserActivity;

public class StyleUserEmptyItemVH extends RecyclerView.ViewHolder {

    private final ImageView imageView;
    private final TextView textView;

    public StyleUserEmptyItemVH(@NonNull View itemView,
                                @NonNull StyleUserActivity.UserViewType viewType,
                                boolean isOther) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.style_empty_img);
        this.textView = itemView.findViewById(R.id.style_empty_text);

        // Content is set during construction, so no separate bind call is needed.
        showEmptyView(viewType, isOther);
    }

//    執行 show empty view
    public void showEmptyView(StyleUserActivity.UserViewType viewType, boolean isOther) {
        int drawable;
        String text;
        // FAVORITE uses the favorite drawable, and isOther picks the wording for another user's
        // page or for one's own. Every other type uses the style drawable and a single text,
        // ignoring isOther.
        switch (viewType) {
            case FAVORITE:
                drawable = R.drawable.style_user_content_empty_favorite;
                text = isOther ?
                        itemView.getResources().getString(R.string.adapter_style_user_empty_favorite_other) :
                        itemView.getResources().getString(R.string.adapter_style_user_empty_favorite_self);
                break;
            default:
                drawable = R.drawable.style_user_content_empty_style;
                text = itemView.getResources().getString(R.string.adapter_style_user_empty_style);
                break;
        }
        imageView.setImageDrawable(ResourcesCompat.getDrawable(itemView.getResources(), drawable, null));
        textView.setText(text);
    }
}
