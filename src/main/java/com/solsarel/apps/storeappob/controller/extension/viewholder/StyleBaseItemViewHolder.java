/*
 * Base for holders that render an IStyleItem through the abstract bind method. The holder itself
 * keeps only the item view passed to RecyclerView.ViewHolder.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;

public abstract class StyleBaseItemViewHolder extends RecyclerView.ViewHolder {

    public StyleBaseItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

//    bind view holder
    public abstract void bind(IStyleItem item);
}
