/*
 * A RecyclerView row that shows a group name, a "more" text view and a horizontal pager of the
 * group's contents. The constructor finds the views, sets the group name's start margin through a
 * ConstraintSet, and sets up the pager so neighbouring pages show at its edges. bind builds a
 * fresh StyleWallPagerAdapter on every call. The page-change listener records the page the user
 * selects, and bind restores that page when the same group id is bound again.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallPagerAdapter;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.view.ComponentStyleViewPager;

import java.util.Objects;

public class StyleWallPagerItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView groupNameTv;
    private final TextView moreTv;
    private final ComponentStyleViewPager viewPager;
    /**
     * Set by onPageSelected, and cleared by bind when the row shows a different group. bind reads
     * it after installing a new adapter.
     */
    private short previousPagerItemPosition = 0;
    /**
     * Group id from the last bind. Objects.equals is used, so two null ids count as the same
     * group.
     */
    private String boundGroupId;

    public StyleWallPagerItemViewHolder(View itemView) {
        super(itemView);
        // component definition

        groupNameTv = itemView.findViewById(R.id.adapter_style_wall_item_group_name_tv);
        moreTv = itemView.findViewById(R.id.adapter_style_wall_item_more_tv);
        viewPager = itemView.findViewById(R.id.adapter_style_wall_item_view_pager);

        // adjust component layout
        ConstraintLayout layout = itemView.findViewById(R.id.style_wall_item_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);

        int marginTop = ScreenUtils.resizeViewSize(itemView.getContext(),
                ScreenUtils.convertDpToPixel(itemView.getContext(), 16));
        // The 16 dp value, passed through ScreenUtils.resizeViewSize, becomes the group name's
        // margin from the parent's start edge.
        set.connect(groupNameTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, marginTop);

        set.applyTo(layout);

        // set view pager
        viewPager.addOnPageChangeListener(onPageChangeListener());
        // With clipping off and the side padding set below, parts of the previous and next pages
        // stay visible inside the padding.
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Keeps two pages on each side of the current one alive, so peeking neighbours are already
        // laid out.
        viewPager.setOffscreenPageLimit(2);

        int pageMargin = ScreenUtils.resizeViewSize(itemView.getContext(),
                ScreenUtils.convertDpToPixel(itemView.getContext(), 10));
        viewPager.setPageMargin(pageMargin);

        int padding = ScreenUtils.resizeViewSize(itemView.getContext(),
                ScreenUtils.convertDpToPixel(itemView.getContext(), 16));
        viewPager.setPadding(padding, 0, padding, 0);
    }

    public void bind(ResponseActivityEvents.result.eventGroup eventGroup, short pagerPosition,
            StyleWallPagerAdapter.OnPagerClickListener listener) {
        StyleWallPagerAdapter adapter = new StyleWallPagerAdapter(eventGroup.getContentsList(),
                eventGroup.getGroupType(), pagerPosition, listener);
        groupNameTv.setText(eventGroup.getGroupName());
        // A recycled row now showing another group starts at page 0, not at the old group's index.
        if (!Objects.equals(eventGroup.getGroupId(), boundGroupId)) {
            previousPagerItemPosition = 0;
        }
        boundGroupId = eventGroup.getGroupId();
        viewPager.setAdapter(adapter);
        // Page 0 is where setAdapter leaves the pager, so only a positive saved position needs
        // setCurrentItem.
        if (previousPagerItemPosition > 0) {
            viewPager.setCurrentItem(previousPagerItemPosition);
        }
    }

    public TextView getMoreTv() {
        return moreTv;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored as a short, so bind can restore it if this row is bound
                // to the same group again.
                previousPagerItemPosition = (short) position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

}
