/*
 * A sticky header row whose text view gets a fixed label once, in the constructor; there is
 * nothing to bind per item.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;

public class StyleWallStickyItemViewHolder extends RecyclerView.ViewHolder {

    public StyleWallStickyItemViewHolder(View itemView) {
        super(itemView);
        // component definition
        TextView titleTv = itemView.findViewById(R.id.sticky_view_tv);
        titleTv.setText("排序");
    }

}
