/*
 * Builds the event detail screen as one RecyclerView list. It starts with three fixed header rows
 * (nickname, event title, browse count), then one row per post in the event's post container list.
 * An optional recommendation title and one row per recommended event follow, and a footer closes
 * the list. The counts worked out in setEventCount and setRecommendCount drive getItemCount,
 * getItemViewType and the index arithmetic in onBindViewHolder, so each setter recomputes them
 * before calling notifyDataSetChanged. Until event content exists the list holds a single
 * empty-state row, and clicks are forwarded to the listener as list-relative indexes.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleEmptyVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleFollowEventItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentEventArticleVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentEventBaseViewHolder;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentEventBrowseVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentEventRecommendVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentEventTitleVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentRecommendTitleVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallFooterItemVH;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendEvents;

import java.util.List;

// 活動介紹
public class StyleWallContentEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks fired from bound rows; the int arguments are indexes into the post container list
     * and the recommendation list, not adapter positions.
     */
    public interface OnRecyclerViewItemClickListener {
        void onAvatarClick(); // 頭貼
        void onFollowClick(); // 追蹤
        void onSeePostDetailClick(int position); // 看更多：活動貼文
        void onRecommendItemClick(int position); // 選取活動主題
    }

    /**
     * Item count reported while there is no event content: a single empty-state row.
     */
    private static final int _ERROR = 1; // 錯誤 ( 空資料畫面 )
    private static final int _FOOTER = 1; // 底欄長度
    /**
     * Extra row taken by the recommendation title; it is also subtracted from adapter positions to
     * index recommendations.
     */
    private static final int _RECOMMEND_TITLE = 1; // 推薦活動：標題 長度

    /**
     * The error type has no case of its own in onCreateViewHolder and is handled by its default
     * branch.
     */
    private static final int _VIEW_TYPE_ERROR = 0; // 錯誤畫面
    private static final int VIEW_TYPE_SECTION__NICKNAME = 1; // 暱稱欄位
    private static final int VIEW_TYPE_SECTION__TITLE = 2; // 活動主題
    private static final int VIEW_TYPE_SECTION__BROWSE_COUNT = 3; // 瀏覽次數
    private static final int VIEW_TYPE_SECTION__ARTICLE = 4; // 活動貼文(內容)
    private static final int VIEW_TYPE_SECTION__RECOMMEND_TITLE = 5; // 推薦活動標題
    private static final int VIEW_TYPE_ROW__RECOMMEND_CONTENT = 6; // 推薦活動內容 (多個)
    private static final int VIEW_TYPE_FOOTER = 7; // 底部

    /**
     * Number of fixed header rows before the first post, so post indexes are the adapter position
     * minus this value.
     */
    private final short fixEventCount = 3; // 活動內容 <單一>
    /**
     * Header rows plus posts, or 0 without content; this value is also the adapter position of the
     * recommendation title or, without recommendations, of the footer.
     */
    private short eventSectionCount = 0; // 活動內容 <多個貼文> 區塊長度
    /**
     * Recommendations plus one title row, or 0 when the list is null or empty, so a title never
     * shows without recommendations under it.
     */
    private int recommendCount = 0; // 推薦活動長度 <文章主題個數 + 1 標題>

    /**
     * Derived from the counts and read by getItemViewType and onBindViewHolder; only the two count
     * methods change these flags.
     */
    private boolean hasEventContent = false; // 活動是否存在
    private boolean hasRecommendItems = false; // 推薦活動是否存在

    // 有存在資料
    private ResponseEventContent.result eventContents; // 主題

    private List<ResponseRecommendEvents.result.contents> recommendEventList; // 推薦活動
    private final OnRecyclerViewItemClickListener onItemClickListener;

    // 動畫
    private int errorTextVisibility = View.INVISIBLE;

    // constructor
    public StyleWallContentEventAdapter(ResponseEventContent.result eventContent,
                                        List<ResponseRecommendEvents.result.contents> recommendEventList,
                                        OnRecyclerViewItemClickListener onItemClickListener) {
        // Either argument may be null; the counts are worked out at once so the first layout
        // already has the right rows.
        this.eventContents = eventContent;
        this.recommendEventList = recommendEventList;
        this.onItemClickListener = onItemClickListener;
        // The count methods read the fields assigned just above, so they must run after those
        // assignments.
        setEventCount();
        setRecommendCount();
    }

    // constructor
    public StyleWallContentEventAdapter(OnRecyclerViewItemClickListener onItemClickListener) {
        // Leaves content null and every count at zero, so the list shows only the empty-state row
        // until a setter supplies data.
        this.onItemClickListener = onItemClickListener;
    }

    // 整理活動資料個數
    private void setEventCount() {
        // 確認有無活動內容 (有：true/ 沒有內容: false (動畫))
        eventSectionCount = (short) (eventContents == null ? 0 : eventContents.getPostContainerList().size() + fixEventCount);
        // Non-null content always gives at least the three header rows, so an event without posts
        // still counts as present; two posts give 2 + 3 = 5.
        hasEventContent = eventSectionCount > 0;
    }

    // 整理活動推薦資料個數
    private void setRecommendCount() {
        // 推薦活動內容:個數總和 (個數 + 推薦標題1)
        recommendCount = recommendEventList == null || recommendEventList.isEmpty() ? 0 : recommendEventList.size() + _RECOMMEND_TITLE;

        // 推薦活動是否存在
        hasRecommendItems = recommendCount > 0;
    }

    // 更新活動資料；資料若有，動畫mode改成不要出現
    public void setEventContents(ResponseEventContent.result eventContents) {
        // A null argument only reveals the error text; the stored content and counts stay as they
        // were, so an event that is already loaded stays on screen.
        if (eventContents == null) { // 偵測活動是否符合規範 ( 若若無 , 顯示資料為空的動畫 )
            errorTextVisibility = View.VISIBLE;
        } else {
            errorTextVisibility = View.INVISIBLE;
            this.eventContents = eventContents;
            setEventCount(); // 更新內容長度
        }
        // Refreshes every row, because the positions of posts, recommendations and footer may all
        // have moved.
        notifyDataSetChanged();
    }

    // 更新推薦活動資料
    public void setRecommendEventList(List<ResponseRecommendEvents.result.contents> recommendEventList) {
        // A null list is ignored with no refresh, while an empty list clears the recommendations
        // because setRecommendCount then yields 0.
        if (recommendEventList == null) { // 無資料時不更新
            return;
        } else {
            this.recommendEventList = recommendEventList;
            setRecommendCount(); // 更新內容長度
        }
        notifyDataSetChanged();
    }

    // 活動排序、推薦活動
    public int getEventSectionCount() {
        // Counts only the event part (headers, posts, footer) and ignores recommendations: 2 posts
        // give 5 + 1 = 6, and no content gives 0.
        int viewEventSectionCount = eventSectionCount == 0 ? 0 : (eventSectionCount + _FOOTER);
        return viewEventSectionCount;
    }

    // 區塊集合。宣告有幾種區塊
    @Override
    public int getItemViewType(int position) {
        // Without content every position maps to the empty-state row, and getItemCount then
        // reports exactly one row.
        if (!hasEventContent) {
            return _VIEW_TYPE_ERROR; // 空資料畫面 (無內容 或 行程還沒拿回他們吐過來)
        } else { // 有資料 ( 更新區塊的資訊變動 )
            // Footer position when recommendations exist: 2 posts and 3 recommendations give 5 + 4
            // = 9, the last of 10 rows.
            int footer = eventSectionCount + recommendCount;
            switch (position) {
                case 0:
                    return VIEW_TYPE_SECTION__NICKNAME; // 暱稱
                case 1:
                    return VIEW_TYPE_SECTION__TITLE; // 活動標題 ( Maybe 推薦活動 )
                case 2:
                    return VIEW_TYPE_SECTION__BROWSE_COUNT; // 瀏覽次數
                default: // 若 至 有多個區塊的貼文時
                    // Positions 3 up to eventSectionCount - 1 are posts; with no posts this range
                    // is empty, and position 3 goes straight to the recommendation title or the
                    // footer.
                    if (position >= fixEventCount && position < eventSectionCount) {
                        return VIEW_TYPE_SECTION__ARTICLE; // 活動內容: 文章區塊
                    } else if (hasRecommendItems) { // 有推薦活動
                        // 有推薦文章時，每個整理稿章的區塊 1 + eventSectionCount(最後index begin 0)
                        if (position == eventSectionCount) {
                            // This is the first row after the posts, for example position 5 when
                            // there are 2 posts.
                            return VIEW_TYPE_SECTION__RECOMMEND_TITLE; // 推薦活動：標題
                        } else if (position == footer) { // 最後一列
                            return VIEW_TYPE_FOOTER; // 底部
                        } else {
                            // These are the positions strictly between title and footer: 6 to 8
                            // with 2 posts and 3 recommendations.
                            return VIEW_TYPE_ROW__RECOMMEND_CONTENT; // 推薦活動內容
                        }
                    } else { // 底部 -> footer
                        // Without recommendations the only row after the posts is the footer, at
                        // position eventSectionCount.
                        return VIEW_TYPE_FOOTER; // 底部
                    }
            }
        }
    }

    // 建立 item's holder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View itemView;
        // Each view type gets its own layout and holder; any unmatched value, which is the error
        // type, gets the empty-state layout.
        switch (viewType) {
            case VIEW_TYPE_SECTION__NICKNAME: // 暱稱
                itemView = layoutInflater.inflate(R.layout.adapter_style_wall_content_nickname, parent, false);
                return new StyleFollowEventItemVH(itemView);
            case VIEW_TYPE_SECTION__TITLE: // 活動標題
                itemView = layoutInflater.inflate(R.layout.adapter_style_wall_content_event_outline, parent, false);
                return new StyleWallContentEventTitleVH(itemView);
            case VIEW_TYPE_SECTION__BROWSE_COUNT: // 瀏覽次數
                itemView = layoutInflater.inflate(R.layout.adapter_style_wall_content_browse_count, parent, false);
                return new StyleWallContentEventBrowseVH(itemView);
            case VIEW_TYPE_SECTION__ARTICLE: // 活動內容
                itemView = layoutInflater.inflate(R.layout.adapter_style_wall_content_event_article, parent, false);
                return new StyleWallContentEventArticleVH(itemView);
            case VIEW_TYPE_SECTION__RECOMMEND_TITLE: // 推薦活動：標題
                itemView = layoutInflater.inflate(R.layout.adapter_style_wall_content_event_title, parent, false);
                return new StyleWallContentRecommendTitleVH(itemView);
            case VIEW_TYPE_ROW__RECOMMEND_CONTENT: // 推薦活動：內容
                itemView = layoutInflater.inflate(R.layout.adapter_style_wall_content_event_recommend, parent, false);
                return new StyleWallContentEventRecommendVH(itemView);
            case VIEW_TYPE_FOOTER: // 底部
                itemView = layoutInflater.inflate(R.layout.adapter_style_footer, parent, false);
                // The footer holder receives 40dp converted to pixels for the current screen
                // density.
                return new StyleWallFooterItemVH(itemView, (int) (ScreenUtils.convertDpToPixel(parent.getContext(), 40f)));
            default: // _VIEW_TYPE_ERROR
                itemView = layoutInflater.inflate(R.layout.view_style_default_and_error, parent, false);
                return new StyleEmptyVH(itemView);
        }
    }

    /**
     * Dispatches on the holder class, not on the view type, and each branch derives its own list
     * index from the position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of the base type all receive the whole event result; the nickname row also gets
        // its follow and avatar click handlers.
        if (holder instanceof StyleWallContentEventBaseViewHolder) {
            StyleWallContentEventBaseViewHolder baseViewHolder = (StyleWallContentEventBaseViewHolder) holder;
            // Stops binding while there is no content, because eventContents can still be null
            // then.
            if (!hasEventContent) return;

            baseViewHolder.bind(eventContents);

            // Click handlers are set again on every bind, replacing any left on a recycled holder.
            if (baseViewHolder instanceof StyleFollowEventItemVH) {
                // 追蹤按鈕
                ((StyleFollowEventItemVH) baseViewHolder).getFollowView().getFollowBtn()
                        .setOnClickListener(v -> {
                            onItemClickListener.onFollowClick(); // 作者追蹤
                        });

                // 頭像點擊
                ((StyleFollowEventItemVH) baseViewHolder).getFollowView().getClickBtn()
                        .setOnClickListener(v -> onItemClickListener.onAvatarClick());
            }
        } else if (holder instanceof StyleWallContentEventArticleVH) { // 活動內容: 文章
            StyleWallContentEventArticleVH viewHolder = (StyleWallContentEventArticleVH) holder;
            if (!hasEventContent) return;

            List<ResponseEventContent.result.postContainer> containers = eventContents.getPostContainerList();
            // Removes the three header rows from the position, so position 3 is post 0 and
            // position 4 is post 1.
            int contentIndex = position - fixEventCount; // 扣除 header 區塊

            viewHolder.bind(containers.get(contentIndex), contentIndex);

            // 看更多
            viewHolder.getSeeDetailBtn().setOnClickListener(v -> onItemClickListener.onSeePostDetailClick(contentIndex));
        } else if (holder instanceof StyleWallContentRecommendTitleVH) { // 推薦活動文章標題
            ((StyleWallContentRecommendTitleVH) holder).bind("更多推薦文章");
        } else if (holder instanceof StyleWallContentEventRecommendVH) { // 推薦活動內容
            // Removes the header, post and title rows: with 5 event rows, position 6 is
            // recommendation 0.
            int contentIndex = position - (eventSectionCount + _RECOMMEND_TITLE);
            if (recommendEventList == null) return;
            // Out-of-range indexes and null entries leave the holder unbound; otherwise the second
            // bind argument is true only for the last recommendation.
            if (contentIndex >= recommendEventList.size() || recommendEventList.get(contentIndex) == null) return;
            ((StyleWallContentEventRecommendVH) holder).bind(recommendEventList.get(contentIndex),
                    contentIndex == recommendEventList.size() - 1);
            // 點擊推薦活動
            holder.itemView.setOnClickListener(v -> onItemClickListener.onRecommendItemClick(contentIndex));
        } else if (holder instanceof StyleEmptyVH) {
            StyleEmptyVH emptyViewHolder = (StyleEmptyVH) holder;
            // The empty-state row binds no data and only takes the current error text visibility.
            emptyViewHolder.setErrorTextVisibility(errorTextVisibility);
        }
    }

    // getItemCount:每個區塊的長度(含頭尾)
    @Override
    public int getItemCount() {
        // 活動內容：在內容還沒進來時，用 _ERROR 的空資料畫面
        if (eventSectionCount == 0)
            return _ERROR;

        // 活動內容 + 推薦活動內容
        int sum = eventSectionCount + recommendCount;

        // footer size
        return sum > 0 ? sum + _FOOTER : _ERROR;
    }
}
