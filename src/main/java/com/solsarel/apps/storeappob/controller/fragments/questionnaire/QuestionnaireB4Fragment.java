/*
 * Shows one free-text question of the questionnaire: a question label and an outlined input
 * limited to 100 characters, both built in code inside the layout's ConstraintLayout. On view
 * creation a QuestionnaireB_Model is created and asked to load, the views are built, and then the
 * host activity is taken as the QuestionnaireResult callback. The model replies through
 * onLoadQuAnswer, which stores the text in answer and posts refreshViews to the UI thread. Every
 * edit is trimmed, kept in answer and saved back through the model as {"Answer": text}. Every path
 * reports requiredAnswer(true, false), so the next-step state never depends on whether text was
 * entered.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireB_Model;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;

import org.json.JSONObject;

public class QuestionnaireB4Fragment extends Fragment
        implements QuestionnaireB_Model.AnswerCallBack {

    private final String _TAG = BasicUtils.getClassTag(QuestionnaireB4Fragment.class);

    // 1. Variables
    private QuestionnaireResult questionnaireCallback = null;

    /**
     * Created in onViewCreated with this fragment as its callback; it reads the stored B4 answer
     * and takes each saved edit.
     */
    private QuestionnaireB_Model modelB = null;
    /**
     * Trimmed text of the input, or null when the field is empty; written by the watcher and by
     * onLoadQuAnswer, and read by refreshViews.
     */
    private String answer;
    /**
     * The editable field inside the outlined box; it stays null until initViews runs, which is why
     * the tap-outside listener checks it.
     */
    private TextInputEditText message;

    public QuestionnaireB4Fragment() {
        this.questionnaireCallback = null;
        this.modelB = null;

        this.message = null;
        this.answer = null;
    }

    /**
     * Takes no arguments, because all state comes from the model after the view exists.
     */
    public static QuestionnaireB4Fragment newInstance() {
        return new QuestionnaireB4Fragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_questionnaire_b4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(_TAG, "onViewCreated");

        // load saved answer
        modelB = new QuestionnaireB_Model(requireContext(), QuestionnaireB_Model.ANSWER_MODEL.B4, this);
        // The result arrives through onLoadQuAnswer, since this fragment is passed to the model as
        // its AnswerCallBack.
        modelB.loadAnswer();

        // tap outside the input: clear focus and hide keyboard
        view.setOnClickListener(v -> {
            if (this.message != null) this.message.clearFocus();
            BasicUtils.setHideKeyboard(QuestionnaireB4Fragment.this);
        });

        // set position of views
        initViews(view, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, including the setText in refreshViews. For example "  hi "
            // is stored as "hi" and saved as {"Answer":"hi"}, and an empty field saves null. A
            // field of only spaces is not empty to TextUtils, so it trims to "" and saves
            // {"Answer":""}.
            @Override
            public void afterTextChanged(Editable s) {

                // save to memory
                if (!TextUtils.isEmpty(s)) answer = s.toString().trim();
                else answer = null;

                // save to DB, as the JSON object the upload reads
                modelB.saveAnswer(answer == null ? null : new JSONObject(Collections.singletonMap("Answer", answer)).toString());

                Log.v(_TAG, String.format(" \n" +
                        "func: TextWatcher \n" +
                        "msg: insert answer of B1 to db. \n" +
                        "json object of answer: %s", answer));

                // set next button
                questionnaireCallback.requiredAnswer(true, false);
            }
        });

        // The host activity must implement QuestionnaireResult; otherwise this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) requireActivity();

        // set next button
        questionnaireCallback.requiredAnswer(true, false);
    }

    /**
     * On null the model is told to save null, so the stored state matches an empty field.
     * Otherwise the JSON string is parsed and its "Answer" value is kept for refreshViews.
     */
    @Override
    public void onLoadQuAnswer(String answers) {

        if (answers == null) {
            Log.v(_TAG, " \n" +
                    "func: onLoadQuAnswer \n" +
                    "no answer in the db.");

            modelB.saveAnswer(null);

        } else {

            Log.v(_TAG, String.format(" \n" +
                    "func: onLoadQuAnswer \n" +
                    "msg: get B2 from db \n" +
                    "B1 answer: %s", answers));

            // optString returns an empty string when the key is missing, so an object without
            // "Answer" gives "" rather than null.
            this.answer = modelB.convertStringToJObj(answers).optString("Answer");

            FragmentActivity activity = getActivity();
            // The view update goes through runOnUiThread. If the fragment has no activity the
            // update is skipped, and only the answer field holds the loaded value.
            if (activity != null) activity.runOnUiThread(this::refreshViews);
        }
    }

    /**
     * setText fires the TextWatcher, which trims and saves the same value again and calls
     * requiredAnswer once more.
     */
    private void refreshViews() {
        message.setText(answer);

        questionnaireCallback.requiredAnswer(true, false);
    }

    /**
     * Each view gets a generated id and is added to parent before the ConstraintSet is cloned, so
     * the clone knows the view and later constraints can refer to it by id.
     */
    private void initViews(View parentView, TextWatcher textWatcher) {
        var parent = (ConstraintLayout) parentView.findViewById(R.id.frag_b4_parent);

        ///--- question
        TextView question = new TextView(requireContext());
        question.setId(View.generateViewId());
        question.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        question.setText(getString(R.string.fragment_questionnaire_b4_question));
        question.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        question.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 18));
        question.setGravity(Gravity.CENTER);

        // add to parent
        parent.addView(question);

        // set position
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the parent's current constraints, including those from the layout XML, so
        // applyTo keeps them instead of replacing them.
        set.clone(parent);
        set.constrainWidth(question.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(question.getId(), ConstraintSet.WRAP_CONTENT);
        // The 20dp top margin is converted to pixels, because ConstraintSet margins are in pixels.
        set.connect(question.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        set.connect(question.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(question.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(parent);

        ///--- user message

        TextInputLayout message = new TextInputLayout(new ContextThemeWrapper(requireActivity(), R.style.Theme_OBDesign_TextInputLayout_OutlineBox));
        message.setId(View.generateViewId());

        // set clear-text icon
        message.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        // disabled float hint
        message.setHintEnabled(false);
        message.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        message.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

        // add to parent
        parent.addView(message);

        // set position
        set.clone(parent);
        set.constrainWidth(message.getId(), ConstraintSet.MATCH_CONSTRAINT);
        // Height is 170dp in pixels, then passed through ScreenUtils.resizeViewSize; the width
        // fills the space between the 30dp side margins.
        set.constrainHeight(message.getId(), ScreenUtils.resizeViewSize(requireContext(), (int) ScreenUtils.convertDpToPixel(requireContext(), 170)));
        set.connect(message.getId(), ConstraintSet.TOP, question.getId(), ConstraintSet.BOTTOM);
        set.connect(message.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, (int) ScreenUtils.convertDpToPixel(requireContext(), 30));
        set.connect(message.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, (int) ScreenUtils.convertDpToPixel(requireContext(), 30));
        set.applyTo(parent);

        ///--- input
        this.message = new TextInputEditText(message.getContext());
        this.message.setBackground(null);
        this.message.setId(View.generateViewId());
        this.message.setGravity(Gravity.TOP);
        this.message.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));
        this.message.setHint(getString(R.string.fragment_questionnaire_b4_user_message_hint));
        this.message.setTypeface(getResources().getFont(R.font.notosans_tc_regular));
        this.message.addTextChangedListener(textWatcher);
        this.message.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 15));

        // limit input to 100 characters
        this.message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // TextInputLayout is a LinearLayout, so the child takes LinearLayout params and fills the
        // box.
        var messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.message.setLayoutParams(messageParams);

        // add to message
        message.addView(this.message);

        ///--- divider(white object)
        View divider = new View(requireContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

        // add to parent
        parent.addView(divider);

        // set position
        set.clone(parent);
        set.constrainWidth(divider.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(divider.getId(), ScreenUtils.resizeViewSize(requireContext(), (int) ScreenUtils.convertDpToPixel(requireContext(), 234)));
        set.connect(divider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(divider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(divider.getId(), ConstraintSet.TOP, message.getId(), ConstraintSet.BOTTOM, (int) ScreenUtils.convertDpToPixel(requireContext(), 10));

        set.applyTo(parent);
    }
}
