/*
 * Holder with no fields or binding of its own; it only wraps the item view it is given.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StyleUserBasicMemberItemVH extends RecyclerView.ViewHolder {
    public StyleUserBasicMemberItemVH(@NonNull View itemView) {
        super(itemView);
    }
}
