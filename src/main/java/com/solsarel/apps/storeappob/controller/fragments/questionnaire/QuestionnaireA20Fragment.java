package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   Questionnaire Fragment A20.
 */
public class QuestionnaireA20Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA20Fragment.class);

    // it's use to notify the changes between Fragment and Activity.
    private QuestionnaireResult questionnaireCallback = null;

    // keep last selected option button.
    private Button lastSelectedMarriedOption = null;
    private Button lastSelectedChildOption = null;

    // option buttons of each question; the position in the list is the answer value.
    private List<Button> marriedButtonList = null;
    private List<Button> childButtonList = null;

    // it's use to find which key should to be stored.
    private final String _MARRIED = "Married";
    private final String _CHILD = "Child";

    // it's use to store default and user data.
    private MutableLiveData<JSONObject> ansObserver = null;
    private QuestionnaireA_Model model = null;
    private JSONObject answers = null;


    // fragment initialization method.
    public static QuestionnaireA20Fragment newInstance() {
        return new QuestionnaireA20Fragment();
    }


    /******************************************************************
     * override method
    ******************************************************************/
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a20, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init views.
        initViews(view,
                marriedButton -> {
                    // set status.
                    if (answers == null) return;
                    marriedButton.setSelected(!marriedButton.isSelected());

                    // if last selected option is not empty and does not equal with current option button.
                    if (lastSelectedMarriedOption != null && !marriedButton.equals(lastSelectedMarriedOption)) {
                        // set the last option button status.
                        lastSelectedMarriedOption.setSelected(false);
                    }

                    try {
                        // if marriedButton which user is pressing is selected now.
                        if (marriedButton.isSelected()) {

                            // The tag is the button's Integer position in its list, which is saved
                            // as the answer value: 0 for single or no, 1 for married or yes.
                            answers.put(_MARRIED, (Integer) marriedButton.getTag());
                            lastSelectedMarriedOption = (Button) marriedButton;

                        // isSelected == false.
                        } else {

                            // Tapping the selected option again clears it. The key is kept with an
                            // explicit null rather than removed, so saved answers always hold both
                            // keys.
                            answers.put(_MARRIED, JSONObject.NULL);
                            lastSelectedMarriedOption = null;
                        }

                        // notify the observer to save the answers.
                        ansObserver.setValue(answers);

                    } catch (JSONException jsonException) {
                        Log.e(_TAG, String.format(" \nfunc: OnClickListener \nJSONException: %s", jsonException.getLocalizedMessage()));
                        jsonException.printStackTrace();
                    }
                },
                childButton -> {
                    // set status.
                    if (answers == null) return;
                    childButton.setSelected(!childButton.isSelected());

                    // if last selected option is not empty and does not equal with current option button.
                    if (lastSelectedChildOption != null && !childButton.equals(lastSelectedChildOption)) {
                        // set the last option button status.
                        lastSelectedChildOption.setSelected(false);
                    }

                    try{
                        // if childButton which user is pressing is selected now.
                        if (childButton.isSelected()) {

                            answers.put(_CHILD, (Integer) childButton.getTag());
                            lastSelectedChildOption = (Button) childButton;
                            // isSelected == false.
                        } else {
                            answers.put(_CHILD, JSONObject.NULL);
                            lastSelectedChildOption = null;
                        }

                        // notify the observer to save the answers.
                        ansObserver.setValue(answers);

                    } catch (JSONException jsonException) {
                        Log.e(_TAG, String.format(" \nfunc: OnClickListener \nJSONException: %s", jsonException.getLocalizedMessage()));
                        jsonException.printStackTrace();
                    }
                }
        );

        // The hosting context must implement QuestionnaireResult, or this cast throws.
        questionnaireCallback = (QuestionnaireResult) view.getContext();
        // Created after initViews, but the click listeners read ansObserver only when clicked.
        ansObserver = new MutableLiveData<>();

        // init ansObserver.
        ansObserver.observe(getViewLifecycleOwner(), answer -> {
            Log.v(_TAG, String.format(" \nfunc: onChanged \nanswer object: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(answer)));
            // Saves the field answers, which is the same object the clicks mutate and post.
            model.saveAnswer(answers.toString());
        });

        // init model.
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A20, this);
        model.loadAnswer();
    }


    @Override
    public void onLoadQuAnswer(String answer) {
        // if there is no answer.
        if (answer == null) {
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            this.answers = new JSONObject();

            try {
                // Defaults both keys to null so the saved object has the same shape as after user
                // input.
                this.answers.put(_CHILD, JSONObject.NULL);
                this.answers.put(_MARRIED, JSONObject.NULL);

                // notify to activity. (true for default answer)
                FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> questionnaireCallback.requiredAnswer(true, false));


            } catch (JSONException jsonException) {
                Log.e(_TAG, String.format(" \nfunc: onLoadQuAnswer \nJSONException: %s", jsonException.getLocalizedMessage()));
                jsonException.printStackTrace();
            }

        } else {
            Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer));
            this.answers = model.convertStringToJObj(answer);

            // refresh view if there is answer in db.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> {
                // Runs on the main thread because it changes button selection state.
                refreshViews();
                // notify to activity. (true for default answer)
                questionnaireCallback.requiredAnswer(true, false);
            });
        }
    }


    /******************************************************************
     * method
     ******************************************************************/
    private void refreshViews() {
        // get keys iterator.
        Iterator<String> iterator = answers.keys();

        // start to check has key or not.
        while (iterator.hasNext()) {
            // get key and check is null or not.
            String key = iterator.next();

            // if the value of key is not null.
            if (!answers.isNull(key)) {
                try {
                    // Boxed as Integer so equals can match the Integer tags set in initViews. A
                    // non-numeric stored value throws and only that key is skipped.
                    Integer ansIndex = answers.getInt(key);

                    // Case labels need compile-time constants, so _MARRIED and _CHILD must stay
                    // final and initialized with literals. Unknown keys fall through and are
                    // ignored.
                    switch (key) {
                        case _MARRIED:

                            for (Button button : marriedButtonList) {
                                // if all equal.
                                if (ansIndex.equals(button.getTag())) {
                                    button.setSelected(true);
                                    // Remembered so that picking the other option afterwards
                                    // deselects this restored one.
                                    lastSelectedMarriedOption = button;
                                    break;
                                }
                            }

                            break;

                        case _CHILD:

                            for (Button button : childButtonList) {
                                // if all equal.
                                if (ansIndex.equals(button.getTag())) {
                                    button.setSelected(true);
                                    lastSelectedChildOption = button;
                                    break;
                                }
                            }

                            break;

                    }
                } catch (JSONException jsonException) {
                    Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", jsonException.getLocalizedMessage()));
                    jsonException.printStackTrace();
                }
            }
        }
    }



    private void initViews(@NonNull View view, View.OnClickListener listener1, View.OnClickListener listener2) {
        // init views.
        Button marriedOption = view.findViewById(R.id.a20_option_married);
        Button singleOption = view.findViewById(R.id.a20_option_single);
        Button yesOption = view.findViewById(R.id.a20_option_yes);
        Button noOption = view.findViewById(R.id.a20_option_no);

        //<editor-fold desc="Initialization">
        questionnaireCallback = (QuestionnaireResult) view.getContext();
        marriedButtonList = new ArrayList<>();
        childButtonList = new ArrayList<>();

        // the position in each list is the answer value.
        marriedButtonList.add(0, singleOption);
        marriedButtonList.add(1, marriedOption);
        childButtonList.add(0, noOption);
        childButtonList.add(1, yesOption);
        //</editor-fold>


        //<editor-fold desc="Set tag and onClickListener">
        for (int i = 0; i < marriedButtonList.size(); i++) {
            marriedButtonList.get(i).setTag(i);
            childButtonList.get(i).setTag(i);
            marriedButtonList.get(i).setOnClickListener(listener1);
            childButtonList.get(i).setOnClickListener(listener2);
        }
        //</editor-fold>

    }

}
