/*
 * A MaterialButton that draws nothing visible but still takes up its layout area and carries an
 * extra integer tag. init runs from every constructor: it sets a transparent colour resource as
 * the background, sets alpha to 0 and removes the top and bottom insets so the button's bounds
 * match its layout size. additionalTag is a plain field that callers read and write through the
 * accessors.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.google.android.material.button.MaterialButton;

public class ComponentTagButton extends MaterialButton {

    /**
     * Defaults to 0 until setAdditionalTag is called.
     */
    private int additionalTag;

    public ComponentTagButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ComponentTagButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComponentTagButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.zxing_transparent, null));
        // Alpha 0 hides the view but does not stop it from receiving touches.
        setAlpha(0f);
        setInsetBottom(0);
        setInsetTop(0);
    }

    public int getAdditionalTag() {
        return additionalTag;
    }

    public void setAdditionalTag(int additional) {
        this.additionalTag = additional;
    }
}
