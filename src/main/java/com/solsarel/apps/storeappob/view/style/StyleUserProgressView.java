/*
 * Adds a profile-completion block to a caller-supplied LinearLayout. The block holds a heading, a
 * row with a static label and an "n / 3" progress counter, and a view pager below them. The
 * two-argument constructor stores the parent and builds everything; the no-argument constructor
 * builds nothing and leaves every field null. Because all parts live in pagerContainer,
 * canShowProgressView hides or shows the whole block at once, and getVisibility reads the same
 * container.
 */
package com.solsarel.apps.storeappob.view.style;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.view.ComponentStyleViewPager;

import java.util.Locale;

public class StyleUserProgressView {

    private ComponentStyleViewPager viewPager;
    private TextView progressTv;
    private LinearLayout pagerContainer;
    private LinearLayout headerLayout;

    public StyleUserProgressView(){}

    /**
     * The parent must be stored before init runs, because init adds pagerContainer to it.
     */
    public StyleUserProgressView(Context context,LinearLayout headerLayout){
       this.headerLayout = headerLayout;
       this.init(context);
    }

    private void init(Context context){

        LinearLayout.LayoutParams containerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParam.topMargin =  ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10));
        containerLayoutParam.bottomMargin = ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,6));
        pagerContainer = new LinearLayout(context);
        pagerContainer.setLayoutParams(containerLayoutParam);
        pagerContainer.setOrientation(LinearLayout.VERTICAL);
        pagerContainer.setPadding(ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,16)),0,ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,16)),0);
        headerLayout.addView(pagerContainer);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView completeTextView = new TextView(context);
        completeTextView.setText("完成個人資料");
        completeTextView.setTypeface(ResourcesCompat.getFont(context,R.font.notosans_tc_medium));
        completeTextView.setTextSize(ScreenUtils.adjustFontSize(context,14));
        completeTextView.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.style_black_dark,null));
        completeTextView.setIncludeFontPadding(false);
        completeTextView.setLayoutParams(textViewParams);
        completeTextView.setGravity(Gravity.START);
        pagerContainer.addView(completeTextView);

        LinearLayout.LayoutParams countLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout countLayout = new LinearLayout(context);
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        countLayout.setLayoutParams(countLayoutParams);


        // i == 0 creates the fixed light gray label. i == 1 creates the counter, kept as
        // progressTv, which starts at "1 / 3" in medium brown with 5dp of left padding separating
        // it from the label.
        for(short i=0; i<2 ; i++){
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView countTextView = new TextView(context);
            countTextView.setTextSize(ScreenUtils.adjustFontSize(context,12));
            countTextView.setIncludeFontPadding(false);
            countTextView.setLayoutParams(textLayoutParams);

            String text = "已完成";
            int padding = 0;
            int fontRes = R.font.notosans_tc_light;
            int colorRes = R.color.style_gray;


            if(i == 1){
                text = "1 / 3";
                progressTv = countTextView;
                padding = (int) ScreenUtils.convertDpToPixel(context,5);
                fontRes = R.font.notosans_tc_medium;
                colorRes = R.color.style_brown;
            }

            countTextView.setPadding(padding,0,0,0);
            countTextView.setText(text);
            countTextView.setTextColor(ResourcesCompat.getColor(context.getResources(),colorRes,null));
            countTextView.setTypeface(ResourcesCompat.getFont(context,fontRes));
            countLayout.addView(countTextView);
        }

        pagerContainer.addView(countLayout);

        LinearLayout.LayoutParams viewPagerlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        viewPagerlayoutParams.topMargin = ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10));
        viewPager = new ComponentStyleViewPager(context);
        viewPager.setLayoutParams(viewPagerlayoutParams);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setClipChildren(true);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10)));
        pagerContainer.addView(viewPager);
    }

    public ComponentStyleViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The total is fixed at 3 and the value is not clamped: 2 gives "2 / 3" and 5 gives "5 / 3".
     * Digits follow the default locale.
     */
    public void setEditProgress(int progress){
        progressTv.setText(String.format(Locale.getDefault(),"%d / 3",progress));
    }

    /**
     * GONE removes the whole block from layout, so the header shrinks instead of leaving a blank
     * gap.
     */
    public void canShowProgressView(boolean isShow){
        int visibility = isShow ? View.VISIBLE : View.GONE;
        pagerContainer.setVisibility(visibility);
    }

    /**
     * Reports the container's state: VISIBLE after construction, then whatever canShowProgressView
     * last set.
     */
    public int getVisibility(){
        return pagerContainer.getVisibility();
    }

}
