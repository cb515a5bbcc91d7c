/*
 * Builds an avatar preview page in code inside a caller-supplied LinearLayout. It adds a white
 * toolbar with a back icon and an end-aligned camera button, installs that toolbar as the
 * activity's support action bar, and then adds a full-size image showing the default avatar. The
 * constructor casts viewGroup to LinearLayout and context to AppCompatActivity, so both must be of
 * those types. The created button and image are kept in fields for callers to attach listeners or
 * change the picture.
 */
package com.solsarel.apps.storeappob.view.style;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.google.android.material.appbar.MaterialToolbar;

public class StyleUserAvatarView {
    private ImageView userAvatarImage;
    private ImageButton cameraBtn;

    /**
     * Builds nothing, so both getters return null.
     */
    public StyleUserAvatarView() {}

    public StyleUserAvatarView(Context context, ViewGroup viewGroup) {
        int actionBarHeight = 0;

        LinearLayout pageLayout = (LinearLayout) viewGroup;

        TypedValue tv = new TypedValue();
        // Resolves the theme's action bar height. If the attribute is missing, actionBarHeight
        // stays 0 and the toolbar wraps its content instead.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0 < actionBarHeight? actionBarHeight : ViewGroup.LayoutParams.WRAP_CONTENT);

        // Toolbar
        MaterialToolbar toolbar = new MaterialToolbar(context);
        toolbar.setLayoutParams(layoutParams);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.appbar_back_black, null));

        // Toolbar camera button
        ActionBar.LayoutParams cameraBtnParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END
        );
        // 16 dp is converted to pixels and then passed through resizeViewSize before being used as
        // the end margin.
        cameraBtnParams.setMarginEnd(ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 16)));

        ImageButton cameraBtn = new ImageButton(context);
        cameraBtn.setLayoutParams(cameraBtnParams);
        cameraBtn.setBackgroundColor(Color.WHITE);
        // This background resource replaces the white colour set on the line above.
        cameraBtn.setBackgroundResource(R.drawable.style_user_avatar_camera);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        // The toolbar is added to the page before the image, so the image sits below it in the
        // vertical LinearLayout.
        toolbar.addView(cameraBtn);
        pageLayout.addView(toolbar);

        // image
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        ImageView userAvatarImage = new ImageView(context);
        userAvatarImage.setLayoutParams(imageParams);
        userAvatarImage.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        userAvatarImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.style_preview_default_avatar, null));
        userAvatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The negative top padding pulls the drawable up by the action bar height. For example,
        // with a 168 px bar the picture is drawn 168 px higher within its bounds.
        userAvatarImage.setPadding(0, -actionBarHeight, 0, 0);

        // The locals above shadow the fields, so this assignment is what makes the getters return
        // the created views.
        this.userAvatarImage = userAvatarImage;
        this.cameraBtn = cameraBtn;

        pageLayout.addView(this.userAvatarImage);
    }

    public ImageButton getCameraBtn() {
        return cameraBtn;
    }

    public ImageView getUserAvatarImage() {
        return userAvatarImage;
    }

}
