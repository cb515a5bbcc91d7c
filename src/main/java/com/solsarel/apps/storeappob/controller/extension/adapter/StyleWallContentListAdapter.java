/*
 * Shows a list of event group entries, one row per entry followed by a footer row, or a single
 * empty-state row when there is nothing to show. The isEmpty flag, set by the constructors and
 * setContentsList, decides both getItemCount and getItemViewType. The row layout for entries
 * depends on the group type given at construction, EVENT or STYLE. Row and tag clicks are
 * forwarded to the listener with the row position, which equals the index in the contents list.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleWallGroupType;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleEmptyVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallFooterItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallListEventsItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallStylesItemVH;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;

import java.util.List;

// 列表、空資料
public class StyleWallContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 點擊
    public interface OnItemClickListener {
        /**
         * Both callbacks receive the adapter position, which for entry rows equals the entry's
         * index in the contents list.
         */
        void onItemClick(int position);
        void onItemAvatarCallback(int position); // tag
    }

    private static final int _EMPTY = 1; // empty
    private static final int _FOOTER = 1; // 底欄長度
    /**
     * This value is negative, so it differs from the item and footer types; onCreateViewHolder
     * handles it in its default branch.
     */
    private static final int _VIEW_TYPE_ERROR = -1; // 錯誤畫面
    private static final int _VIEW_TYPE_ITEM = 0; // 文章一般內容
    private static final int _VIEW_TYPE_FOOTER = 1; // 文章底欄
    /**
     * Chooses the entry layout; a null value, or one other than EVENT or STYLE, gives entry rows
     * the empty-state layout.
     */
    private StyleWallGroupType groupType; // 組合 (影響 item layout view)
    private OnItemClickListener itemClickListener; // 點擊
    /**
     * Stays true until a non-empty list is set; while it is true the adapter has one row and does
     * not read contentsList.
     */
    private boolean isEmpty = true; // 無資料顯示
    private List<ResponseEventGroup.result.contents> contentsList; // 列表
    /**
     * Visibility passed to the empty-state row's text; it turns visible when a null or empty list
     * is set.
     */
    private int errorTextVisibility = View.INVISIBLE; // 動畫

    // constructor
    public StyleWallContentListAdapter(List<ResponseEventGroup.result.contents> contentsList,
                                       OnItemClickListener itemClickListener,
                                       StyleWallGroupType groupType) {
        this.contentsList = contentsList;
        this.itemClickListener = itemClickListener;
        this.groupType = groupType;
        // A null or empty list starts the adapter in the single-row empty state.
        isEmpty = contentsList == null || contentsList.isEmpty();
    }

    // constructor
    public StyleWallContentListAdapter() {
        // Leaves the listener, group type and list null, so only the empty-state row is shown.
        isEmpty = true;
    }

    // constructor
    public StyleWallContentListAdapter(OnItemClickListener onItemClickListener, StyleWallGroupType groupType) {
        this.itemClickListener = onItemClickListener;
        this.groupType = groupType;
        isEmpty = true;
    }

    // 更新列表內容
    public void setContentsList(List<ResponseEventGroup.result.contents> contentsList) {
        // Null or empty input switches to the empty state but keeps the previous list reference,
        // which goes unread while isEmpty is true.
        if (contentsList == null || contentsList.isEmpty()) { // 偵測活動是否符合規範 ( 若若無 , 顯示資料為空的動畫 )
            errorTextVisibility = View.VISIBLE;
            isEmpty = true;
        } else {
            errorTextVisibility = View.INVISIBLE;
            this.contentsList = contentsList;
            // This is always false here, since this branch only runs for a non-empty list.
            isEmpty = contentsList.isEmpty(); // 有內容要改顯示
        }
        notifyDataSetChanged();
    }

    // 列表是否無內容
    public boolean isEmpty() {
        return isEmpty;
    }

    // 偵測是否為底欄
    public boolean isFooter(int position) {
        // 列表結尾時
        return !isEmpty() && position == contentsList.size();
    }

    // 於哪列區塊用哪項 row view
    @Override
    public int getItemViewType(int position) {
        if (isEmpty) {
            return _VIEW_TYPE_ERROR;
        } else { // 有內容 (更新列表運行)
            // The footer follows the last entry: with 4 entries, positions 0 to 3 are items and
            // position 4 is the footer.
            if (position == contentsList.size()) {
                return _VIEW_TYPE_FOOTER;
            } else {
                return _VIEW_TYPE_ITEM;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView;
        // 依不同組合而給不同 view item
        switch (viewType) {
            case _VIEW_TYPE_ITEM: // 有內容
                // Any group type other than EVENT or STYLE, or no group type, falls through to the empty layout.
                if (groupType != null) switch (groupType) {
                    case EVENT: // 活動
                        itemView = inflater.inflate(R.layout.adapter_style_wall_item_event, parent, false);
                        return new StyleWallListEventsItemVH(itemView);
                    case STYLE: // 風格
                        itemView = inflater.inflate(R.layout.adapter_style_wall_item_style, parent, false);
                        return new StyleWallStylesItemVH(itemView);
                }
                itemView = inflater.inflate(R.layout.view_style_default_and_error, parent, false);
                return new StyleEmptyVH(itemView);
            case _VIEW_TYPE_FOOTER: // FOOTER
                itemView = inflater.inflate(R.layout.adapter_style_footer, parent, false);
                // Footer height is 80dp converted to pixels and then passed through
                // ScreenUtils.resizeViewSize before it reaches the holder.
                return new StyleWallFooterItemVH(itemView, ScreenUtils.resizeViewSize(itemView.getContext(), ScreenUtils.convertDpToPixel(itemView.getContext(), 80f)));
            default: // EMPTY
                itemView = inflater.inflate(R.layout.view_style_default_and_error, parent, false);
                return new StyleEmptyVH(itemView);
        }
    }

    /**
     * Tags each row view with its position stored as a Short; empty-state rows then get only the
     * text visibility, and footer rows and null entries are left unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // 記錄列表位置
        holder.itemView.setTag(Short.valueOf((short)position));

        if (holder instanceof StyleEmptyVH) { // 無內容
            StyleEmptyVH viewHolder = (StyleEmptyVH) holder;
            viewHolder.setErrorTextVisibility(errorTextVisibility);
            return;
        }

        // Footer holders reach this point and stop at the size check below, since their position
        // equals the list size.
        if (contentsList == null) return;
        // footer 跳出
        if (position == contentsList.size()) return;
        // 無內容預防
        if (contentsList.get(position) == null) return;

        // Both branches bind the same entry type and attach the same two callbacks, and each
        // lambda captures the position from this bind call.
        if (holder instanceof StyleWallListEventsItemVH) { // 活動
            StyleWallListEventsItemVH viewHolder = (StyleWallListEventsItemVH) holder;
            viewHolder.bind(contentsList.get(position)); // 寫入
            // holder 區域點擊 -> 文章內容
            viewHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(position));
            // tag 點擊 ( 前往該 <頭像/暱稱> 頁 )
            viewHolder.getTagButton().setOnClickListener(v -> itemClickListener.onItemAvatarCallback(position));
        } else if (holder instanceof StyleWallStylesItemVH) { // 風格
            StyleWallStylesItemVH viewHolder = (StyleWallStylesItemVH) holder;
            viewHolder.bind(contentsList.get(position)); // 寫入
            // holder 區域點擊 -> 文章內容
            viewHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(position));
            // tag 點擊
            viewHolder.getTagButton().setOnClickListener(v -> itemClickListener.onItemAvatarCallback(position));
        }
    }

    /**
     * One row for the empty state, otherwise each entry plus the footer, so 4 entries give 5 rows.
     */
    @Override
    public int getItemCount() {
        // 空資料畫面
        return isEmpty ? _EMPTY: contentsList.size() + _FOOTER;
    }
}
