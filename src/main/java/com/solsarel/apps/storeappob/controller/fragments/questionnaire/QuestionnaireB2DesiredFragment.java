/*
 * Shows one questionnaire step where the user picks up to three desired garment types from ten
 * buttons, or the single "unlimited" option. onViewCreated asks QuestionnaireB_Model to load the
 * stored answer, and the answer comes back through onLoadQuAnswer, the AnswerCallBack this
 * fragment registers. onLoadQuAnswer fills answers and currentItemsList and then lets refreshViews
 * mark the matching buttons. initViews builds the title, grid and divider in code and gives every
 * button one shared click listener. Each click updates currentItemsList, writes it under the
 * "Desired" key, saves the JSON string, and pushes a non-empty flag into observerOfPass, which
 * forwards it to the hosting activity through requiredAnswer.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Implements AnswerCallBack so the model can hand the stored answer back to this fragment.
 */
public class QuestionnaireB2DesiredFragment extends Fragment implements QuestionnaireB_Model.AnswerCallBack {

    /** programmer debugging */
    private final String _TAG = BasicUtils.getClassTag(QuestionnaireB2DesiredFragment.class);

    /**
     * JSON key for the chosen tags inside the shared answer object; onLoadQuAnswer reads the same
     * key back.
     */
    private final String _KEY = "Desired";

    /**
     * The hosting activity, cast in onViewCreated; the pass observer forwards each flag to it.
     */
    private QuestionnaireResult questionnaireCallback = null;
    /**
     * Option buttons in display order, with index 9 holding the "unlimited" button tagged 0;
     * initViews clears and refills the list, so a recreated view holds no stale buttons.
     */
    private final List<Button> buttonList = new ArrayList<>();

    private QuestionnaireB_Model modelB = null;
    /**
     * The whole stored answer object; the listener replaces only its "Desired" entry, so other
     * keys loaded from the database are written back unchanged.
     */
    private JSONObject answers = null;
    /**
     * Tags of the selected buttons (1 to 9 for garments, 0 for unlimited); it stays null until
     * onLoadQuAnswer runs, and the click listener needs it set.
     */
    private List<Integer> currentItemsList = null;
    private boolean canPass = false;
    /**
     * Carries the can-pass flag to the activity; setValue is only called from click handling or
     * from the UI-thread refresh.
     */
    private final MutableLiveData<Boolean> observerOfPass = new MutableLiveData<>();
    /**
     * Upper limit on garment choices; the unlimited option counts as one entry and replaces every
     * other choice.
     */
    private final int maxSelectedCount = 3;

    /** Creates a new instance of this fragment. */
    public static QuestionnaireB2DesiredFragment newInstance() {
        return new QuestionnaireB2DesiredFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_b2_desired, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        /** init model */
        modelB = new QuestionnaireB_Model(requireContext(), QuestionnaireB_Model.ANSWER_MODEL.B2, this);
        // Because the model was built with this fragment as its callback, the loaded value arrives
        // in onLoadQuAnswer.
        modelB.loadAnswer();

        /* init live data which will let pass-button show or hide */
        /** it is default to hide */
        observerOfPass.setValue(false);

        /* set observer which will switch the ui status of the value in this livedata object. */
        /** if true, it shows. */
        /** if false, it hides. */
        observerOfPass.observe(getViewLifecycleOwner(), aBoolean -> questionnaireCallback.requiredAnswer(aBoolean, true));

        /* init views in UI */
        initViews(view,v -> {
            // The listener never grows the list past three, so a longer list can only come from a
            // stored answer; in that case every tap is ignored.
            if(currentItemsList.size() > maxSelectedCount) return;
            // Tag 0 is the unlimited option, which excludes every garment choice.
            if(v.getTag().equals(0)) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    // Selecting unlimited deselects and disables every other button without
                    // checking the limit, so a selection of [1,4,7] becomes [0].
                    for (Button button : this.buttonList) {
                        if (!button.equals(v)) {
                            if (button.isSelected()) {
                                button.setSelected(false);
                                // The cast to Integer selects List.remove(Object) and removes the
                                // tag value; remove(int) would treat the tag as a position.
                                currentItemsList.remove((Integer) button.getTag());
                            }
                            // Disabled buttons receive no clicks, so no garment can be added while
                            // unlimited is on.
                            button.setEnabled(false);
                        }
                    }
                    /* add current index to list */
                    currentItemsList.add((Integer) v.getTag());
                }else{
                    /* remove current index from list */
                    currentItemsList.remove((Integer) v.getTag());
                    /* enable all of buttons */
                    for (Button button : this.buttonList) { button.setEnabled(true); }
                }

            }else{
                // Below the limit a garment button simply toggles; for example, [2,5] plus a tap
                // on 8 gives [2,5,8].
                if(currentItemsList.size() < maxSelectedCount){
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        /* add current index to list */
                        currentItemsList.add((Integer) v.getTag());
                    }else {
                        /* remove current index from list */
                        currentItemsList.remove((Integer) v.getTag());
                    }
                }else {
                    /* if not exist in the list. */
                    if(!currentItemsList.contains((Integer) v.getTag())) return;
                    // With three items chosen, for example [2,5,8], a tap on 3 is ignored by the
                    // return above, while a tap on 5 unselects it and leaves [2,8].
                    v.setSelected(false);
                    /* remove current index from list */
                    currentItemsList.remove((Integer) v.getTag());
                }
            }

