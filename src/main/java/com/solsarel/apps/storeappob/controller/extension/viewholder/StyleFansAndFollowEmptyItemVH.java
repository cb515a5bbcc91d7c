/*
 * Empty-state row for the fans and follow lists. The constructor looks up its image and text views
 * and fills them at once through showEmptyView. showEmptyView can be called again later to switch
 * the message to another list type.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleFansAndFollowViewType;

public class StyleFansAndFollowEmptyItemVH extends RecyclerView.ViewHolder {

    private final ImageView imageView;
    private final TextView textView;

    public StyleFansAndFollowEmptyItemVH(@NonNull View itemView,
                                         StyleFansAndFollowViewType type) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.style_empty_img);
        this.textView = itemView.findViewById(R.id.style_empty_text);

        // Content is set during construction, so the row shows its message without any separate
        // bind call.
        showEmptyView(type);
    }

//    執行 show empty view
    public void showEmptyView(StyleFansAndFollowViewType viewType) {
        // Both list types use this same drawable; only the text changes.
        int drawable = R.drawable.style_empty_fans_and_follower;
        String text;
        // FOLLOW gets the follow text, and every other type falls to the fans text. A null type
        // throws NullPointerException at the switch.
        switch (viewType) {
            case FOLLOW:
                text = itemView.getResources().getString(R.string.adapter_style_fans_and_follow_empty_follow);
                break;
            default:
                text = itemView.getResources().getString(R.string.adapter_style_fans_and_follow_empty_fans);
                break;
        }
        imageView.setImageDrawable(ResourcesCompat.getDrawable(itemView.getResources(), drawable, null));
        textView.setText(text);
    }
}
