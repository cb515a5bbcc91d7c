/*
 * Shows a multiple-choice question with twelve image options and a separate "any" button, keeps
 * the chosen option tags in a string list, and stores that list through QuestionnaireA_Model.
 * onViewCreated wires the option listener and the any button, then asks the model to load a stored
 * answer. The model replies through onLoadQuAnswer, which creates selectedOption and restores the
 * view state. Every change posts the shared list to observerOfAns, whose observer saves a
 * non-empty list as text or deletes the stored answer when the list is empty, then tells the
 * hosting QuestionnaireResult whether any answer exists. Choosing any replaces all tags with the
 * single value "ALL" and covers the options with a mask.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.solsarel.apps.storeappob.view.ComponentQuSelectableImageView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Questionnaire A-15
 *
 *  多選題
 *  有12個選項 + 1個Any 題目類型
 *
 * Use the {@link QuestionnaireA15Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionnaireA15Fragment extends Fragment
        implements QuestionnaireA_Model.AnswerCallBack {

    final String _TAG = BasicUtils.getClassTag( QuestionnaireA15Fragment.class );

    /**
     * Overlay drawn above the twelve options while "ALL" is chosen, so the options look dimmed and
     * cannot be tapped.
     */
    private View options_mask = null;
    /**
     * Holds option tags such as "2-3", or only "ALL"; it stays null until onLoadQuAnswer assigns
     * it, and the listeners and observer all read this same instance.
     */
    private List<String> selectedOption = null;
    private Button option_any = null; /* answer: "ALL" */

    /**
     * Options in row-major order, so index i*4+j carries the tag "(i+1)-(j+1)" set in initViews.
     */
    private List<ComponentQuSelectableImageView> optionsList = null;

    // for data
    private QuestionnaireA_Model model = null;    // database
    /**
     * Each post carries the selectedOption instance itself, so the observer always sees the
     * current selection.
     */
    private final MutableLiveData<List<String>> observerOfAns = new MutableLiveData<>();


    public static QuestionnaireA15Fragment newInstance() {
        return new QuestionnaireA15Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a15, container, false );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toggles one option and then calls setItemProps to redraw it for the new state; a tag is
        // added only when the option becomes selected and removed when it is cleared, so this
        // listener never adds the same tag twice.
        View.OnClickListener listener = selected -> {
            // set selected
            selected.setSelected( !selected.isSelected() );
            ( (ComponentQuSelectableImageView)(selected) ).setItemProps();

            // 判斷選擇
            if (selected.isSelected()) selectedOption.add( selected.getTag().toString() );
            else selectedOption.remove( selected.getTag().toString() );


            // post
            observerOfAns.postValue( selectedOption );
        };


        // Must run before the any button is wired, because it assigns option_any, options_mask and
        // optionsList.
        initViews( view, listener );

        // init option "any"
        option_any.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());

            // Selecting any clears, redraws and disables every option, then shows the mask and
            // reduces the list to ["ALL"], so "ALL" never sits beside individual tags on this
            // path.
            if (v.isSelected()) {
                // disable and reset
                for ( int i = 0; i < optionsList.size(); i++ ) {
                    optionsList.get( i ).setSelected( false );
                    optionsList.get( i ).setItemProps();
                    optionsList.get( i ).setEnabled( false );
                }

                options_mask.setVisibility( View.VISIBLE );

                selectedOption.clear();
                selectedOption.add( "ALL" );

            } else {
                // enable
                for ( int i = 0; i < optionsList.size(); i++ ) {
                    // Options were already cleared when any was selected, so after "ALL" is
                    // removed the list is empty and the observer deletes the stored answer.
                    optionsList.get( i ).setSelected( false );
                    optionsList.get( i ).setItemProps();
                    optionsList.get( i ).setEnabled(true);
                }
                options_mask.setVisibility( View.GONE );

                selectedOption.remove( "ALL" );
            }


            observerOfAns.postValue( selectedOption );
        });

        // init database
        QuestionnaireResult result = (QuestionnaireResult) requireContext();
        // The model reports back to this fragment; loadAnswer hands any stored text to
        // onLoadQuAnswer.
        model = new QuestionnaireA_Model(
                requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A15, this );
        {
            model.loadAnswer();
        }

        // init observer
        observerOfAns.observe( getViewLifecycleOwner(), list -> {

            // Example: ["1-2", "3-4"] is saved as the ArrayList text "[1-2, 3-4]", and the pretty
            // JSON built next is used only for the log.
            if ( list.size() > 0 ) {
                model.saveAnswer( list.toString() );
                String jString = new GsonBuilder().setPrettyPrinting().create().toJson( list );
                Log.v(_TAG, String.format(" \nfunc: onChanged \nmsg: insert answer of A15 to db. \nanswer: %s",
                        jString ));
            } else {
                // An empty list means the last option was unchecked, so the stored answer is
                // removed rather than saved as "[]".
                model.deleteAnswer();
            }

            // callback
            requireActivity().runOnUiThread( () -> result.requiredAnswer(
                            ( selectedOption.size() > 0),true ) );
        } );

    }

    @Override
    public void onLoadQuAnswer(@Nullable String answer) {
        // With nothing stored, a fresh empty list is posted, so the observer deletes any stale
        // record and reports that no answer exists.
        if ( answer == null ) {
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db." );
            selectedOption = new ArrayList<>();

            // post observer of answer
            observerOfAns.postValue( selectedOption );

        } else {
            Log.d( _TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer ));

            //  init data
            selectedOption = model.convertAnsToStringList( answer );

            // post observer of answer
            observerOfAns.postValue( selectedOption );

            // update view
            FragmentActivity activity = getActivity();
            // Views are restored on the main thread, and only while the fragment is still attached
            // to an activity.
            if (activity != null) activity.runOnUiThread( () -> refreshViews() );
        }
    }

    private void refreshViews() {
        // A stored "ALL" only restores the any button and the mask. Otherwise each option whose
        // tag is in the list is reselected, e.g. ["2-3"] selects optionsList index 6.
        if (selectedOption.contains("ALL")) {
            // set ALL
            option_any.setSelected(true);
            options_mask.setVisibility(View.VISIBLE);
        }
        else {
            // update view
            for ( int i = 0; i < optionsList.size(); i++ ) {
                ComponentQuSelectableImageView option = optionsList.get(i);
                if ( selectedOption.contains(option.getTag().toString()) ) {
                    // selected
                    option.setSelected(true);
                    option.setItemProps();
                }
            }
        }
    }

    private void initViews( View view, View.OnClickListener listener ) {
        /* views */
        TextView sequence = view.findViewById( R.id.questionnaire_a_sequence);
        TextView q_message = view.findViewById( R.id.questionnaire_a_questionnaire );

        /* init content */
        sequence.setText(getString(R.string.fragment_questionnaire_a15_question_number));
        q_message.setText(getString(R.string.fragment_questionnaire_a15_question));

        /* init options */
        options_mask = view.findViewById(R.id.a15_option_mask_view);
        option_any = view.findViewById(R.id.a15_any);


        //region Define options
        ComponentQuSelectableImageView option1_1 = view.findViewById(R.id.a15_option_1_1);
        ComponentQuSelectableImageView option1_2 = view.findViewById(R.id.a15_option_1_2);
        ComponentQuSelectableImageView option1_3 = view.findViewById(R.id.a15_option_1_3);
        ComponentQuSelectableImageView option1_4 = view.findViewById(R.id.a15_option_1_4);

        ComponentQuSelectableImageView option2_1 = view.findViewById(R.id.a15_option_2_1);
        ComponentQuSelectableImageView option2_2 = view.findViewById(R.id.a15_option_2_2);
        ComponentQuSelectableImageView option2_3 = view.findViewById(R.id.a15_option_2_3);
        ComponentQuSelectableImageView option2_4 = view.findViewById(R.id.a15_option_2_4);

        ComponentQuSelectableImageView option3_1 = view.findViewById(R.id.a15_option_3_1);
        ComponentQuSelectableImageView option3_2 = view.findViewById(R.id.a15_option_3_2);
        ComponentQuSelectableImageView option3_3 = view.findViewById(R.id.a15_option_3_3);
        ComponentQuSelectableImageView option3_4 = view.findViewById(R.id.a15_option_3_4);
        //endregion

        // maskView
        String hexColor = ScreenUtils.setBackgroundTransparency( "FFFFFF", 60 );
        // The mask colour comes from the white hex string passed through ScreenUtils, and
        // Color.parseColor must be able to read the result.
        options_mask.setBackgroundColor( Color.parseColor( hexColor) );
        // Raising the mask above its siblings lets it cover the options when it is shown.
        options_mask.bringToFront();

        // 存項目
        optionsList = new ArrayList<>();
        optionsList.add(option1_1);
        optionsList.add(option1_2);
        optionsList.add(option1_3);
        optionsList.add(option1_4);

        optionsList.add(option2_1);
        optionsList.add(option2_2);
        optionsList.add(option2_3);
        optionsList.add(option2_4);

        optionsList.add(option3_1);
        optionsList.add(option3_2);
        optionsList.add(option3_3);
        optionsList.add(option3_4);



        // 對optionsList 標號 label
        int index = 0;
        // Three rows of four give tags "1-1" to "3-4" in list order; these strings are what the
        // answer list stores.
        for ( int i = 0; i < 3; i++ ) {
            for ( int j = 0; j < 4; j++ ) {
                optionsList.get( index++ ).setTag( String.format( Locale.getDefault(), "%d-%d", i+1, j+1 ) );
            }
        }


        // init 選項
        for ( ComponentQuSelectableImageView item : optionsList ) {
            // All twelve options share the single toggle listener built in onViewCreated.
            item.setOnClickListener( listener );
        }
    }
}
