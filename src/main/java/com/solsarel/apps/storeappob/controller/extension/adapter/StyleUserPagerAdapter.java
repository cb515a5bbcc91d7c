/*
 * Shows style-profile pages in a ViewPager, each page 45% of the pager's width. Each page has an
 * image, a title, a description, a finished icon and an edit button whose look follows the item's
 * edit status. Tapping the button calls OnEditListener with that page's position. getItemPosition
 * returns POSITION_NONE, so after setItemList each existing page is destroyed and rebuilt from the
 * new list.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.item.StyleUserPagerItem;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class StyleUserPagerAdapter extends PagerAdapter {

    private final OnEditListener editListener;

    private List<StyleUserPagerItem> itemList;

    /**
     * The list must be non-null here, because getCount reads its size before any setItemList call.
     */
    public StyleUserPagerAdapter(List<StyleUserPagerItem> itemList, OnEditListener listener) {
        this.itemList = itemList;
        this.editListener = listener;
    }

    /**
     * A null list is ignored and the current pages stay.
     */
    public void setItemList(List<StyleUserPagerItem> itemList) {
        if (itemList == null) {
            return;
        }

        this.itemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull @NotNull View view, @NonNull @NotNull Object o) {
        return view.equals(o);
    }

    @NonNull
    @NotNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(
                R.layout.adapter_style_user_pager_item,
                container,
                false);

        // The view is added before the data check, so a position with no usable item still shows
        // the bare layout and returns it as the page key.
        container.addView(itemView);

        if (itemList == null || itemList.isEmpty() || position >= itemList.size() || itemList.get(position) == null) {
            return itemView;
        }

        final StyleUserPagerItem pagerItem = itemList.get(position);

        final ImageView pagerItemImg = itemView.findViewById(R.id.style_user_pager_item_img);
        pagerItemImg.setImageDrawable(
                ResourcesCompat.getDrawable(itemView.getResources(), pagerItem.getImageRes(), null)
        );

        final ImageView pagerItemFinishedIcon = itemView.findViewById(R.id.style_user_pager_item_finished_icon);
        // EDIT status shows the finished icon and white button text. Any other status hides the
        // icon, keeping its space, and uses the brown text color.
        pagerItemFinishedIcon.setVisibility(
                pagerItem.getEditStatus() == ComponentStyleButton.Status.EDIT ? View.VISIBLE : View.INVISIBLE
        );

        final TextView pagerItemEditField = itemView.findViewById(R.id.style_user_pager_item_edit_field);
        pagerItemEditField.setText(pagerItem.getTitle());

        final TextView pagerItemDescription = itemView.findViewById(R.id.style_user_pager_item_description);
        pagerItemDescription.setText(pagerItem.getDescription());

        final ComponentStyleButton componentStyleButton = itemView.findViewById(R.id.style_user_pager_item_button);
        @ColorRes final int textColor = pagerItem.getEditStatus() == ComponentStyleButton.Status.EDIT ?
                R.color.white : R.color.style_brown;
        componentStyleButton.setStatus(pagerItem.getEditStatus(), textColor);
        // The captured position stays correct because every page is rebuilt when the list changes.
        componentStyleButton.setOnClickListener(view -> editListener.onEdit(position));

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
        container.removeView((View) o);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes notifyDataSetChanged destroy and rebuild every page, unchanged ones included, so
        // no page keeps stale data.
        return POSITION_NONE;
    }

    public interface OnEditListener {
        void onEdit(int position);
    }

    @Override
    public float getPageWidth(int position) {
        // At 0.45 of the pager width, about two pages fit side by side.
        return 0.45f;
    }
}
