/*
 * Shows a rating page of three AndRatingBar widgets from the layout, each tagged with a JSON key,
 * and keeps their values in one JSONObject that QuestionnaireC_Model saves and reloads. Each
 * rating change puts the bar's value under its tag and sets canNext true only when every bar in
 * ratingBarList is above zero. It then saves the whole object and reports requiredAnswer(canNext,
 * true). onViewCreated wires the listeners, takes the host as the QuestionnaireResult callback and
 * only then asks the model to load. onLoadQuAnswer replaces the object and posts refreshViews,
 * which sets the bars and recomputes canNext.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireC_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import per.wsj.library.AndRatingBar;

public class QuestionnaireC1Fragment extends Fragment
        implements QuestionnaireC_Model.AnswerCallBack {

    final String _TAG = BasicUtils.getClassTag(QuestionnaireC1Fragment.class);

    // 1. Variables
    private QuestionnaireResult questionnaireCallback = null;

    private QuestionnaireC_Model modelC = null;
    /**
     * Holds the bars in the same order as the tag array in initViews; the canNext checks loop over
     * it.
     */
    private final List<AndRatingBar> ratingBarList;
    /**
     * True only when every bar has a rating above zero; it starts false.
     */
    private boolean canNext;
    /**
     * Maps each bar's tag to its integer rating; onLoadQuAnswer replaces it whole with the stored
     * object.
     */
    private JSONObject answers;

    public QuestionnaireC1Fragment() {
        this.questionnaireCallback = null;
        this.modelC = null;

        this.answers = new JSONObject();
        this.ratingBarList = new ArrayList<>();
        this.canNext = false;
    }

    public static QuestionnaireC1Fragment newInstance() {
        return new QuestionnaireC1Fragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_c1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(_TAG, "onViewCreated");

        // set position of views
        initViews(view, (ratingBar, rating, touchRating) -> {
            try {
                // to solve rating for same Key name
                if (!answers.isNull((String) ratingBar.getTag()))
                    answers.remove((String) ratingBar.getTag());
                // insert answer
                answers.put((String) ratingBar.getTag(), (int) rating);

                // if there are some no-answer,
                for (AndRatingBar rBar : ratingBarList) {
                    if (!(rBar.getRating() > 0f)) {
                        canNext = false;
                        break;
                    } else {
                        canNext = true;
                    }
                }

                // insert answer to db
                modelC.saveAnswer(answers.toString());

                Log.v(_TAG, String.format("" +
                        " \n" +
                        "func: onViewCreated -> (Anonymous Object: AndRatingBar) onRatingChanged \n" +
                        "msg: save answer into the db! \n" +
                        "rating value = %f \n" +
                        "answer object = %s", rating, answers.toString()));

                // set next button, animating
                questionnaireCallback.requiredAnswer(canNext, true);

            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \n" +
                        "func: onViewCreated \n" +
                        "JSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        });

        // The fragment's context is the host; it must implement QuestionnaireResult, or this cast
        // throws ClassCastException.
        questionnaireCallback = (QuestionnaireResult) requireContext();

        // load saved answers
        modelC = new QuestionnaireC_Model(requireContext(), QuestionnaireC_Model.ANSWER_MODEL.C1, this);
        modelC.loadAnswer();
    }

    /**
     * On null only a log is written, and canNext keeps its value, which is false on a fresh
     * fragment. Both UI tasks go through runOnUiThread in this order, so the final requiredAnswer
     * reads canNext after refreshViews has recomputed it.
     */
    @Override
    public void onLoadQuAnswer(String answer) {
        FragmentActivity activity = getActivity();

        if (answer == null) {
            Log.v(_TAG, " \n" +
                    "func: onLoadQuAnswer \n" +
                    "msg: no answer in the db.");

        } else {
            answers = modelC.convertStringToJObj(answer);

            //invoke refresh view with the answer
            if (activity != null) activity.runOnUiThread(this::refreshViews);

            Log.v(_TAG, String.format("" +
                    " \n" +
                    "func: onLoadQuAnswer \n" +
                    "msg: get answer from the db. \n" +
                    "answer object = %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));
        }

        // permit forward
        if (activity != null) activity.runOnUiThread(() -> questionnaireCallback.requiredAnswer(canNext, true));
    }

    /**
     * The list is cleared first so a recreated view does not keep the old bars. Tags are applied
     * by index, so any bar added to the list needs a matching entry in the tags array, or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    private void initViews(View parentView, AndRatingBar.OnRatingChangeListener onRatingChangeListener) {
        // --- AndRatingBar

        var ratingBar1 = (AndRatingBar) parentView.findViewById(R.id.c1_rating_bar_q1);
        var ratingBar2 = (AndRatingBar) parentView.findViewById(R.id.c1_rating_bar_q2);
        var ratingBar3 = (AndRatingBar) parentView.findViewById(R.id.c1_rating_bar_q3);

        //use ratingBarList, when you should add new AndRatingBar, it only added into ratingBarList object
        ratingBarList.clear();
        ratingBarList.add(ratingBar1);
        ratingBarList.add(ratingBar2);
        ratingBarList.add(ratingBar3);

        // tag each bar with the key of its answer
        String[] tags = {"ProductExpect", "ServiceSatisfaction", "ConsultantStyle"};
        for (int i = 0; i < ratingBarList.size(); i++) {
            ratingBarList.get(i).setTag(tags[i]);
            ratingBarList.get(i).setOnRatingChangeListener(onRatingChangeListener);
        }
    }

    /**
     * Bars whose tag is missing from answers keep their current rating. A value that is not a
     * number throws JSONException, which is caught per bar, so the other bars are still restored.
     */
    private void refreshViews() {

        if (ratingBarList == null) return;

        // according to the answer, refresh the questionnaire
        for (AndRatingBar rBar : ratingBarList) {

            if (answers.has((String) rBar.getTag())) {
                try {
                    // A stored 4 becomes 4.0f; the listener stored ratings cast to int, so a 3.5
                    // was saved as 3.
                    float rating = answers.getInt((String) rBar.getTag());
                    rBar.setRating(rating);

                    Log.d(_TAG, String.format(" \n" +
                            "func: refreshViews \n" +
                            "rating value = %f", rating));

                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \n" +
                            "func: refreshViews \n" +
                            "JSONException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
        }

        // if there are some no-answer,
        for (AndRatingBar rBar : ratingBarList) {
            if (!(rBar.getRating() > 0f)) {
                canNext = false;
                break;
            } else {
                canNext = true;
            }
        }

        // permit forward
        questionnaireCallback.requiredAnswer(canNext, true);
    }
}
