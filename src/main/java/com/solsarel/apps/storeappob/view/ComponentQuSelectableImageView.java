/*
 * A FrameLayout that stacks a shaped image under a small check image shown when the view is
 * selected. initViews starts from dimension resources, lets XML attributes override size,
 * elevation, padding, check size, gravity, Z and visibility, then inflates the layout and applies
 * these values to the two children. setSelectableImgRes swaps the main image, and setItemProps,
 * called after the selected state changes, shows or hides the check.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.google.android.material.imageview.ShapeableImageView;

public class ComponentQuSelectableImageView extends FrameLayout {
    private ShapeableImageView selectableImg;
    private ImageView selectedImg;
    /**
     * Has no resource default, so it stays null unless an XML attribute or setSelectableImgRes
     * supplies one.
     */
    private Drawable selectableImgRes;
    private int selectableImgSize;
    private int selectableImgElevation;
    private int selectableImgPadding;
    private int selectedImgSize;
    private int selectedImgGravity;
    private int selectedImgTranslationZ;
    /**
     * Holds a View visibility constant; setItemProps keeps it in step with the selected state.
     */
    private int selectedImgVisibility;
    private boolean isColorSelected;

    public ComponentQuSelectableImageView(@NonNull Context context) {
        super(context);
        this.initViews(context, null);
    }

    public ComponentQuSelectableImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ComponentQuSelectableImageView);
        this.initViews(context, array);
    }

    public ComponentQuSelectableImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        // Unlike the two-argument constructor, this one passes defStyles, so a theme style
        // attribute can supply defaults for unset attributes.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ComponentQuSelectableImageView, defStyles, 0);
        this.initViews(context, array);
    }

    private void initViews(Context context, TypedArray array){
        // Pixel defaults from dimension resources; the attribute reads below replace them only
        // when an attribute is set.
        this.selectableImgSize = getResources().getDimensionPixelSize(R.dimen.default_colorSize);
        this.selectableImgElevation = getResources().getDimensionPixelSize(R.dimen.default_colorElevation);
        this.selectableImgPadding = getResources().getDimensionPixelSize(R.dimen.default_colorPadding);
        this.selectedImgSize = getResources().getDimensionPixelSize(R.dimen.default_selectedIconSize);
        this.selectedImgTranslationZ = getResources().getDimensionPixelSize(R.dimen.default_selectedIconTranslationZ);
        this.selectedImgVisibility = View.GONE;
        this.selectedImgGravity = Gravity.END;

        if(array != null) {
            // The numbers are positions in the ComponentQuSelectableImageView styleable; indices 3
            // and 6 are not read here.
            this.selectableImgSize = array.getDimensionPixelSize(4, this.selectableImgSize);
            this.selectableImgRes = array.getDrawable(2);
            this.selectableImgElevation = array.getDimensionPixelSize(0, this.selectableImgElevation);
            this.selectableImgPadding = array.getDimensionPixelSize(1, this.selectableImgPadding);
            this.selectedImgSize = array.getDimensionPixelSize(7, this.selectedImgSize);
            this.selectedImgTranslationZ = array.getDimensionPixelSize(8, this.selectedImgTranslationZ);
            // Visibility and gravity are read as plain integers and used directly, so the
            // attribute values must equal View and Gravity constants, for example 8 for View.GONE.
            this.selectedImgVisibility = array.getInt(9, this.selectedImgVisibility);
            this.selectedImgGravity = array.getInt(5, this.selectedImgGravity);
            array.recycle();
        }

        final Drawable selectedImgRes = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a_selected, null);
        this.isColorSelected = false;

        // Inflation precedes the lookups below, since both children come from this layout.
        View.inflate(context, R.layout.view_questionnaire_color_imageview, this);

        this.selectableImg = this.findViewById(R.id.questionnaire_color_img);
        // LayoutParams resolves to FrameLayout.LayoutParams through the superclass; equal sides
        // mean a 40px size gives a 40x40 image.
        LayoutParams colorLayParams = new LayoutParams(this.selectableImgSize, this.selectableImgSize);
        this.selectableImg.setLayoutParams(colorLayParams);
        this.selectableImg.setImageDrawable(this.selectableImgRes);
        this.selectableImg.setElevation(this.selectableImgElevation);
        this.selectableImg.setPadding(this.selectableImgPadding, this.selectableImgPadding, this.selectableImgPadding, this.selectableImgPadding);

        this.selectedImg = this.findViewById(R.id.questionnaire_selected_img);
        LayoutParams selectedLayParams = new LayoutParams(this.selectedImgSize, this.selectedImgSize);
        // Gravity places the check inside the frame, at the end edge by default.
        selectedLayParams.gravity = this.selectedImgGravity;
        this.selectedImg.setLayoutParams(selectedLayParams);
        // A higher Z is drawn on top, so the check covers the selectable image whenever this value
        // exceeds that image's elevation.
        this.selectedImg.setTranslationZ(this.selectedImgTranslationZ);
        this.selectedImg.setImageDrawable(selectedImgRes);
        this.selectedImg.setVisibility(this.selectedImgVisibility);
    }

    public void setSelectableImgRes(Drawable img){
        this.selectableImgRes = img;
        this.selectableImg.setImageDrawable(this.selectableImgRes);
    }

    /**
     * Reads isSelected, so call it after setSelected: selected shows the check, otherwise it is
     * GONE and takes no space.
     */
    public void setItemProps(){
        if (this.isSelected()) {
            this.selectedImgVisibility = View.VISIBLE;
        } else {
            this.selectedImgVisibility = View.GONE;
        }
        this.selectedImg.setVisibility(this.selectedImgVisibility);
    }
}
