package com.solsarel.apps.storeappob.controller.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener for the image load in GuessLikeActivity. It updates that activity's refresh and
 * rating views directly.
 */
class GuessLikeRequestListener implements RequestListener<Drawable> {

    final GuessLikeActivity guessLikeActivity;

    GuessLikeRequestListener(GuessLikeActivity context) {
        this.guessLikeActivity = context;
    }

    // should return true if the listener handled the failure itself, false if any added target should consider the failure not-handled.
    // Returns:
    // true if the failure was handled and listeners should not be notified, false otherwise.
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failed load asks the activity to reload. Returning false still lets Glide apply its
        // own error handling to the target.
        this.guessLikeActivity.reloadView();
        return false;
    }

    // should return true if the listener handled the resource itself, false if any added target should consider the resource to have not been handled.
    // Returns:
    // true if the resource was handled and target listeners should not be notified, false otherwise.
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The text refresh layout is hidden after a load, but only if it was refreshing.
        if(guessLikeActivity.refreshLayoutForTv.isRefreshing()) {
            guessLikeActivity.refreshLayoutForTv.setRefreshing(false);
            guessLikeActivity.refreshLayoutForTv.setVisibility(View.GONE);
        }

        if(guessLikeActivity.refreshLayoutForImg.isRefreshing()) {
            guessLikeActivity.refreshLayoutForImg.setRefreshing(false);
        }

        // The rating layout is brought to the front and shown on every successful load. Returning
        // false lets Glide set the drawable on the target.
        guessLikeActivity.ratingLayout.bringToFront();
        guessLikeActivity.ratingLayout.setVisibility(View.VISIBLE);
        return false;
    }
}
