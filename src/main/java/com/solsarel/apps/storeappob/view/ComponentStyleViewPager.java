/*
 * A ViewPager whose height follows its tallest child and whose paging animation and fling
 * thresholds are replaced through reflection. Each constructor calls initScroller, which swaps the
 * parent's private scroller for one with a fixed 500 ms duration and overwrites the fling distance
 * and minimum velocity fields. onMeasure measures every child against the padded width and feeds
 * the largest height back as an exact height spec. If any reflective step fails, the exception is
 * only logged and the fields not yet set keep their defaults.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;

import java.lang.reflect.Field;

public class ComponentStyleViewPager extends ViewPager {

    public ComponentStyleViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    public ComponentStyleViewPager(Context context, AttributeSet attrs)  {
        super(context, attrs);
        initScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets ViewPager set its own measured state before the children are
        // measured again below; the second pass at the end applies the computed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.getMode(widthMeasureSpec));

        int measureHeight = 0;
        for(int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // A height spec of 0 is UNSPECIFIED with size 0, so each child reports its natural
            // height.
            childView.measure(childWidthMeasureSpec, 0);
            int h = childView.getMeasuredHeight();
            if(h > measureHeight) measureHeight = h;
        }

        // Example: children measuring 300 and 450 px give EXACTLY 450. With no children, or only
        // zero-height ones, the incoming spec is kept.
        heightMeasureSpec = (measureHeight != 0) ? View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Private ViewPager fields are looked up by name. A missing field throws here, and any
     * assignment already made stays in place. The fling distance of 5 dp is converted to pixels,
     * while the minimum velocity 0 is stored as a raw value.
     */
    private void initScroller(Context context) {
        try {
            //滑動衝刺距離
            final int mFlingDistance = 5;
            //最小加速速率
            final int mMinimumVelocity = 0;

            Field myScroller = ViewPager.class.getDeclaredField("mScroller");
            myScroller.setAccessible(true);
            myScroller.set(this, new FixedSpeedScroller(getContext()));

            Field myFlingDistance = ViewPager.class.getDeclaredField("mFlingDistance");
            myFlingDistance.setAccessible(true);
            myFlingDistance.set(this, ScreenUtils.convertDpToPixel(context, mFlingDistance));

            Field myMinimumVelocity = ViewPager.class.getDeclaredField("mMinimumVelocity");
            myMinimumVelocity.setAccessible(true);
            myMinimumVelocity.set(this, mMinimumVelocity);
        } catch (Exception e) {
            Log.e("StyleViewPager", String.format(
                    "initMyScroller \nException: %s", e.getLocalizedMessage()
            ));
        }
    }

    /**
     * 打開固定速率與固定 duration 滾動機制
     */
    private static class FixedSpeedScroller extends Scroller {

        /**
         * Fixed length in milliseconds applied to every scroll this scroller starts.
         */
        private final int duration = 500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int dura) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
