// Stand-in for the autoimageslider library (not served): only the members this app calls.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    private PagerAdapter pagerAdapter;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getCount();

    /**
     * Does nothing until a SliderView has called asPagerAdapter, since no pager adapter exists
     * before then; in the library this class is itself a PagerAdapter, so the call always goes
     * through.
     */
    public void notifyDataSetChanged() {
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    PagerAdapter asPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return SliderViewAdapter.this.getCount();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    VH holder = onCreateViewHolder(container);
                    onBindViewHolder(holder, position);
                    container.addView(holder.itemView);
                    return holder.itemView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    return POSITION_NONE;
                }
            };
        }
        return pagerAdapter;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