            /* convert answer to jobject */
            try {
                // The array is rebuilt from the whole list on each click, so [2,8] is saved as
                // "Desired":[2,8] and replaces the previous value.
                JSONArray jsonArray = new JSONArray(currentItemsList);
                answers.put(_KEY, jsonArray);
                /** and store the jobject into db. */
                modelB.saveAnswer(answers.toString());
                Log.v(_TAG, String.format(" \nfunc: OnClickListener \nmsg: insert answer of B1 to db. " +
                        "\njson object of answer: %s", answers.toString()));
                /** determine if this page can pass to the next page. */
                canPass = currentItemsList.size() > 0;
                // An empty list sends false, which hides the pass button, so deselecting the last
                // option blocks moving on.
                observerOfPass.setValue(canPass);
            } catch (JSONException e) {
                // If JSON building fails, nothing is saved and the pass flag keeps its previous
                // value, while the button states have already changed.
                Log.e(_TAG, String.format(" \nfunc: OnClickListener \nJSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        });

        /* assign callback of questionnaire type B is the calling activity. */
        questionnaireCallback = (QuestionnaireResult) requireActivity();

    }

    /**
     * Receives the stored answer string from the model, or null when none exists, and sets answers
     * and currentItemsList before any tap can use them.
     */
    @Override
    public void onLoadQuAnswer(@Nullable String value) {
        /* load answer from db. */
        if(value == null) {
            Log.v(_TAG, " \nfunc: onLoadAnswerFromDB \nno answer in the db.");
            // With no stored answer there is no refresh, because initViews already creates every
            // button unselected and enabled.
            answers = new JSONObject();
            currentItemsList = new ArrayList<>();
        } else {
            Log.v(_TAG, String.format(" \nfunc: onLoadAnswerFromDB \nmsg: get B2 from db " +
                    "\nB1 answer: %s", value));
            // The list is reset before parsing, so a repeated load replaces the selection instead
            // of appending to it.
            this.currentItemsList = new ArrayList<>();
            /* convert string to json object. */
            answers = modelB.convertStringToJObj(value);
            // isNull is true both for a missing key and for a JSON null; in either case the list
            // stays empty and no refresh runs.
            if(!answers.isNull(_KEY)) {
                /* get desired item list. */
                try {
                    /* get jsonarray by key from the jobject */
                    JSONArray items = answers.getJSONArray(_KEY);
                    Log.d(_TAG, String.format(" \nfunc: onLoadAnswerFromDB \ndesired items: %s",
                            items.toString()));
                    if(items.length() > 0) {
                        /* get list of the items by for loop */
                        for(int i = 0; i < items.length(); i++)
                            currentItemsList.add(items.getInt(i));
                    }
                    /* update ui status */
                    FragmentActivity activity = getActivity();
                    // refreshViews changes views and calls LiveData.setValue, so it is posted to
                    // the UI thread; when the fragment has no activity, the refresh is skipped.
                    if (activity != null) activity.runOnUiThread(this::refreshViews);
                } catch (JSONException jsonException) {
                    // A malformed array leaves the list holding the values read before the failure
                    // and skips the refresh.
                    jsonException.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the whole screen in code inside the layout's ConstraintLayout: a title at the top, a
     * two-column grid of option buttons under it and a divider at the bottom. Each view gets a
     * generated id so constraints can refer to it.
     */
    private void initViews(View v, View.OnClickListener eventForBtn) {
        ConstraintLayout parentLayout = v.findViewById(R.id.frag_b2_parent);

        /* question title */
        TextView answer_title = new TextView(requireContext());
        answer_title.setId(View.generateViewId());
        answer_title.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        answer_title.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        answer_title.setTextSize(18);
        answer_title.setGravity(Gravity.CENTER);
        /* edit text of the question. */
        String q1_text = getString(R.string.fragment_questionnaire_b2_question_desired);
        /* the start index of the special text which you will set in the ui. */
        int start_index = Objects.requireNonNull(q1_text).indexOf("{");
        /* the end index of the special text which you will set in the ui. */
        int end_index = (Objects.requireNonNull(q1_text).indexOf("}")) - 1;
        /* kick off the braces. */
        q1_text = q1_text.replace("{", "").replace("}", "");
        Spannable q1_formatText = new SpannableString(q1_text);
        // The braces mark the red part of the question. For "ab{cd}e", '{' is at 2 and '}' at 5,
        // so the span runs from 2 to 4. After both braces are removed, "abcde" has "cd" at exactly
        // 2 to 4, because the text inside shifts left by one. The resource must hold a '{' before
        // a '}'.
        q1_formatText.setSpan(new ForegroundColorSpan(Color.RED), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        answer_title.setText(q1_formatText, TextView.BufferType.SPANNABLE);
        parentLayout.addView(answer_title);

        /* answer question layout */
        ConstraintSet questionSet = new ConstraintSet();
        // Each ConstraintSet clones the layout after the new view is added, so the set knows that
        // view; applyTo then writes the constraints back.
        questionSet.clone(parentLayout);

        // A width of MATCH_CONSTRAINT with start and end tied to the parent stretches the title
        // across the layout.
        questionSet.constrainWidth(answer_title.getId(), ConstraintSet.MATCH_CONSTRAINT);
        questionSet.constrainHeight(answer_title.getId(), ConstraintSet.WRAP_CONTENT);
        questionSet.connect(answer_title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        questionSet.connect(answer_title.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        questionSet.connect(answer_title.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        questionSet.applyTo(parentLayout);

        /* layout of options */
        GridLayout grid = new GridLayout(requireContext());
        grid.setId(View.generateViewId());
        /* make sure drawable objects would not overflow the layout. */
        grid.setClipChildren(true);
        /* set margins of objects in grid layout, that will make them arrange to be balanced in ui. */
        grid.setUseDefaultMargins(true);
        /* set the count of the row in grid layout. */
        grid.setRowCount(5);
        /* set the count of the column in grid layout. */
        grid.setColumnCount(2);
        parentLayout.addView(grid);

        /* options layout */
        ConstraintSet gridSet = new ConstraintSet();
        gridSet.clone(parentLayout);

        gridSet.constrainWidth(grid.getId(), ConstraintSet.MATCH_CONSTRAINT);
        gridSet.constrainHeight(grid.getId(), ConstraintSet.WRAP_CONTENT);
        // The grid hangs 20 dp below the title and keeps 40 dp from each side.
        gridSet.connect(grid.getId(), ConstraintSet.TOP, answer_title.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        gridSet.connect(grid.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 40));
        gridSet.connect(grid.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 40));
        gridSet.applyTo(parentLayout);

        String[] design_option = {
                getString(R.string.fragment_questionnaire_b2_option_t_shirt),
                getString(R.string.fragment_questionnaire_b2_option_shirt),
                getString(R.string.fragment_questionnaire_b2_option_jeans),
                getString(R.string.fragment_questionnaire_b2_option_shorts),
                getString(R.string.fragment_questionnaire_b2_option_long_skirt),
                getString(R.string.fragment_questionnaire_b2_option_short_skirt),
                getString(R.string.fragment_questionnaire_b2_option_dress),
                getString(R.string.fragment_questionnaire_b2_option_short_coat),
                getString(R.string.fragment_questionnaire_b2_option_suit),
                getString(R.string.fragment_questionnaire_b2_option_unlimited)
        };

        this.buttonList.clear();
        // Ten options fill the 5 by 2 grid exactly, with each new button placed in the next free
        // cell.
        for(int i=0; i<design_option.length; i++) {
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL)
            );
            // The 132 by 46 dp button size is converted to pixels and then passed through
            // ScreenUtils.resizeViewSize before it is used.
            gridParams.width = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 132));
            gridParams.height = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 46));
            gridParams.bottomMargin = (int) ScreenUtils.convertDpToPixel(requireContext(), 14);

            Button design = new Button(requireContext());
            design.setId(View.generateViewId());
            design.setLayoutParams(gridParams);
            design.setBackgroundResource(R.drawable.selector_button_rectangle_gold_questionnaire);
            design.setText(design_option[i]);
            design.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.selector_text_color_gold, null));
            design.setTextSize(15);
            design.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
            design.setGravity(Gravity.CENTER);
            design.setAllCaps(false);
            design.setIncludeFontPadding(false);
            design.setPadding(
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5)
            );

            /* bind event */
            design.setOnClickListener(eventForBtn);
            /* the last option ("unlimited") is tagged 0, the others by their 1-based position. */
            if(i == design_option.length - 1)
                design.setTag(0);
            else
                design.setTag(i+1);
            grid.addView(design);
            // Adding at index i keeps buttonList in the same order as design_option.
            this.buttonList.add(i, design);
        }

        View divider = new View(requireContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        parentLayout.addView(divider);

        /* divider */
        ConstraintSet dividerSet = new ConstraintSet();
        dividerSet.clone(parentLayout);

        dividerSet.constrainWidth(divider.getId(), ConstraintSet.MATCH_CONSTRAINT);
        dividerSet.constrainHeight(divider.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 34)));
        dividerSet.connect(divider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        dividerSet.connect(divider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        dividerSet.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The top is tied 10 dp below the grid and the bottom to the parent, so the divider closes
        // the layout under the options.
        dividerSet.connect(divider.getId(), ConstraintSet.TOP, grid.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 10));
        dividerSet.applyTo(parentLayout);

    }

    /**
     * Marks the buttons to match currentItemsList after a load; it is called only from
     * onLoadQuAnswer, on the UI thread.
     */
    private void refreshViews() {
        /* set ui status of any option which has been selected. */
        for(Button button : this.buttonList) {
            // When 0 is present, only the unlimited button is selected and the rest are disabled,
            // matching the click handler; a stored [0] leaves nine disabled garment buttons.
            if(this.currentItemsList.contains(0)) {
                if(button.getTag().equals(0)) {
                    button.setSelected(true);
                    button.setEnabled(true);
                    continue;
                }
                /* disable other options. */
                button.setSelected(false);
                button.setEnabled(false);
                continue;
            }
            // Otherwise each listed tag is selected, and unlisted buttons keep the state initViews
            // gave them.
            if(this.currentItemsList.contains((Integer) button.getTag())) {
                button.setEnabled(true);
                button.setSelected(true);
            }
        }
        // The flag is recomputed from the loaded list, so a stored non-empty answer lets the user
        // move on without touching a button.
        this.canPass = this.currentItemsList.size() > 0;
        /* update pass-button visibility. */
        this.observerOfPass.setValue(this.canPass);
    }

}
