/*
 * Single-choice question with three cards tagged "A", "B" and "C": a click selects one card,
 * clears the previous one, saves its tag as the answer through the model and tells the host
 * whether an answer exists. On load, the stored tag reselects the matching card and the host is
 * told whether a non-empty answer was found.
 */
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

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model.ANSWER_MODEL;
import com.solsarel.apps.storeappob.view.ComponentQuCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuestionnaireA8Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionnaireA8Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA8Fragment.class);

    // interface of QuestionnaireResult
    private QuestionnaireResult questionnaireCallback = null;

    // fragment variables
    private String answer = null;
    /**
     * Card now selected; a repeat click on it is ignored, and refreshViews sets it from the stored
     * answer.
     */
    private ComponentQuCardView lastSelectedItem = null;

    // model
    private QuestionnaireA_Model model = null;

    // ui
    private List<ComponentQuCardView> cardViewList = null;

    public QuestionnaireA8Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment QuestionnaireA8Fragment.
     */
    public static QuestionnaireA8Fragment newInstance() {
        return new QuestionnaireA8Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a8, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // The host context must implement QuestionnaireResult; it is cast before loading so
        // onLoadQuAnswer can use it.
        questionnaireCallback = (QuestionnaireResult) requireContext();

        // initViews runs before the load so cardViewList exists when refreshViews runs.
        model = new QuestionnaireA_Model(requireContext(), ANSWER_MODEL.A8, this);
        model.loadAnswer();
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        FragmentActivity activity = getActivity();
        // A null answer leaves the field unchanged and selects no card.
        if ( answer == null ) {
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
        } else {
            this.answer = answer;
            Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer));

            if (activity != null) activity.runOnUiThread(
                    () -> {
                        refreshViews();
                    }
            );
        }

        // Uses the parameter, which shadows the field, so a missing or empty stored answer reports
        // false.
        if (activity != null) activity.runOnUiThread( () -> questionnaireCallback.requiredAnswer(!TextUtils.isEmpty(answer), true) );
    }

    private void refreshViews() {
        for ( ComponentQuCardView cardView : cardViewList ) {
            // Matching is an exact string comparison with the tag; a stored value other than A, B
            // or C selects nothing.
            if ( cardView.getTag().toString().equals(answer) ) {
                cardView.setSelected(true);
                cardView.setQuCardStrokeColor();

                lastSelectedItem = cardView;
            }
        }
    }

    private void initViews(View addressedView) {
        TextView questionnaireA_TextView_numberQu = addressedView.findViewById( R.id.questionnaire_a_sequence);
        TextView questionnaireA_TextView_Qu = addressedView.findViewById(R.id.questionnaire_a_questionnaire);
        questionnaireA_TextView_numberQu.setText(getString(R.string.fragment_questionnaire_a8_question_number));
        questionnaireA_TextView_Qu.setText(getString(R.string.fragment_questionnaire_a8_question));

        ComponentQuCardView a8Bigger = addressedView.findViewById(R.id.a8_bigger);
        ComponentQuCardView a8Equal = addressedView.findViewById(R.id.a8_equal);
        ComponentQuCardView a8Smaller = addressedView.findViewById(R.id.a8_smaller);

        // These tags are the values saved as the answer.
        a8Bigger.setTag("A");
        a8Equal.setTag("B");
        a8Smaller.setTag("C");

        cardViewList = new ArrayList<>();
        cardViewList.add(a8Bigger);
        cardViewList.add(a8Equal);
        cardViewList.add(a8Smaller);

        View.OnClickListener onClickListener = v -> {
            // A second click on the selected card returns early, so a choice can be changed but
            // not cleared.
            if ( v.equals(lastSelectedItem) ) {
                return;
            }

            if ( lastSelectedItem != null ) {
                lastSelectedItem.setSelected(false);
                lastSelectedItem.setQuCardStrokeColor();
            }

            v.setSelected(true);
            ComponentQuCardView cardView = (ComponentQuCardView) v;
            cardView.setQuCardStrokeColor();

            answer = v.getTag().toString();
            lastSelectedItem = cardView;

            // Each change overwrites the stored answer with the single tag.
            model.saveAnswer(answer);

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answer));

            questionnaireCallback.requiredAnswer(!TextUtils.isEmpty(answer), true);
        };

        for ( ComponentQuCardView cardView : cardViewList ) {
            cardView.setOnClickListener(onClickListener);
        }
    }
}
