/*
 * Common parent for style-post row holders, letting an adapter keep any of them under one type and
 * bind each with the same style result.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;

public abstract class StyleWallContentStyleBaseViewHolder extends RecyclerView.ViewHolder {

    public StyleWallContentStyleBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(ResponseStyleContent.result data);
}
