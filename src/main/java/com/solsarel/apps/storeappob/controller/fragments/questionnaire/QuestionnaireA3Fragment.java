/*
 * Shows question A3 as six selectable option cards and keeps the chosen cards' numeric tags (1 to
 * 6) in answers. onCreateView inflates the layout, fills colorList through initViews, builds a
 * QuestionnaireA_Model for A3 and asks it to load any stored answer, which comes back through
 * onLoadQuAnswer and is applied to the cards by refreshViews on the main thread. Each card tap
 * toggles its highlight, updates answers, saves the list through the model and tells the host
 * through QuestionnaireResult whether any answer is now held.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements AnswerCallBack so the model created in onCreateView can return the stored answer
 * through onLoadQuAnswer.
 */
public class QuestionnaireA3Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {

    final String _TAG = BasicUtils.getClassTag(QuestionnaireA3Fragment.class);

    private QuestionnaireResult questionnaireCallback = null;

    /**
     * Tags of the selected cards. onLoadQuAnswer replaces the whole list when a stored answer
     * exists.
     */
    private List<Integer> answers = new ArrayList<>();

    private QuestionnaireA_Model model = null;

    /**
     * The six option cards in tag order. initViews fills it, and the click wiring and refreshViews
     * walk it.
     */
    private final List<MaterialCardView> colorList = new ArrayList<>();

    private View baseview = null;

    public QuestionnaireA3Fragment() {
        // Required empty public constructor
    }

    public static QuestionnaireA3Fragment newInstance() {
        QuestionnaireA3Fragment fragment = new QuestionnaireA3Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View.OnClickListener onClickListener;

        Log.d(_TAG, String.format(
                " View.OnClickListener \n" +
                        "List: %s", answers)
        );

        // Inflate the layout for this fragment
        baseview = inflater.inflate(R.layout.fragment_questionnaire_a3, container, false);

        // initViews uses baseview, so it must come after inflation, and it must come before the
        // listener loop below, which attaches to colorList.
        initViews();

        // The inflated view's context must implement QuestionnaireResult, otherwise this cast
        // throws ClassCastException.
        questionnaireCallback = (QuestionnaireResult) baseview.getContext();

        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A3, this);

        // The stored answer, if any, arrives through onLoadQuAnswer.
        model.loadAnswer();

        //Initialize the onclick listener.
        onClickListener = v -> {

            // Each tap flips the card's selected state, and the branch below follows the new
            // state.
            v.setSelected(!v.isSelected());

            if (v.isSelected()){
                if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT){
                    v.setOutlineAmbientShadowColor(baseview.getResources().getColor(R.color.gold, null));
                    v.setOutlineSpotShadowColor(baseview.getResources().getColor(R.color.gold, null));
                }

                ((MaterialCardView) v).setStrokeColor(baseview.getResources().getColor(R.color.gold, null));

                // Drops any existing copy of the tag before adding it, so a card reselected this
                // way is never stored twice.
                for (Iterator<Integer> iterate = answers.iterator(); iterate.hasNext();){
                    if (iterate.next().equals(v.getTag())) {
                        iterate.remove();
                        break;
                    }
                }

                // For example, tapping the warm card and then the earth card gives answers [2, 5].
                answers.add((int) v.getTag());

            } else {
                if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT){
                    v.setOutlineAmbientShadowColor(baseview.getResources().getColor(R.color.black, null));
                    v.setOutlineSpotShadowColor(baseview.getResources().getColor(R.color.black, null));
                }

                ((MaterialCardView) v).setStrokeColor(Color.TRANSPARENT);

                // There is no break here, so every copy of the tag is removed.
                for (Iterator<Integer> iterate = answers.iterator(); iterate.hasNext();){
                    if (iterate.next().equals(v.getTag()))
                        iterate.remove();
                }

            }

            // An empty selection is saved as null. Otherwise the list's toString form is saved,
            // such as "[2, 5]".
            if (answers.size() == 0)
                model.saveAnswer(null);
            else
                model.saveAnswer(answers.toString());

            Log.d(_TAG, String.format(
                    " \n" +
                    "func: View.OnClickListener \n" +
                    "answer: %s", answers.toString()));

            questionnaireCallback.requiredAnswer(
                    answers.size() > 0, true
            );

        };

        //assign the listener to multiple view objects.
        for (final MaterialCardView option : colorList)
            option.setOnClickListener(onClickListener);


        // Sends the starting state for the answers held when the view is built. refreshViews sends
        // it again after a loaded answer is applied.
        questionnaireCallback.requiredAnswer(answers.size() > 0, true);

        return baseview;
    }

    private void initViews(){

        TextView seqView = baseview.findViewById(R.id.questionnaire_a_sequence),
                questioneView = baseview.findViewById(R.id.questionnaire_a_questionnaire);

        MaterialCardView tone_option_cool = baseview.findViewById(R.id.a3_option_cool_color_tone),
                tone_option_warm = baseview.findViewById(R.id.a3_option_warm_color_tone),
                tone_option_gentle = baseview.findViewById(R.id.a3_option_gentle_color_tone),
                tone_option_sharp = baseview.findViewById(R.id.a3_option_sharp_color_tone),
                tone_option_earth = baseview.findViewById(R.id.a3_option_earth_color_tone),
                tone_option_achromatic = baseview.findViewById(R.id.a3_option_achromatic_color_tone);

        seqView.setText(getString(R.string.fragment_questionnaire_a3_question_number));

        questioneView.setText(getString(R.string.fragment_questionnaire_a3_question));

        // The fragment instance can outlive its view, so clearing keeps a rebuilt view at six
        // cards instead of appending a second set.
        if (colorList.size() > 0)
            colorList.clear();

        colorList.add(tone_option_cool);
        colorList.add(tone_option_warm);
        colorList.add(tone_option_gentle);
        colorList.add(tone_option_sharp);
        colorList.add(tone_option_earth);
        colorList.add(tone_option_achromatic);

        // Tags run 1 to 6 in the order added above: cool is 1, warm 2, gentle 3, sharp 4, earth 5
        // and achromatic 6.
        for (int i = 0; i < 6; i++)
            colorList.get(i).setTag(i+1);
    }

    @Override
    public void onLoadQuAnswer(@Nullable String listString) {
        // With no stored answer, answers stays as it is and no refresh is posted.
        if (listString == null){
            Log.v(_TAG, " \n" +
                    "func: onLoadAnswerFromDB \n" +
                    "no answer in the db.");

        } else {

            if (answers.size() > 0)
                answers.clear();

            // The parsed list becomes the new answers object.
            answers = model.convertAnsToIntegerList(listString);

            Log.v(_TAG, String.format(
                    " \n" +
                    "func: onLoadAnswerFromDB \n" +
                    "answer list: %s", answers.toString()));

            // Posting to the main looper makes the view changes in refreshViews run on the UI
            // thread, whatever thread this callback came from.
            Handler handlerMain = new Handler(Looper.getMainLooper());
            handlerMain.post(this::refreshViews);
        }
    }

    private void refreshViews(){
        for (MaterialCardView m : colorList){
            // Only turns highlights on. Cards whose tags are absent keep their current state.
            if (answers.contains((int) m.getTag())) {
                m.setSelected(true);
                if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                    m.setOutlineAmbientShadowColor(baseview.getResources().getColor(R.color.gold, null));
                    m.setOutlineSpotShadowColor(baseview.getResources().getColor(R.color.gold, null));
                }
                m.setStrokeColor(baseview.getResources().getColor(R.color.gold, null));
            }
        }

        questionnaireCallback.requiredAnswer(answers.size() > 0, true);
    }
}
