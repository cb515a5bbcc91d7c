/*
 * Builds question B1 as a grid of ten toggle buttons plus a free-text box and lets the user pick
 * up to three options. The picks are kept in a JSONObject whose OptionA, OptionB and OptionC slots
 * hold button tags, while Other holds the typed text. onViewCreated builds the views, asks
 * QuestionnaireB_Model to load any stored answer (which returns through onLoadQuAnswer) and wires
 * the click and text listeners. Every change is pushed into observerOfAns, whose observer saves
 * the JSON through the model, and into observerOfFlag, whose observer tells the hosting activity
 * through QuestionnaireResult whether the next step is allowed. refreshViews replays a loaded
 * answer onto the buttons.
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
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class QuestionnaireB1Fragment extends Fragment implements QuestionnaireB_Model.AnswerCallBack {

    private final String _TAG = BasicUtils.getClassTag(QuestionnaireB1Fragment.class);

    /**
     * The host activity, cast at the end of onViewCreated; the flag observer sends each canPass
     * value to it.
     */
    private QuestionnaireResult questionnaireCallback = null;
    private QuestionnaireB_Model modelB = null;
    /**
     * Created with four NULL keys, or parsed from the stored string, by onLoadQuAnswer; it is null
     * until that callback runs.
     */
    private JSONObject answers = null;
    /**
     * The pick limit, matching the three tag slots OptionA to OptionC.
     */
    private final int max = 3;
    /**
     * Kept in step with the non-null tag slots by the click listener, and recounted from zero by
     * refreshViews.
     */
    private int countOfSelected = 0;
    /**
     * The last computed permission to move on; this is the value pushed through observerOfFlag.
     */
    private boolean canPass = false;

    private TextInputEditText message = null;
    /**
     * Key names for the answer JSON: the three option keys hold Integer button tags, and _OTHER
     * holds the trimmed text or JSONObject.NULL.
     */
    final String _A = "OptionA";
    final String _B = "OptionB";
    final String _C = "OptionC";
    final String _OTHER = "Other";

    /**
     * The ten option buttons in creation order, so index i holds the option whose tag is set in
     * initViews.
     */
    private final List<Button> buttonList = new ArrayList<>();

    /**
     * Used as a save trigger: each setValue, even with the same JSONObject instance, runs the
     * observer again and stores the answer again.
     */
    private final MutableLiveData<JSONObject> observerOfAns = new MutableLiveData<>();
    private final MutableLiveData<Boolean> observerOfFlag = new MutableLiveData<>();

    public static QuestionnaireB1Fragment newInstance() {
        return new QuestionnaireB1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questionnaire_b1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // The views must exist before the load, because onLoadQuAnswer can reach refreshViews,
        // which walks buttonList and message.
        initViews(view);

        //load B model
        modelB = new QuestionnaireB_Model(requireContext(), QuestionnaireB_Model.ANSWER_MODEL.B1, this);
        // The result comes back through onLoadQuAnswer, which uses postValue and runOnUiThread so
        // it can be called from any thread.
        modelB.loadAnswer();

        //set next flag to false.
        observerOfFlag.setValue(false);

        //set listener of the answer.
        observerOfAns.observe(getViewLifecycleOwner(), ans -> {
            if (ans != null) {
                // The whole JSON, including NULL slots, is turned into a string and handed to the
                // model to store.
                String ansJson = ans.toString();

                // save to db
                modelB.saveAnswer(ansJson);

                Log.v(_TAG, String.format(" \n" +
                        "func: onChanged \n" +
                        "msg: insert answer of B1 to db. \n" +
                        "json object of answer: %s", answers.toString()));
            }
        });

        //set listener of next flag.
        observerOfFlag.observe(getViewLifecycleOwner(), theFlag ->
                //pass the state of next button to the questionnaire result interface.
                questionnaireCallback.requiredAnswer(theFlag, true));

        // Tapping the background drops focus from the text box and hides the keyboard.
        view.setOnClickListener(v -> {
            if (message != null) {
                message.clearFocus();
            }
            BasicUtils.setHideKeyboard(this);
        });

        // One listener serves all ten buttons and tells them apart by their Integer tag. Selecting
        // writes the tag into the first null slot; deselecting nulls the slot that holds it. Tag 0
        // also shows, or clears and hides, the text box. Afterwards the answer is saved and
        // canPass is recomputed. Example: picking tags 2 and 5 gives OptionA=2, OptionB=5; tapping
        // 5 again nulls OptionB and countOfSelected drops to 1.
        View.OnClickListener btnListner = v -> {
            if (countOfSelected > max) { //the counter should not be over the max(3).
                return;
            }

            // At three picks only a deselect is accepted; tapping an unselected button returns
            // early, so a fourth option can't be added.
            if (countOfSelected >= max) {//reach out the max

                if (!v.isSelected()) {  //if has not selected then return.
                    return;
                }

                v.setSelected(false);
                countOfSelected--;

                // Clears the first slot whose value equals this button's tag, so the tag leaves
                // the answer along with the selection.
                Iterator<String> keys = answers.keys();
                while (keys.hasNext()) {
                    String key = keys.next(); // get the key name

                    try {

                        if (Integer.valueOf(answers.getInt(key)).equals((Integer) v.getTag())) {
                            answers.put(key, JSONObject.NULL);
                            break;
                        }

                    } catch (JSONException e) {

                        Log.e(_TAG, String.format(" \n" +
                                "func: OnClickListener \n" +
                                "JSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }

                // Deselecting the Others button (tag 0) also empties and hides the text box and
                // nulls Other, so no leftover text stays in the saved answer.
                if (v.getTag().equals(0)) {
                    if (!TextUtils.isEmpty(message.getText())) {
                        message.setText(null);
                        message.clearFocus();
                    }

                    message.setVisibility(View.GONE);
                    BasicUtils.setHideKeyboard(this);

                    try {
                        answers.put(_OTHER, JSONObject.NULL);
                    } catch (JSONException e) {

                        Log.e(_TAG, String.format(" \n" +
                                "func: OnClickListener \n" +
                                "JSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }

            } else {

                // Below the limit a tap just flips the button's selection.
                v.setSelected(!v.isSelected());

                if (v.isSelected()) { // the answer becomes true.
                    countOfSelected++;

                    // Puts the tag into the first key that is still null; the break after one
                    // write keeps each tag in exactly one slot.
                    Iterator<String> keys = answers.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!answers.isNull(key)) {
                            continue;
                        }

                        try {
                            answers.put(key, (Integer) v.getTag());
                        } catch (JSONException e) {

                            Log.e(_TAG, String.format(" \n" +
                                    "func: OnClickListener \n" +
                                    "JSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                            // If the write fails, the loop tries the next null key instead of
                            // giving up.
                            continue;
                        }
                        break;
                    }

                    // Choosing Others shows the box and copies any text already in it into Other,
                    // or NULL when it is empty.
                    if (v.getTag().equals(0)) {
                        message.setVisibility(View.VISIBLE);

                        try {
                            if (!TextUtils.isEmpty(message.getText()))
                                answers.put(_OTHER, Objects.requireNonNull(message.getText()).toString());
                            else answers.put(_OTHER, JSONObject.NULL);
                        } catch (JSONException e) {

                            Log.e(_TAG, String.format(" \n" +
                                    "func: OnClickListener \n" +
                                    "JSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }

                } else { // answer becames false.

                    Iterator<String> keys = answers.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        try {

                            if (!answers.isNull(key) && Integer.valueOf(answers.getInt(key)).equals((Integer) v.getTag())) {
                                answers.put(key, JSONObject.NULL);
                                break;
                            }
                        } catch (JSONException e) {

                            Log.e(_TAG, String.format(" \n" +
                                    "func: OnClickListener \n" +
                                    "JSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }

                    // Same cleanup as the deselect at the limit: the Others text is wiped so it is
                    // not saved without its option.
                    if (v.getTag().equals(0)) {
                        if (!TextUtils.isEmpty(message.getText())) {
                            message.setText(null);
                            message.clearFocus();
                        }

                        message.setVisibility(View.GONE);
                        BasicUtils.setHideKeyboard(this);

                        try {
                            answers.put(_OTHER, JSONObject.NULL);
                        } catch (JSONException e) {

                            Log.e(_TAG, String.format(" \n" +
                                    "func: OnClickListener \n" +
                                    "JSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }
                    // Decremented only after the slot is cleared, which keeps the count equal to
                    // the filled tag slots.
                    countOfSelected--;
                }
            }
            // Saves on every tap, through the observer registered in onViewCreated.
            observerOfAns.setValue(answers); //save the answer

            // check the answer can enable to next button
            Iterator<String> keys = answers.keys();
            // Walks the slots to decide canPass. A null or non-zero slot sets it to
            // countOfSelected > 0 and moves on; a slot holding 0 (Others) sets it to whether Other
            // has text and stops the loop. Example: OptionA=3, OptionB=0, Other NULL, count 2
            // gives true at A, then false at B, and the result is false.
            while (keys.hasNext()) {
                String key = keys.next();

                try {

                    if (answers.isNull(key)) {
                        canPass = countOfSelected > 0;
                        continue;
                    }

                    if (((Integer) answers.get(key)).equals(0)) {
                        canPass = !answers.isNull(_OTHER);
                    } else {
                        canPass = countOfSelected > 0;
                        continue;
                    }

                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \n" +
                            "func: OnClickListener \n" +
                            "JSONException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                    continue;
                }

                break;
            }

            // The flag observer passes this on to the activity's requiredAnswer.
            observerOfFlag.setValue(canPass);
        };

        TextWatcher listener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only this callback acts. It trims the input, stores it under Other (or NULL when
            // blank) and sets canPass from the text alone. It also fires for the setText calls in
            // the click listener and in refreshViews, not only for typing.
            @Override
            public void afterTextChanged(Editable s) {

                String msg = null;

                // Whitespace-only input trims to an empty string and counts as blank, so "  "
                // stores NULL and sets canPass to false.
                if (!TextUtils.isEmpty(s))
                    msg = s.toString().trim();

                try {

                    if (!TextUtils.isEmpty(msg)) { //msg is filled.
                        answers.put(_OTHER, msg);
                        canPass = true;
                    } else {
                        answers.put(_OTHER, JSONObject.NULL);
                        canPass = false;
                    }

                    observerOfAns.setValue(answers); //save the answer
                    observerOfFlag.setValue(canPass); //pass the check to the activity.

                } catch (JSONException e) {

                    Log.e(_TAG, String.format(" \n" +
                            "func: TextWatcher \n" +
                            "JSONException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
        };

        //monitor buttons
        for (Button button : buttonList) {
            // All buttons share one listener; the tag set in initViews is what tells them apart.
            button.setOnClickListener(btnListner);
        }

        //add tex watch listener to the message input.
        message.addTextChangedListener(listener);

        // Assigned after the observers are registered, but the flag observer can still use it,
        // because LiveData waits to deliver until the view lifecycle is started, which comes after
        // onViewCreated returns.
        questionnaireCallback = (QuestionnaireResult) requireActivity();
    }

    /**
     * Callback from the model's load. With nothing stored, it creates the empty four-slot answer
     * and posts it, and the answer observer then saves that default. Otherwise it parses the
     * stored string and replays it onto the buttons on the UI thread.
     */
    @Override
    public void onLoadQuAnswer(String ans) {

        // check the answer state
        if (ans == null) {  //set default value to the answer when there is none
            Log.v(_TAG, " \n" +
                    "func: onLoadQuAnswer \n" +
                    "no answer in the db.");

            try {

                answers = new JSONObject();

                answers.put(_A, JSONObject.NULL);
                answers.put(_B, JSONObject.NULL);
                answers.put(_C, JSONObject.NULL);
                answers.put(_OTHER, JSONObject.NULL);

                // postValue works from any thread; once the value is delivered, the observer
                // writes this default answer to the database.
                observerOfAns.postValue(answers); //get the answer. notice the ui to observe

                Log.v(_TAG, String.format(" \n" +
                        "func: onLoadQuAnswer \n" +
                        "msg: setup B1 default answer to NULL and insert to DB. \n" +
                        "B1 answer: %s", answers.toString()));

            } catch (JSONException e) {

                Log.e(_TAG, String.format(" \n" +
                        "func: onLoadQuAnswer \n" +
                        "JSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }

        } else {

            // The parsed object replaces answers completely; the model does the string-to-JSON
            // conversion.
            answers = modelB.convertStringToJObj(ans);

            Log.v(_TAG, String.format(" \n" +
                    "func: onLoadQuAnswer \n" +
                    "msg: get B1 from db \n" +
                    "B1 answer: %s", answers.toString()));

            // If the fragment is no longer attached, getActivity returns null and the buttons are
            // not refreshed.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(()->
                refreshViews()
            );
        }
    }

    /**
     * Builds the screen in code inside frag_b1_parent, from top to bottom: the question text, a
     * two-column grid of ten option buttons, the Others text box and a white strip pinned to the
     * bottom. Each view is added first and then constrained by cloning the parent's ConstraintSet,
     * editing it and applying it, because constraints are addressed by view id and a clone only
     * covers children already added.
     */
    private void initViews(View view) {

        ConstraintLayout parent = view.findViewById(R.id.frag_b1_parent);

        // first build the question
        TextView questionView = new TextView(requireContext());

        // A generated id is needed for the constraints, and the grid below anchors its top to this
        // id.
        questionView.setId(View.generateViewId());
        questionView.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        questionView.setText(getString(R.string.fragment_questionnaire_b1_question));
        questionView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        questionView.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 18));
        questionView.setGravity(Gravity.CENTER);

        parent.addView(questionView);

        ConstraintSet ConSet = new ConstraintSet();
        ConSet.clone(parent);

        //set the layout param for a q.
        ConSet.constrainWidth(questionView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        ConSet.constrainHeight(questionView.getId(), ConstraintSet.WRAP_CONTENT);
        ConSet.connect(questionView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        ConSet.connect(questionView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        ConSet.connect(questionView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        ConSet.applyTo(parent);

        // grid layout of the buttons

        final GridLayout grid = new GridLayout(requireContext());

        grid.setId(View.generateViewId());
        grid.setClipChildren(true);
        grid.setUseDefaultMargins(true);
        // Five rows by two columns hold the ten buttons; with UNDEFINED specs GridLayout fills
        // each row in order.
        grid.setRowCount(5);
        grid.setColumnCount(2);

        parent.addView(grid);

        ConSet = new ConstraintSet();
        ConSet.clone(parent);

        //set the layout param for the grid.
        ConSet.constrainWidth(grid.getId(), ConstraintSet.MATCH_CONSTRAINT);
        ConSet.constrainHeight(grid.getId(), ConstraintSet.WRAP_CONTENT);
        ConSet.connect(grid.getId(), ConstraintSet.TOP, questionView.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        ConSet.connect(grid.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 40));
        ConSet.connect(grid.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 40));

        ConSet.applyTo(parent);

        String[] optionTexts = {
                getString(R.string.fragment_questionnaire_b1_option_working),
                getString(R.string.fragment_questionnaire_b1_option_meeting),
                getString(R.string.fragment_questionnaire_b1_option_wedding),
                getString(R.string.fragment_questionnaire_b1_option_entertainment),
                getString(R.string.fragment_questionnaire_b1_option_anniversary),
                getString(R.string.fragment_questionnaire_b1_option_family),
                getString(R.string.fragment_questionnaire_b1_option_travel),
                getString(R.string.fragment_questionnaire_b1_option_sis),
                getString(R.string.fragment_questionnaire_b1_option_dating),
                getString(R.string.fragment_questionnaire_b1_option_others)
        };

        // The view can be rebuilt while the fragment instance survives; clearing keeps buttonList
        // to exactly the ten buttons of the current view.
        buttonList.clear();

        for (int i = 0; i < optionTexts.length; i++) {

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL),
                    GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL));

            // The base size is 132 by 46 dp, passed through ScreenUtils.resizeViewSize.
            params.width = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 132));
            params.height = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 46));
            params.bottomMargin = (int) ScreenUtils.convertDpToPixel(requireContext(), 14);

            final Button btn = new Button(requireContext());
            btn.setId(View.generateViewId());
            btn.setLayoutParams(params); // setup the size

            btn.setBackgroundResource(R.drawable.selector_button_rectangle_gold_questionnaire);
            btn.setText(optionTexts[i]);
            btn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.selector_text_color_gold, null));
            btn.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 15));
            btn.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
            btn.setGravity(Gravity.CENTER);

            btn.setAllCaps(false);
            btn.setIncludeFontPadding(false);
            btn.setPadding((int) ScreenUtils.convertDpToPixel(requireContext(), 5), (int) ScreenUtils.convertDpToPixel(requireContext(), 5),
                    (int) ScreenUtils.convertDpToPixel(requireContext(), 5), (int) ScreenUtils.convertDpToPixel(requireContext(), 5));

            // The first nine options get tags 1 to 9 in order, and the last (others) gets 0. The
            // listeners treat tag 0 as the free-text option, and the tags are the values stored in
            // the JSON slots.
            if (i != 9) //priority of the button
                btn.setTag(i + 1);
            else btn.setTag(0);

            grid.addView(btn);
            buttonList.add(btn);
        }

        TextInputLayout textInputLayout = new TextInputLayout(
                new ContextThemeWrapper(requireContext(),
                        R.style.Theme_OBDesign_TextInputLayout_OutlineBox));

        textInputLayout.setId(View.generateViewId());
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        textInputLayout.setHintEnabled(false);
        textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

        parent.addView(textInputLayout);

        ConSet = new ConstraintSet();
        ConSet.clone(parent);

        //set the layout param for the message input.
        ConSet.constrainWidth(textInputLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        // The box height and margins go through the same ScreenUtils resizing as the buttons.
        ConSet.constrainHeight(textInputLayout.getId(), ScreenUtils.resizeViewSize(requireContext(),
                ScreenUtils.convertDpToPixel(requireContext(), 114)));
        ConSet.connect(textInputLayout.getId(), ConstraintSet.TOP, grid.getId(), ConstraintSet.BOTTOM,
                ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 20)));
        ConSet.connect(textInputLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 30)));
        ConSet.connect(textInputLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 30)));

        ConSet.applyTo(parent);

        // Built from the TextInputLayout's themed context so it picks up the outline style.
        message = new TextInputEditText(textInputLayout.getContext());
        message.setBackground(null);
        message.setId(View.generateViewId());
        message.setGravity(Gravity.TOP);
        message.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));
        message.setHint(getString(R.string.fragment_questionnaire_b1_user_message_hint));
        message.setTypeface(getResources().getFont(R.font.notosans_tc_regular));
        message.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 15));
        // Hidden until the Others button is selected.
        message.setVisibility(View.GONE);
        // Input is capped at 50 characters.
        message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // LinearLayout params are used because TextInputLayout is a LinearLayout.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        message.setLayoutParams(messageParams);

        textInputLayout.addView(message);

        View bottomSpace = new View(requireContext());
        bottomSpace.setId(View.generateViewId());
        bottomSpace.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

        parent.addView(bottomSpace);

        ConSet = new ConstraintSet();
        ConSet.clone(parent);

        //set the layout param for the bottom space.
        ConSet.constrainWidth(bottomSpace.getId(), ConstraintSet.MATCH_CONSTRAINT);
        ConSet.constrainHeight(bottomSpace.getId(), ScreenUtils.resizeViewSize(requireContext(),
                ScreenUtils.convertDpToPixel(requireContext(), 34)));
        ConSet.connect(bottomSpace.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        ConSet.connect(bottomSpace.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        ConSet.connect(bottomSpace.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The strip is tied both to the text box and to the parent's bottom, which closes the
        // vertical chain.
        ConSet.connect(bottomSpace.getId(), ConstraintSet.TOP, textInputLayout.getId(), ConstraintSet.BOTTOM,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 10));

        ConSet.applyTo(parent);
    }

    /**
     * Rebuilds the button selection from answers. It resets the count, and for each slot holding
     * an int it selects the button with that tag and counts it. The Others button also shows the
     * box and fills it from Other, or forces canPass to false when Other is NULL. Example:
     * OptionA=4, OptionB=0, Other NULL gives count 2 and canPass false.
     */
    private void refreshViews() {

        countOfSelected = 0;
        // Once set, this stops later matches from turning canPass back to true.
        boolean otherWithoutText = false;

        Iterator<String> keys = answers.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Integer value = null;

            try {

                // If Other holds text that is not a number, getInt throws; the exception is caught
                // and value stays null.
                if (!answers.isNull(key))
                    value = answers.getInt(key);

            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \n" +
                        "func: refreshViews \n" +
                        "JSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }

            for (Button tmp : buttonList) {
                // Integer.equals(null) is false, so null slots select no button.
                if (!tmp.getTag().equals(value)) {
                    continue;
                }

                tmp.setSelected(true);
                countOfSelected++;
                // If the Others button was met earlier without text, this stays false for every
                // later match.
                canPass = !otherWithoutText;

                if (value.equals(0)) {
                    message.setVisibility(View.VISIBLE);
                    if (!answers.isNull(_OTHER)) {

                        try {
                            // setText also fires the TextWatcher, which rewrites Other, sets
                            // canPass from the text and saves again.
                            message.setText(answers.getString(_OTHER));
                        } catch (JSONException e) {
                            Log.e(_TAG, String.format(" \n" +
                                    "func: refreshViews \n" +
                                    "JSONException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    } else {
                        canPass = false;
                        otherWithoutText = true;
                    }
                }
                break;
            }
        }

        //pass flag to the questionnaire activity
        observerOfFlag.setValue(canPass);
    }

}
