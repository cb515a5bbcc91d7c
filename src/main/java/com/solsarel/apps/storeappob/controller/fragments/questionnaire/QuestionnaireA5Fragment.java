/*
 * Runs a questionnaire step that records the user's height and weight. initViews builds the screen
 * in code: two unit cards, a number field and a ruler. Picking a card sets the ruler's range and
 * labels. Moving the ruler writes the value into the shared answers JSON, saves it through the
 * model and posts the answer count, which the activity is told about once both values exist. On
 * start, the model's loadAnswer reports saved answers through onLoadQuAnswer, and refreshViews
 * restores them. The fields lastItem, rulerUnit, lastHeight, lastWeight and valueOfUserInput are
 * shared by all of these listeners.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.solsarel.apps.storeappob.view.ComponentQuUnitCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.ob.widget.RulerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireA5Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack{

    final String _TAG = BasicUtils.getClassTag(QuestionnaireA5Fragment.class);
    /**
     * Host activity, cast in onViewCreated; it is told through requiredAnswer whether both values
     * have been given.
     */
    private QuestionnaireResult questionnaireCallback = null;
    private QuestionnaireA_Model model = null;
    /**
     * Saved answers keyed by RulerUnit names. The object is created only in onLoadQuAnswer, and
     * its length is the count the activity checks for completeness.
     */
    private JSONObject answers = null;
    /**
     * The two cards from initViews, Height first and then Weigh; refreshViews walks them in that
     * order.
     */
    private List<ComponentQuUnitCardView> cardViewList = null;
    /**
     * Card currently in use. It stays null until a card is clicked or refreshViews restores one,
     * and while null the ruler callback ignores movement.
     */
    private ComponentQuUnitCardView lastItem = null;
    /**
     * Created disabled in initViews and enabled only when a card is clicked, so typing can't begin
     * before a unit is chosen.
     */
    private TextInputEditText userInput = null;
    private RulerView rulerView = null;
    private TextView subtitle = null;
    private TextView unitTv = null;
    private TextView unitTwTv = null;
    /**
     * Last number read from the text field; the focus handler clamps it and pushes it to the
     * ruler.
     */
    private int valueOfUserInput = 0;

    /**
     * The constant names serve as JSON keys and must equal the card tags set in initViews
     * ("Height", "Weigh"). Renaming one would break tag matching and orphan saved answers.
     */
    private enum RulerUnit {
        Height,
        Weigh,
    }
    /**
     * Set together with lastItem, by the click handler or refreshViews, so the switches in the
     * scroll and focus handlers run only after a unit has been chosen.
     */
    private RulerUnit rulerUnit = null;
    /**
     * Zero means no value yet. It selects the ruler's default start (165 or 55) and lets
     * refreshViews fill in saved values.
     */
    private int lastHeight = 0, lastWeight = 0;

    /**
     * Count of stored answers. postValue is used so it may be updated from any thread, and the
     * observer in onViewCreated reacts to it.
     */
    private final MutableLiveData<Integer> observerAnsSize = new MutableLiveData<>();

    public static QuestionnaireA5Fragment newInstance() {
        return new QuestionnaireA5Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_questionnaire_a5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // allow click to hide keyboard
        view.setOnClickListener(targetView -> {
            if (userInput != null)
                userInput.clearFocus();
            BasicUtils.setHideKeyboard(QuestionnaireA5Fragment.this);
        });

        // inflates view component
        initViews(view, selectUnit -> {

            userInput.setEnabled(true);

            // ! if did nothing, but click at the same block
            if (selectUnit.equals(lastItem) && selectUnit.isSelected())
                return;

            ComponentQuUnitCardView item = null;

            // The previous card is unselected and its stroke redrawn before the new one is marked,
            // so only one card ever shows as selected.
            if (lastItem != null) {
                lastItem.setSelected(false);
                lastItem.setStrokeColor();
            }

            selectUnit.setSelected(true);
            // The cast holds because initViews attaches this listener only to
            // ComponentQuUnitCardView instances.
            item = (ComponentQuUnitCardView) selectUnit;
            item.setStrokeColor();

            lastItem = item;

            final String hUnit = "Height";
            // Any tag other than "Height" is handled as weight.
            if (selectUnit.getTag().equals(hUnit)) {

                rulerUnit = RulerUnit.Height;

                subtitle.setText(getString(R.string.fragment_questionnaire_a5_qu_title_height));
                unitTv.setText(getString(R.string.fragment_questionnaire_a5_qu_unit_cm));
                unitTwTv.setText(getString(R.string.fragment_questionnaire_a5_qu_unit_cm_tw));

                // Height runs from 120 to 200 cm and starts at the last height, or at 165 when
                // none exists. Example: lastHeight 172 gives a start of 172, and lastHeight 0
                // gives 165.
                rulerView.setRulerRange(120, 200, lastHeight > 0 ? lastHeight : 165, RulerView.IndicatorUnit.CENTIMETER);

            } else {

                rulerUnit = RulerUnit.Weigh;

                subtitle.setText(getString(R.string.fragment_questionnaire_a5_qu_title_weight));
                unitTv.setText(getString(R.string.fragment_questionnaire_a5_qu_unit_kg));
                unitTwTv.setText(getString(R.string.fragment_questionnaire_a5_qu_unit_kg_tw));

                // Weight runs from 30 to 200 kg and starts at the last weight, or at 55 when none
                // exists.
                rulerView.setRulerRange(30, 200, lastWeight > 0 ? lastWeight : 55, RulerView.IndicatorUnit.KILOGRAM);
            }

        });

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty or blank field counts as 0. Any other text is parsed after trimming.
                // Digits too many for an int count as the largest int, which the focus handler caps.
                try {
                    // Example: "  72 " parses to 72, and "" or "   " gives 0.
                    valueOfUserInput = TextUtils.isEmpty(s.toString().trim()) ? 0 : Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e) {
                    valueOfUserInput = Integer.MAX_VALUE;
                }
            }
        });

        // Runs on both gaining and losing focus, so the value is committed each time.
        userInput.setOnFocusChangeListener((v, hasFocus) -> {

            // 200 is the upper bound of both ruler ranges, so a large value such as
            // Integer.MAX_VALUE becomes 200.
            valueOfUserInput = Math.min(200, valueOfUserInput);

            // A value below the active range's minimum is replaced by the last ruler value only
            // when one inside the range exists. Example: weight 12 with lastWeight 60 becomes 60,
            // but with lastWeight 0 it stays 12.
            switch (rulerUnit) {
                case Weigh:
                    if (valueOfUserInput < 30 && lastWeight >= 30)
                        valueOfUserInput = lastWeight;
                    break;
                case Height:
                    if (valueOfUserInput < 120 && lastHeight >= 120)
                        valueOfUserInput = lastHeight;
                    break;
            }

            rulerView.setRulerValue(valueOfUserInput);

            // Writing the clamped value back runs afterTextChanged again, keeping valueOfUserInput
            // equal to what the field shows.
            userInput.setText(String.valueOf(valueOfUserInput));
        });

        // The ruler callback is the only place in this class where answers are written and saved.
        rulerView.onScrolledListener = (rulerValue) -> {
            if (lastItem == null)
                return;

            String unitStr = null;

            switch (rulerUnit) {
                case Weigh:
                    // Each unit keeps its own last value, so switching cards returns the ruler to
                    // where that unit was left.
                    lastWeight = rulerValue;
                    unitStr = getString(R.string.fragment_questionnaire_a5_qu_unit_kg);
                    break;
                case Height:
                    lastHeight = rulerValue;
                    unitStr = getString(R.string.fragment_questionnaire_a5_qu_unit_cm);
                    break;
            }

            // ! update the user input with the ruler value
            userInput.setText(String.valueOf(rulerValue));

            // The active card shows the chosen number and its unit.
            lastItem.setUnitString(unitStr);
            lastItem.setQuValueVisibility(View.VISIBLE);
            lastItem.setQuValue(rulerValue);

            // add the answer to the questionnaire a model object
            try {

                // Keys are the enum names, so repeated scrolling overwrites one entry per unit and
                // this path adds at most two keys.
                answers.put(rulerUnit.name(), rulerValue);
                // The whole JSON object is serialized and saved on every ruler change.
                model.saveAnswer(answers.toString());

                // Example: after height and then weight are set, the count becomes 2 and the
                // observer reports the step complete.
                observerAnsSize.postValue(answers.length());

                Log.v(_TAG, String.format(" \n" +
                        "func: onScrolledListener \n" +
                        "msg: add A5 into the database! \n" +
                        "answer string: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

            } catch (JSONException e) {

                Log.e(_TAG, String.format(" \n" +
                        "func: onScrolledListener \n" +
                        "JSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }

        };

        // The hosting activity must implement QuestionnaireResult, or this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) requireActivity();

        // The model is given this fragment as its callback, so saved data comes back through
        // onLoadQuAnswer; the ruler and click listeners are already set up by then.
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A5, this);
        model.loadAnswer();

        // The observer is tied to the view lifecycle, so updates stop when the view is destroyed.
        // size == 2 means both height and weight are stored.
        observerAnsSize.observe(getViewLifecycleOwner(), size -> {
            requireActivity().runOnUiThread(() -> questionnaireCallback.requiredAnswer(size == 2, true));
        });
    }

    @Override
    public void onLoadQuAnswer(String answerJson) {

        // A null string means nothing is saved. An empty object is created so later puts have a
        // target, and a count of 0 marks the step incomplete.
        if (answerJson== null) {

            // ! no answer in the db

            Log.d(_TAG, " \n" +
                    "func: onLoadQuAnswer \n" +
                    "no answer in the db.");

            answers = new JSONObject();
            observerAnsSize.postValue(0);
            return;
        }

        // Parsed by the model; the count posted next reflects how many of the two values were
        // saved.
        answers = model.convertStringToJObj(answerJson);

        observerAnsSize.postValue(answers.length());

        Log.d(_TAG, String.format(" \n" +
                "func: onLoadQuAnswer \n" +
                "answer: %s", answerJson));

        FragmentActivity activity = getActivity();
        // The activity can be null once the fragment is detached, and then no refresh is done.
        // Otherwise the refresh runs on the UI thread because it touches views.
        if (activity != null) activity.runOnUiThread(this::refreshViews);
    }

    /**
     * Copies saved answers into the cards, the text field and the ruler, then sets the ruler for
     * whichever unit was restored last.
     */
    private void refreshViews() {

        try {

            for (ComponentQuUnitCardView i : cardViewList) {

                // The lastHeight == 0 and lastWeight == 0 checks let saved values fill in only
                // units with no value yet, so a ruler value set in this session is not
                // overwritten. Since the list holds Height before Weigh, when both are saved the
                // weight card ends up as lastItem and the ruler shows kilograms.
                if (RulerUnit.Height.name().equals(i.getTag()) && answers.has(RulerUnit.Height.name()) && lastHeight == 0) {

                    lastHeight = answers.getInt(RulerUnit.Height.name());

                    i.setQuValueVisibility(View.VISIBLE);
                    i.setQuValue(lastHeight);
                    i.setUnitString(getString(R.string.fragment_questionnaire_a5_qu_unit_cm));
                    rulerUnit = RulerUnit.Height;
                    lastItem = i;

                } else if (RulerUnit.Weigh.name().equals(i.getTag()) && answers.has(RulerUnit.Weigh.name()) && lastWeight == 0) {

                    lastWeight = answers.getInt(RulerUnit.Weigh.name());

                    i.setQuValueVisibility(View.VISIBLE);
                    i.setQuValue(lastWeight);
                    i.setUnitString(getString(R.string.fragment_questionnaire_a5_qu_unit_kg));
                    rulerUnit = RulerUnit.Weigh;
                    lastItem = i;

                }
            }

            String subTitle = null, unit = null, unitTW = null;

            // Sets up the labels and ruler for the unit chosen by the loop above.
            switch (rulerUnit) {
                case Weigh:
                    subTitle = getString(R.string.fragment_questionnaire_a5_qu_title_weight);
                    unit = getString(R.string.fragment_questionnaire_a5_qu_unit_kg);
                    unitTW = getString(R.string.fragment_questionnaire_a5_qu_unit_kg_tw);

                    valueOfUserInput = lastWeight;

                    // The ruler starts at the restored weight instead of the default 55.
                    rulerView.setRulerRange(30, 200, lastWeight, RulerView.IndicatorUnit.KILOGRAM);
                    break;
                case Height:
                    subTitle = getString(R.string.fragment_questionnaire_a5_qu_title_height);
                    unit = getString(R.string.fragment_questionnaire_a5_qu_unit_cm);
                    unitTW = getString(R.string.fragment_questionnaire_a5_qu_unit_cm_tw);

                    valueOfUserInput = lastHeight;

                    rulerView.setRulerRange(120, 200, lastHeight, RulerView.IndicatorUnit.CENTIMETER);
                    break;
            }

            subtitle.setText(subTitle);

            // Setting the text runs afterTextChanged, which parses the same number back into
            // valueOfUserInput.
            userInput.setText(String.valueOf(valueOfUserInput));

            unitTv.setText(unit);

            unitTwTv.setText(unitTW);

            // The value is set after setRulerRange so it lands inside the new range.
            rulerView.setRulerValue(valueOfUserInput);

        } catch (JSONException e) {

            Log.e(_TAG, String.format(" \n" +
                    "func: refreshViews \n" +
                    "JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Builds the rest of the screen in code. Each block adds a view, clones the layout's current
     * constraints, adds the new view's constraints and applies them. The views stack as title,
     * subtitle, unit row, ruler and cards, so later blocks depend on the ids made by earlier ones.
     */
    private void initViews(View targetView, View.OnClickListener onClickListener) {
        // task bar
        ConstraintLayout viewer = targetView.findViewById(R.id.parent_a5);
        TextView taskbarSequence = targetView.findViewById(R.id.questionnaire_a_sequence);
        taskbarSequence.setText(getString(R.string.fragment_questionnaire_a5_question_number));
        TextView taskbarQuestionnaire = targetView.findViewById(R.id.questionnaire_a_questionnaire);
        taskbarQuestionnaire.setText(getString(R.string.fragment_questionnaire_a5_question));

        // subtitle
        {
            subtitle = new TextView(requireContext());
            // A generated id is needed so ConstraintSet can refer to a view created in code.
            subtitle.setId(View.generateViewId());
            subtitle.setText(getString(R.string.fragment_questionnaire_a5_qu_title_height));
            subtitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));

            subtitle.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.notosans_tc_medium));
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            subtitle.setGravity(Gravity.START);

            viewer.addView(subtitle);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(viewer);

            constraintSet.constrainWidth(subtitle.getId(), ConstraintSet.WRAP_CONTENT);
            constraintSet.constrainHeight(subtitle.getId(), ConstraintSet.WRAP_CONTENT);

            constraintSet.connect(subtitle.getId(), ConstraintSet.TOP, R.id.questionnaire_title_a5, ConstraintSet.BOTTOM);
            // Margins here are dp values converted to pixels and then passed through
            // ScreenUtils.resizeViewSize.
            constraintSet.connect(subtitle.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                    ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 30)));

            constraintSet.applyTo(viewer);
        }
        // unit layout
        LinearLayout unitViewer;
        {
            unitViewer = new LinearLayout(requireContext());
            unitViewer.setId(View.generateViewId());
            unitViewer.setOrientation(LinearLayout.HORIZONTAL);
            viewer.addView(unitViewer);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(viewer);

            // MATCH_CONSTRAINT stretches the row between its start and end margins.
            constraintSet.constrainWidth(unitViewer.getId(), ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.constrainHeight(unitViewer.getId(), ConstraintSet.WRAP_CONTENT);

            constraintSet.connect(unitViewer.getId(), ConstraintSet.TOP, subtitle.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(unitViewer.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                    ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 30)));
            constraintSet.connect(unitViewer.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                    ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 30)));

            constraintSet.applyTo(viewer);

            // text input
            TextInputLayout inputLayout = new TextInputLayout(requireContext());
            inputLayout.setId(View.generateViewId());
            // The clear icon empties the field, which the text watcher reads as 0.
            inputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
            // The input is 130 dp wide, and the unit labels follow it in the horizontal row.
            inputLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 130)), LinearLayout.LayoutParams.WRAP_CONTENT));
            unitViewer.addView(inputLayout);

            {
                userInput = new TextInputEditText(inputLayout.getContext());
                userInput.setId(View.generateViewId());
                userInput.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));

                userInput.setTypeface(getResources().getFont(R.font.poppins_thin));
                userInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);

                userInput.setGravity(Gravity.BOTTOM);
                // Number input limits the keyboard to digits, but the watcher still handles
                // overflow and empty text.
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                // Stays disabled until a unit card is clicked.
                userInput.setEnabled(false);

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                userInput.setLayoutParams(layoutParam);
                inputLayout.addView(userInput);
            }

            // unit cm
            {
                unitTv = new TextView(requireContext());
                // Starts with centimetre labels to match the height subtitle; the click handler
                // and refreshViews replace them.
                unitTv.setText(getString(R.string.fragment_questionnaire_a5_qu_unit_cm));
                unitTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                unitTv.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.poppins_thin));
                unitTv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.gravity = Gravity.BOTTOM;
                unitTv.setLayoutParams(layoutParam);
                unitViewer.addView(unitTv);
            }

            // unit cm in Traditional Chinese
            {
                unitTwTv = new TextView(requireContext());
                unitTwTv.setText(getString(R.string.fragment_questionnaire_a5_qu_unit_cm_tw));
                unitTwTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                unitTwTv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_dark, null));

                unitTwTv.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.notosans_tc_light));

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // This margin is 10 raw pixels, unlike the other margins, which are converted from
                // dp.
                layoutParam.setMarginStart(10);
                layoutParam.gravity = Gravity.BOTTOM;
                unitTwTv.setLayoutParams(layoutParam);
                unitViewer.addView(unitTwTv);
            }
        }

        // ruler view
        {
            // The ruler comes from the XML layout and is only moved here, to sit under the unit
            // row.
            rulerView = targetView.findViewById(R.id.ruler_view);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(viewer);

            constraintSet.constrainHeight(rulerView.getId(), ConstraintSet.WRAP_CONTENT);
            constraintSet.constrainWidth(rulerView.getId(), ConstraintSet.WRAP_CONTENT);

            constraintSet.connect(rulerView.getId(), ConstraintSet.TOP, unitViewer.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(rulerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(rulerView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            constraintSet.applyTo(viewer);

            // re-add the view as the last child, so it is drawn above the newly added views
            viewer.removeView(rulerView);
            viewer.addView(rulerView);
        }

        // unit cards
        {
            cardViewList = new ArrayList<>();
            // The tags must match the RulerUnit names, since the click handler and refreshViews
            // compare against them.
            String[] tags = {"Height", "Weigh"};
            for (int i = 0; i < 2; i++) {

                ComponentQuUnitCardView unitCardView = new ComponentQuUnitCardView(requireContext());
                unitCardView.setId(View.generateViewId());
                unitCardView.setTag(tags[i]);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(viewer);

                constraintSet.constrainWidth(unitCardView.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 146)));
                constraintSet.constrainHeight(unitCardView.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 80)));

                // Each card sits 27 dp below the ruler, and its bottom is tied to the layout's
                // space view.
                constraintSet.connect(unitCardView.getId(), ConstraintSet.TOP, rulerView.getId(), ConstraintSet.BOTTOM, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 27)));
                constraintSet.connect(unitCardView.getId(), ConstraintSet.BOTTOM, R.id.space, ConstraintSet.TOP);

                // The first card, height, is pinned 26 dp from the start, and the second, weight,
                // 26 dp from the end.
                if (i == 0) {
                    unitCardView.setImageOfUnitCardImg(ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a5_height, null));
                    unitCardView.setQuTitle(getString(R.string.fragment_questionnaire_a5_qu_title_height));
                    constraintSet.connect(unitCardView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 26)));
                } else {
                    unitCardView.setImageOfUnitCardImg(ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_a5_weight, null));
                    unitCardView.setQuTitle(getString(R.string.fragment_questionnaire_a5_qu_title_weight));
                    constraintSet.connect(unitCardView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 26)));
                }

                viewer.addView(unitCardView);
                cardViewList.add(unitCardView);
                // Both cards share the listener passed in from onViewCreated.
                unitCardView.setOnClickListener(onClickListener);

                // Constraints are applied after addView so the card is a child of the layout when
                // they take effect.
                constraintSet.applyTo(viewer);
            }
        }
    }

}
