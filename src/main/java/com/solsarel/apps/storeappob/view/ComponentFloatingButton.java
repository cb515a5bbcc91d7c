/*
 * A square, rounded MaterialButton showing a single white-tinted icon, whose enabled state follows
 * the alpha it is given. init reads size, corner radius and colour from XML attributes, falling
 * back to dimension and colour resources, then wires alphaObserver so each alpha passed to
 * setFloatingAlpha or setFloatingAnimation decides whether the button can be pressed. scaleItself
 * adds a short pulse that grows or shrinks the button and then returns it to normal size.
 */
package com.solsarel.apps.storeappob.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.google.android.material.button.MaterialButton;

public class ComponentFloatingButton extends MaterialButton{
    private MutableLiveData<Float> alphaObserver;

    public ComponentFloatingButton(@NonNull Context context) {
        super(context);
        this.init(context, null);
    }

    public ComponentFloatingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ComponentFloatingButton);
        this.init(context, array);
    }

    public ComponentFloatingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ComponentFloatingButton);
        this.init(context, array);
    }

    private void init(@NonNull Context context, @Nullable TypedArray array){
        // Resource defaults, replaced below by any value set in XML.
        int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.default_floating_size);
        int radius = context.getResources().getDimensionPixelSize(R.dimen.default_floating_radius);
        int buttonColor = ResourcesCompat.getColor(context.getResources(), R.color.style_brown, null);
        if(array != null){
            // Indices are positions in the ComponentFloatingButton styleable: 2 feeds the size, 0
            // the radius and 1 the colour.
            buttonSize = array.getDimensionPixelSize(2, buttonSize);
            radius = array.getDimensionPixelSize(0, radius);
            buttonColor = array.getColor(1, buttonColor);
            array.recycle();
        }

        // Equal width and height make the button square, so a 48px size gives a 48x48 view.
        this.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        this.setCornerRadius(radius);
        this.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.style_content_top, null));
        this.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
        this.setGravity(Gravity.CENTER);
        this.setInsetBottom(0);
        this.setIconPadding(0);
        this.setInsetTop(0);
        this.setBackgroundColor(buttonColor);
        this.setVisibility(VISIBLE);
        this.setIconTintResource(R.color.white);
        // The button is only clickable while fully opaque
        this.alphaObserver = new MutableLiveData<>();
        // observeForever binds the observer to no lifecycle, so it stays registered for the life
        // of this view. Values arrive on the main thread: 0.5 disables the button and 1 enables
        // it.
        this.alphaObserver.observeForever(alpha -> this.setEnabled(alpha == 1));
    }

    public void setFloatingAlpha(float alpha){
        this.setAlpha(alpha);
        // postValue delivers asynchronously, so the enabled state changes a moment after the
        // alpha; if several values are posted before delivery, only the last reaches the observer.
        this.alphaObserver.postValue(alpha);
    }

    public void setFloatingAnimation(float alpha, int millis){
        // The enabled state follows the target alpha at once rather than when the fade ends, so
        // fading to 1 enables the button while it is still partly transparent.
        this.animate().alpha(alpha).setDuration(millis);
        this.alphaObserver.postValue(alpha);
    }

    public void scaleItself(float value, int millis){
        // Animates to the given scale, then back to 1 over 200 ms. The return step clears the
        // listener because animate() hands back the same animator each time; with the listener
        // left set, every end would start the pulse again.
        this.animate().scaleX(value).scaleY(value).setDuration(millis).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animate().scaleX(1).scaleY(1).setDuration(200).setListener(null);
            }
        });
    }
}
