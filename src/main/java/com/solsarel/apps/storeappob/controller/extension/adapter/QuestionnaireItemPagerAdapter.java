/*
 * Shows one page per questionnaire item, with the item's image and three preference buttons for
 * like, normal and dislike. A tap selects one button on that page and reports that preference's
 * numeric value through NotifyValueCallBack. Unless the page is the last, it then slides the
 * ViewPager one page forward with an animated fake drag run by ItemViewHolder. That page's buttons
 * are disabled while the drag runs and enabled again when it ends. Each page is its own key:
 * instantiateItem returns the inflated view, isViewFromObject compares by equality and destroyItem
 * removes it.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solsarel.apps.storeappob.controller.extension.enumeration.QuestionnaireFavoritePreference;
import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.item.QuestionnaireItem;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireItemPagerAdapter extends PagerAdapter {

    private final List<QuestionnaireItem> itemList;

    private LayoutInflater layoutInflater;

    private NotifyValueCallBack valueCallback;

    private final ViewPager viewPager;

    public QuestionnaireItemPagerAdapter(
            ViewPager viewPager,
            List<QuestionnaireItem> itemList,
            LayoutInflater layoutInflater
    ) {
        this.viewPager = viewPager;
        this.itemList = itemList;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflater passed to the constructor is replaced here by one from the container's
        // context each time a page is created.
        layoutInflater = LayoutInflater.from(container.getContext());
        @SuppressLint("InflateParams") final View itemView =
                layoutInflater.inflate(R.layout.adapter_questionnaire_style_item, container, false);
        itemView.setTag(position);

        final ImageView imageView = itemView.findViewById(R.id.item_image);
        final Button likeButton = itemView.findViewById(R.id.item_like_button);
        final Button normalButton = itemView.findViewById(R.id.item_normal_button);
        final Button dislikeButton = itemView.findViewById(R.id.item_dislike_button);

        // Each tag holds its preference value as a string, and the click listener parses it back
        // with Integer.parseInt, so a tag must stay a plain integer string.
        likeButton.setTag(String.valueOf(QuestionnaireFavoritePreference.LIKE.getValue()));
        normalButton.setTag(String.valueOf(QuestionnaireFavoritePreference.NORMAL.getValue()));
        dislikeButton.setTag(String.valueOf(QuestionnaireFavoritePreference.DISLIKE.getValue()));

        final List<Button> buttonList = new ArrayList<>();
        buttonList.add(likeButton);
        buttonList.add(normalButton);
        buttonList.add(dislikeButton);

        imageView.setImageResource(
                itemList.get(position).getItemImage()
        );

        final View.OnClickListener listener = view -> {
            // A second tap on the already selected button does nothing: no callback and no page
            // change.
            if (view.isSelected()) {
                return;
            }

            for (Button button : buttonList) {
                button.setSelected(false);
            }
            view.setSelected(true);

            setStyleValue(
                    Integer.parseInt(
                            view.getTag().toString()
                    )
            );

            // The last page has no next page to slide to, so its buttons are just enabled.
            // Otherwise the target is the pager's current page plus one.
            if (position == itemList.size() - 1) {
                for (Button button : buttonList) {
                    button.setEnabled(true);
                }
            } else {
                ItemViewHolder.setCurrentItemPosition(viewPager, viewPager.getCurrentItem() + 1, buttonList);
            }
        };

        for (Button button : buttonList) {
            button.setOnClickListener(listener);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        container.removeView((View) view);
    }

    public void setStyleValueListener(
            NotifyValueCallBack callback
    ) {
        valueCallback = callback;
    }

    /**
     * The value is dropped without notice when no listener was set through setStyleValueListener.
     */
    private void setStyleValue(int value) {
        if (valueCallback == null) {
            return;
        }

        valueCallback.onStyleSelected(value);
    }

    public static class ItemViewHolder {
        /**
         * One static value serves every call and is reset at each start. It holds the last
         * animated offset, so each update drags only the change since the previous frame.
         */
        private static int previousValue = 0;

        @SuppressLint("ClickableViewAccessibility")
        public static void setCurrentItemPosition(ViewPager v, int position, List<Button> buttonList) {
            previousValue = 0;
            final int currentPosition = v.getCurrentItem();
            // Runs from 0 to one scaled 286 dp page width times the number of pages to move. From
            // the click listener that difference is 1, since the target is the current item plus
            // one.
            final ValueAnimator a = ValueAnimator.ofInt(0, ScreenUtils.resizeViewSize(v.getContext(), ScreenUtils.convertDpToPixel(v.getContext(), 286)) * (position - currentPosition));
            a.addUpdateListener(valueAnimator -> {
                if (v.isFakeDragging()) {
                    for (Button button : buttonList) {
                        button.setEnabled(false);
                    }
                    final int currentValue = (int) valueAnimator.getAnimatedValue();
                    // Example: animated values 0, 120 and 300 give drags of -120 and then -180,
                    // 300 pixels in all. The negative sign moves the content left, toward the next
                    // page.
                    v.fakeDragBy(-1f * (currentValue - previousValue));
                    previousValue = currentValue;
                }
            });
            a.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The fake drag begins here, and the update listener acts only while
                    // isFakeDragging is true, so the pager moves only once the animation has
                    // started.
                    v.beginFakeDrag();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // endFakeDrag throws when no fake drag is in progress, hence the check.
                    if (v.isFakeDragging()) {
                        v.endFakeDrag();
                    }
                    for (Button button : buttonList) {
                        button.setEnabled(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            a.setInterpolator(new AccelerateDecelerateInterpolator());
            // Lasts 300 ms and eases in and out.
            a.setDuration(300);
            a.start();
        }
    }

    public interface NotifyValueCallBack {
        void onStyleSelected(int value);
    }
}
