/*
 * Binds a style post's photos to an image slider with a page counter, and lets the user toggle a
 * list of the post's products under it. bind stores the product list and resets the slider.
 * Product rows are only inflated when the toggle button turns selected, and they are removed again
 * when it turns off. productViews records exactly the rows added, and each row's click reports its
 * index in productList to the listener given at construction.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallContentSliderAdapter;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;
import com.google.android.material.button.MaterialButton;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StyleWallContentStyleImageSliderVH extends StyleWallContentStyleBaseViewHolder{

    //1.畫面邏輯所用到的屬性
    private final SliderView imageSlider;
    private final TextView imageCounter;
    private final LinearLayout productsContainer;
    private final List<ViewGroup> productViews;
    private List<ResponseStyleContent.result.product> productList;
    private final OnProductListener productDetailClickListener;
    /**
     * Holds the total photo count for the counter text. The page listener reads it on every page
     * change, so it follows the latest bind; slider indices start at 0, so page index 2 of 5
     * photos shows 3/5.
     */
    private short imageCount = 0;
    private final Context context;

    /*** 自訂義 OnProductListener interface ***/
    public interface OnProductListener {
        void onProductClick(int productIndex);
    }

    public StyleWallContentStyleImageSliderVH(@NonNull View itemView, OnProductListener listener) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        this.productDetailClickListener = listener;
        this.productViews = new ArrayList<>();
        this.context = itemView.getContext();

        //輪播圖
        ConstraintLayout constraintLayout = itemView.findViewById(R.id.constraint_layout);
        imageSlider = itemView.findViewById(R.id.style_wall_content_image_slider);
        // 設定圖片張數
        imageCounter = itemView.findViewById(R.id.style_wall_content_image_counter);
        // 產品
        productsContainer = itemView.findViewById(R.id.product_container);
        // 產品顯示按鈕
        MaterialButton showProductBtn = itemView.findViewById(R.id.style_wall_content_show_button);

        // set dynamic height into view
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        // The slider height is 450 dp converted to pixels and passed through
        // ScreenUtils.resizeViewSize, and it is set once here rather than on every bind.
        set.constrainHeight(imageSlider.getId(),
                ScreenUtils.resizeViewSize(itemView.getContext(),
                        ScreenUtils.convertDpToPixel(itemView.getContext(), 450)));
        set.applyTo(constraintLayout);

        // 輪播事件監聽
        imageSlider.setCurrentPageListener(newIndex ->
                imageCounter.setText(String.format(Locale.getDefault(),"%d/%d", newIndex + 1, imageCount)));

        // 點擊單品logo顯示與隱藏
        showProductBtn.setOnClickListener(view -> setSelected(showProductBtn));
    }

    public void bind(ResponseStyleContent.result data) {
        if (data == null) return;
        List<String> photoUrls = data.getImageUrl();
        List<ResponseStyleContent.result.product> products = data.getProductList();

        // bind needs both photos and products to be non-empty. Otherwise it returns before
        // touching the slider, the counter or the stored product list.
        if (photoUrls == null || photoUrls.isEmpty() || products == null || products.isEmpty()) return;
        //set image slider adapter
        imageCount = (short) photoUrls.size();
        imageSlider.setSliderAdapter(new StyleWallContentSliderAdapter(photoUrls));
        // The counter starts at 1 of the new total, for example 1/4 for four photos, until the
        // page listener updates it.
        imageCounter.setText(String.format(Locale.getDefault(),"%d/%d", 1, imageCount));
        //set products list
        this.productList = data.getProductList();
    }

    private void showProduct() {
        if (productList == null || productList.isEmpty()) return;
        // Adds one inflated row per product in list order. Inflating with attachToRoot false
        // leaves the attaching to addView below.
        for (int i = 0; i < productList.size(); i++) {
            // extract view
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.adapter_style_wall_content_product, productsContainer, false);
            TextView name = layout.findViewById(R.id.product_name);
            TextView price = layout.findViewById(R.id.product_price);

            ResponseStyleContent.result.product data = productList.get(i);
            if(data == null) return;
            name.setText(data.getName());
            // The %d pattern needs an integral price, so 1290 becomes NT$1290 with no digit
            // grouping.
            price.setText(String.format(Locale.getDefault(), "NT$%d", data.getPrice()));

            // set view
            productsContainer.addView(layout);
            productViews.add(layout);

            // setup item event
            final int productId = i;
            // The loop index is copied into a final local first, so each lambda captures its own
            // product index.
            layout.setOnClickListener(view -> {
                this.productDetailClickListener.onProductClick(productId);
            });
        }
    }

    private void hideProduct() {
        short index;
        for(index = 0; index < this.productViews.size(); index++){
            productsContainer.removeView(this.productViews.get(index));
        }
        // Emptying the record afterwards means the next hide only removes rows added by a later
        // show.
        this.productViews.clear();
    }

    private void setSelected(MaterialButton button) {
        // The state is flipped before it is read, so a press on an unselected button shows the
        // products and switches to the hide-style icon.
        button.setSelected(!button.isSelected());
        int drawable = R.drawable.style_content_more_info_show;
        if(button.isSelected()){
            drawable = R.drawable.style_content_more_info_hide;
            this.showProduct();
        } else {
            this.hideProduct();
        }
        button.setIcon(ResourcesCompat.getDrawable(this.context.getResources(), drawable, null));
    }
}
