/*
 * Builds one questionnaire page in code, with a centred question, five choice buttons in a
 * two-column grid and a free-text box that starts hidden. It keeps the answer as a JSON object
 * with the keys "OverAll" and "Other". onViewCreated builds the views, wires one shared button
 * listener and a text watcher, then creates the model and asks it to load any stored answer. The
 * model replies through onLoadQuAnswer, which either starts an empty answer or restores the
 * selection via refreshViews. Every change is saved through the model as a JSON string and
 * reported to the host through requiredAnswer(canNext, true).
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireC_Model;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireC2Fragment extends Fragment implements QuestionnaireC_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireC2Fragment.class);
    /**
     * Host that is told whether the page has a usable answer; first cast from the context in
     * onCreateView, then reassigned from the activity in onViewCreated.
     */
    private QuestionnaireResult questionnaireCallback = null;

    private QuestionnaireC_Model modelC = null;
    /**
     * Set only in onLoadQuAnswer; "OverAll" holds the selected button's tag or JSON null, and
     * "Other" holds the trimmed free text or JSON null.
     */
    private JSONObject answers = null;
    /**
     * Buttons in creation order; index 4 is the "others" button, whose tag is 0, and the rest
     * carry tags 1 to 4.
     */
    private final List<Button> buttonList = new ArrayList<>();
    /**
     * Currently selected button, used to ignore repeat taps and to deselect the previous choice.
     */
    private Button lastSelectedItem = null;
    /**
     * True only when the current answer lets the host move on, meaning a normal option is chosen
     * or "others" has non-blank text.
     */
    private boolean canNext = false;
    /**
     * Free-text field for the "others" option, limited to 50 characters by an InputFilter in
     * initViews.
     */
    private TextInputEditText message = null;

    public static QuestionnaireC2Fragment newInstance() {

        return new QuestionnaireC2Fragment();
    }

    /**
     * Inflates the page and first reports "no answer yet" to the host; the context must implement
     * QuestionnaireResult or the cast throws ClassCastException.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        questionnaireCallback = (QuestionnaireResult) requireContext();
        questionnaireCallback.requiredAnswer(false, true);
        return inflater.inflate(R.layout.fragment_questionnaire_c2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // Must run before the listeners below, which use message and buttonList built here.
        initViews(view);

        // Tapping the page background drops focus from the text box and hides the keyboard.
        view.setOnClickListener(v -> {
            message.clearFocus();
            BasicUtils.setHideKeyboard(this);
        });

        // Shared by all five buttons; a tap on the already selected button skips the update and
        // only re-reports the current canNext.
        View.OnClickListener buttonListener = (v) -> {
            if (!v.equals(lastSelectedItem)) {
                if (lastSelectedItem!=null) {
                    lastSelectedItem.setSelected(false);
                    // The previous choice is dropped here, and both branches below write "OverAll"
                    // again.
                    if (!answers.isNull("OverAll")) {
                        answers.remove("OverAll");
                    }
                    try {
                        // Switching to "others" from another option clears any leftover text;
                        // setText(null) also fires the watcher, which saves "Other" as null. A
                        // missing "Other" key makes get throw JSONException, which the catch logs.
                        if (v.getTag().equals(0) && answers.get("Other")!=JSONObject.NULL) {
                            answers.put("Other", JSONObject.NULL);
                            message.setText(null);
                        }
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nfunc: onViewCreated \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    // Saves the intermediate state after deselection, before the new choice is
                    // recorded.
                    modelC.saveAnswer(answers.toString());
                }

                v.setSelected(true);
                lastSelectedItem = (Button) v;

                // Tag 0 is the "others" option, which shows the free-text field
                if (v.getTag().equals(0)) {
                    message.setVisibility(View.VISIBLE);
                    try {
                        answers.put("OverAll", 0);
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nfunc: onViewCreated \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    // Trimmed length decides the result, e.g. "  " trims to "" and gives canNext
                    // false with "Other" stored as JSON null.
                    canNext = message.getEditableText().toString().trim().length() > 0;
                    try {
                        if (canNext) {
                            answers.put("Other", Objects.requireNonNull(message.getText()).toString());
                        } else {
                            answers.put("Other", JSONObject.NULL);
                        }
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nfunc: onViewCreated \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    modelC.saveAnswer(answers.toString());
                } else {
                    // setText(null) fires the watcher, which sets "Other" to null, canNext to
                    // false and saves. The lines below then overwrite these, so tapping the button
                    // tagged 3 ends as {"OverAll":3,"Other":null} with canNext true.
                    message.setText(null);
                    message.clearFocus();
                    message.setVisibility(View.GONE);
                    BasicUtils.setHideKeyboard(this);

                    try {
                        answers.put("OverAll", (Integer) v.getTag());
                        answers.put("Other", JSONObject.NULL);
                        modelC.saveAnswer(answers.toString());
                        canNext = true;
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nfunc: onViewCreated \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                Log.v(_TAG, String.format(" \nfunc: onViewCreated -> (Anonymous Object: Button) onClick \nmsg: save answer into the db! \nanswer object = %s", answers.toString()));
            }

            // Runs on every tap, including repeat taps, so the host always gets the latest
            // canNext.
            questionnaireCallback.requiredAnswer(canNext, true);
        };

        for (Button btn: buttonList) {
            btn.setOnClickListener(buttonListener);
        }

        // Fires for typing and for programmatic setText calls alike, so clearing or restoring the
        // text also saves the answer and updates the host.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Null or empty input becomes null, and whitespace-only input trims to "" and
                // falls into the else branch, storing JSON null and disabling next.
                String text = !TextUtils.isEmpty(s)? s.toString().trim(): null;
                try {
                    if (text != null && text.length() > 0) {
                        answers.put("Other", text);
                        canNext = true;
                    } else {
                        answers.put("Other", JSONObject.NULL);
                        canNext = false;
                    }
                    modelC.saveAnswer(answers.toString());
                    questionnaireCallback.requiredAnswer(canNext, true);
                    Log.v(_TAG, String.format(" \nfunc: onViewCreated -> (Anonymous Object: Button) onClick \nmsg: save answer into the db! \nanswer object = %s", answers.toString()));
                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \nfunc: onViewCreated \nJSONException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
        };

        message.addTextChangedListener(watcher);

        // Created after the views and listeners exist, because loadAnswer ends in onLoadQuAnswer
        // on this fragment, which touches them.
        modelC = new QuestionnaireC_Model(requireContext(), QuestionnaireC_Model.ANSWER_MODEL.C2, this);
        modelC.loadAnswer();

        // Reassigned from the activity, which must also implement QuestionnaireResult.
        questionnaireCallback = (QuestionnaireResult) requireActivity();
    }

    /**
     * Receives the stored answer string or null. View work goes through runOnUiThread, and is
     * skipped when getActivity returns null.
     */
    @Override
    public void onLoadQuAnswer(String s) {
        if (s == null) {
            Log.v(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            try {
                // With no stored answer, both keys start as JSON null, so nothing is selected and
                // next stays disabled.
                answers = new JSONObject();
                answers.put("OverAll", JSONObject.NULL);
                answers.put("Other", JSONObject.NULL);
            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \nfunc: onLoadQuAnswer \nJSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
            canNext = false;
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> questionnaireCallback.requiredAnswer(canNext, true));
        } else {
            // The model turns the stored string back into a JSONObject, and refreshViews then
            // restores the buttons and text from it.
            answers = modelC.convertStringToJObj(s);
            Log.v(_TAG, String.format(" \nfunc: onLoadQuAnswer \nmsg: get answer from the db. \nanswer object = %s", answers.toString()));
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(this::refreshViews);
        }
    }

    /**
     * Builds the question, grid, text box and divider in that order. Each view gets a generated id
     * and is added to parent before a fresh ConstraintSet is cloned, so every new view can be
     * anchored below the one before it.
     */
    private void initViews(View view) {
        ConstraintLayout parent = view.findViewById(R.id.frag_c2_parent);
        ConstraintSet set;

        TextView question = new TextView(requireContext());
        question.setId(View.generateViewId());
        question.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        question.setText(getString(R.string.fragment_questionnaire_c2_question));
        question.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        question.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 18));
        question.setGravity(Gravity.CENTER);
        parent.addView(question);

        set = new ConstraintSet();
        set.clone(parent);
        set.constrainWidth(question.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(question.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(question.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ((int) ScreenUtils.convertDpToPixel(requireContext(), 20)));
        set.connect(question.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(question.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(parent);

        // rowCount also sets the number of buttons built below; the last one is the "others"
        // option.
        final int rowCount = 5;
        GridLayout grid = new GridLayout(requireContext());
        grid.setId(View.generateViewId());
        grid.setClipChildren(true);
        grid.setUseDefaultMargins(true);
        grid.setRowCount(rowCount);
        grid.setColumnCount(2);
        parent.addView(grid);

        set = new ConstraintSet();
        set.clone(parent);
        set.constrainWidth(grid.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(grid.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(grid.getId(), ConstraintSet.TOP, question.getId(), ConstraintSet.BOTTOM, (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        set.connect(grid.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ((int) ScreenUtils.convertDpToPixel(requireContext(), 40)));
        set.connect(grid.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ((int) ScreenUtils.convertDpToPixel(requireContext(), 40)));
        set.applyTo(parent);

        String[] names = {
                getString(R.string.fragment_questionnaire_c2_option_unique),
                getString(R.string.fragment_questionnaire_c2_option_suitable),
                getString(R.string.fragment_questionnaire_c2_option_practical),
                getString(R.string.fragment_questionnaire_c2_option_cp),
                getString(R.string.fragment_questionnaire_c2_option_others)
        };

        // Cleared first so that rebuilding the views does not leave stale buttons in the list.
        buttonList.clear();
        for (int i = 0; i < rowCount; i++) {
            GridLayout.LayoutParams btnParams = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL)
            );
            btnParams.width = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 132));
            btnParams.height = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 46));
            // The last button gets no bottom margin, and the others get 14dp below them.
            if (i == rowCount-1) {
                btnParams.bottomMargin = 0;
            } else {
                btnParams.bottomMargin = ((int) ScreenUtils.convertDpToPixel(requireContext(), 14));
            }

            Button btn = new Button(requireContext());
            btn.setId(View.generateViewId());
            btn.setLayoutParams(btnParams);
            btn.setBackgroundResource(R.drawable.selector_button_rectangle_gold_questionnaire);
            btn.setText(names[i]);
            btn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.selector_text_color_gold, null));
            btn.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 15));
            btn.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
            btn.setGravity(Gravity.CENTER);
            btn.setAllCaps(false);
            btn.setIncludeFontPadding(false);
            btn.setPadding(
                ((int) ScreenUtils.convertDpToPixel(requireContext(), 5)),
                ((int) ScreenUtils.convertDpToPixel(requireContext(), 5)),
                ((int) ScreenUtils.convertDpToPixel(requireContext(), 5)),
                ((int) ScreenUtils.convertDpToPixel(requireContext(), 5))
            );
            // Tags are what gets stored as "OverAll": index i gets tag i+1, e.g. i=2 gives tag 3,
            // and the last index gets tag 0 to mark "others".
            if (i == rowCount -1) {
                btn.setTag(0);
            } else {
                btn.setTag(i+1);
            }
            grid.addView(btn);
            buttonList.add(btn);
        }

        // The themed context wrapper applies the outlined box style, and the end icon lets the
        // user clear the text in one tap.
        TextInputLayout inputLayout = new TextInputLayout(new ContextThemeWrapper(requireContext(), R.style.Theme_OBDesign_TextInputLayout_OutlineBox));
        inputLayout.setId(View.generateViewId());
        inputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        inputLayout.setHintEnabled(false);
        inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        parent.addView(inputLayout);

        set = new ConstraintSet();
        set.clone(parent);
        set.constrainWidth(inputLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(inputLayout.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 170)));
        set.connect(inputLayout.getId(), ConstraintSet.TOP, grid.getId(), ConstraintSet.BOTTOM, ((int) ScreenUtils.convertDpToPixel(requireContext(), 20)));
        set.connect(inputLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ((int) ScreenUtils.convertDpToPixel(requireContext(), 30)));
        set.connect(inputLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ((int) ScreenUtils.convertDpToPixel(requireContext(), 30)));
        set.applyTo(parent);


        // Built from inputLayout's context so it shares that theme; it stays GONE until "others"
        // is selected.
        message = new TextInputEditText(inputLayout.getContext());
        message.setBackground(null);
        message.setId(View.generateViewId());
        message.setGravity(Gravity.TOP);
        message.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));
        message.setHint(getString(R.string.fragment_questionnaire_c2_user_message_hint));
        message.setTypeface(getResources().getFont(R.font.notosans_tc_regular));
        message.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 15));
        message.setVisibility(View.GONE);
        message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        message.setLayoutParams(editParams);
        inputLayout.addView(message);

        // A white filler tied to the parent's bottom, 34dp tall and 10dp below the text box, which
        // closes the constraint chain.
        View divider = new View(requireContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        parent.addView(divider);

        set = new ConstraintSet();
        set.clone(parent);
        set.constrainWidth(divider.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(divider.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 34)));
        set.connect(divider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(divider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(divider.getId(), ConstraintSet.TOP, inputLayout.getId(), ConstraintSet.BOTTOM, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 10)));
        set.applyTo(parent);
    }

    /**
     * Restores the UI from answers. For {"OverAll":0,"Other":"gift"} it selects the "others"
     * button and fills the text with canNext true; for {"OverAll":0,"Other":null} the loop finds
     * tag 0, shows the field and leaves canNext false; for {"OverAll":2} it selects the button
     * tagged 2.
     */
    private void refreshViews() {
        try {
            canNext = false;
            // If "OverAll" is JSON null, getInt throws JSONException, so nothing is selected and
            // the host is not notified from here.
            Integer overAll = answers.getInt("OverAll");

            if (overAll.equals(0) && !answers.isNull("Other")) {
                buttonList.get(4)
                          .setSelected(true);
                message.setVisibility(View.VISIBLE);
                // setText fires the watcher, which saves the answer again and reports to the host.
                message.setText(answers.getString("Other"));
                lastSelectedItem = buttonList.get(4);
                canNext = true;
            } else {
                Iterator<Button> iterator = buttonList.iterator();
                while (iterator.hasNext()) {
                    Button btn = iterator.next();
                    // Boxed comparison works because tags were set as Integer values and overAll
                    // is an Integer.
                    if (btn.getTag()
                           .equals(overAll)) {
                        btn.setSelected(true);
                        lastSelectedItem = btn;
                        if (overAll.equals(0)) {
                            message.setVisibility(View.VISIBLE);
                            canNext = false;
                        } else {
                            canNext = true;
                        }
                        break;
                    }
                }
            }
            // requireActivity throws IllegalStateException if the fragment is no longer attached
            // when this runs.
            requireActivity().runOnUiThread(() -> questionnaireCallback.requiredAnswer(canNext, true));
        } catch (JSONException e) {
            Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }
}
