/*
 * Shows a user's style entries in a RecyclerView as either one placeholder row or one content row
 * per item plus a trailing footer. The placeholder is the basic-member layout when the view type
 * is STYLE and the role is BASIC_MEMBER, and otherwise the empty-state layout built with the
 * isOther flag. isEmpty chooses between these in both getItemCount and getItemViewType. It starts
 * true in the constructor without a list and is recomputed each time setItemList accepts a
 * non-null list. Taps on content rows report their position through OnItemClickListener.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.StyleUserActivity;
import com.solsarel.apps.storeappob.controller.extension.enumeration.RoleType;
import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleUserBasicMemberItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleUserEmptyItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleUserItemViewHolder;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallFooterItemVH;
import com.google.gson.GsonBuilder;

import java.util.List;

public class StyleUserItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int _EMPTY = 1;
    private final static int _FOOTER = 1;

    private static final int _VIEW_TYPE_BASIC = 0;
    private static final int _VIEW_TYPE_EMPTY = 1;
    private static final int _VIEW_TYPE_CONTENT = 2;

    private static final int _VIEW_TYPE_FOOTER = 3;

    private final OnItemClickListener itemClickListener;

    private boolean isEmpty;

    private List<IStyleItem> itemList;
    private StyleUserActivity.UserViewType userViewType;
    private RoleType roleType;
    private final boolean isOther;

    public StyleUserItemAdapter(
            RoleType roleType,
            StyleUserActivity.UserViewType userViewType,
            OnItemClickListener itemClickListener,
            boolean isOther
    ) {
        this.roleType = roleType;
        this.userViewType = userViewType;
        this.itemClickListener = itemClickListener;
        this.isOther = isOther;

        // With no list yet, isEmpty must start true, or getItemCount and getItemViewType would
        // read the null itemList.
        this.isEmpty = true;
    }

    public StyleUserItemAdapter(
            List<IStyleItem> itemList,
            RoleType roleType,
            StyleUserActivity.UserViewType userViewType,
            OnItemClickListener itemClickListener,
            boolean isOther
    ) {
        this.itemList = itemList;
        this.roleType = roleType;
        this.userViewType = userViewType;
        this.itemClickListener = itemClickListener;
        this.isOther = isOther;
        this.isEmpty = itemList.isEmpty();
    }

    public void setItemList(List<IStyleItem> itemList, RoleType roleType, StyleUserActivity.UserViewType userViewType) {
        // The role and the list are logged as pretty-printed JSON before the null check, so
        // roleType must be non-null even when the list is null.
        Log.d("StyleUserItemAdapter", String.format(" \nrole type = %s \nitem list %s: ",
                roleType.name(),
                new GsonBuilder()
                        .serializeNulls()
                        .setPrettyPrinting()
                        .create()
                        .toJson(itemList)
        ));

        // A null list is ignored: the previous list, role and view type stay and nothing is
        // redrawn.
        if (itemList == null) {
            return;
        }

        this.roleType = roleType;
        this.userViewType = userViewType;
        this.itemList = itemList;
        this.isEmpty = this.itemList.isEmpty();
        notifyDataSetChanged();
    }

    /**
     * Reports the snapshot taken from the last accepted list, not the list's current contents.
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty) {
            // Example: an empty list for a BASIC_MEMBER on the STYLE view gives the basic-member
            // row, and the same list for any other role or view gives the empty-state row.
            if (userViewType == StyleUserActivity.UserViewType.STYLE && roleType == RoleType.BASIC_MEMBER) {
                return _VIEW_TYPE_BASIC;
            }

            return _VIEW_TYPE_EMPTY;
        }

        // Example: with two items, positions 0 and 1 are content and position 2 is the footer.
        return position == itemList.size() ?
                _VIEW_TYPE_FOOTER : _VIEW_TYPE_CONTENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case _VIEW_TYPE_BASIC: {
                final View itemView = inflater.inflate(R.layout.adapter_style_user_basic, parent, false);
                return new StyleUserBasicMemberItemVH(itemView);
            }

            case _VIEW_TYPE_CONTENT: {
                final View itemView = inflater.inflate(R.layout.adapter_style_user_item, parent, false);
                return new StyleUserItemViewHolder(itemView);
            }

            case _VIEW_TYPE_FOOTER: {
                final View itemView = inflater.inflate(R.layout.adapter_style_footer, parent, false);
                return new StyleWallFooterItemVH(itemView, (int) ScreenUtils.convertDpToPixel(parent.getContext(), 40));
            }

            // Unknown view types fall through to the empty-state layout too.
            case _VIEW_TYPE_EMPTY:
            default: {
                final View emptyView = inflater.inflate(R.layout.adapter_style_user_empty, parent, false);
                return new StyleUserEmptyItemVH(emptyView, userViewType, isOther);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only content and empty-state holders are bound here. The basic-member and footer holders
        // show what their constructors set up.
        if (holder instanceof StyleUserItemViewHolder) {
            final StyleUserItemViewHolder itemViewHolder = (StyleUserItemViewHolder) holder;
            if (itemList == null || position == itemList.size()) {
                return;
            }

            final IStyleItem styleItem = itemList.get(position);
            if (styleItem == null) {
                return;
            }

            itemViewHolder.bind(styleItem);
            // The click reports the position bound here, which is the item's index in itemList.
            itemViewHolder.itemView.setOnClickListener(view -> itemClickListener.onItemClick(position));
        } else if (holder instanceof StyleUserEmptyItemVH) {
            final StyleUserEmptyItemVH emptyVH = (StyleUserEmptyItemVH) holder;
            // Applies the current view type and isOther again, since a recycled holder may have
            // been built with values that setItemList has since changed.
            emptyVH.showEmptyView(userViewType, isOther);
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty list gives 1 row, and three items give 4, the last being the footer.
        return isEmpty ?
                _EMPTY :
                itemList.size() + _FOOTER;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
