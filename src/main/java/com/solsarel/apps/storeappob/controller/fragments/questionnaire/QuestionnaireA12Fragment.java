/*
 * Shows a question with three rows of five images, one row each for skinny fit, fit and culottes,
 * and records at most one choice per row. The choices live in a JSONObject keyed by row name,
 * whose values are an image tag "1" to "5" or JSONObject.NULL. Every click edits that object and
 * posts it to a LiveData whose observer saves its string form through QuestionnaireA_Model. On
 * view creation the views are built first, then the model is created and asked to load, and its
 * callback either seeds an empty answer or rebuilds the selection from the stored one.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireA12Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack{

    final String _TAG = BasicUtils.getClassTag(QuestionnaireA12Fragment.class);
    /*
    *
    * Global Variables
    *
    * */
    private final String _skinnyFit = "SkinnyFit", _fit = "Fit", _culottes = "Culottes";
    // current selected items
    private ImageView lastItemOfSkinny = null, lastItemOfFit = null, lastItemOfCulottes = null;
    // local variables
    private QuestionnaireA_Model model = null;
    /**
     * Assigned only in onLoadQuAnswer, either as a fresh object or from the stored string; the
     * click listeners and refreshViews all read and write this same instance.
     */
    private JSONObject answers = null;
    /**
     * Each list holds its row's five images in order, filled by initViews, so index i carries tag
     * i+1.
     */
    private List<ImageView> skinnyImages = null, fitImages = null, culottesImages = null;

    /**
     * Receives the same answers instance on every change; each dispatch of a non-null value leads
     * to a save.
     */
    private final MutableLiveData<JSONObject> observerOfAns = new MutableLiveData<>();

    public static QuestionnaireA12Fragment newInstance() {
        return new QuestionnaireA12Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a12, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before loadAnswer, because refreshViews iterates the image lists that
        // initViews builds.
        initViews(view);
        // set can go to next page
        ((QuestionnaireResult) requireContext()).requiredAnswer(true, false);

        // initialise model
        model = new QuestionnaireA_Model(requireContext(),
                QuestionnaireA_Model.ANSWER_MODEL.A12,
                this);
        // The result comes back through onLoadQuAnswer below, which uses runOnUiThread and
        // postValue rather than touching views and LiveData directly.
        model.loadAnswer();

        // for observer when the local variable changed - answers
        observerOfAns.observe(getViewLifecycleOwner(), jsonObject -> {
            // Null values are skipped, so only a real answer object is written to the database.
            if (jsonObject != null) {
                // save to db
                model.saveAnswer(jsonObject.toString());
                // for log
                String _log = String.format(
                        " \nfunc: onChanged \nmsg: insert answer of A12 to db. \njson object of answer: %s",
                        new GsonBuilder().setPrettyPrinting().create().toJson(jsonObject));
                Log.v(_TAG, _log);
            }
        });
    }

    @Override
    public void onLoadQuAnswer(String loadAnswer) {
        // A missing answer becomes an object with all three keys set to NULL, so later getString
        // calls find each key; posting it also saves that empty answer, e.g.
        // {"SkinnyFit":null,"Fit":null,"Culottes":null}.
        if (loadAnswer == null) { // when there has no answer in the database
            String _log = " \nfunc: onLoadQuAnswer \nno answer in the db.";
            Log.d(_TAG, _log);
            // assign to local variable
            answers = new JSONObject();
            try {
                answers.put(_skinnyFit, JSONObject.NULL);
                answers.put(_fit, JSONObject.NULL);
                answers.put(_culottes, JSONObject.NULL);
                // posts value to observerOfAns
                observerOfAns.postValue(answers);
            } catch (JSONException e) {
                String _error_log = String.format(
                        "\nfunc: onLoadQuAnswer \nJSONException: %s",
                        e.getLocalizedMessage());
                Log.e(_TAG, _error_log);
                e.printStackTrace();
            }
        } else {
            String _log = String.format(" \nfunc: onLoadQuAnswer \n" +
                            "answer: %s",
                    loadAnswer);
            // Unlike the empty case, nothing is posted here, so the stored answer is not written
            // back until a click changes it.
            Log.d(_TAG, _log);
            // assign to local answer
            answers = model.convertStringToJObj(loadAnswer);
            // refresh the view
            FragmentActivity activity = getActivity();
            // When the fragment has no activity the refresh is skipped, leaving the images
            // unselected while answers is still set.
            if (activity != null) activity.runOnUiThread(this::refreshViews);
        }
    }

    /**
     * Restores each row by matching the stored value against the image tags, and records the match
     * as that row's last item so a later click in the row can clear it.
     */
    private void refreshViews() {
        // for Skinny Fit
        try {
            String currentSkinny = answers.getString(_skinnyFit);
            // A value equal to none of the tags leaves every image in the row unselected and the
            // row's last item unchanged.
            if (currentSkinny != JSONObject.NULL) {
                for (ImageView iv : skinnyImages) {
                    if (iv.getTag().equals(currentSkinny)) {
                        iv.setSelected(true);
                        lastItemOfSkinny = iv;
                        break;
                    }
                }
            }
            // for Fit
            String currentFit = answers.getString(_fit);
            if (currentFit != JSONObject.NULL) {
                for (ImageView iv : fitImages) {
                    if (iv.getTag().equals(currentFit)) {
                        iv.setSelected(true);
                        lastItemOfFit = iv;
                        break;
                    }
                }
            }
            // for culottes
            String currentCulottes = answers.getString(_culottes);
            if (currentCulottes != JSONObject.NULL) {
                for (ImageView iv : culottesImages) {
                    if (iv.getTag().equals(currentCulottes)) {
                        iv.setSelected(true);
                        lastItemOfCulottes = iv;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            String _error_log = String.format(
                    " \nfunc: refreshViews \nJSONException: %s",
                    e.getLocalizedMessage());
            Log.e(_TAG, _error_log);
            e.printStackTrace();
        }


    }

    private void initViews(@NonNull View view) {
        // find the layout views and set text
        TextView question_a_sequence = view.findViewById(R.id.questionnaire_a_sequence);
        TextView question_a_question = view.findViewById(R.id.questionnaire_a_questionnaire);
        question_a_sequence.setText(getString(R.string.fragment_questionnaire_a12_question_number));
        question_a_question.setText(getString(R.string.fragment_questionnaire_a12_question));
        // make the variable list
        skinnyImages = new ArrayList<>();
        fitImages = new ArrayList<>();
        culottesImages = new ArrayList<>();
        int resId;
        // Ids are found by name, a12_option_skinny_1 through _5 and likewise for fit and culottes,
        // so the layout must define all fifteen; the lists are used later without null checks.
        for (int r = 0; r < 5; r++) {
            resId = view.getResources().getIdentifier("a12_option_skinny_" + (r+1), "id", view.getContext().getPackageName());
            skinnyImages.add(view.findViewById(resId));
            resId = view.getResources().getIdentifier("a12_option_fit_" + (r+1), "id", view.getContext().getPackageName());
            fitImages.add(view.findViewById(resId));
            resId = view.getResources().getIdentifier("a12_option_culottes_" + (r+1), "id", view.getContext().getPackageName());
            culottesImages.add(view.findViewById(resId));
        }
        // setup imageView tag
        for (int i = 0; i < skinnyImages.size(); i++) {
            // These tags are the stored values: the third image of any row gets "3".
            skinnyImages.get(i).setTag(String.valueOf((i+1)));
            fitImages.get(i).setTag(String.valueOf((i+1)));
            culottesImages.get(i).setTag(String.valueOf((i+1)));
        }
        // for onClick function
        View.OnClickListener skinnyClick =  v -> {
            // Clicks toggle: tapping image 2 in an empty row stores "2"; tapping image 4 then
            // stores "4" and deselects image 2; tapping image 4 again sets the key to NULL and
            // clears the last item.
            v.setSelected(!v.isSelected());
            try {
                if (v.isSelected()) {
                    answers.put(_skinnyFit, v.getTag().toString());
                    if (lastItemOfSkinny != null) {
                        lastItemOfSkinny.setSelected(false);
                    }
                    lastItemOfSkinny = (ImageView) v;
                } else {
                    answers.put(_skinnyFit, JSONObject.NULL);
                    lastItemOfSkinny = null;
                }
                // post value to the observer - global variable
                observerOfAns.postValue(answers);
            } catch (JSONException e) {
                String _error_log = String.format(
                        " \nfunc: initViews \nJSONException: %s",
                        e.getLocalizedMessage());
                Log.e(_TAG, _error_log);
                e.printStackTrace();
            }
        };
        // Same toggle rule as skinnyClick, applied to the Fit key and lastItemOfFit.
        View.OnClickListener fitClick =  v -> {
            v.setSelected(!v.isSelected());
            try {
                if (v.isSelected()) {
                    answers.put(_fit, v.getTag().toString());
                    if (lastItemOfFit != null) {
                        lastItemOfFit.setSelected(false);
                    }
                    lastItemOfFit = (ImageView) v;
                } else {
                    answers.put(_fit, JSONObject.NULL);
                    lastItemOfFit = null;
                }
                // post value to the observer - global variable
                observerOfAns.postValue(answers);
            } catch (JSONException e) {
                String _error_log = String.format(
                        " \nfunc: initViews \nJSONException: %s",
                        e.getLocalizedMessage());
                Log.e(_TAG, _error_log);
                e.printStackTrace();
            }
        };
        // Same toggle rule again, for the Culottes key and lastItemOfCulottes.
        View.OnClickListener culottesClick =  v -> {
            v.setSelected(!v.isSelected());
            try {
                if (v.isSelected()) {
                    answers.put(_culottes, v.getTag().toString());
                    if (lastItemOfCulottes != null) {
                        lastItemOfCulottes.setSelected(false);
                    }
                    lastItemOfCulottes = (ImageView) v;
                } else {
                    answers.put(_culottes, JSONObject.NULL);
                    lastItemOfCulottes = null;
                }
                // post value to the observer - global variable
                observerOfAns.postValue(answers);
            } catch (JSONException e) {
                String _error_log = String.format(
                        " \nfunc: initViews \nJSONException: %s",
                        e.getLocalizedMessage());
                Log.e(_TAG, _error_log);
                e.printStackTrace();
            }
        };
        // set onclick function
        for (int s = 0; s < skinnyImages.size(); s++) {
            skinnyImages.get(s).setOnClickListener(skinnyClick);
            fitImages.get(s).setOnClickListener(fitClick);
            culottesImages.get(s).setOnClickListener(culottesClick);
        }


    }
}
