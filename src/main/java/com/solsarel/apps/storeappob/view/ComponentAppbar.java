/*
 * A MaterialToolbar that inflates its own search and cart views and switches between a plain title
 * bar and one that shows those views. Each constructor reads an optional mode from XML attributes
 * into appbarMode, and init then inflates the layout, applies fixed colours and insets, caches the
 * three child views and applies the mode. setAppbarMode swaps visibility and the back icon at
 * runtime. The getters hand out the cached children so callers can attach listeners and update the
 * cart badge.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.google.android.material.appbar.MaterialToolbar;

public class ComponentAppbar extends MaterialToolbar {
    /**
     * Integer codes for the two modes; the code is what the XML attribute holds and what
     * getInstance matches against.
     */
    public enum MODE{
        BASIC(0), BADGE(1);

        private final int value;
         MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; returns null when no constant has the given code, for
         * example 2.
         */
        public static MODE getInstance(int value){
            for(MODE mode: MODE.values()){
                if(mode.value == value){
                    return mode;
                }
            }
            return null;
        }
    }

    private ImageView searchImg;
    private RelativeLayout cartLayout;
    private TextView cartBadgeTv;
    /**
     * BADGE is kept when the view is built from code, where no attribute array is read.
     */
    private MODE appbarMode = MODE.BADGE;

    public ComponentAppbar(@NonNull Context context) {
        super(context);
        this.init(context, null);
    }

    public ComponentAppbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ComponentAppbar);
        this.init(context, array);
    }

    public ComponentAppbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ComponentAppbar);
        this.init(context, array);
    }

    private void init(@NonNull Context context, @Nullable TypedArray array){
        if(array != null){
            // Index 0 is the first attribute of the ComponentAppbar styleable, and an unset
            // attribute falls back to BADGE's code 1. The array is recycled right after, so it
            // must not be read past this block.
            this.appbarMode = MODE.getInstance(array.getInteger(0, MODE.BADGE.getValue()));
            array.recycle();
        }

        // Inflation must come before the findViewById calls below, because the children exist only
        // once this layout is attached to the toolbar.
        View.inflate(context, R.layout.view_appbar_badge, this);
        this.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        this.setTitleCentered(true);
        this.setTitleTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        // Zero insets let the inflated content start at the toolbar edge instead of after the
        // usual start gap.
        this.setContentInsetStartWithNavigation(0);
        this.setContentInsetsRelative(0, 0);

        this.searchImg = this.findViewById(R.id.action_view_search);
        this.cartLayout = this.findViewById(R.id.action_view_cart_block);
        this.cartBadgeTv = this.findViewById(R.id.action_view_badge_cart);

        switch (this.appbarMode){
            case BASIC:
                this.searchImg.setVisibility(View.GONE);
                this.cartLayout.setVisibility(View.GONE);
                break;
            case BADGE:
                this.searchImg.setVisibility(View.VISIBLE);
                this.cartLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Construction always ends with no navigation icon and a hidden badge, whatever the mode;
        // BASIC gets its back icon only through setAppbarMode.
        this.setNavigationIcon(null);
        // INVISIBLE keeps the badge's layout space inside the cart block while it is hidden.
        this.cartBadgeTv.setVisibility(INVISIBLE);
    }

    public ImageView getSearchImg(){
        return this.searchImg;
    }

    public RelativeLayout getCartLayout() {
        return cartLayout;
    }

    public TextView getCartBadgeTv(){
        return this.cartBadgeTv;
    }

    public MODE getAppbarMode(){
        return this.appbarMode;
    }

    /**
     * Unlike init, switching to BASIC here also installs the back drawable as the navigation icon,
     * and switching to BADGE removes it again.
     */
    public void setAppbarMode(@NonNull Context context, MODE mode) {
        this.appbarMode = mode;
        switch (this.appbarMode){
            case BASIC:
                this.searchImg.setVisibility(View.GONE);
                this.cartLayout.setVisibility(View.GONE);
                this.setNavigationIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.appbar_back_btn, null));
                break;
            case BADGE:
                this.searchImg.setVisibility(View.VISIBLE);
                this.cartLayout.setVisibility(View.VISIBLE);
                this.setNavigationIcon(null);
                break;
        }
    }

    /**
     * Overload taking a flag: false clears the icon by passing null, while true loads the back
     * drawable, installs it and marks the installed icon visible, restarting its animation if it
     * has one.
     */
    public void setNavigationIcon(Context context ,boolean isVisible) {
        final Resources resources = context.getResources();
        final Drawable backDrawable = ResourcesCompat.getDrawable(resources, R.drawable.appbar_back_btn, null);
        final Drawable drawable = isVisible ? backDrawable : null;
        this.setNavigationIcon(drawable);
        if(drawable != null){
            this.getNavigationIcon().setVisible(isVisible, true);
        }
    }
}
