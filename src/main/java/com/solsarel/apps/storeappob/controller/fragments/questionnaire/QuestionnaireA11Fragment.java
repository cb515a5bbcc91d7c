package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solsarel.apps.storeappob.view.ComponentQuCardView;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireA11Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {

    final String _TAG = BasicUtils.getClassTag(QuestionnaireA11Fragment.class);
    /*
    *
    * Global Variables
    *
    * */
    // interface
    private QuestionnaireResult questionnaireCallback = null;
    // local variables
    private QuestionnaireA_Model model = null;
    private String answer = null;
    private ComponentQuCardView lastItemCard = null;
    private List<ComponentQuCardView> cardViewList = null;
    // observer
    private final MutableLiveData<String> observerAnsSize = new MutableLiveData<>();

    public static QuestionnaireA11Fragment newInstance() {
        return new QuestionnaireA11Fragment();
    }

    /*
    *
    * Fragment life cycle
    *
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a11, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener reads model only when a card is tapped. model is assigned further down in
        // this method, before any tap can be dispatched on the main thread.
        initViews(view, v -> {
            // Tapping the card that is already selected does nothing, so the same answer is not
            // saved again.
            if (v.equals(lastItemCard)) return;
            // deselect the current selected option
            if (lastItemCard != null) {
                lastItemCard.setSelected(false);
                lastItemCard.setQuCardStrokeColor();
            }
            // selected the card
            v.setSelected(true);
            // Only the three ComponentQuCardView cards from initViews get this listener, so the
            // cast holds, and the tag read next is "A", "B" or "C".
            ComponentQuCardView currentCard = (ComponentQuCardView) v;
            currentCard.setQuCardStrokeColor();
            // assign the global variable
            answer = v.getTag().toString();
            lastItemCard = currentCard;
            // save answer to database
            model.saveAnswer(answer);
            // posts value to observerAnsSize
            observerAnsSize.postValue(answer);
            // for log task
            String _log = String.format(
                    " \nfunc: OnClickListener \nmsg: add A11 into the database! \nanswer string: %s",
                    answer);
            Log.v(_TAG, _log);
        });
        // get interface callback
        questionnaireCallback = (QuestionnaireResult) requireContext();
        // initialise model
        model = new QuestionnaireA_Model(requireContext(),
                QuestionnaireA_Model.ANSWER_MODEL.A11,
                this);
        // onLoadQuAnswer may post before the observer below is attached. LiveData keeps the last
        // posted value and delivers it once the observer is attached and active.
        model.loadAnswer();
        // for observer when the fragment ui changed
        observerAnsSize.observe(getViewLifecycleOwner(), s -> requireActivity().runOnUiThread(
                () -> questionnaireCallback.requiredAnswer(!TextUtils.isEmpty(answer), true)
        ));
    }
    /*
    *
    * implements own interface to override the load answer from database
    *
    * */
    @Override
    public void onLoadQuAnswer(@Nullable String loadAnswer) {
        // A missing answer posts null, so the observer reports requiredAnswer(false, true). A
        // stored answer restores the card selection and posts the answer.
        if (loadAnswer == null) { // when there has no answer in the database
            String _log = " \nfunc: onLoadQuAnswer \nno answer in the db.";
            Log.d(_TAG, _log);
            // assign to local variable
            answer = null;
            observerAnsSize.postValue(null);
        } else {
            String _log = String.format(" \nfunc: onLoadQuAnswer \n" +
                    "answer: %s",
                    loadAnswer);
            Log.d(_TAG, _log);
            // assign to local answer
            answer = loadAnswer;
            // refresh the view
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(this::refreshViews);
            observerAnsSize.postValue(loadAnswer);
        }
    }

    /**
     * Tags are unique, so at most one card matches. An answer that matches no tag leaves every
     * card unselected and lastItemCard unchanged.
     */
    private void refreshViews() {
        for (ComponentQuCardView v : cardViewList) {
            if (v.getTag().toString().equals(answer)) {
                v.setSelected(true);
                v.setQuCardStrokeColor();
                lastItemCard = v;
            }
        }
    }
    /*
    *
    * set the public view and listener
    *
    * */
    private void initViews(@NonNull View view, View.OnClickListener cardListener) {
        // find the layout views and set text
        TextView question_a_sequence = view.findViewById(R.id.questionnaire_a_sequence);
        TextView question_a_question = view.findViewById(R.id.questionnaire_a_questionnaire);
        question_a_sequence.setText(getString(R.string.fragment_questionnaire_a11_question_number));
        question_a_question.setText(getString(R.string.fragment_questionnaire_a11_question));
        // for card view
        ComponentQuCardView a11_morePants = view.findViewById(R.id.a11_morePants);
        ComponentQuCardView a11_moreSkirt = view.findViewById(R.id.a11_moreSkirt);
        ComponentQuCardView a11_both = view.findViewById(R.id.a11_both);
        // setup value
        a11_morePants.setTag("A");
        a11_moreSkirt.setTag("B");
        a11_both.setTag("C");
        // add to the list
        cardViewList = new ArrayList<>();
        cardViewList.add(a11_morePants);
        cardViewList.add(a11_moreSkirt);
        cardViewList.add(a11_both);
        // set on click
        for (ComponentQuCardView v : cardViewList) v.setOnClickListener(cardListener);
    }
}
