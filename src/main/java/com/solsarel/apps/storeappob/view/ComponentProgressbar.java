/*
 * A loading cover that inflates a progress layout over a background drawable, with show and
 * dismiss toggling it while blocking or restoring touch input for the whole activity window. Both
 * post their work through runOnUiThread, so callers on any thread can use them.
 */
package com.solsarel.apps.storeappob.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;

public class ComponentProgressbar extends ConstraintLayout {
    public ComponentProgressbar(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public ComponentProgressbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ComponentProgressbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(@NonNull Context context){
        View.inflate(context, R.layout.view_progressbar2, this);
        this.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_cover, null));
    }

    public void show(@NonNull Activity activity){
        // A new view is VISIBLE by default, so show does nothing until the cover has been hidden
        // or the layout starts it GONE or INVISIBLE.
        if(this.getVisibility() == VISIBLE)
            return;

        activity.runOnUiThread(() -> {
            // Bringing the cover to the front first makes it draw over its siblings once it is
            // visible.
            this.bringToFront();
            // Block touches on the window while the progress cover is shown
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.setVisibility(VISIBLE);
        });
    }

    public void dismiss(@NonNull Activity activity){
        // Returns early only when GONE; an INVISIBLE cover still runs the lambda, which clears the
        // touch-blocking flag.
        if(this.getVisibility() == GONE)
            return;

        activity.runOnUiThread(() -> {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.setVisibility(GONE);
        });
    }
}
