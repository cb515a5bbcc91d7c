/*
 * Lays out one style's detail screen in a single RecyclerView: four fixed section rows fed by one
 * ResponseStyleContent.result, then, when recommendations exist, a title row and one row per
 * recommended style, then a footer. The setters store new data, recompute styleSectionCount and
 * recommendCount, and call notifyDataSetChanged. getItemCount, getItemViewType and
 * onBindViewHolder all derive row positions from those two cached counts. Without style content
 * the whole list collapses to a single empty/error row whose error text follows
 * errorTextVisibility. Clicks go out through OnItemListener, and the image slider row receives the
 * product listener when it is created.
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
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleFollowStyleItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentDescriptionVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentRecommendTitleVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentStyleBaseViewHolder;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentStyleBrowseVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentStyleImageSliderVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallFooterItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallStylesItemVH;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendStyles;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;

import java.util.List;

public class StyleWallContentStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row counts, not view types: one footer row, one row when nothing can be shown, and one title
     * row above the recommendations.
     */
    private static final int _FOOTER = 1;
    private static final int _EMPTY = 1;
    private static final int _RECOMMEND_TITLE = 1;
    /**
     * Section view types equal the row positions they occupy, so getItemViewType can return the
     * position itself for rows 0 to 3; the recommend title constant likewise equals its row, 4.
     */
    private static final int VIEW_TYPE_SECTION__NICKNAME = 0; //story
    private static final int VIEW_TYPE_SECTION__SLIDER = 1; // story
    private static final int VIEW_TYPE_SECTION__BROWSE_COUNT = 2; //story
    private static final int VIEW_TYPE_SECTION__DESCRIPTION = 3; //story
    private static final int VIEW_TYPE_SECTION__RECOMMEND_TITLE = 4; // recommend
    private static final int VIEW_TYPE_ROW__RECOMMEND_CONTENT = 5; // recommend
    private static final int VIEW_TYPE_FOOTER = 6;
    /**
     * Used both for the single row shown without style content and for any row that matches no
     * other case.
     */
    private static final int VIEW_TYPE_EMPTY = -1;

    @NonNull
    private final OnItemListener onItemClickListener;
    @NonNull
    private final StyleWallContentStyleImageSliderVH.OnProductListener productListener;

    private int styleSectionCount = 0; // 繪製上部Section的總數
    private int recommendCount = 0; // 繪製下部RecyclerView的總數

    private ResponseStyleContent.result styleContents; // 所有上部Section要用到的資料
    private List<ResponseRecommendStyles.result.contents> recommendStyleList; // 下部RecyclerView要用到的資料
    /**
     * Derived from the counts by setStyleCount and setRecommendCount; they decide between the
     * empty layout and the real rows.
     */
    private boolean hasStyleContent = false;
    private boolean hasRecommendItems = false;
    /**
     * Applied to the StyleEmptyVH at bind time; setStyleContents switches it to VISIBLE when it
     * receives null.
     */
    private int errorTextVisibility = View.INVISIBLE;

    /**
     * Starts with no data, so the adapter shows one empty row until setStyleContents delivers
     * content.
     */
    public StyleWallContentStyleAdapter(@NonNull OnItemListener onItemClickListener, @NonNull StyleWallContentStyleImageSliderVH.OnProductListener productListener) {
        this.onItemClickListener = onItemClickListener;
        this.productListener = productListener;
    }

    public StyleWallContentStyleAdapter(ResponseStyleContent.result styleContents,
                                        List<ResponseRecommendStyles.result.contents> recommendStyleList,
                                        @NonNull OnItemListener onItemClickListener,
                                        @NonNull StyleWallContentStyleImageSliderVH.OnProductListener productListener) {
        this.styleContents = styleContents;
        this.recommendStyleList = recommendStyleList;
        this.onItemClickListener = onItemClickListener;
        this.productListener = productListener;
        // Both counts must be computed here because getItemCount and getItemViewType read only the
        // cached counts, not the data itself.
        setStyleCount();
        setRecommendCount();
    }

    /**
     * 上部Item數理
     */
    private void setStyleCount() {
        // The section count is either 0 or exactly 4, the number of section rows, whatever the
        // content holds.
        styleSectionCount = (short) (styleContents == null ? 0 : 4);
        hasStyleContent = styleSectionCount > 0;
    }

    /**
     * 下部Item數理
     */
    private void setRecommendCount() {
        // Example: 6 recommended styles give 6 + 1 = 7 rows, the extra one being the title; a null
        // or empty list gives 0, so no title is drawn either.
        recommendCount = (recommendStyleList != null && !recommendStyleList.isEmpty()) ? recommendStyleList.size()+_RECOMMEND_TITLE : 0;
        hasRecommendItems = recommendCount > 0;
    }

    public void setStyleContents(ResponseStyleContent.result styleContents) {
        // On null the previous content and counts are kept; the error text only appears on screen
        // if no content was ever set, since otherwise the empty row is not displayed.
        if (styleContents == null) {
            errorTextVisibility = View.VISIBLE;
        } else {
            errorTextVisibility = View.INVISIBLE;
            this.styleContents = styleContents;
            setStyleCount();
        }
        notifyDataSetChanged();
    }

    public void setRecommendStyleList(List<ResponseRecommendStyles.result.contents> recommendStyleList) {
        // Null is ignored and the old list stays; an empty list is stored and drops the count to
        // 0.
        if (recommendStyleList == null) return;
        this.recommendStyleList = recommendStyleList;
        setRecommendCount();
        notifyDataSetChanged();
    }

    public int getStyleSectionCount() {
        // Returns 0 with no content, otherwise 4 + 1 = 5, which matches the offset
        // onBindViewHolder subtracts to reach recommendation index 0.
        return styleSectionCount == 0? styleSectionCount : styleSectionCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no content every position gets the empty type, matching getItemCount returning 1.
        if (!hasStyleContent) {
            return VIEW_TYPE_EMPTY;
        } else if (position == styleSectionCount + recommendCount) {
            return VIEW_TYPE_FOOTER;
        }

        switch (position) {
            case VIEW_TYPE_SECTION__NICKNAME:
            case VIEW_TYPE_SECTION__SLIDER:
            case VIEW_TYPE_SECTION__BROWSE_COUNT:
            case VIEW_TYPE_SECTION__DESCRIPTION:
                return position;
        }

        // Row 4 is the title and every later non-footer row is a recommended style; without
        // recommendations such rows fall through to the empty type.
        if (hasRecommendItems) {
            if (position == VIEW_TYPE_SECTION__RECOMMEND_TITLE) {
                return VIEW_TYPE_SECTION__RECOMMEND_TITLE;
            } else {
                return VIEW_TYPE_ROW__RECOMMEND_CONTENT;
            }
        }

        return VIEW_TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_SECTION__RECOMMEND_TITLE: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_content_style_title, parent, false);
                return new StyleWallContentRecommendTitleVH(view);
            }
            case VIEW_TYPE_ROW__RECOMMEND_CONTENT: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_item_style, parent, false);
                return new StyleWallStylesItemVH(view);
            }
            case VIEW_TYPE_SECTION__NICKNAME: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_content_nickname, parent, false);
                return new StyleFollowStyleItemVH(view);
            }
            case VIEW_TYPE_SECTION__BROWSE_COUNT: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_content_browse_count, parent, false);
                return new StyleWallContentStyleBrowseVH(view);
            }
            case VIEW_TYPE_SECTION__DESCRIPTION: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_content_description_expand, parent, false);
                return new StyleWallContentDescriptionVH(view);
            }
            case VIEW_TYPE_SECTION__SLIDER: {
                View view = layoutInflater.inflate(R.layout.adapter_style_wall_content_image_slider, parent, false);
                return new StyleWallContentStyleImageSliderVH(view, productListener);
            }
            case VIEW_TYPE_FOOTER: {
                View view = layoutInflater.inflate(R.layout.adapter_style_footer, parent, false);
                // The footer gets a spacing value from ScreenUtils.convertDpToPixel for 40, cast
                // to int, whereas StyleWallItemAdapter passes StyleWallFooterItemVH.DEFAULT_SPACE.
                return new StyleWallFooterItemVH(view, (int) ScreenUtils.convertDpToPixel(parent.getContext(), 40));
            }
            // Covers VIEW_TYPE_EMPTY and any unexpected type.
            default: {
                View view = layoutInflater.inflate(R.layout.view_style_default_and_error, parent, false);
                return new StyleEmptyVH(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding branches on the holder's class, and the first matching instanceof wins, so
        // reordering these checks changes which branch a holder takes.
        if (holder instanceof StyleWallStylesItemVH) {
            StyleWallStylesItemVH recommendHolder = (StyleWallStylesItemVH) holder;
            // Removes the 4 section rows and the title: with 4 sections, row 5 maps to
            // recommendation index 0 and row 9 to index 4.
            int currentItemPosition = position - (styleSectionCount + _RECOMMEND_TITLE);
            if (recommendStyleList == null) return;
            // Out-of-range indices and null entries skip both binding and click wiring for this
            // row.
            if (currentItemPosition >= recommendStyleList.size() || recommendStyleList.get(currentItemPosition) == null) return;
            // The click lambdas below capture currentItemPosition, so callbacks receive the
            // recommendation list index rather than the adapter position; each rebind replaces the
            // listeners.
            recommendHolder.bind(recommendStyleList.get(currentItemPosition));

            // 按下後，觸發點擊穿搭的Callback
            recommendHolder.itemView.setOnClickListener(v -> onItemClickListener.onStyleItemClick(currentItemPosition));

            // 按下後，觸發點擊頭像的Callback
            recommendHolder.getTagButton().setOnClickListener(v -> onItemClickListener.onRecommendAvatarClick(currentItemPosition));
        } else if (holder instanceof StyleWallContentStyleBaseViewHolder) {
            StyleWallContentStyleBaseViewHolder sectionHolder = (StyleWallContentStyleBaseViewHolder) holder;
            // Every section holder receives the same whole styleContents object.
            if (!hasStyleContent) return;
            sectionHolder.bind(styleContents);

            if (sectionHolder instanceof StyleFollowStyleItemVH) {
                StyleFollowStyleItemVH followHolder = (StyleFollowStyleItemVH) sectionHolder;
                // Only the nickname row forwards follow and avatar clicks, and these carry no
                // position because the screen shows a single style.
                followHolder.getFollowView().getFollowBtn().setOnClickListener(v -> onItemClickListener.onFollowClick());
                followHolder.getFollowView().getClickBtn().setOnClickListener(v -> onItemClickListener.onAvatarClick());
            }
        } else if (holder instanceof StyleWallContentDescriptionVH) {
            StyleWallContentDescriptionVH descriptionHolder = (StyleWallContentDescriptionVH) holder;
            if (!hasStyleContent) return;
            descriptionHolder.bind(styleContents);
        } else if (holder instanceof StyleWallContentRecommendTitleVH) {
            StyleWallContentRecommendTitleVH titleHolder = (StyleWallContentRecommendTitleVH) holder;
            // The recommendation title text is fixed here rather than taken from the data.
            titleHolder.bind("更多穿搭");
        } else if (holder instanceof StyleEmptyVH) {
            ((StyleEmptyVH) holder).setErrorTextVisibility(errorTextVisibility);
        }
    }

    @Override
    public int getItemCount() {
        // Without content there is exactly one row; otherwise sections plus recommendation rows
        // plus one footer, e.g. 4 + 7 + 1 = 12.
        if (!hasStyleContent) {
            return _EMPTY;
        } else {
            int count = styleSectionCount + recommendCount;
            return count > 0? count + _FOOTER : _EMPTY; // 多一個Footer
        }
    }

    /**
     * The position arguments are indices into the recommended style list, not adapter positions.
     */
    public interface OnItemListener {
        void onAvatarClick();

        void onFollowClick();

        // 點擊動態的頭像
        void onRecommendAvatarClick(int position);

        void onStyleItemClick(int position);
    }
}
