/*
 * Pulses a view: both scale axes go from start to end and, through one reversed repeat, back to
 * start, so scale(v, 1f, 1.2f, 150) grows v to 120% in 150 ms and brings it back in another 150
 * ms.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUtils {

    public static void scale(final View view, float start, float end, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            view.setScaleX((Float) animation.getAnimatedValue());
            view.setScaleY((Float) animation.getAnimatedValue());
        });
        valueAnimator.setRepeatCount(1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.start();
    }
}
