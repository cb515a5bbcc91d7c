/*
 * Shows a question with a red-highlighted phrase above a two-column grid of ten clothing-type
 * buttons. The user may mark up to three undesired items, or the single exclusive "none" option,
 * and the picks are stored as a JSON array under the "Undesired" key of the B2 answer.
 * onViewCreated creates a QuestionnaireB_Model and asks it to load the stored answer.
 * onLoadQuAnswer parses that answer, drops any item already in its "Desired" array, and redraws
 * the buttons through refreshViews. Each click rewrites the whole answer through saveAnswer and
 * pushes a pass flag through observerOfPass to the host activity's requiredAnswer.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireB_Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireB2UndesiredFragment extends Fragment
        implements QuestionnaireB_Model.AnswerCallBack {

    private final String _TAG = BasicUtils.getClassTag(QuestionnaireB2UndesiredFragment.class);

    /**
     * Host activity, cast at the end of onViewCreated; it receives every pass flag from
     * observerOfPass.
     */
    private QuestionnaireResult questionnaireCallback = null;
    /**
     * Buttons in option order, so index 9 holds the "none" button tagged 0; refreshViews walks
     * this list.
     */
    private final List<Button> buttonList = new ArrayList<>();

    private QuestionnaireB_Model modelB = null;
    /**
     * JSON key this screen writes inside the shared B2 answer object; the "Desired" key in the
     * same object is only read here.
     */
    private final String _KEY = "Undesired";
    /**
     * The whole stored B2 answer object, set by onLoadQuAnswer and saved in full on each click, so
     * keys this screen never touches are kept.
     */
    private JSONObject answers = null;
    /**
     * currentItemsList holds the tags of the selected buttons (some of 1 to 9, or 0 alone for
     * none). desiredItemsList holds the tags from the "Desired" array, which refreshViews
     * disables.
     */
    private final List<Integer> currentItemsList = new ArrayList<>(),
            desiredItemsList = new ArrayList<>();

    /**
     * Upper bound on undesired picks; the click listener only lets the list reach it, never pass
     * it.
     */
    private final int maxSelectedCount = 3;
    private boolean canPass = false;
    /**
     * Carries whether the current picks allow moving on; its observer forwards each value to the
     * activity.
     */
    private final MutableLiveData<Boolean> observerOfPass = new MutableLiveData<>();

    public static QuestionnaireB2UndesiredFragment newInstance() {
        return new QuestionnaireB2UndesiredFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questionnaire_b2_undesired, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // The model reports back through onLoadQuAnswer with the stored B2 string, or null when
        // none exists.
        modelB = new QuestionnaireB_Model(requireContext(), QuestionnaireB_Model.ANSWER_MODEL.B2,
                this);
        modelB.loadAnswer();

        // The starting false is set before observing; LiveData delivers values only once the view
        // lifecycle is started, after this method returns, so questionnaireCallback is assigned by
        // then.
        observerOfPass.setValue(false);
        observerOfPass.observe(getViewLifecycleOwner(),
                value -> questionnaireCallback.requiredAnswer(value, true));

        this.initViews(view, v -> {
            // Ignores clicks if the list is somehow above the limit of three.
            if (currentItemsList.size() > maxSelectedCount) {
                return;
            }

            // Tag 0 is the "none" option: selecting it clears every other selection so the list
            // becomes just [0], and tapping it again empties the list.
            if (v.getTag().equals(0)) {
                v.setSelected(!v.isSelected());

                if (v.isSelected()) {
                    for (Button button : buttonList) {
                        if (!button.equals(v) && button.isSelected()) {
                            button.setSelected(false);
                            // The cast picks List.remove(Object), so the tag value is removed
                            // rather than the element at that index.
                            currentItemsList.remove((Integer) button.getTag());
                        }
                    }

                    currentItemsList.add((Integer) v.getTag());
                } else {
                    currentItemsList.remove((Integer) v.getTag());
                }
            } else {
                // Below three picks a normal option toggles, unless "none" is selected, in which
                // case the click is ignored until "none" is turned off.
                if (currentItemsList.size() < maxSelectedCount) {
                    if (currentItemsList.contains(0)) {
                        return;
                    }
                    v.setSelected(!v.isSelected());

                    if (v.isSelected()) {
                        currentItemsList.add((Integer) v.getTag());
                    } else {
                        currentItemsList.remove((Integer) v.getTag());
                    }
                } else {
                    // At three picks only deselection is allowed: with [2, 5, 7], tapping 4 does
                    // nothing while tapping 5 leaves [2, 7].
                    if (!currentItemsList.contains((Integer) v.getTag())) {
                        return;
                    }
                    v.setSelected(false);
                    currentItemsList.remove((Integer) v.getTag());
                }
            }

            try {
                // The list becomes a JSON array in selection order and replaces the previous
                // "Undesired" value; this relies on answers having been set by onLoadQuAnswer.
                JSONArray jArray = new JSONArray(currentItemsList);
                answers.put(_KEY, jArray);
                modelB.saveAnswer(answers.toString());

                Log.v(_TAG, String.format(
                        " \nfunc: OnClickListener" +
                                " \nmsg: insert answer of B2 to db." +
                                " \njson object of answer: %s", answers.toString()));

                // update canPass and notify the observer
                canPass = currentItemsList.size() > 0;
                observerOfPass.setValue(canPass);
            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \nfunc: OnClickListener \nJSONException: %s",
                        e.getLocalizedMessage()));
                e.printStackTrace();
            }
        });
        this.questionnaireCallback = (QuestionnaireResult) this.requireActivity();
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        // A null answer starts a fresh object, leaving every button unselected and the pass flag
        // at its starting false.
        if (answer == null) {
            Log.v(_TAG, " \nfunc: onLoadAnswerFromDB \nno answer in the db.");
            this.answers = new JSONObject();
        } else {
            Log.v(_TAG, String.format(" \nfunc: onLoadAnswerFromDB \n" +
                    "msg: get B2 from db \n" +
                    "B1 answer: %s", answer));
            // Both lists are cleared before parsing so that a repeated load does not add tags
            // twice.
            this.currentItemsList.clear();
            this.desiredItemsList.clear();

            this.answers = modelB.convertStringToJObj(answer);

            // get desired items
            if (!this.answers.isNull("Desired")) {
                try {
                    JSONArray jsonArray = this.answers.getJSONArray("Desired");
                    Log.d(_TAG, String.format(" \nfunc: onLoadAnswerFromDB " +
                            "\ndesired items: %s", jsonArray.toString()));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            this.desiredItemsList.add(jsonArray.getInt(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // get undesired items
            if (!this.answers.isNull(_KEY)) {
                try {
                    JSONArray jsonArray = this.answers.getJSONArray(_KEY);
                    Log.d(_TAG, String.format(" \nfunc: onLoadAnswerFromDB \n" +
                            "undesired items: %s", jsonArray.toString()));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            this.currentItemsList.add(jsonArray.getInt(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // check the new undesired items list
            if (this.currentItemsList.contains(0)) {
                // removeAll drops every undesired tag that is also desired, and "none" (0) is put
                // back if it was removed. So Desired [0, 3] with Undesired [0] still yields [0],
                // while Desired [2, 4] with Undesired [2, 6] yields [6].
                this.currentItemsList.removeAll(this.desiredItemsList);
                if (!this.currentItemsList.contains(0)) {
                    this.currentItemsList.add(0);
                }
            } else {
                this.currentItemsList.removeAll(this.desiredItemsList);
            }
            Log.v(_TAG, String.format(" \nfunc: onLoadAnswerFromDB \n" +
                    "new undesired item list: %s", this.currentItemsList.toString()));

            // refresh the view
            FragmentActivity activity = getActivity();
            // refreshViews touches buttons and calls LiveData.setValue, both of which must happen
            // on the main thread, so it is posted there; nothing is redrawn when the fragment has
            // no activity.
            if (activity != null) activity.runOnUiThread(this::refreshViews);
        }
    }

    /**
     * Builds the screen in code inside the layout's ConstraintLayout: title, option grid, then a
     * bottom spacer. Each view is added before a ConstraintSet is cloned from the parent, so the
     * set includes the new view's id.
     */
    private void initViews(View view, View.OnClickListener onClickListener) {
        // get the constraint root layout of the current fragment
        ConstraintLayout parentLayout = view.findViewById(R.id.frag_b2_parent);

        TextView textview = new TextView(requireContext());
        textview.setId(View.generateViewId());
        textview.setTypeface(this.getResources().getFont(R.font.notosans_tc_medium));
        textview.setTextColor(ResourcesCompat.getColor(this.getResources(), R.color.black_dark, null));
        textview.setTextSize(18f);
        textview.setGravity(Gravity.CENTER);
        String questionText =
                getString(R.string.fragment_questionnaire_b2_question_undesired);

        int start, end;
        // The resource must contain one {…} pair marking the red phrase. end is one less than the
        // } index because removing { shifts the text left by one: for "ab{cd}e", start is 2 and
        // end is 4, and the span covers "cd" in "abcde".
        start = Objects.requireNonNull(questionText).indexOf("{");
        end = Objects.requireNonNull(questionText).indexOf("}") - 1;

        Spannable stWord = new SpannableString(questionText.replace("{", "").replace("}", ""));
        stWord.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setText(stWord, TextView.BufferType.SPANNABLE);

        parentLayout.addView(textview);

        ConstraintSet set = new ConstraintSet();
        set.clone(parentLayout);
        // Zero width between the start and end anchors stretches the title across the parent, 20dp
        // from the top.
        set.constrainWidth(textview.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(textview.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(textview.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20f));
        set.connect(textview.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(textview.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(parentLayout);

        GridLayout gridLayout = new GridLayout(requireContext());
        gridLayout.setId(View.generateViewId());
        gridLayout.setClipChildren(true);
        gridLayout.setUseDefaultMargins(true);
        // Five rows by two columns hold the ten buttons exactly.
        gridLayout.setRowCount(5);
        gridLayout.setColumnCount(2);

        parentLayout.addView(gridLayout);

        set = new ConstraintSet();
        set.clone(parentLayout);
        set.constrainWidth(gridLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(gridLayout.getId(), ConstraintSet.WRAP_CONTENT);
        // The grid sits 20dp under the title with 40dp insets on both sides.
        set.connect(gridLayout.getId(), ConstraintSet.TOP,
                textview.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20f));
        set.connect(gridLayout.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 40f));
        set.connect(gridLayout.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 40f));
        set.applyTo(parentLayout);

        String[] buttonTextList = {
                getString(R.string.fragment_questionnaire_b2_option_t_shirt),
                getString(R.string.fragment_questionnaire_b2_option_shirt),
                getString(R.string.fragment_questionnaire_b2_option_jeans),
                getString(R.string.fragment_questionnaire_b2_option_shorts),
                getString(R.string.fragment_questionnaire_b2_option_long_skirt),
                getString(R.string.fragment_questionnaire_b2_option_short_skirt),
                getString(R.string.fragment_questionnaire_b2_option_dress),
                getString(R.string.fragment_questionnaire_b2_option_short_coat),
                getString(R.string.fragment_questionnaire_b2_option_suit),
                getString(R.string.fragment_questionnaire_b2_option_none)
        };

        // Cleared so a recreated view does not keep buttons from an earlier one.
        this.buttonList.clear();
        Button button;
        for (int i = 0; i < buttonTextList.length; i++) {
            GridLayout.LayoutParams g_params = new GridLayout.LayoutParams(
                    GridLayout.spec(
                            GridLayout.UNDEFINED, GridLayout.FILL),
                    GridLayout.spec(
                            GridLayout.UNDEFINED, GridLayout.FILL));
            // Each cell is 132dp by 46dp, passed through ScreenUtils.resizeViewSize, with 14dp
            // below it.
            g_params.width =
                    ScreenUtils.resizeViewSize(
                            requireContext(),
                            ScreenUtils.convertDpToPixel(requireContext(), 132f));
            g_params.height =
                    ScreenUtils.resizeViewSize(
                            requireContext(),
                            ScreenUtils.convertDpToPixel(requireContext(), 46f));
            g_params.bottomMargin =
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 14f);

            button = new Button(requireContext());
            button.setId(View.generateViewId());
            button.setLayoutParams(g_params);
            button.setBackgroundResource(R.drawable.selector_button_rectangle_gray_questionnaire_b);
            button.setText(buttonTextList[i]);
            button.setTextColor(
                    ResourcesCompat.getColorStateList(
                            this.getResources(),
                            R.color.selector_text_color_gray_questionnaire_b, null));
            button.setTextSize(15f);
            button.setTypeface(this.getResources().getFont(R.font.notosans_tc_medium));
            button.setGravity(Gravity.CENTER);
            button.setAllCaps(false);
            button.setIncludeFontPadding(false);
            button.setPadding(
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5f),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5f),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5f),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5f));
            button.setOnClickListener(onClickListener);
            // The last option gets tag 0 and the others get 1 to 9 in order, so tag 0 marks the
            // exclusive "none" choice used by the listener and refreshViews.
            if (i == (buttonTextList.length - 1)) {
                button.setTag(0);
            } else {
                button.setTag(i + 1);
            }

            gridLayout.addView(button);
            this.buttonList.add(i, button);
        }

        // White spacer, 34dp scaled, running from 10dp under the grid to the parent's bottom.
        View divider = new View(requireContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        parentLayout.addView(divider);

        set = new ConstraintSet();
        set.clone(parentLayout);
        set.constrainWidth(divider.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(divider.getId(),
                ScreenUtils.resizeViewSize(
                        requireContext(),
                        ScreenUtils.convertDpToPixel(
                                requireContext(), 34f)));
        set.connect(divider.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(divider.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(divider.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(divider.getId(), ConstraintSet.TOP,
                gridLayout.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 10f));
        set.applyTo(parentLayout);
    }

    /**
     * Redraws the buttons from the loaded lists: desired tags other than 0 are disabled, and
     * current tags are enabled and marked selected. Buttons are never deselected here, so it
     * expects buttons that start unselected.
     */
    private void refreshViews() {
        boolean canPassValue = true;

        for (Button button : this.buttonList) {
            if (this.desiredItemsList.contains((Integer) button.getTag())) {
                if (!button.getTag().equals(0)) {
                    button.setEnabled(false);
                }
            }

            if (this.currentItemsList.contains((Integer) button.getTag())) {
                button.setEnabled(true);
                button.setSelected(true);
            }
        }

        // Passing needs one to three picks: a loaded list of [6] gives true, and an empty one
        // gives false.
        if ((this.currentItemsList.size() <= 0) || (this.currentItemsList.size() > 3)) {
            canPassValue = false;
        }

        // update canPass and notify the observer
        this.canPass = canPassValue;
        observerOfPass.setValue(canPassValue);
    }
}
