/*
 * Common parent for event-post row holders, so an adapter can hold any of them by this type and
 * bind each one with the same event result object.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;

public abstract class StyleWallContentEventBaseViewHolder extends RecyclerView.ViewHolder {

    public StyleWallContentEventBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(ResponseEventContent.result data);
}
