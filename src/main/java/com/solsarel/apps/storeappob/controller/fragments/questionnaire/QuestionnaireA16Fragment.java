/*
 * Shows a single-choice question with six buttons, one of which reveals a text field for a free
 * answer. The choice is stored as a JSON object whose "Material" key holds the chosen button's tag
 * and whose "Other" key holds the trimmed text or JSON null. Button clicks and text edits change
 * the shared answers object and push it through observerOfAns. The observer saves the JSON text
 * through QuestionnaireA_Model and tells the hosting QuestionnaireResult whether the answer is
 * complete. loadAnswer replies through onLoadQuAnswer, which either starts an empty answer or
 * restores a stored one and redraws the buttons with refreshViews.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Questionnaire A-16 (Fabric material)
 *
 *  單選題
 *  有6個選項（含其他，可輸入文字）題目類型
 *
 */
public class QuestionnaireA16Fragment extends Fragment
        implements QuestionnaireA_Model.AnswerCallBack  {

    final String _TAG = BasicUtils.getClassTag( QuestionnaireA16Fragment.class );

    // callback
    private QuestionnaireResult questionnaireCallback = null;


    /**
     * The currently chosen button; the next click deselects it, and a repeat click on it is
     * ignored.
     */
    private Button lastSelectedOption = null;
    private List<Button> buttonList = null;
    private TextInputEditText message = null;
    /**
     * Completeness flag sent to requiredAnswer: true once a material is chosen, and, when that
     * material is tag 0, only if the text is non-empty.
     */
    private boolean canPass = false;

    // for data
    private final String _MATERIAL = "Material";
    private final String _OTHER = "Other";
    private QuestionnaireA_Model model = null;
    /**
     * Stays null until onLoadQuAnswer assigns it; the click listener, text watcher and observer
     * all change or read this one object.
     */
    private JSONObject answers = null;
    private final MutableLiveData<JSONObject> observerOfAns = new MutableLiveData<>();


    public static QuestionnaireA16Fragment newInstance() {
        return new QuestionnaireA16Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a16, container, false );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the background removes focus from the text field and hides the keyboard.
        view.setOnClickListener( v -> {
            if ( this.message != null ) {
                this.message.clearFocus();
            }
            BasicUtils.setHideKeyboard( this );

        } );

        View.OnClickListener listener = view1 -> {

            // check if it's the same one
            if ( view1.equals( lastSelectedOption ) )
                return;

            // unselect the last option
            if ( lastSelectedOption != null )
                lastSelectedOption.setSelected( false );

            // set new selected
            view1.setSelected( true );
            lastSelectedOption = ( (Button) view1 );

            // 選擇事件
            if (view1.isSelected()) {
                try {
                    // Tag 0 is the "other" button; its text field is shown, and any text already
                    // typed is carried into Other.
                    if ( view1.getTag().equals( 0 ) ) {
                        // other
                        message.setVisibility( View.VISIBLE );
                        if ( !TextUtils.isEmpty( message.getText() ) )
                            answers.put(_OTHER, Objects.requireNonNull( message.getText()).toString());
                        else
                            answers.put(_OTHER, JSONObject.NULL);
                    } else {
                        // none other
                        message.setVisibility( View.GONE );
                        // Picking any other button wipes the typed text. setText(null) also fires
                        // the text watcher, which writes a null Other and posts the answer again.
                        if( !TextUtils.isEmpty( message.getText() ) ) {
                            message.setText( null );
                            if (!answers.isNull(_OTHER))
                                answers.put(_OTHER, JSONObject.NULL);
                        }
                    }

                    // 紀錄選項答案
                    answers.put(_MATERIAL, view1.getTag());

                    // post
                    observerOfAns.setValue( answers );

                } catch ( JSONException e ) {
                    Log.e( _TAG, String.format(" \nfunc: OnClickListener \nJSONException: %s", e.getLocalizedMessage() ) );
                    e.printStackTrace();
                }
            }
        };
        // Assigns message and buttonList, which the text watcher and the button loop below depend
        // on.
        initViews( view );


        // init database
        model = new QuestionnaireA_Model(
                requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A16, this );
        {
            model.loadAnswer();
        }

        // init observer, 寫資料
        observerOfAns.observe( getViewLifecycleOwner(), object -> {

            if ( object != null ) {
                String jString = object.toString();
                // The whole object is saved as JSON text, e.g. {"Material":0,"Other":"wool"}.
                model.saveAnswer( jString );
                Log.v( _TAG, String.format(" \nfunc: onChanged \nmsg: insert answer of A16 to db. \njson object of answer: %s", answers.toString() ) );

                // 判斷完整性
                Iterator<String> keys = answers.keys();
                // A value reading "0" means "other" is chosen, so completeness depends on Other
                // being set. Otherwise it depends only on Material, e.g. Material 3 gives true,
                // and Material 0 with a null Other gives false.
                while( keys.hasNext() ) {
                    String key = keys.next();
                    try {
                        if ( answers.getString( key ).equals( "0" ) ) {
                            // 選擇其他，判斷其他是空
                            canPass = !answers.isNull(_OTHER);
                            break;
                        }
                        canPass = !answers.isNull(_MATERIAL);

                    } catch ( JSONException e ) {
                        Log.e( _TAG, String.format(" \nfunc: OnClickListener \nJSONException: %s", e.getLocalizedMessage() ) );
                        e.printStackTrace();
                    }
                }

                // callback
                questionnaireCallback.requiredAnswer( canPass, true );
            }
        } );

        // 輸入其他，寫資料
        message.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged( @NonNull Editable s ) {
                // check string is empty
                String tmp = !TextUtils.isEmpty( s.toString().trim() ) ?
                        s.toString().trim() : null;

                try {
                    if (!TextUtils.isEmpty( tmp ) ) {
                        answers.put(_OTHER, tmp);
                        canPass = true;
                    } else  {
                        answers.put(_OTHER, JSONObject.NULL);
                        canPass = false;
                    }

                    // Posting re-runs the observer, which recomputes canPass from answers and
                    // overrides the value set here.
                    observerOfAns.setValue( answers );

                } catch( JSONException e ) {
                    Log.e( _TAG,
                            String.format(" \nfunc: afterTextChanged \nJSONException: %s", e.getLocalizedMessage() ) );
                    e.printStackTrace();
                }
            }
        } );

        for ( Button button : buttonList )
            button.setOnClickListener( listener );

        questionnaireCallback = (QuestionnaireResult) requireContext();
    }


    @Override
    public void onLoadQuAnswer( @Nullable String answer ) {
        // With nothing stored, both keys start as JSON null; posting saves this empty shape and
        // reports the answer as incomplete.
        if ( answer == null ) {
            Log.d( _TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");

            // init data
            answers = new JSONObject();

            try {
                // set init value
                answers.put( _MATERIAL, JSONObject.NULL );
                answers.put( _OTHER, JSONObject.NULL );

                // post observer of answer
                observerOfAns.postValue( answers );

            } catch( JSONException e ) {
                Log.e( _TAG, String.format(" \nfunc: onLoadQuAnswer \nJSONException: %s", e.getLocalizedMessage() ) );
                e.printStackTrace();
            }
        } else {
            Log.d( _TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer ));

            // init data
            answers = model.convertStringToJObj( answer );

            // A stored answer is not re-posted here; refreshViews restores the buttons and reports
            // completeness itself, on the main thread and only while attached.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread( () -> refreshViews() );

        }
    }

    private void refreshViews() {

        int ans;
        // Compares the stored Material number with each button's integer tag and stops at the
        // first match, e.g. 9 selects the "all" button. With no match, canPass keeps its earlier
        // value.
        for ( Button button : buttonList) {
            if ( !answers.isNull(_MATERIAL) ) {
                try {
                    if ((ans = answers.getInt(_MATERIAL)) == (int) button.getTag()) {

                        // set button, just one choice
                        button.setSelected(true);
                        lastSelectedOption = button;
                        canPass = true;

                        // set message, if _MATERIAL is 'other'
                        if (ans == 0) {
                            message.setVisibility(View.VISIBLE);
                            // "other" with no stored text stays incomplete. Restoring the text
                            // fires the text watcher, which writes Other and posts answers, so the
                            // observer saves it again.
                            if (!answers.isNull(_OTHER))
                                try {
                                    message.setText(answers.getString(_OTHER));
                                } catch (JSONException e) {
                                    Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                            else
                                canPass = false;
                        }
                        break;
                    }
                } catch ( JSONException e ) {
                    Log.e( _TAG,
                            String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage() ) );
                    e.printStackTrace();
                }
            }
        }

        questionnaireCallback.requiredAnswer(canPass, true);

    }

    private void initViews( View view ) {

        TextView sequence = view.findViewById( R.id.questionnaire_a_sequence);
        TextView questionnaire = view.findViewById( R.id.questionnaire_a_questionnaire );
        sequence.setText( getString( R.string.fragment_questionnaire_a16_question_number) );
        questionnaire.setText( getString( R.string.fragment_questionnaire_a16_question) );

        // set size
        questionnaire.setTextSize( ScreenUtils.adjustFontSize( requireContext(), 18.0F ) );

        /* research 選項 */
        // 人工皮革
        Button artificial_btn = view.findViewById(R.id.a16_option_artificial);
        // 真皮
        Button corium_btn = view.findViewById(R.id.a16_option_corium);
        // 動物
        Button animal_btn = view.findViewById(R.id.a16_option_animal);
        // 牛仔
        Button denim_btn = view.findViewById(R.id.a16_option_denim);
        // 全部
        Button all_btn = view.findViewById(R.id.a16_option_all);
        // 其他
        Button other_btn = view.findViewById(R.id.a16_option_other);



        // init other message view, limit 50 input text
        message = view.findViewById(R.id.a20_msg);
        // Free-text answers are cut off at 50 characters.
        message.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 50 ) } );
        message.setTextSize( ScreenUtils.adjustFontSize( requireContext(), 15.0F ) );


        // 存按鈕
        buttonList = new ArrayList<>();
        // "other" is added first so that index 0 gives it tag 0, the value the click listener and
        // observer test for.
        buttonList.add( other_btn );
        buttonList.add( artificial_btn );
        buttonList.add( corium_btn );
        buttonList.add( animal_btn );
        buttonList.add( denim_btn );
        buttonList.add( all_btn );

        // 設定字型放大, tag設定
        for ( int i = 0; i < buttonList.size(); i++ ) {
            Button button = buttonList.get( i );

            // 設定字型放大
            button.setTextSize( ScreenUtils.adjustFontSize( requireContext(), 15.0F ) );

            // set tag, the last one ("all") is 9
            button.setTag( ( i == buttonList.size() - 1 ) ? 9 : i );
        }
    }
}
