/*
 * Builds the style wall list in one RecyclerView: one pager row per event group at the top, then,
 * when styles exist, a sticky sorting row, one row per style and a footer. getItemCount recomputes
 * hasEvent, hasStyle and itemCount from the two lists each time it runs. getItemViewType,
 * isHeader, isStickyView, isFooter and getStickyPosition read those cached values, so they reflect
 * the lists as of the last getItemCount call. With no event groups the list is a single
 * empty/error row. Row clicks go to OnRecyclerViewItemClickListener, while page clicks inside each
 * header go to the pager listener handed to its holder.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleEmptyVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallFooterItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallPagerItemViewHolder;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallStickyItemViewHolder;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallStylesItemVH;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleCollection;

import java.util.List;

public class StyleWallItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row counts, not view types: one sticky row, one footer row, and the single row shown when
     * there are no events.
     */
    private static final short _STICKY_VIEW = 1;
    private static final short _FOOTER = 1;
    private static final short _EMPTY = 1;
    private static final int _VIEW_TYPE_EMPTY = -1;
    private static final int _VIEW_TYPE_HEADER = 0;
    private static final int _VIEW_TYPE_STICKY = 1;
    private static final int _VIEW_TYPE_ITEM = 2;
    private static final int _VIEW_TYPE_FOOTER = 3;

    @NonNull
    private final OnRecyclerViewItemClickListener onItemClickListener;
    @NonNull
    private final StyleWallPagerAdapter.OnPagerClickListener onPagerClickListener;

    private List<ResponseActivityEvents.result.eventGroup> eventGroupList;
    private List<ResponseStyleCollection.result.contents> styleCollectionList;

    private boolean hasEvent = false;
    private boolean hasStyle = false;
    /**
     * Cached by getItemCount and read by isFooter; it stays stale until getItemCount runs again.
     */
    private int itemCount = 0;
    private int errorTextVisibility = View.INVISIBLE;

    public StyleWallItemAdapter(
            @NonNull OnRecyclerViewItemClickListener onItemClickListener,
            @NonNull StyleWallPagerAdapter.OnPagerClickListener onPagerClickListener
    ) {
        this.onItemClickListener = onItemClickListener;
        this.onPagerClickListener = onPagerClickListener;
    }

    /**
     * Unlike the setters, this stores the lists exactly as given, including null, without
     * notifying.
     */
    public StyleWallItemAdapter(
            List<ResponseActivityEvents.result.eventGroup> eventGroupList,
            List<ResponseStyleCollection.result.contents> styleCollectionList,
            @NonNull OnRecyclerViewItemClickListener onItemClickListener,
            @NonNull StyleWallPagerAdapter.OnPagerClickListener onPagerClickListener
    ) {
        this.eventGroupList = eventGroupList;
        this.styleCollectionList = styleCollectionList;
        this.onItemClickListener = onItemClickListener;
        this.onPagerClickListener = onPagerClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case _VIEW_TYPE_ITEM: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_item_style, parent, false);
                return new StyleWallStylesItemVH(view);
            }
            case _VIEW_TYPE_HEADER: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_item, parent, false);
                return new StyleWallPagerItemViewHolder(view);
            }
            case _VIEW_TYPE_STICKY: {
                View view = layoutInflater.inflate(R.layout.view_style_sorting_view, parent, false);
                return new StyleWallStickyItemViewHolder(view);
            }
            case _VIEW_TYPE_FOOTER: {
                View view = layoutInflater.inflate(R.layout.adapter_style_footer, parent, false);
                return new StyleWallFooterItemVH(view, StyleWallFooterItemVH.DEFAULT_SPACE);
            }
            default: {
                View view = layoutInflater.inflate(R.layout.view_style_default_and_error, parent, false);
                return new StyleEmptyVH(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is stored as a Short tag so the header branch can read it back and hand it
        // to the pager holder as the group index.
        holder.itemView.setTag((short) position);

        if (holder instanceof StyleWallPagerItemViewHolder) {

            if (eventGroupList == null || eventGroupList.isEmpty()) return;
            // Header rows come first, so the adapter position doubles as the event group index.
            if (position >= eventGroupList.size() || eventGroupList.get(position) == null) return;

            ResponseActivityEvents.result.eventGroup eventGroup = eventGroupList.get(position);
            StyleWallPagerItemViewHolder viewHolder = (StyleWallPagerItemViewHolder) holder;
            viewHolder.bind(eventGroup, (Short) holder.itemView.getTag(), onPagerClickListener);

            // 點擊更多資訊
            viewHolder.getMoreTv().setOnClickListener(v -> onItemClickListener.onSeeMoreClick(position));

        } else if (holder instanceof StyleWallStickyItemViewHolder) {
            // 展開排序的選單
            holder.itemView.setOnClickListener(v -> onItemClickListener.onStickyViewClick());

        } else if (holder instanceof StyleWallStylesItemVH) {

            // Style item rows only exist when getItemCount found both lists non-empty.
            int currentItemPosition;
            if (eventGroupList == null || eventGroupList.isEmpty()) return;
            // Subtracts the header rows and one more for the sticky row. Example: with 2 groups,
            // row 3 maps to style index 0.
            currentItemPosition = position - eventGroupList.size() - _STICKY_VIEW;
            // Rows past the end of the style list, or holding null, are left unbound.
            if (currentItemPosition >= styleCollectionList.size() || styleCollectionList.get(currentItemPosition) == null) return;
            ResponseStyleCollection.result.contents bindData = styleCollectionList.get(currentItemPosition);
            StyleWallStylesItemVH styleHolder = (StyleWallStylesItemVH) holder;
            // The click lambdas below capture the style index, so callbacks get the index into
            // styleCollectionList, not the adapter position.
            styleHolder.bind(bindData);
            // 點擊穿搭卡片
            styleHolder.itemView.setOnClickListener(v -> onItemClickListener.onStyleItemClick(currentItemPosition));
            // 點擊頭像
            styleHolder.getTagButton().setOnClickListener(v -> onItemClickListener.onAvatarClick(currentItemPosition));
        } else if (holder instanceof StyleEmptyVH) {
            ((StyleEmptyVH) holder).setErrorTextVisibility(errorTextVisibility);
        }
    }

    public void setEventGroupList(List<ResponseActivityEvents.result.eventGroup> eventGroupList) {
        // Null or empty input keeps the previously stored list and only turns on the error text,
        // which is seen only while the empty row is displayed.
        if (eventGroupList == null || eventGroupList.isEmpty()) {
            errorTextVisibility = View.VISIBLE;
        } else {
            errorTextVisibility = View.INVISIBLE;
            this.eventGroupList = eventGroupList;
        }
        notifyDataSetChanged();
    }

    public void setStyleCollectionList(List<ResponseStyleCollection.result.contents> styleCollectionList) {
        // Null is ignored; an empty list is stored and removes the sticky, style and footer rows.
        if (styleCollectionList == null) return;
        this.styleCollectionList = styleCollectionList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // getItemViewType calls this method before any other check, so the helper methods it uses
        // see fresh flags.
        hasEvent = eventGroupList != null && !eventGroupList.isEmpty();
        hasStyle = styleCollectionList != null && !styleCollectionList.isEmpty();
        if (!hasEvent) {
            return _EMPTY;
        } else {
            itemCount = eventGroupList.size();
            if (hasStyle) {
                // Example: 2 groups and 3 styles give 2 + 1 + 3 + 1 = 7 rows: headers 0–1, sticky
                // 2, styles 3–5, footer 6. With no styles only the 2 header rows remain, with no
                // sticky row or footer.
                itemCount = itemCount + _STICKY_VIEW + styleCollectionList.size() + _FOOTER; // Pager + Sticky + Styles + Footer
            }
            return itemCount;
        }
    }

    public boolean isHeader(int position) {
        return hasEvent && position < eventGroupList.size();
    }

    public boolean isFooter(int position) {
        // The last row is the footer only when styles exist; without them the last row is a
        // header.
        return hasStyle && position == (itemCount - 1);
    }

    public boolean isStickyView(int position) {
        return hasEvent && hasStyle && position == eventGroupList.size();
    }

    public int getStickyPosition() {
        // Returns -1 when there is no sticky row, that is, when events or styles are missing.
        return (hasEvent && hasStyle)? eventGroupList.size() : -1;
    }

    /**
     * Lets the caller show or hide the empty row's error text directly, outside of
     * setEventGroupList.
     */
    public void setErrorTextVisibility(int errorTextVisibility) {
        this.errorTextVisibility = errorTextVisibility;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The hasEvent test separates a real empty state from one event group with no styles,
        // which also counts 1 row but must show a header.
        if (getItemCount() == _EMPTY && !hasEvent /* empty state */) {
            return _VIEW_TYPE_EMPTY;
        } else if (isHeader(position)) {
            return _VIEW_TYPE_HEADER;
        } else if (isStickyView(position)) {
            return _VIEW_TYPE_STICKY;
        } else if (isFooter(position)) {
            return _VIEW_TYPE_FOOTER;
        } else {
            // Any row past the headers and sticky row that is not the footer is a style row.
            return _VIEW_TYPE_ITEM;
        }
    }

    /**
     * Positions are adapter positions for onSeeMoreClick and style list indices for
     * onStyleItemClick and onAvatarClick.
     */
    public interface OnRecyclerViewItemClickListener {

        // 點擊 看更多
        void onSeeMoreClick(int position);

        void onStickyViewClick();

        // 點擊穿搭item
        void onStyleItemClick(int position);

        // 點擊穿搭item的頭像
        void onAvatarClick(int position);
    }
}
