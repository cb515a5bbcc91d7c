/*
 * Collects five body measurements: five cards are built in code into a two-column grid under a
 * ruler, and a click on one makes it the target of the ruler and the header's input field.
 * Scrolling the ruler shows the value on the selected card, writes it into the input field and
 * stores it in a JSON object under the card's tag, saving the whole object through the model each
 * time. Typed text is parsed as the user types and pushed to the ruler when focus changes, capped
 * at 200. The header's unit observer resets the ruler's range, and a stored answer loaded through
 * onLoadQuAnswer is shown on the matching cards.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model.ANSWER_MODEL;
import com.solsarel.apps.storeappob.view.ComponentQuUnitCardView;
import com.solsarel.apps.storeappob.view.QuRulerHeader;
import com.ob.widget.RulerView;
import com.ob.widget.RulerView.IndicatorUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuestionnaireA6Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionnaireA6Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA6Fragment.class);

    // interface of QuestionnaireResult
    private QuestionnaireResult questionnaireCallback = null;

    // model
    private QuestionnaireA_Model model = null;

    // answer
    private JSONObject answers = null;

    // ui
    private List<ComponentQuUnitCardView> cardViewList = null;
    /**
     * Card now selected; null until the first click, and the scroll listener ignores ruler values
     * while it is null.
     */
    private ComponentQuUnitCardView lastItem = null;
    private QuRulerHeader rulerHeader = null;
    private RulerView rulerView = null;
    private final String _shoulderWidth = "ShoulderWidth";
    private final String _bust = "Bust";
    private final String _waistCircumference = "WaistCircumference";
    private final String _hipCircumference = "HipCircumference";
    private final String _thighCircumference = "ThighCircumference";

    /**
     * JSON keys set as each card's tag; index i matches the i-th image and title in initView, so
     * the three arrays must keep the same order and a length of five.
     */
    private final String
            tags[] = { _shoulderWidth, _bust, _waistCircumference, _hipCircumference, _thighCircumference };
    /**
     * Last number parsed from the input field; the focus handler caps it at 200 before sending it
     * to the ruler.
     */
    private int valueOfUserInput = 0;
    /**
     * Unit passed to showValue on each ruler scroll; set from the header on a card click and from
     * the unit observer.
     */
    private IndicatorUnit indicatorUnit = null;
    private MutableLiveData<IndicatorUnit> unitObserver = null;

    public QuestionnaireA6Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment QuestionnaireA6Fragment.
     */

    public static QuestionnaireA6Fragment newInstance() {
        return new QuestionnaireA6Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questionnaire_a6, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on the background clears focus from the input field, which runs its focus handler
        // and so moves the ruler to the typed value, then hides the keyboard.
        view.setOnClickListener( v -> {
            if ( rulerHeader.getUserInputEd() != null ) {
                rulerHeader.getUserInputEd().clearFocus();
            }

            BasicUtils.setHideKeyboard(this);
        } );

        // The card is marked selected even when it is already the current one, so a repeat click
        // keeps it highlighted; only a new card clears the previous selection, enables the input
        // and unit switch, titles the header and resets the ruler to 100–200 starting at 150 in
        // the header's unit.
        View.OnClickListener onClickListener = v -> {
            v.setSelected(true);

            ComponentQuUnitCardView card = (ComponentQuUnitCardView) v;
            card.setStrokeColor();

            if ( v.equals(lastItem) ) {
                return;
            }

            if ( lastItem != null ) {
                lastItem.setSelected(false);
                lastItem.setStrokeColor();
            }

            lastItem = card;

            rulerHeader.getUserInputEd().setEnabled(true);
            rulerHeader.getUnitSwitch().setEnabled(true);
            // Only the centimetre state swaps the switch icon here; in inches the icon is left as
            // it is.
            if ( rulerHeader.getIndicatorUnit() == IndicatorUnit.CENTIMETER ) {
                rulerHeader.getUnitSwitch().setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.android_question_switch_cm, null)
                );
            }
            rulerHeader.setTitleVisibility(View.VISIBLE);
            rulerHeader.setTitle( card.getQuTitle() );

            // Keeps the field in step with the header so later scroll values are shown on the card
            // in this unit.
            indicatorUnit = rulerHeader.getIndicatorUnit();

            switch ( indicatorUnit ) {
                case INCH:
                    rulerView.setRulerRange(100, 200, 150, IndicatorUnit.INCH);
                    break;
                case CENTIMETER:
                    rulerView.setRulerRange(100, 200, 150, IndicatorUnit.CENTIMETER);
                    break;
            }
        };

        // initView must run first: it finds rulerHeader and rulerView, which the listeners below
        // dereference, and builds cardViewList, which refreshViews reads after loading.
        initView(view, onClickListener);

        // Writing the value into the input field also fires its TextWatcher, so valueOfUserInput
        // follows the ruler. The selected card's key keeps the value, and the whole object is saved.
        rulerView.onScrolledListener = (valueInput) -> {
            if ( lastItem == null ) {
                return;
            }

            lastItem.showValue( indicatorUnit, valueInput );
            rulerHeader.getUserInputEd().setText( String.valueOf(valueInput) );

            try {
                // Example: scrolling to 120 with the Bust card selected puts "Bust": 120 into
                // answers and saves the full object, so values already stored under the other keys
                // are kept.
                answers.put( lastItem.getTag().toString(), valueInput );
                model.saveAnswer( answers.toString() );
            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \nfunc: onScrolledListener \nJSONException: %s", e.getLocalizedMessage()));
            }
        };

        // handle the toggle switch
        unitObserver = rulerHeader.getUnitObserver();

        rulerHeader.getUserInputEd().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text counts as 0; digits too many for an int count as
                // the largest int, which the focus handler caps.
                try {
                    valueOfUserInput = TextUtils.isEmpty(s.toString().trim()) ?
                                        0 : Integer.parseInt( s.toString().trim() );
                } catch (NumberFormatException e) {
                    valueOfUserInput = Integer.MAX_VALUE;
                }
            }
        });

        // Runs both when focus is gained and when it is lost; only the upper bound applies, so
        // typing 350 moves the ruler to 200 and rewrites the field as "200", while an empty field
        // sends 0. Rewriting the text fires the TextWatcher again with the same value.
        rulerHeader.getUserInputEd().setOnFocusChangeListener((v, hasFocus) -> {
            valueOfUserInput = Math.min(200, valueOfUserInput);
            rulerView.setRulerValue(valueOfUserInput);

            rulerHeader.getUserInputEd().setText( String.valueOf(valueOfUserInput) );
        });

        // handle the toggle switch
        unitObserver.observe(getViewLifecycleOwner(), indicatorUnit -> {
            Log.v(_TAG, String.format(" \nfunc: onChanged \nindicator unit = %s", indicatorUnit.name()));

            // The lambda parameter shadows the field, so this. is needed to keep the new unit for
            // later scroll values.
            this.indicatorUnit = indicatorUnit;
            rulerHeader.setRulerUnit(indicatorUnit);

            // The start value depends on the unit here: 150 in inches, 160 in centimetres, both
            // within 100–200; the card click handler starts at 150 for both.
            switch ( indicatorUnit ) {
                case INCH:
                    rulerView.setRulerRange(100, 200, 150, indicatorUnit);
                    break;
                case CENTIMETER:
                    rulerView.setRulerRange(100, 200, 160, indicatorUnit);
                    break;
            }
        });

        // The host context must implement QuestionnaireResult, otherwise this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) requireContext();

        // The model is created after the views and listeners so that onLoadQuAnswer can use
        // cardViewList and rulerHeader.
        model = new QuestionnaireA_Model(requireContext(), ANSWER_MODEL.A6, this);
        model.loadAnswer();
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        // answers is null until this runs; with nothing stored an empty object is used, so later
        // puts start from no keys.
        answers = answer == null ? new JSONObject() : model.convertStringToJObj(answer);

        if ( answer == null ) {
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
        } else {
            Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer));

            // View updates go through runOnUiThread and the host callback through a main-looper
            // Handler, so this callback may arrive on any thread; when getActivity returns null
            // the refresh is skipped.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(
                    () -> {
                        refreshViews();
                    }
            );
        }

        // Reports true as the first flag whether or not anything was stored.
        new Handler(Looper.getMainLooper()).post(
                () -> questionnaireCallback.requiredAnswer(true, false)
        );
    }

    /**
     * Each card whose key is stored shows its value, in the unit the header shows.
     */
    private void refreshViews() {
        for ( ComponentQuUnitCardView card : cardViewList ) {
            if ( answers.has( card.getTag().toString() ) ) {
                // optInt reads the stored number; cards whose key is absent keep their current
                // display.
                card.showValue( rulerHeader.getIndicatorUnit(), answers.optInt( card.getTag().toString() ) );
            }
        }
    }

    /**
     * Sets the question texts, keeps the header title hidden and the unit switch disabled until a
     * card is chosen, then builds the card grid in code and anchors it below the ruler.
     */
    private void initView(View addressedView, View.OnClickListener onClickListener) {
        ConstraintLayout parentLayout = addressedView.findViewById(R.id.frag_a6_parent);
        TextView questionnaireA_sequence = addressedView.findViewById(R.id.questionnaire_a_sequence);
        TextView questionnaireA_questionnaire = addressedView.findViewById(R.id.questionnaire_a_questionnaire);

        questionnaireA_sequence.setText(getString(R.string.fragment_questionnaire_a6_question_number));
        questionnaireA_questionnaire.setText(getString(R.string.fragment_questionnaire_a6_question));

        rulerHeader = addressedView.findViewById(R.id.frag_a6_ruler_header);
        rulerHeader.setTitleVisibility(View.INVISIBLE);
        rulerHeader.getUnitSwitch().setEnabled(false);

        rulerView = addressedView.findViewById(R.id.frag_a6_ruler_view);

        GridLayout cardGrid = new GridLayout( requireContext() );
        // A generated id lets the ConstraintSet below refer to the grid.
        cardGrid.setId( View.generateViewId() );
        cardGrid.setClipChildren(true);
        cardGrid.setUseDefaultMargins(true);

        // Five rows by two columns; with auto-placement the five cards fill it row by row as
        // (0,0), (0,1), (1,0), (1,1), (2,0).
        cardGrid.setRowCount(5);
        cardGrid.setColumnCount(2);

        parentLayout.addView(cardGrid);

        ConstraintSet applyConstraintSet = new ConstraintSet();
        // Cloned after addView so the set includes the new grid; applyTo then writes the
        // constraints back to the layout.
        applyConstraintSet.clone(parentLayout);

        // MATCH_CONSTRAINT width stretches the grid between the start and end constraints, 26 dp
        // from each side; every dp value passes through convertDpToPixel and resizeViewSize.
        applyConstraintSet.constrainWidth(cardGrid.getId(), ConstraintSet.MATCH_CONSTRAINT);
        applyConstraintSet.constrainHeight(cardGrid.getId(), ConstraintSet.WRAP_CONTENT);

        applyConstraintSet.connect(
                cardGrid.getId(), ConstraintSet.TOP,
                rulerView.getId(), ConstraintSet.BOTTOM,
                ScreenUtils.resizeViewSize(
                        requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 24)
                )
        );

        applyConstraintSet.connect(
                cardGrid.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START,
                ScreenUtils.resizeViewSize(
                        requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 26)
                )
        );

        applyConstraintSet.connect(
                cardGrid.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END,
                ScreenUtils.resizeViewSize(
                        requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 26)
                )
        );

        applyConstraintSet.applyTo(parentLayout);

        int[] bodySizeRes =
                {
                        R.drawable.questionnaire_a6_bodysize_01, R.drawable.questionnaire_a6_bodysize_02,
                        R.drawable.questionnaire_a6_bodysize_03, R.drawable.questionnaire_a6_bodysize_04,
                        R.drawable.questionnaire_a6_bodysize_05
                };

        String[] bodySizeTitle =
                {
                        getString( R.string.fragment_questionnaire_a6_item_0 ),
                        getString( R.string.fragment_questionnaire_a6_item_1 ),
                        getString( R.string.fragment_questionnaire_a6_item_2 ),
                        getString( R.string.fragment_questionnaire_a6_item_3 ),
                        getString( R.string.fragment_questionnaire_a6_item_4 )
                };

        cardViewList = new ArrayList<>();

        // The loop count must equal the length of tags, bodySizeRes and bodySizeTitle, all five.
        for ( int i = 0; i < 5; i++ ) {
            ComponentQuUnitCardView component = new ComponentQuUnitCardView( requireContext() );
            component.setId(View.generateViewId());
            // The tag becomes the JSON key for this card's value in answers.
            component.setTag(tags[i]);

            component.setImageOfUnitCardImg(
                    ResourcesCompat.getDrawable(getResources(), bodySizeRes[i],null)
            );

            component.setQuTitle(bodySizeTitle[i]);

            // An UNDEFINED start lets GridLayout place each card in the next free cell; FILL
            // stretches it within that cell.
            GridLayout.Spec rowSpec = GridLayout.spec( GridLayout.UNDEFINED, GridLayout.FILL );
            GridLayout.Spec gravitySpec = GridLayout.spec( GridLayout.UNDEFINED, GridLayout.FILL );

            final GridLayout.LayoutParams cardViewParams = new GridLayout.LayoutParams(rowSpec, gravitySpec);

            // Each card is 146 by 80 dp with a 10 dp bottom margin, scaled the same way as the
            // grid margins.
            cardViewParams.width = ScreenUtils.resizeViewSize(
                            requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 146) );

            cardViewParams.height = ScreenUtils.resizeViewSize(
                            requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 80) );

            cardViewParams.bottomMargin =  ScreenUtils.resizeViewSize(
                            requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 10) );

            component.setLayoutParams( cardViewParams );

            cardGrid.addView( component );

            component.setOnClickListener(onClickListener);
            cardViewList.add(component);
        }
    }
}
