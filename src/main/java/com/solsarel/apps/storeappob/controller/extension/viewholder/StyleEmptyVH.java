/*
 * Empty-state row whose only action is showing or hiding its error text. setErrorTextVisibility
 * takes View visibility constants such as View.VISIBLE or View.GONE.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;

public class StyleEmptyVH extends RecyclerView.ViewHolder {

    private final TextView errorTv;

    public StyleEmptyVH(@NonNull View itemView) {
        super(itemView);
        this.errorTv = itemView.findViewById(R.id.style_error_tv);
    }

//    執行 error text view visibility
    public void setErrorTextVisibility(int visibility) {
        errorTv.setVisibility(visibility);
    }

}
