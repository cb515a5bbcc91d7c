/*
 * Shows the end-of-questionnaire screen and, one second after the view is built, pops up a dialog
 * with two buttons. Each button marks itself selected and then dismisses the dialog 150 ms later.
 * The delayed show is posted through a main-looper Handler kept in a field, so onDestroyView can
 * drop it if the view goes away first.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

/**
 * A simple {@link Fragment} that shows a finished info card to end A questionnaireActivity.
 */
public class QuestionnaireAFinishedFragment extends Fragment {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireAFinishedFragment.class);
    /**
     * Kept in a field so onDestroyView can cancel the pending 1000 ms dialog post.
     */
    private Handler handler;

    public static QuestionnaireAFinishedFragment newInstance() {
        return new QuestionnaireAFinishedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View row = inflater.inflate(R.layout.fragment_questionnaire_a_finished, container, false);

        //Show dialog after 1 sec to notify.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {

            //setup alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            // The container is passed only so the inflated layout gets its layout params;
            // attachToRoot is false because setView attaches the view to the dialog.
            View dialogView = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_alert_questionnaire_finish, row.findViewById(R.id.dialog_container), false);
            dialogBuilder.setView(dialogView);

            final AlertDialog dialog = dialogBuilder.create();
            // Only taps outside the dialog are blocked; the user is meant to leave through one of
            // the two buttons.
            dialog.setCanceledOnTouchOutside(false);

            Button btnContinue = dialogView.findViewById(R.id.questionnaire_finished_dialog_btn_continue);
            Button btnNext = dialogView.findViewById(R.id.questionnaire_finished_dialog_btn_next);

            // The button is set selected first so its selected look is visible for 150 ms before
            // the dialog closes.
            btnContinue.setOnClickListener(v -> {
                v.setSelected(true);

                new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 150);
            });

            // Behaves exactly like the continue button; neither one reports which was chosen.
            btnNext.setOnClickListener(v -> {
                v.setSelected(true);

                new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 150);
            });

            if (dialog.getWindow() != null) {
                // A transparent window background means only the inflated dialog layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Log.v(_TAG, "onCreateView -> (Anonymous Object: View) onClick -> setAnswerByDialog -> show a dialog.");
            dialog.show();

        }, 1000L);

        return row;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every callback and message on this handler, so the delayed dialog
        // never runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
