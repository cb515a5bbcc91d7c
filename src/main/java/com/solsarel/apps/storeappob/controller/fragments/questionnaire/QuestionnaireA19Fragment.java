/*
 * Drives one questionnaire page with three single-choice groups: industry, competency and a yes/no
 * management question. The first two each have an Other option that reveals a free-text input.
 * onViewCreated wires the views, the click listeners and a LiveData observer, then builds the
 * model and asks it to load the stored answer; onLoadQuAnswer either seeds an all-null JSON object
 * or parses the stored string and restores the selection through refreshViews. Each click or text
 * edit updates the shared answers JSONObject and publishes it through ansObserver, whose observer
 * saves the JSON string through the model and tells the hosting activity whether all three groups
 * are answered. The validated flags and the last-selected buttons are state that the listeners,
 * the watcher and refreshViews all read and write.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the model's answer callback so that loadAnswer can hand back the stored answer string
 * through onLoadQuAnswer.
 */
public class QuestionnaireA19Fragment extends Fragment implements
        QuestionnaireA_Model.AnswerCallBack
{
    final   String  _TAG = BasicUtils.getClassTag( QuestionnaireA19Fragment.class );

    private QuestionnaireResult         questionnaireCallback = null;
    /**
     * Per-group completeness flags. validated_industry and validated_competency are true only when
     * a non-Other option is chosen, or Other is chosen with non-blank text. The two *_other flags
     * record that Other is the current choice, and they gate the TextWatcher.
     */
    private boolean                     validated_industry = false, validated_industry_other = false,
                                        validated_competency = false, validated_competency_other = false,
                                        validated_management = false;
    /**
     * Number of answered groups, from 0 to 3, recomputed in the observer; only 3 marks the page as
     * complete.
     */
    private short                       finalClickNum = 0;
    /**
     * Shared answer object keyed by the five names below; onLoadQuAnswer assigns it, and the
     * listeners and the watcher then change it in place.
     */
    private JSONObject                  answers = null;
    /**
     * Currently selected button of each group, used to deselect the previous choice and to ignore
     * a repeat click on the same option.
     */
    private Button                      lastSelectedOptionOfIndustry = null,
                                        lastSelectedOptionOfCompetency = null,
                                        lastSelectedOptionOfManagement = null;
    /**
     * Option buttons in layout order; initViews fills the lists and gives each button a string tag
     * that becomes the stored answer value.
     */
    private List< Button >              buttonListOfIndustry = null,
                                        buttonListOfCompetency = null,
                                        buttonListOfManagement = null;
    /**
     * Layouts and inputs for the Other free text, shown only while the matching Other option is
     * selected.
     */
    private TextInputLayout             msgLayoutIndustry = null,
                                        msgLayoutCompetency = null;
    private TextInputEditText           msgIndustry = null,
                                        msgCompetency = null;
    /**
     * JSON keys of the stored answer. They are final fields set from literals, so they count as
     * constants and can serve as the switch labels in refreshViews.
     */
    private final   String              _industry = "Industry",
                                        _industryOther = "IndustryOther",
                                        _competency = "Competency",
                                        _competencyOther = "CompetencyOther",
                                        _management = "Management";
    /**
     * Key set used to seed a new answer with JSONObject.NULL for each of the five entries.
     */
    private final   String[]            keys = { _industry, _industryOther,
                                            _competency, _competencyOther,
                                            _management
                                        };
    /**
     * Single channel for answer changes: the UI listeners call setValue and the load path calls
     * postValue; its observer saves and reports.
     */
    private MutableLiveData< JSONObject >   ansObserver = null;
    /**
     * Assigned at the end of onViewCreated; loads and saves the answer string for this page.
     */
    private QuestionnaireA_Model            model = null;

    /**
     * Empty public constructor so the framework can recreate the fragment; newInstance passes no
     * arguments.
     */
    public QuestionnaireA19Fragment() {}

    public static QuestionnaireA19Fragment newInstance() {
        return new QuestionnaireA19Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_questionnaire_a19, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping empty page space removes focus from both text inputs and hides the keyboard, so
        // editing can end without pressing an option.
        view.setOnClickListener( clicked -> {
            if ( msgCompetency.hasFocus() )
                msgCompetency.clearFocus();
            if ( msgIndustry.hasFocus() )
                msgIndustry.clearFocus();
            BasicUtils.setHideKeyboard( this );
        });

        // initViews must run before the listener loops below, because it creates the button lists
        // those loops iterate and looks up the inputs the watcher reads. The same watcher is
        // attached to both Other inputs, so every edit re-evaluates both fields.
        initViews(view, new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start,
                                           int count, int after
            ) {}

            @Override
            public void onTextChanged( CharSequence s, int start,
                                       int before, int count
            ) {}

            // Runs after any edit in either input. A field is copied into answers only while its
            // Other option is selected; blank or whitespace-only text is stored as null, which
            // marks that group unanswered. It ends by publishing answers so the observer saves and
            // recounts.
            @Override
            public void afterTextChanged(Editable s) {

                // check the input of _industry text. if it's not null or empty.
                if ( validated_industry_other &&
                     msgIndustry.isFocusable()
                ) {
                    // Stays null when the trimmed text is empty, and JSONObject.put with a null
                    // value removes the key instead of storing JSON null. For example, input of
                    // three spaces trims to empty, so IndustryOther is removed and
                    // validated_industry becomes false.
                    String message_industry = null;

                    // get the string from view component,
                    // and clear the space on each end.
                    if ( !TextUtils.isEmpty(
                            msgIndustry.getEditableText().toString().trim()
                    ) )
                        message_industry =
                            msgIndustry.getEditableText().toString().trim();

                    try {
                        // put on an existing key replaces its value, so only the latest text is
                        // kept.
                        answers.put( _industryOther, message_industry );

                        validated_industry =
                                !TextUtils.isEmpty( message_industry );
                    } catch (JSONException e) {
                        Log.e( _TAG,
                                String.format(" \nfunc: afterTextChanged \nJSONException: %s",
                                        e.getLocalizedMessage()
                                )
                        );

                        e.printStackTrace();
                    }
                }

                // check the input of _competency text. if it's not null or empty.
                if ( validated_competency_other &&
                     msgCompetency.isFocusable()
                ) {
                    // Same handling as the industry field: the trimmed text or null, and the
                    // competency group counts as answered only when the text is non-blank.
                    String message_competency = null;

                    if ( !TextUtils.isEmpty(
                            msgCompetency.getEditableText().toString().trim()
                    ) )
                        message_competency =
                                msgCompetency.getEditableText().toString().trim();

                    try {
                        answers.put( _competencyOther, message_competency );

                        validated_competency =
                                !TextUtils.isEmpty( message_competency );

                    } catch (JSONException e) {
                        Log.e( _TAG,
                                String.format(" \nfunc: afterTextChanged \nJSONException: %s",
                                        e.getLocalizedMessage()
                                )
                        );

                        e.printStackTrace();
                    }
                }

                // Publishes even when neither branch ran, so the observer saves and recounts after
                // every edit.
                ansObserver.setValue( answers );
            }
        });

        // set click listener for _industry options.
        View.OnClickListener industry_listener = clicked -> {
            // A repeat click on the current choice returns early, so a selection cannot be toggled
            // off and nothing is saved again.
            if ( clicked.equals( lastSelectedOptionOfIndustry ) )
                return;

            // Single choice: the previous button is deselected before the new one is recorded and
            // selected.
            if ( lastSelectedOptionOfIndustry != null )
                lastSelectedOptionOfIndustry.setSelected( false );

            lastSelectedOptionOfIndustry = ( Button ) clicked;

            if ( !clicked.isSelected() )
                clicked.setSelected( true );

            try {
                // Stores the button's tag as the Industry answer, e.g. "105" for the fifth
                // industry option.
                answers.put( _industry, clicked.getTag().toString() );

                // if user select Other, then the msg data area is visible.
                validated_industry_other = clicked.getTag().equals( "199" );
                // Choosing Other shows the text input, and the group counts as answered only if
                // the input already holds non-blank text.
                if ( validated_industry_other ) {
                    msgLayoutIndustry.setVisibility( View.VISIBLE );
                    msgIndustry.setVisibility( View.VISIBLE );

                    validated_industry = !TextUtils.isEmpty(
                            msgIndustry.getEditableText().toString().trim()
                    );
                } else {
                    // Any other option hides the input. setText(null) fires the watcher, but
                    // validated_industry_other is already false at that point, so the watcher
                    // leaves the industry entries alone and only republishes.
                    msgLayoutIndustry.setVisibility( View.GONE );
                    msgIndustry.setVisibility( View.GONE );

                    // if _industry is not Other, then clear the data of msg if it has.
                    msgIndustry.setText( null );
                    // IndustryOther is reset to JSONObject.NULL so stale free text is not saved
                    // alongside a non-Other choice.
                    answers.put( _industryOther, JSONObject.NULL );

                    validated_industry = true;
                }

                // setValue delivers the object to the observer while the view lifecycle is active,
                // which saves, recounts and notifies.
                ansObserver.setValue( answers );

            } catch (JSONException e) {
                Log.e( _TAG,
                        String.format(" \nfunc: afterTextChanged \nJSONException: %s",
                                e.getLocalizedMessage()
                        )
                );

                e.printStackTrace();
            }
        };

        // set click listener for _competency options.
        View.OnClickListener competency_listener = clicked -> {
            // Same single-choice logic as the industry group, except that the new button is
            // selected before the previous one is cleared; the two are different buttons, so the
            // result is the same.
            if ( clicked.equals( lastSelectedOptionOfCompetency ) )
                return;

            if ( !clicked.isSelected() )
                clicked.setSelected( true );

            if ( lastSelectedOptionOfCompetency != null )
                lastSelectedOptionOfCompetency.setSelected( false );

            lastSelectedOptionOfCompetency = ( Button ) clicked;

            try {
                // Competency tags run from 201 to 209, with 299 for Other.
                answers.put( _competency, clicked.getTag().toString() );

                // if user select Other, then the msg data area is visible.
                validated_competency_other = clicked.getTag().equals( "299" );
                // Other handling mirrors the industry group: the input is shown, and the group
                // counts as answered only with non-blank text.
                if ( validated_competency_other ) {
                    msgLayoutCompetency.setVisibility( View.VISIBLE );
                    msgCompetency.setVisibility( View.VISIBLE );

                    validated_competency = !TextUtils.isEmpty(
                            msgCompetency.getEditableText().toString().trim()
                    );
                } else {
                    msgLayoutCompetency.setVisibility( View.GONE );
                    msgCompetency.setVisibility( View.GONE );

                    // if _competency is not Other, then clear the data of msg if it has.
                    msgCompetency.setText( null );
                    // Clears the free text both in the input and in answers, so only the chosen
                    // option is stored.
                    answers.put( _competencyOther, JSONObject.NULL );

                    validated_competency = true;
                }

                ansObserver.setValue( answers );

            } catch (JSONException e) {
                Log.e( _TAG,
                        String.format(" \nfunc: afterTextChanged \nJSONException: %s",
                                e.getLocalizedMessage()
                        )
                );

                e.printStackTrace();
            }
        };

        // set click listener for _management options.
        View.OnClickListener management_listener = clicked -> {
            // The management group has no Other option, so any click on a new button completes the
            // group.
            if ( clicked.equals( lastSelectedOptionOfManagement ) )
                return;

            if ( !clicked.isSelected() )
                clicked.setSelected( true );

            if ( lastSelectedOptionOfManagement != null )
                lastSelectedOptionOfManagement.setSelected( false );

            lastSelectedOptionOfManagement = ( Button ) clicked;

            try {
                // Stores "true" or "false", the tags set in initViews.
                answers.put( _management, clicked.getTag().toString() );
                validated_management = true;
            } catch (JSONException e) {
                Log.e( _TAG,
                        String.format(" \nfunc: afterTextChanged \nJSONException: %s",
                                e.getLocalizedMessage()
                        )
                );

                e.printStackTrace();
            }

            // Published outside the try, so the observer saves and recounts even if put failed.
            ansObserver.setValue( answers );
        };

        // add listener for buttons.
        for ( Button btn_i : buttonListOfIndustry )
            btn_i.setOnClickListener( industry_listener );

        for ( Button btn_i : buttonListOfCompetency )
            btn_i.setOnClickListener( competency_listener );

        for ( Button btn_i : buttonListOfManagement )
            btn_i.setOnClickListener( management_listener );

        // get callback method from parent activity.
        questionnaireCallback = (QuestionnaireResult) view.getContext();

        // Created after the listeners are wired but before the model loads, because onLoadQuAnswer
        // and refreshViews post to it. The listeners reach it only when clicked, and it exists by
        // then.
        ansObserver = new MutableLiveData<>();
        // Bound to the view lifecycle, so updates arrive only while the view is started, and the
        // observer is removed when the view is destroyed. The observer saves the answers field
        // rather than the delivered value; these are the same object, since every publish passes
        // answers.
        ansObserver.observe( getViewLifecycleOwner(), answer -> {
            // Verbose log of the delivered answer, with null entries kept in the output.
            Log.v( _TAG,
                    String.format(" \nfunc: onChanged \nanswer object: %s",
                            new GsonBuilder().serializeNulls()
                                    .setPrettyPrinting().create().toJson( answer )
                    )
            );

            // write json data into db
            model.saveAnswer( answers.toString() );

            // notify core parent that there is this fragment's result.
            finalClickNum = ( short ) ( ( validated_industry ? 1 : 0 ) +
                        ( validated_competency ? 1 : 0 ) + ( validated_management ? 1 : 0 )
                    );

            // One point per answered group. For example, industry Other with blank text,
            // competency 203 and management "true" gives 0 + 1 + 1 = 2, so the page is reported
            // incomplete.
            Log.d( _TAG, "onViewCreated -> click  number = " + finalClickNum );

            // The first argument is true only when all three groups are answered; the second is
            // passed as true here.
            questionnaireCallback.requiredAnswer(
                    3 == finalClickNum, true
            );
        });

        // get answers and situation from db, and loading all.
        model = new QuestionnaireA_Model(
                requireContext(),
                QuestionnaireA_Model.ANSWER_MODEL.A19,
                this
        );
        // Starts loading the stored answer, and the result arrives through onLoadQuAnswer. model
        // is assigned just before this because the observer and onLoadQuAnswer both use it.
        model.loadAnswer();
    }

    /**
     * Callback from loadAnswer with the stored JSON string, or null when nothing is stored. It
     * reaches the views only through postValue and runOnUiThread, both of which may be called from
     * any thread.
     */
    @Override
    public void onLoadQuAnswer( String strAnswer ) {
        if ( strAnswer == null ) {
            Log.d( _TAG, " \nfunc: onLoadQuAnswer \nno answer in the db." );

            // no any answer data in db, create default
            // empty answer data, then post to MutableLiveData.
            answers = new JSONObject();

            // Seeds every key with JSONObject.NULL, so a new page saves all five keys as null.
            // Several postValue calls before the main thread runs are merged, and the observer
            // still sees the finished object because it reads the same instance.
            for ( String key : keys ) {
                try {
                    answers.put( key, JSONObject.NULL );
                    ansObserver.postValue( answers );
                } catch (JSONException e) {
                    Log.e( _TAG,
                            String.format( " \nfunc: onLoadQuAnswer \nJSONException: %s",
                                    e.getLocalizedMessage()
                            )
                    );
                    e.printStackTrace();
                }
            }

            // Returns without calling refreshViews, so the views keep their inflated state with
            // nothing selected.
            return;
        }

        Log.d( _TAG,
                String.format(
                        " \nfunc: onLoadQuAnswer \nanswer: %s",
                        strAnswer
                )
        );

        // Replaces the answer object. refreshViews touches views, so it is queued on the UI
        // thread; if getActivity returns null, the restore is skipped.
        answers = model.convertStringToJObj( strAnswer );

        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(
                this::refreshViews
        );
    }

    /**
     * Rebuilds selection state from answers. For each stored key it finds the button whose tag
     * equals the value, selects it, records it as last selected and sets the validated flags, then
     * posts answers so the observer saves and reports completeness. A value that matches no tag
     * leaves its group unselected.
     */
    private void refreshViews() {
        try {
            // beginning, get all key of json, then refresh status.
            Iterator<String> keys = answers.keys();

            while ( keys.hasNext() ) {
                // Values are compared as strings against the button tags, e.g. "199", "204" or
                // "true". IndustryOther and CompetencyOther have no case of their own; they are
                // read inside the Industry and Competency cases.
                String key = keys.next(), value = answers.getString( key );

                switch ( key ) {
                    case _competency:
                        // restore each option of _competency is checked or not.
                        for ( Button btn_i : buttonListOfCompetency ) {
                            // if user select Other, then the msg data area is visible.
                            if ( btn_i.getTag().equals( "299" ) && btn_i.getTag().equals( value ) ) {
                                btn_i.setSelected( true );

                                lastSelectedOptionOfCompetency = btn_i;

                                msgLayoutCompetency.setVisibility( View.VISIBLE );
                                msgCompetency.setVisibility( View.VISIBLE );

                                // isNull is true both for JSON null and for a missing key, such as
                                // one removed by a null put in the watcher.
                                if ( !answers.isNull(_competencyOther) ) {
                                    msgCompetency.setText(
                                            answers.getString(_competencyOther)
                                    );

                                    validated_competency = true;
                                } else
                                    validated_competency = false;

                                // Setting the Other flag lets later edits in the input flow into
                                // CompetencyOther.
                                validated_competency_other = true;
                                break;
                            } else if ( btn_i.getTag().equals( value ) ) {
                                btn_i.setSelected( true );

                                lastSelectedOptionOfCompetency = btn_i;

                                validated_competency = true;
                                // This break leaves the button loop once the matching tag is
                                // found; the break after the loop leaves the switch.
                                break;
                            }

                        }

                        break;
                    case _industry:
                        // restore each option of _industry is checked or not.
                        for ( Button btn_i : buttonListOfIndustry ) {
                            // if user select Other, then the msg data area is visible.
                            if ( btn_i.getTag().equals( "199" ) && btn_i.getTag().equals( value ) ) {
                                btn_i.setSelected( true );

                                lastSelectedOptionOfIndustry = btn_i;

                                msgLayoutIndustry.setVisibility( View.VISIBLE );
                                msgIndustry.setVisibility( View.VISIBLE );

                                if ( !answers.isNull(_industryOther) ) {
                                    msgIndustry.setText(
                                            answers.getString(_industryOther)
                                    );

                                    validated_industry = true;
                                } else
                                    validated_industry = false;

                                validated_industry_other = true;
                                break;
                            } else if ( btn_i.getTag().equals( value ) ) {
                                btn_i.setSelected( true );

                                lastSelectedOptionOfIndustry = btn_i;

                                validated_industry = true;
                                break;
                            }

                        }

                        break;
                    case _management:
                        // restore each option of _management is checked or not.
                        for ( Button btn_i : buttonListOfManagement ) {
                            // Either stored tag, "true" or "false", marks the management group as
                            // answered.
                            if ( btn_i.getTag().equals( value ) ) {
                                btn_i.setSelected( true );

                                lastSelectedOptionOfManagement = btn_i;

                                validated_management = true;
                                break;
                            }
                        }

                        break;

                }
            }

            // sync the newest status to MutableLiveData.
            ansObserver.postValue( answers );
        } catch (JSONException e) {
            // A JSONException stops the restore part way, and the final postValue is never
            // reached.
            Log.e( _TAG,
                    String.format( " \nfunc: refreshViews \nJSONException: %s",
                            e.getLocalizedMessage()
                    )
            );

            e.printStackTrace();
        }
    }

    /**
     * Looks up the question texts, the Other inputs and the option buttons, attaches the watcher
     * to both inputs, and gives each option the string tag that is stored as its answer.
     * onViewCreated depends on the lists created here.
     */
    private void initViews( View fg_view, TextWatcher textWatcher ) {
        TextView tvSequence = fg_view.findViewById( R.id.questionnaire_a_sequence );
        tvSequence.setText( getString( R.string.fragment_questionnaire_a19_question_number ) );

        TextView tvQuestionnaire = fg_view.findViewById( R.id.questionnaire_a_questionnaire );
        tvQuestionnaire.setText( getString( R.string.fragment_questionnaire_a19_question ) );

        // init answer data fields.
        msgLayoutIndustry = fg_view.findViewById( R.id.a22_msg_layout_industry );
        msgLayoutCompetency = fg_view.findViewById( R.id.a22_msg_layout_competency );

        msgIndustry = fg_view.findViewById( R.id.a22_msg_industry );
        msgCompetency = fg_view.findViewById( R.id.a22_msg_competency );

        // init options button list.
        Button buttonIndustry_Catering = fg_view.findViewById( R.id.a22_industry_catering );
        Button buttonIndustry_Travel = fg_view.findViewById( R.id.a22_industry_travel );
        Button buttonIndustry_Food = fg_view.findViewById( R.id.a22_industry_food );
        Button buttonIndustry_Manufacture = fg_view.findViewById( R.id.a22_industry_manufacture );
        Button buttonIndustry_Consultant = fg_view.findViewById( R.id.a22_industry_consultant );
        Button buttonIndustry_IT = fg_view.findViewById( R.id.a22_industry_IT );
        Button buttonIndustry_Financial = fg_view.findViewById( R.id.a22_industry_financial );
        Button buttonIndustry_Art = fg_view.findViewById( R.id.a22_industry_art );
        Button buttonIndustry_Advertising = fg_view.findViewById( R.id.a22_industry_advertising );
        Button buttonIndustry_Transport = fg_view.findViewById( R.id.a22_industry_transport );
        Button buttonIndustry_Retail = fg_view.findViewById( R.id.a22_industry_retail );
        Button buttonIndustry_PublicEmployees = fg_view.findViewById( R.id.a22_industry_publicEmployees );
        Button buttonIndustry_Medical = fg_view.findViewById( R.id.a22_industry_medical );
        Button buttonIndustry_Student = fg_view.findViewById( R.id.a22_industry_student );
        Button buttonIndustry_Other = fg_view.findViewById( R.id.a22_industry_other );

        // add text change listener for the input msg.
        msgIndustry.addTextChangedListener( textWatcher );
        // Both inputs share one watcher, and afterTextChanged gates each field by its own Other
        // flag.
        msgCompetency.addTextChangedListener( textWatcher );

        // put the buttons to list.
        buttonListOfIndustry = new ArrayList<>();
        // The index order here fixes the tag numbers below, so inserting or reordering buttons
        // changes the stored answer codes, and Other must stay last to receive 199.
        buttonListOfIndustry.add( 0, buttonIndustry_Catering );
        buttonListOfIndustry.add( 1, buttonIndustry_Travel );
        buttonListOfIndustry.add( 2, buttonIndustry_Food );
        buttonListOfIndustry.add( 3, buttonIndustry_Manufacture );
        buttonListOfIndustry.add( 4, buttonIndustry_Consultant );
        buttonListOfIndustry.add( 5, buttonIndustry_IT );
        buttonListOfIndustry.add( 6, buttonIndustry_Financial );
        buttonListOfIndustry.add( 7, buttonIndustry_Art );
        buttonListOfIndustry.add( 8, buttonIndustry_Advertising );
        buttonListOfIndustry.add( 9, buttonIndustry_Transport );
        buttonListOfIndustry.add( 10, buttonIndustry_Retail );
        buttonListOfIndustry.add( 11, buttonIndustry_PublicEmployees );
        buttonListOfIndustry.add( 12, buttonIndustry_Medical );
        buttonListOfIndustry.add( 13, buttonIndustry_Student );
        buttonListOfIndustry.add( 14, buttonIndustry_Other );

        // set tag properties of the option buttons,
        // for distinguish the options.
        for ( int i = 0; i < buttonListOfIndustry.size()-1; i++ ) {
            // Every option except the last gets 100 + index + 1: Catering at index 0 gets "101"
            // and Student at index 13 gets "114".
            Button btn_i = buttonListOfIndustry.get( i );
            btn_i.setTag( String.valueOf( i + 100 + 1 ) );        // 100 is _industry options identity.
        }

        // Other opt tag is 199.
        buttonListOfIndustry.get( buttonListOfIndustry.size()-1 ).
                setTag( String.valueOf( 199 ) );

        // init options button list.
        Button buttonCompetency_Accounting = fg_view.findViewById( R.id.a22_competency_accounting );
        Button buttonCompetency_RD = fg_view.findViewById( R.id.a22_competency_RD );
        Button buttonCompetency_Marketing = fg_view.findViewById( R.id.a22_competency_marketing );
        Button buttonCompetency_HR = fg_view.findViewById( R.id.a22_competency_HR );
        Button buttonCompetency_Design = fg_view.findViewById( R.id.a22_competency_design );
        Button buttonCompetency_Info = fg_view.findViewById( R.id.a22_competency_info );
        Button buttonCompetency_Store = fg_view.findViewById( R.id.a22_competency_store );
        Button buttonCompetency_GAffairs = fg_view.findViewById( R.id.a22_competency_generalAffairs );
        Button buttonCompetency_Student = fg_view.findViewById( R.id.a22_competency_student );
        Button buttonCompetency_Other = fg_view.findViewById( R.id.a22_competency_other );

        // put the buttons to list.
        buttonListOfCompetency = new ArrayList<>();
        // Ten competency buttons; Other must stay last to receive 299.
        buttonListOfCompetency.add( 0, buttonCompetency_Accounting );
        buttonListOfCompetency.add( 1, buttonCompetency_RD );
        buttonListOfCompetency.add( 2, buttonCompetency_Marketing );
        buttonListOfCompetency.add( 3, buttonCompetency_HR );
        buttonListOfCompetency.add( 4, buttonCompetency_Design );
        buttonListOfCompetency.add( 5, buttonCompetency_Info );
        buttonListOfCompetency.add( 6, buttonCompetency_Store );
        buttonListOfCompetency.add( 7, buttonCompetency_GAffairs );
        buttonListOfCompetency.add( 8, buttonCompetency_Student );
        buttonListOfCompetency.add( 9, buttonCompetency_Other );

        // set tag properties of the option buttons,
        // for distinguish the options.
        for ( int i = 0; i < buttonListOfCompetency.size()-1; i++ ) {
            // Accounting at index 0 gets "201" and Student at index 8 gets "209".
            Button btn_i = buttonListOfCompetency.get( i );
            btn_i.setTag( String.valueOf( i + 200 + 1 ) );        // 200 is _competency options identity.
        }

        // Other opt tag is 299.
        buttonListOfCompetency.get( buttonListOfCompetency.size()-1 ).
                setTag( String.valueOf( 299 ) );

        // init options button list.
        Button buttonManagement_Yes = fg_view.findViewById( R.id.a22_management_yes );
        Button buttonManagement_No = fg_view.findViewById( R.id.a22_management_no );

        // put the buttons to list.
        buttonListOfManagement = new ArrayList<>();
        // Yes is tagged "true" and No "false", the strings stored under Management.
        buttonListOfManagement.add( 0, buttonManagement_Yes );
        buttonListOfManagement.add( 1, buttonManagement_No );

        // set tag properties of the option buttons,
        // for distinguish the options.
        buttonListOfManagement.get(0).setTag( "true" );
        buttonListOfManagement.get(1).setTag( "false" );
    }
}
