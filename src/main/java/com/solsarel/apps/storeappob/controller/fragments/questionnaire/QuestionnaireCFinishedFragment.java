/*
 * Shows the closing page of the questionnaire: a one-shot GIF, a description and two buttons, all
 * built in code inside frag_c_finished_parent. When the view is created it hides the keyboard,
 * builds the views and calls requiredAnswer(true, false) on the host activity. The GIF is loaded
 * half a second later with Glide. The booking button opens a notice dialog with a confirm button
 * that closes it. The home button leaves the page through the activity's back handling after a
 * short delay. Both delayed actions first check isAdded, so they do nothing once the fragment has
 * left its activity.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 問卷回答結束頁面。
 */
public class QuestionnaireCFinishedFragment extends Fragment {
    // Debug用Tag。
    final String _TAG = BasicUtils.getClassTag(QuestionnaireCFinishedFragment.class);

    /**
     * 使用此函式建立Fragment。
     */
    public static QuestionnaireCFinishedFragment newInstance() {
        return new QuestionnaireCFinishedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate版面。
        return inflater.inflate(R.layout.fragment_questionnaire_c_finished, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // 隱藏鍵盤等動作。
        BasicUtils.setHideKeyboard(this);
        // After the views are built, the host is told the page state with the same flags the C3
        // page sends; the host must implement QuestionnaireResult or the cast throws.
        initViews(view);

        // 通知Activity答題狀態。
        ((QuestionnaireResult)requireActivity()).requiredAnswer(true, false);
    }


    /**
     * 初始化視圖（畫面）。
     */
    private void initViews(View view) {
        // parent。
        ConstraintLayout parent = view.findViewById(R.id.frag_c_finished_parent);

        // 視圖－Gif檔。
        ImageView imgGif = new ImageView(requireContext());
        imgGif.setId(View.generateViewId());
        // A null content description gives the GIF no label for accessibility services.
        imgGif.setContentDescription(null);

        // 將View add到ConstraintLayout裡面。
        parent.addView(imgGif);

        // 設定版面。
        ConstraintSet setGif = new ConstraintSet();
        setGif.clone(parent);
        // The GIF is a 120dp square and sits 136dp below the top, centred across the width; each
        // size goes through convertDpToPixel and then resizeViewSize.
        setGif.constrainWidth(imgGif.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 120)));
        setGif.constrainHeight(imgGif.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 120)));
        setGif.connect(imgGif.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 136)));
        setGif.connect(imgGif.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        setGif.connect(imgGif.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setGif.applyTo(parent);



        // 描述文字Label
        TextView tvDescription = new TextView(requireContext());
        tvDescription.setId(View.generateViewId());
        tvDescription.setTypeface(this.getResources().getFont(R.font.notosans_tc_medium));
        tvDescription.setText(this.getString(R.string.fragment_questionnaire_c_finished_description));
        tvDescription.setTextColor(ResourcesCompat.getColor(this.getResources(),
                R.color.black_dark, null));
        // The size is a fixed 18sp here, not passed through ScreenUtils.adjustFontSize.
        tvDescription.setTextSize(18f);
        tvDescription.setGravity(Gravity.CENTER);

        // 將View add到ConstraintLayout裡面。
        parent.addView(tvDescription);

        ConstraintSet setDescription = new ConstraintSet();
        setDescription.clone(parent);
        setDescription.constrainWidth(tvDescription.getId(), ConstraintSet.MATCH_CONSTRAINT);
        setDescription.constrainHeight(tvDescription.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
        setDescription.connect(tvDescription.getId(), ConstraintSet.TOP, imgGif.getId(), ConstraintSet.BOTTOM, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 27)));
        setDescription.connect(tvDescription.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        setDescription.connect(tvDescription.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setDescription.applyTo(parent);


        // 返回首頁鈕。
        Button btnHome = new Button(requireContext());
        btnHome.setId(View.generateViewId());
        btnHome.setTypeface(this.getResources().getFont(R.font.notosans_tc_medium));
        btnHome.setText(this.getString(R.string.fragment_questionnaire_c_finished_home));
        btnHome.setTextSize(14f);
        // A ColorStateList is used so the text colour follows the selector as the button's pressed
        // or selected state changes.
        btnHome.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.selector_text_color_gold, null));
        btnHome.setGravity(Gravity.CENTER);
        btnHome.setBackgroundResource(R.drawable.ripple_selector_rectangle_button_questionnaire);

        // 將View add到ConstraintLayout裡面。
        parent.addView(btnHome);

        ConstraintSet setHome = new ConstraintSet();
        setHome.clone(parent);
        setHome.constrainWidth(btnHome.getId(), ConstraintSet.MATCH_CONSTRAINT);
        setHome.constrainHeight(btnHome.getId(), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The home button is anchored 50dp above the parent's bottom with 40dp side margins; the
        // booking button is stacked above it.
        setHome.connect(btnHome.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 50)));
        setHome.connect(btnHome.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 40)));
        setHome.connect(btnHome.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 40)));
        setHome.applyTo(parent);



        // 前往線上訂位鈕。
        Button btnLinkBooking = new Button(requireContext());
        btnLinkBooking.setId(View.generateViewId());
        btnLinkBooking.setTypeface(this.getResources().getFont(R.font.notosans_tc_medium));
        btnLinkBooking.setText(this.getString(R.string.fragment_questionnaire_c_finished_booking));
        btnLinkBooking.setTextSize(14f);
        btnLinkBooking.setTextColor(ResourcesCompat.getColor(this.getResources(),
                R.color.white, null));
        btnLinkBooking.setGravity(Gravity.CENTER);
        btnLinkBooking.setBackgroundColor(ResourcesCompat.getColor(this.getResources(),
                R.color.gold, null));

        // 將View add到ConstraintLayout裡面。
        parent.addView(btnLinkBooking);

        ConstraintSet setBook = new ConstraintSet();
        setBook.clone(parent);
        setBook.constrainWidth(btnLinkBooking.getId(), ConstraintSet.MATCH_CONSTRAINT);
        setBook.constrainHeight(btnLinkBooking.getId(), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The booking button's bottom is tied 15dp above the home button's top, so moving the home
        // button moves both.
        setBook.connect(btnLinkBooking.getId(), ConstraintSet.BOTTOM, btnHome.getId(), ConstraintSet.TOP, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 15)));
        setBook.connect(btnLinkBooking.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 40)));
        setBook.connect(btnLinkBooking.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 40)));
        setBook.applyTo(parent);



        // 讓gifView manually 播放GIF Animation,
        // 在UI執行緒延遲0.5s後開始播放1次。
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // the user may have left already
            if (!isAdded()) return;
            // Glide.with(this) ties the request to the fragment's lifecycle. skipMemoryCache(true)
            // bypasses the memory cache, so each visit loads the GIF again instead of reusing a
            // cached drawable.
            Glide.with(this)
                    .asGif()
                    .load(R.drawable.questionnaire_finished_animation)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's normal handling;
                            // nothing is logged here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A loop count of 1 plays the animation once and then stops.
                            resource.setLoopCount(1);
                            // Returning false lets Glide go on to set the drawable into imgGif
                            // with the cross-fade.
                            return false;
                        }
                    })
                    .skipMemoryCache(true)
                    .into(imgGif);
        }, 500);

        // listener - 前往線上訂位。
        btnLinkBooking.setOnClickListener(v -> {
            // Toggling the selected state lets the button's background selector change look on
            // each click.
            v.setSelected(!v.isSelected());

            // 處理dialog。
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // The container is passed only for layout params; with attachToRoot false, the
            // inflated view is added by the dialog, not by the page.
            View dialogView = getLayoutInflater().inflate(
                    R.layout.view_alert_questionnaire_c,
                    view.findViewById(R.id.dialog_container),
                    false
            );
            // Each click builds and shows a new dialog. Touches outside it do not close it, so the
            // confirm button is the way out that this code sets up.
            builder.setView(dialogView);

            // 配置dialog。
            AlertDialog dialog = builder.create();

            // outside focusable。
            dialog.setCanceledOnTouchOutside(false);

            // dialog logic。
            dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(v1 -> {
                // The button is marked selected at once and the dialog is dismissed 100ms later,
                // which leaves that short interval for its selected look to show.
                v1.setSelected(true);
                new Handler().postDelayed(dialog::dismiss, 100);
            });

            if (dialog.getWindow() != null) {
                // A transparent window background replaces the dialog's default frame, so the look
                // comes from the inflated layout.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Log.v(_TAG, " \ninitViews -> (Anonymous Object: questionnaire_c_finished_booking_btn) onClick \nmsg: show the tips dialog.");
            dialog.show();
        });

        // listener - 返回首頁。
        btnHome.setOnClickListener(v -> {
            // After the toggle, the back action waits 150ms. If the fragment is no longer added by
            // then, the isAdded check skips it; otherwise onBackPressed runs the activity's normal
            // back handling.
            v.setSelected(!v.isSelected());
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // the user may have left already
                if (!isAdded()) return;
                requireActivity().onBackPressed();
                Log.v(_TAG, " \ninitViews -> (Anonymous Object: questionnaire_c_finished_home_btn) onClick \nmsg: back to home activity.");
            }, 150);
        });
    }
}
