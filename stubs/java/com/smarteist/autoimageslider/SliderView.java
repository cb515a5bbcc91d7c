// Stand-in for the autoimageslider library (not served): only the members this app calls.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that shows one page per item of its SliderViewAdapter and reports the page that
 * becomes current.
 */
public class SliderView extends ViewPager {
    private OnSliderPageListener currentPageListener;

    public interface OnSliderPageListener {
        void onSliderPageChanged(int position);
    }

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (currentPageListener != null) currentPageListener.onSliderPageChanged(position);
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        setAdapter(sliderAdapter.asPagerAdapter());
    }

    public void setCurrentPageListener(OnSliderPageListener currentPageListener) {
        this.currentPageListener = currentPageListener;
    }
}
