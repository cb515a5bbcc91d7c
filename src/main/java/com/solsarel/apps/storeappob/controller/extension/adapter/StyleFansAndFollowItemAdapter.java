/*
 * Shows a fans or follow list in one of three states chosen from itemList. A null list gives a
 * single error row and an empty list a single empty-state row; otherwise there is one content row
 * per item plus a trailing footer. getItemCount and getItemViewType test the same two fields,
 * itemList first and then isEmpty, so row count and row types match. setItemList replaces the
 * list, the view type and the error-text visibility, then redraws every row. Taps on content rows
 * go to OnStyleFansItemListener as follow or avatar clicks.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.OnStyleFansItemListener;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleFansAndFollowViewType;
import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.controller.extension.item.StyleFansAndFollowItem;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleEmptyVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleFansAndFollowEmptyItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleFollowEventItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallFooterItemVH;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class StyleFansAndFollowItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IStyleItem> itemList;

    private final OnStyleFansItemListener itemListener;

    /**
     * Number of rows shown while itemList is null.
     */
    private final static int _ERROR = 1;

    private final int _VIEW_TYPE_ERROR = -1;
    private final int _VIEW_TYPE_EMPTY = 0;
    private final int _VIEW_TYPE_CONTENT = 1;
    private final int _VIEW_TYPE_FOOTER = 2;

    /**
     * One row stands for an empty list, and one footer row follows the content rows.
     */
    private final static int _EMPTY = 1;
    private final static int _FOOTER = 1;

    /**
     * A snapshot of itemList.isEmpty() taken whenever a list is given. Later changes to the list's
     * contents go unseen until setItemList is called again.
     */
    private boolean isEmpty;

    private StyleFansAndFollowViewType userViewType;

    private int errorTextVisibility;

    /**
     * Leaves itemList null, so the adapter shows one error row, with its error text hidden, until
     * setItemList supplies data.
     */
    public StyleFansAndFollowItemAdapter(
            OnStyleFansItemListener listener,
            StyleFansAndFollowViewType userViewType
    ) {
        this.errorTextVisibility = View.INVISIBLE;
        this.itemListener = listener;
        this.userViewType = userViewType;
    }

    public StyleFansAndFollowItemAdapter(
            List<IStyleItem> itemList,
            OnStyleFansItemListener listener,
            StyleFansAndFollowViewType userViewType
    ) {
        this.errorTextVisibility = View.INVISIBLE;
        this.itemList = itemList;
        this.itemListener = listener;
        this.userViewType = userViewType;
        this.isEmpty = this.itemList.isEmpty();
    }

    public void setItemList(List<IStyleItem> itemList, StyleFansAndFollowViewType userViewType) {
        this.itemList = itemList;
        this.userViewType = userViewType;
        // A null list keeps the old isEmpty value, which has no effect because getItemViewType and
        // getItemCount check for null first. Its only effect is to make the error text visible.
        if (itemList != null) {
            this.isEmpty = this.itemList.isEmpty();
            this.errorTextVisibility = View.INVISIBLE;
        } else {
            this.errorTextVisibility = View.VISIBLE;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (itemList == null) {
            return _VIEW_TYPE_ERROR;
        }

        if (isEmpty) {
            return _VIEW_TYPE_EMPTY;
        }

        // Example: with three items, positions 0 to 2 are content and position 3, equal to the
        // size, is the footer.
        return position == itemList.size() ?
                _VIEW_TYPE_FOOTER : _VIEW_TYPE_CONTENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case _VIEW_TYPE_EMPTY: {
                final View emptyView = inflater.inflate(R.layout.adapter_style_fans_and_follow_empty, parent, false);
                return new StyleFansAndFollowEmptyItemVH(emptyView, userViewType);
            }

            case _VIEW_TYPE_CONTENT: {
                final View itemView = inflater.inflate(R.layout.adapter_style_wall_content_nickname, parent, false);
                return new StyleFollowEventItemVH(
                        itemView
                );
            }

            case _VIEW_TYPE_FOOTER: {
                final View itemView = inflater.inflate(R.layout.adapter_style_footer, parent, false);
                return new StyleWallFooterItemVH(itemView, (int) ScreenUtils.convertDpToPixel(parent.getContext(), 40));
            }

            // Also reached by the error type -1, which gets the default-and-error layout.
            default: {
                final View itemView = inflater.inflate(R.layout.view_style_default_and_error, parent, false);
                return new StyleEmptyVH(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleFollowEventItemVH) {
            final StyleFollowEventItemVH itemVH = (StyleFollowEventItemVH) holder;
            if (itemList == null || itemList.isEmpty()) {
                return;
            }

            // Positions past the content rows and null entries are left unbound.
            if (position == itemList.size() || itemList.get(position) == null) {
                return;
            }

            // Content entries must be StyleFansAndFollowItem, since this cast fails for any other
            // IStyleItem.
            itemVH.bind((StyleFansAndFollowItem) itemList.get(position));
            // Both listeners report the bound position, which is the item's index in itemList.
            itemVH.getFollowView()
                    .getFollowBtn().setOnClickListener(view -> itemListener.onFollowClick(position));
            itemVH.getFollowView()
                    .getClickBtn().setOnClickListener(view -> itemListener.onAvatarClick(position));
        } else if (holder instanceof StyleFansAndFollowEmptyItemVH) {
            StyleFansAndFollowEmptyItemVH emptyItemVH = (StyleFansAndFollowEmptyItemVH) holder;
            // Falls back to FANS when no view type was given.
            emptyItemVH.showEmptyView(userViewType == null
                    ? StyleFansAndFollowViewType.FANS : userViewType);
        } else if (holder instanceof StyleEmptyVH) {
            StyleEmptyVH emptyView = (StyleEmptyVH) holder;
            // The error text is visible only after setItemList(null) and stays invisible
            // otherwise.
            emptyView.setErrorTextVisibility(errorTextVisibility);
        }
    }

    @Override
    public int getItemCount() {
        if (itemList == null) {
            return _ERROR;
        }

        if (isEmpty) {
            return _EMPTY;
        }

        return itemList.size() + _FOOTER;
    }
}
