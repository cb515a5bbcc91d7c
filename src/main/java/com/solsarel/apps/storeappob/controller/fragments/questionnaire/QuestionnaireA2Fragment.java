/*
 * Shows a brand-preference question made of Asian and Western brand buttons and lets the user
 * toggle any number of them. initViews tags each button with a code, 101 upward for Asian brands
 * and 201 upward for Western ones. One shared click listener keeps answerList in step with the
 * selected buttons and posts it to observer, whose handler saves the list through
 * QuestionnaireA_Model. The model hands the stored answer to onLoadQuAnswer, which restores the
 * selections. After a load and after each change, the host is told whether at least one Asian and
 * one Western brand are chosen.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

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
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AnswerCallBack so the model can hand back the stored answer through onLoadQuAnswer.
 */
public class QuestionnaireA2Fragment extends Fragment
        implements QuestionnaireA_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA2Fragment.class);
    private QuestionnaireResult questionnaireCallback = null;
    /**
     * Tags of the selected buttons. It stays null until onLoadQuAnswer sets it, either to a fresh
     * list or to the stored one.
     */
    private List<Integer> answerList = null;
    private QuestionnaireA_Model model = null;
    private List<Button> westernBtnList = null;
    private List<Button> asiaBtnList = null;
    private MutableLiveData<List<Integer>> observer = null;
    /**
     * Whether the selection holds an Asian (1xx) or a Western (2xx) tag; the host receives both
     * flags ANDed together.
     */
    private boolean hasAsia = false;
    private boolean hasWestern = false;
    private boolean canPass = false;

    public QuestionnaireA2Fragment() {
        // Required empty public constructor
    }

    public static QuestionnaireA2Fragment newInstance() {
        return new QuestionnaireA2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questionnaire_a2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Toggles the tapped button, mirrors the change in answerList, then posts the list so it
        // is saved and checked again.
        View.OnClickListener onClickL = (View v) -> {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                answerList.add((Integer) v.getTag());
            } else {
                // The cast to Integer picks List.remove(Object), which removes the tag value;
                // remove(int) would treat the tag as an index.
                answerList.remove((Integer) v.getTag());
            }
            observer.setValue(answerList);
        };
        for (Button everyAsiaBtn : asiaBtnList) {
            everyAsiaBtn.setOnClickListener(onClickL);
        }
        for (Button everyWesternBtn : westernBtnList) {
            everyWesternBtn.setOnClickListener(onClickL);
        }
        // The host activity must implement QuestionnaireResult, or this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) view.getContext();
        observer = new MutableLiveData<>();
        // The model gets this fragment as its callback and answers loadAnswer through
        // onLoadQuAnswer.
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A2, this);
        model.loadAnswer();
        // The lambda's answerList parameter shadows the field. The loop below reads the field,
        // which is the same list the click listener posted.
        observer.observe(getViewLifecycleOwner(), (List<Integer> answerList) -> {
            Log.d(_TAG, String.format(" \nfunc: onChanged \nanswer list: %s",  new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(answerList)));
            if (answerList!= null) {
                // Stores the list in its toString form, for example "[103, 207]".
                model.saveAnswer(answerList.toString());
                hasAsia = false;
                hasWestern = false;
                for (int everyNum: this.answerList){
                    // Integer division by 100 sorts a tag into its group: 107 gives 1 (Asian) and
                    // 205 gives 2 (Western). With [103, 207] both flags end true, so the host gets
                    // (true, true).
                    switch (everyNum / 100) {
                        case 1: // Asia brands tag.
                            hasAsia = true;
                            break;
                        case 2: // Western brand tag.
                            hasWestern = true;
                            break;
                        default:
                            hasAsia = false;
                            hasWestern = false;
                            break;
                    }
                }
            }
            requireActivity().runOnUiThread(() -> {
                questionnaireCallback.requiredAnswer(hasAsia && hasWestern, true);
            });
        });
    }

    @Override
    public void onLoadQuAnswer(String _ansStr) {
        // A null string means nothing is stored yet, so an empty list is set up and the host is
        // told false.
        if (_ansStr == null) {
            Log.v(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            answerList = new ArrayList<>();
            FragmentActivity activity = getActivity();
            // getActivity returns null when the fragment is not attached, and then the report is
            // skipped.
            if (activity != null) activity.runOnUiThread(() -> questionnaireCallback.requiredAnswer(false, true));
        } else {
            Log.v(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer : %s", _ansStr));
            // Parses the stored string back into tags through the model.
            answerList = model.convertAnsToIntegerList(_ansStr);
            FragmentActivity activity = getActivity();
            // The flag updates, the host report and the button restore all run through
            // runOnUiThread.
            if (activity != null) activity.runOnUiThread(() -> {
                for (int everyNum: answerList){
                    switch (everyNum / 100) {
                        case 1: // Asia brands tag.
                            hasAsia = true;
                            break;
                        case 2: // Western brand tag.
                            hasWestern = true;
                            break;
                        default:
                            hasAsia = false;
                            hasWestern = false;
                            break;
                    }
                }
                questionnaireCallback.requiredAnswer(hasAsia && hasWestern, true);
                refreshViews();
            });
        }
    }

    /**
     * Selects every button whose tag appears in the loaded list. contains boxes the int back to
     * Integer, so tags match by value.
     */
    private void refreshViews (){
        for (Button everyAsiaBtn : asiaBtnList) {
            if (answerList.contains((int)everyAsiaBtn.getTag())) {
                everyAsiaBtn.setSelected(true);
                hasAsia = true;
            }
        }
        for (Button everyWesternBtn : westernBtnList) {
            if (answerList.contains((int)everyWesternBtn.getTag())) {
                everyWesternBtn.setSelected(true);
                hasWestern = true;
            }
        }
    }

    private void initViews(View view){
        TextView quTV = view.findViewById(R.id.questionnaire_a_sequence);
        TextView quDocTV = view.findViewById(R.id.questionnaire_a_questionnaire);

        quTV.setText(getString(R.string.fragment_questionnaire_a2_question_number));
        quDocTV.setText(getString(R.string.fragment_questionnaire_a2_question));

        // initiate the views.
        Button airspaceButton = view.findViewById(R.id.a2_option_airspace);
        Button chuuButton = view.findViewById(R.id.a2_option_chuu);
        Button jendesButton = view.findViewById(R.id.a2_option_jendes);
        Button lativButton = view.findViewById(R.id.a2_option_lativ);
        Button lovfeeButton = view.findViewById(R.id.a2_option_lovfee);
        Button marjurieButton = view.findViewById(R.id.a2_option_marjorie);
        Button mercci22Button = view.findViewById(R.id.a2_option_mercci_22);
        Button netButton = view.findViewById(R.id.a2_option_net);
        Button obDesignButton = view.findViewById(R.id.a2_option_ob_design);
        Button sheinButton = view.findViewById(R.id.a2_option_shein);
        Button uniqloButton = view.findViewById(R.id.a2_option_uniqlo);
        Button mujiButton = view.findViewById(R.id.a2_option_muji);

        asiaBtnList = new ArrayList<>();
        asiaBtnList.add(0, airspaceButton);
        asiaBtnList.add(1, chuuButton);
        asiaBtnList.add(2, jendesButton);
        asiaBtnList.add(3, lativButton);
        asiaBtnList.add(4, lovfeeButton);
        asiaBtnList.add(5, marjurieButton);
        asiaBtnList.add(6, mercci22Button);
        asiaBtnList.add(7, netButton);
        asiaBtnList.add(8, obDesignButton);
        asiaBtnList.add(9, sheinButton);
        asiaBtnList.add(10, uniqloButton);
        asiaBtnList.add(11, mujiButton);

        // Tags follow list order, so the twelfth Asian button gets 112 and the hundreds digit
        // marks the group.
        for (int i = 0; i < asiaBtnList.size(); i++) {
            asiaBtnList.get(i).setTag(100 + i + 1); // asia brands' tags start at 101.
        }



        Button agnesButton = view.findViewById(R.id.a2_option_agnes_b);
        Button allsaintButton = view.findViewById(R.id.a2_option_allsaint);
        Button gucciButton = view.findViewById(R.id.a2_option_gucci);
        Button guessButton = view.findViewById(R.id.a2_option_guess);
        Button hmButton = view.findViewById(R.id.a2_option_h_m);
        Button joyrichButton = view.findViewById(R.id.a2_option_joyrich);
        Button mangoButton = view.findViewById(R.id.a2_option_mango);
        Button maxmaraButton = view.findViewById(R.id.a2_option_maxmara);
        Button naturallyButton = view.findViewById(R.id.a2_option_naturally_jojo);
        Button pullandbearButton = view.findViewById(R.id.a2_option_pull_bear);
        Button stussyButton = view.findViewById(R.id.a2_option_stussy);
        Button tommyButton = view.findViewById(R.id.a2_option_tommy);
        Button zaraButton = view.findViewById(R.id.a2_option_zara);

        westernBtnList = new ArrayList<>();
        westernBtnList.add(0, agnesButton);
        westernBtnList.add(1, allsaintButton);
        westernBtnList.add(2, gucciButton);
        westernBtnList.add(3, guessButton);
        westernBtnList.add(4, hmButton);
        westernBtnList.add(5, joyrichButton);
        westernBtnList.add(6, mangoButton);
        westernBtnList.add(7, maxmaraButton);
        westernBtnList.add(8, naturallyButton);
        westernBtnList.add(9, pullandbearButton);
        westernBtnList.add(10, stussyButton);
        westernBtnList.add(11, tommyButton);
        westernBtnList.add(12, zaraButton);

        // Western tags run from 201 to 213 across the thirteen buttons; each group staying under
        // 100 items keeps tag / 100 correct.
        for (int i = 0; i < westernBtnList.size(); i++) {
            westernBtnList.get(i).setTag(200 + i + 1); // western brands' tags start at 201.
        }

    }
}
