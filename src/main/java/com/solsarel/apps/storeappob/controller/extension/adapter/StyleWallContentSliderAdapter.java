package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsarel.apps.storeappob.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

// 圖片幻燈片 adapter
public class StyleWallContentSliderAdapter extends SliderViewAdapter<StyleWallContentSliderAdapter.SliderAdapterViewHolder> {

    /**
     * May be null until a list is set; getCount and onBindViewHolder both treat null as having no
     * pages.
     */
    private List<String> sliderItems;

    public StyleWallContentSliderAdapter() { }

    public StyleWallContentSliderAdapter(List<String> sliderItems) {
        this.sliderItems = sliderItems;
    }


    // 更新 slider 圖片列表
    public void setSliderItems(List<String> sliderItems) {
        this.sliderItems = sliderItems;
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_style_wall_content_image_slider_item, parent, false);
        return new SliderAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder holder, int position) {
        // 錯誤預防
        if (sliderItems == null) return;
        // Out-of-range positions and null URLs leave the page unbound.
        if (position >= sliderItems.size() || sliderItems.get(position) == null) return;

        // 寫入
        holder.bindImage(sliderItems.get(position));
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return sliderItems == null ? 0 : sliderItems.size();
    }

    // view holder
    protected static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {
        private final ImageView slideItemImg;

        public SliderAdapterViewHolder(View itemView) {
            super(itemView);
            slideItemImg = itemView.findViewById(R.id.style_wall_content_view_slider_img);
            // CENTER_CROP scales the image to fill the whole view and crops what overflows.
            slideItemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // 輸入 url
        public void bindImage(String imageUrl) {
            // 確認 url
            String url = imageUrl.startsWith("http://") ? "https" + imageUrl.substring(4) : imageUrl;
            // 圖片更新
            Glide.with(itemView.getContext()).load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(slideItemImg);
        }
    }
}
