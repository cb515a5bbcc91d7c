/*
 * Shows the closing page of the questionnaire: a GIF that plays once, a title and a message, all
 * built in code inside the layout's ConstraintLayout, and then leaves the page by itself.
 * onViewCreated hides the keyboard, builds the views and posts a back press to the main looper
 * 2000 ms later. initViews posts the GIF load 50 ms later. Both delayed tasks first check isAdded,
 * so neither acts once the fragment has been removed.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class QuestionnaireBFinishedFragment extends Fragment {

    final String _TAG = BasicUtils.getClassTag(QuestionnaireBFinishedFragment.class);

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public QuestionnaireBFinishedFragment() {
    }

    public static QuestionnaireBFinishedFragment newInstance() {
        return new QuestionnaireBFinishedFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_questionnaire_b_finished, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(_TAG, "onViewCreated");

        // set keyboard gone.
        BasicUtils.setHideKeyboard(this);

        initViews(view);

        // Runs on the main looper after 2000 ms. The isAdded check keeps requireActivity from
        // throwing IllegalStateException once the fragment is detached.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // the user may have left already
            if (!isAdded()) return;
            //退回上一頁
            requireActivity().onBackPressed();
        }, 2000); // 2 sec for the animation

    }

    private void initViews(View parentView) {

        var parent = (ConstraintLayout) parentView.findViewById(R.id.frag_b_finished_parent);

        ///--- mAnimation
        ImageView mAnimation = new ImageView(requireContext());
        mAnimation.setId(View.generateViewId());
        mAnimation.setContentDescription(null);

        // add to parent
        parent.addView(mAnimation);

        // set position
        ConstraintSet set = new ConstraintSet();
        set.clone(parent);
        // Both sides are 120dp converted to pixels and then scaled by ScreenUtils.resizeViewSize.
        // The view is centred horizontally, 136dp below the top.
        set.constrainWidth(mAnimation.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 120)));
        set.constrainHeight(mAnimation.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 120)));
        set.connect(mAnimation.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) ScreenUtils.convertDpToPixel(requireContext(), 136));
        set.connect(mAnimation.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mAnimation.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(parent);

        ///--- title
        TextView title = new TextView(requireContext());
        title.setId(View.generateViewId());
        title.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        title.setText(getString(R.string.fragment_questionnaire_b_finished_description));
        title.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        // The size is a plain 18sp, not passed through ScreenUtils.adjustFontSize.
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);

        // add to parent
        parent.addView(title);

        // set position
        set = new ConstraintSet();
        set.clone(parent);
        set.constrainWidth(title.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(title.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(title.getId(), ConstraintSet.TOP, mAnimation.getId(), ConstraintSet.BOTTOM, (int) ScreenUtils.convertDpToPixel(requireContext(), 27));
        set.connect(title.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(title.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(parent);

        ///--- message
        TextView message = new TextView(requireContext());
        message.setId(View.generateViewId());
        message.setTypeface(getResources().getFont(R.font.notosans_tc_regular));
        message.setText(getString(R.string.fragment_questionnaire_b_finished_message));
        message.setTextSize(14);
        message.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));
        message.setGravity(Gravity.CENTER);

        // add to parent
        parent.addView(message);

        // set position
        set = new ConstraintSet();
        set.clone(parent);
        set.constrainWidth(message.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(message.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(message.getId(), ConstraintSet.TOP, title.getId(), ConstraintSet.BOTTOM);
        // Side margins are 42dp, converted and then scaled, so long message text wraps inside
        // them.
        set.connect(message.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 42)));
        set.connect(message.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 42)));
        set.applyTo(parent);

        // animation

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // the user may have left already
            if (!isAdded()) return;

            // crossFade animation
            Glide.with(this).asGif().load(R.drawable.questionnaire_finished_animation).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<GifDrawable>() {
                /**
                 * @return True if the listener has handled setting the resource on the target
                 * itself, and Glide should not attempt to set the resource on the target.
                 */
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                    // play once
                    resource.setLoopCount(1);

                    // Returning false lets Glide place the drawable into mAnimation after the loop
                    // count has been set to 1, so it plays a single time.
                    return false;
                }

                /**
                 * @return <code>true</code> if the listener has handled updating the target and Glide should not do
                 * any more work. If this method returns <code>false</code>, Glide will emit a log message at
                 * {@link Log#ERROR}.
                 */
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide, and mAnimation stays empty.
                    return false;
                }
            }).skipMemoryCache(true).into(mAnimation);
        }, 50); // 50 ms before the animation
    }
}
