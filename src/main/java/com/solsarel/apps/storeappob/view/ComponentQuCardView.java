/*
 * A rounded MaterialCardView holding an image and a caption, which recolours its border and
 * shadows by its selected state. initViews takes the drawable and text from XML attributes with
 * fixed resource fallbacks, inflates the card layout and fills its two children.
 * setQuCardStrokeColor repaints from isSelected, and the two setters replace the image or text
 * after creation.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.google.android.material.card.MaterialCardView;

public class ComponentQuCardView extends MaterialCardView {
    private Drawable quCardImgDrawable;
    private String quCardTvText;
    private ImageView imageView;
    private TextView textView;

    public ComponentQuCardView(@NonNull Context context) {
        super(context);
        this.initViews(context, null);
    }

    public ComponentQuCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuCardView);
        this.initViews(context, array);
    }

    public ComponentQuCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuCardView);
        this.initViews(context, array);
    }

    private void initViews(@NonNull Context context, @Nullable TypedArray array){
        // When the card is built from code the array is null, so both fields stay null and the
        // image and text start empty.
        if(array != null){
            // getDrawable is read once for the null test and again for the value; when index 0 is
            // unset the fallback drawable is used.
            this.quCardImgDrawable = (array.getDrawable(0) == null) ? ResourcesCompat.getDrawable(this.getResources(),R.drawable.questionnaire_a8_bodyshape_bigger, null): array.getDrawable(0);
            // The same fallback for index 1: an unset string gives the default description
            // resource.
            this.quCardTvText = (array.getString(1) == null) ? this.getResources().getString(R.string.fragment_questionnaire_a8_description_bigger) :  array.getString(1);
            array.recycle();
        }

        View.inflate(context, R.layout.view_questionnaire_cardview, this);

        // Radius, elevation and stroke are given in dp and converted to pixels for the current
        // screen.
        this.setRadius(ScreenUtils.convertDpToPixel(context, 8));
        this.setCardElevation(ScreenUtils.convertDpToPixel(context, 3));
        this.setRippleColorResource(R.color.zxing_transparent);
        this.setStrokeColor(ResourcesCompat.getColor(getResources(),R.color.zxing_transparent,null));
        // The stroke exists from the start at a fixed width but is transparent, so selection
        // changes only its colour, not the card's size.
        this.setStrokeWidth((int)ScreenUtils.convertDpToPixel(context, 1.5f));

        this.imageView = this.findViewById(R.id.questionnaire_a_imageview);
        this.imageView.setImageDrawable(this.quCardImgDrawable);
        this.textView = this.findViewById(R.id.questionnaire_a_textview);
        this.textView.setText(this.quCardTvText);
    }

    /**
     * Reads isSelected, so callers set the selected state first and then call this to repaint:
     * selected gives a gold border and gold shadows, unselected a transparent border and black
     * shadows.
     */
    public void setQuCardStrokeColor() {
        if (this.isSelected()) {
            this.setStrokeColor(ResourcesCompat.getColor(this.getResources(), R.color.gold, null));
            this.setOutlineAmbientShadowColor(ResourcesCompat.getColor(this.getResources(), R.color.gold, null));
            this.setOutlineSpotShadowColor(ResourcesCompat.getColor(this.getResources(), R.color.gold, null));
        } else {
            this.setStrokeColor(ResourcesCompat.getColor(this.getResources(), R.color.zxing_transparent, null));
            this.setOutlineAmbientShadowColor(ResourcesCompat.getColor(this.getResources(), R.color.black, null));
            this.setOutlineSpotShadowColor(ResourcesCompat.getColor(this.getResources(), R.color.black, null));
        }
    }

    /**
     * Updates only the view; the quCardTvText field keeps the value read in initViews.
     */
    public void setQuCardTvText(String quCardTvText) {
        this.textView.setText(quCardTvText);
    }

    /**
     * Updates only the view; the quCardImgDrawable field keeps the value read in initViews.
     */
    public void setQuCardImgDrawable(Drawable quCardImgDrawable) {
        this.imageView.setImageDrawable(quCardImgDrawable);
    }
}
