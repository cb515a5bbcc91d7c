/*
 * Shows one questionnaire page where the user picks sizes in six groups of option buttons (top
 * clothes, bottoms, jeans, dress, bra, bra size) and keeps the picks through QuestionnaireA_Model.
 * onViewCreated builds the button lists, gives each group one click listener, then asks the model
 * to load earlier answers. The model hands them back through onLoadQuAnswer, which copies them
 * into the per-group lists and posts refreshViews to redraw the buttons. In every group the first
 * pick becomes a centre, only its direct neighbours stay enabled, and at most two picks are kept.
 * After each change the shared answers map is saved as a string, and the host activity is told
 * whether every group has an answer.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.annotation.SuppressLint;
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

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the model's AnswerCallBack so the model can deliver stored answers to onLoadQuAnswer
 * once loadAnswer finishes.
 */
public class QuestionnaireA7Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA7Fragment.class);
    /**
     * Host activity cast from the view's context near the end of onViewCreated. Every listener,
     * refreshViews and onLoadQuAnswer call it, so it must be set before any click or load result
     * arrives.
     */
    private QuestionnaireResult questionnaireCallback = null;
    /**
     * True only when each of the six answer lists holds at least one tag. It is recomputed after
     * every click and after refreshViews, then passed to the host.
     */
    private boolean canPassData = false;

    /**
     * Option buttons of each group in on-screen order. The neighbour rule works on list positions,
     * so each list must run from the smallest size to the largest, and tags must be unique within
     * a list because clicks are matched by tag.
     */
    private List<Button> optionsOfTopList = null;
    private List<Button> optionsOfBottomsList = null;
    private List<Button> optionsOfJeansList = null;
    private List<Button> optionsOfDressList = null;
    private List<Button> optionsOfBraList = null;
    private List<Button> optionsOfSizeOfBraList = null;
    /**
     * Answers map that is saved. The keys TopClothes, Bottoms, Jeans and Dress map to the answer
     * lists themselves, and Brassier maps to brassierAnswers. Because the values are the live
     * lists, later in-place changes to a list show up in the map without another put.
     */
    private LinkedHashMap<String, Object> answers = null;
    /**
     * Nested map stored under Brassier, holding the Bra and Size answer lists.
     */
    private LinkedHashMap<String, Object> brassierAnswers = null;
    /**
     * Tags picked per group, in pick order. Element 0 is always the first pick (the centre), and
     * at most one more follows it, so each list holds zero, one or two tags.
     */
    private List<String> answersOfTop = null;
    private List<String> answersOfBottoms = null;
    private List<String> answersOfJeans = null;
    private List<String> answersOfDress = null;
    private List<String> answersOfBra = null;
    private List<String> answersOfSizeOfBra = null;
    /**
     * Upper limit of picks per group. Each listener compares its group's answer count with it.
     */
    private final int maxAnswerCount = 2;
    /**
     * For each group, indexOf is the position of the button last clicked while selected (or the
     * centre's position after refreshViews), and the neighbour rule reads it right after a first
     * pick. lastIndexOf is the position of the most recent added pick, so a full group knows which
     * pick to drop.
     */
    private int indexOfTop = 0, lastIndexOfTop = 0,
            indexOfBottom = 0, lastIndexOfOfBottom = 0,
            indexOfJeans = 0, lastIndexOfJeans = 0,
            indexOfDress = 0, lastIndexOfDress = 0,
            indexOfBra = 0, lastIndexOfBra = 0,
            indexOfSizeOfBra = 0, lastIndexOfSizeOfBra = 0;
    /**
     * First pick of each group. Deselecting this button resets its whole group. The reset does not
     * clear the field; the next first pick overwrites it.
     */
    private Button centerBtnOfTop = null, centerBtnOfBottom = null, centerBtnOfJeans = null, centerBtnOfDress = null, centerBtnOfBra = null, centerBtnOfSizeOfBra = null;
    /**
     * Map keys shared by the listeners when saving and by handleAnswerStructure when reading.
     * Renaming one stops answers saved under the old key from being restored.
     */
    private final String _topClothes = "TopClothes";
    private final String _bottoms = "Bottoms";
    private final String _jeans = "Jeans";
    private final String _dress = "Dress";
    private final String _brassier = "Brassier";
    private final String _bra = "Bra";
    private final String _braSize = "Size";
    /**
     * Created in onViewCreated for answer set A7, with this fragment as its callback. saveAnswer
     * stores the map's string form and loadAnswer starts the restore.
     */
    private QuestionnaireA_Model model = null;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * newInstance just calls it.
     */
    public QuestionnaireA7Fragment() { }
    public static QuestionnaireA7Fragment newInstance() { return new QuestionnaireA7Fragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_questionnaire_a7, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs first because the listeners and the loops below read the button and answer lists
        // that initViews creates.
        initViews(view);

        // Worked example with tags S, M, L, XL, 2L, 3L, 4L, 5L at positions 0 to 7. Clicking L (2)
        // enables only M and XL, giving [L]. Clicking M gives [L, M]. Clicking XL then drops M and
        // gives [L, XL]. Clicking L again clears the whole group and re-enables every button.
        View.OnClickListener topClothesListener = v -> {
            // The toggle comes first so every check below sees the state after this click.
            v.setSelected(!v.isSelected());

            if(centerBtnOfTop != null) {
                // Deselecting the first choice resets the whole group
                if(!v.isSelected() && v.getTag().toString().equals(centerBtnOfTop.getTag().toString())) {
                    // Each button is deselected and re-enabled, the list is emptied and both
                    // indexes go back to 0. With the list now empty, the else branch below then
                    // does nothing for this deselected button.
                    for (Button option : optionsOfTopList) {
                        option.setSelected(false);
                        option.setEnabled(true);
                        answersOfTop.clear();
                        indexOfTop = 0;
                        lastIndexOfTop = 0;
                        Log.d(_TAG, String.format(" topClothesListener \nanswer list of top: %s", answersOfTop));
                    }
                }
            }

            // With two answers, the second pick is dropped before the click is handled, so the
            // centre keeps its place and the clicked button takes the free slot. If the click
            // deselected the second pick itself, only the removal happens, leaving [centre].
            if(answersOfTop.size() >= maxAnswerCount) {
                String lastBtnTag = optionsOfTopList.get(lastIndexOfTop).getTag().toString();
                String targetAnswer = answersOfTop.get(answersOfTop.size() - 1);
                Log.d(_TAG, String.format(" topClothesListener \nlast button tag = %s \nlast answer = %s", targetAnswer, lastBtnTag));

                // The last answer is removed only while it still names the button at
                // lastIndexOfTop, which keeps the list and the selected states in step.
                if(targetAnswer.equals(lastBtnTag)) {
                    answersOfTop.remove(targetAnswer);
                    optionsOfTopList.get(lastIndexOfTop).setSelected(false);
                }

                Log.d(_TAG, String.format(" topClothesListener \ntop answer list: %s", answersOfTop));

                // Finds the clicked button's position by comparing tags. The first match wins, and
                // both indexes move to it so it becomes the pick dropped next time.
                for (int index = 0; index < optionsOfTopList.size(); index++) {
                    Button button = optionsOfTopList.get(index);

                    String btnTag = v.getTag().toString();
                    String tag = button.getTag().toString();
                    if(btnTag.equals(tag)) {
                        lastIndexOfTop = index;
                        indexOfTop = index;
                        Log.d(_TAG, String.format(" topClothesListener \nindex: %d, last index = %d", index, lastIndexOfTop));

                        break;
                    }
                }

                // When this click deselected its button, the removal above is the whole effect.
                if(v.isSelected()) {
                    answersOfTop.add(optionsOfTopList.get(indexOfTop).getTag().toString());
                }
            } else {
                // With fewer than two answers, a click that deselects changes nothing here. The
                // only selected button in that state is the centre, and deselecting it is handled
                // by the reset above.
                if(v.isSelected()) {
                    for (int index = 0; index < optionsOfTopList.size(); index++) {
                        Button button = optionsOfTopList.get(index);

                        String btnTag = v.getTag().toString();
                        String tag = button.getTag().toString();
                        if(btnTag.equals(tag)) {
                            lastIndexOfTop = index;
                            indexOfTop = index;
                            Log.d(_TAG, String.format(" topClothesListener \nindex: %d, last index = %d", index, lastIndexOfTop));

                            break;
                        }
                    }

                    // First pick of the group: it becomes the centre, and every button except it
                    // and its two neighbours is disabled and deselected. For example, centre S (0)
                    // leaves only M (1) enabled, because there is no position -1.
                    if(answersOfTop.size() == 0) {
                        centerBtnOfTop = (Button) v;
                        // Only the neighbours of the first choice stay selectable
                        for (int i = 0; i < optionsOfTopList.size(); i++) {
                            if (i != indexOfTop) {
                                if (i == indexOfTop - 1 || i == indexOfTop + 1) {
                                    optionsOfTopList.get(i).setEnabled(true);
                                } else {
                                    optionsOfTopList.get(i).setEnabled(false);
                                    optionsOfTopList.get(i).setSelected(false);
                                }
                            }
                        }
                    }

                    // Stores the tag, not the position, so restored answers are matched to buttons
                    // by tag in refreshViews.
                    answersOfTop.add(v.getTag().toString());
                }
            }

            // Putting the same list again only refreshes an existing entry, and it adds the
            // TopClothes key on the first click.
            answers.put(_topClothes, answersOfTop);

            // Example: picks in five groups with bra size still empty keep this false, so the host
            // gets false.
            canPassData = answersOfTop.size() > 0
                    && answersOfBottoms.size() > 0
                    && answersOfJeans.size() > 0
                    && answersOfDress.size() > 0
                    && answersOfBra.size() > 0
                    && answersOfSizeOfBra.size() > 0;

            // The map is saved in its toString form, for example {TopClothes=[L, M], Jeans=[30]}.
            // Keys keep the order in which their groups were first touched or restored.
            if(answers.size() == 0) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));
            // Reports after every click, so the host can update its state at once, including back
            // to false when a group is cleared.
            questionnaireCallback.requiredAnswer(canPassData, true);
        };

        // Same centre, neighbour and two-pick rules as the top clothes group, applied to
        // optionsOfBottomsList and its own index, centre and answer fields.
        View.OnClickListener bottomsListener = v -> {
            v.setSelected(!v.isSelected());

            if(centerBtnOfBottom != null) {
                // Deselecting the first choice resets the whole group
                if(!v.isSelected() && v.getTag().toString().equals(centerBtnOfBottom.getTag().toString())) {
                    // Deselecting the centre empties answersOfBottoms and re-enables every bottoms
                    // button.
                    for (Button option : optionsOfBottomsList) {
                        option.setSelected(false);
                        option.setEnabled(true);
                        answersOfBottoms.clear();
                        indexOfBottom = 0;
                        lastIndexOfOfBottom = 0;
                        Log.d(_TAG, String.format(" listenerOfBottom \nanswer list of bottom: %s", answersOfBottoms));
                    }
                }
            }

            // Full group: the second pick (at lastIndexOfOfBottom) is removed and deselected so
            // the click can take its slot.
            if(answersOfBottoms.size() >= maxAnswerCount) {
                String lastBtnTag = optionsOfBottomsList.get(lastIndexOfOfBottom).getTag().toString();
                String targetAnswer = answersOfBottoms.get(answersOfBottoms.size() - 1);
                Log.d(_TAG, String.format(" listenerOfBottom \nlast button tag = %s \nlast answer = %s", targetAnswer, lastBtnTag));

                if(targetAnswer.equals(lastBtnTag)) {
                    answersOfBottoms.remove(targetAnswer);
                    optionsOfBottomsList.get(lastIndexOfOfBottom).setSelected(false);
                }

                Log.d(_TAG, String.format(" listenerOfBottom \nbottom answer list: %s", answersOfBottoms));

                // Matches the clicked button by tag to record its position as the newest pick.
                for (int index = 0; index < optionsOfBottomsList.size(); index++) {
                    Button button = optionsOfBottomsList.get(index);

                    String btnTag = v.getTag().toString();
                    String tag = button.getTag().toString();
                    if(btnTag.equals(tag)) {
                        lastIndexOfOfBottom = index;
                        indexOfBottom = index;
                        Log.d(_TAG, String.format(" listenerOfBottom \nindex: %d, last index = %d", index, lastIndexOfOfBottom));

                        break;
                    }
                }

                if(v.isSelected()) {
                    answersOfBottoms.add(optionsOfBottomsList.get(indexOfBottom).getTag().toString());
                }
            } else {
                if(v.isSelected()) {
                    for (int index = 0; index < optionsOfBottomsList.size(); index++) {
                        Button button = optionsOfBottomsList.get(index);

                        String btnTag = v.getTag().toString();
                        String tag = button.getTag().toString();
                        if(btnTag.equals(tag)) {
                            lastIndexOfOfBottom = index;
                            indexOfBottom = index;
                            Log.d(_TAG, String.format(" listenerOfBottom \nindex: %d, last index = %d", index, lastIndexOfOfBottom));

                            break;
                        }
                    }

                    // The first pick disables every bottoms button except it and its direct
                    // neighbours.
                    if(answersOfBottoms.size() == 0) {
                        centerBtnOfBottom = (Button) v;
                        // Only the neighbours of the first choice stay selectable
                        for (int i = 0; i < optionsOfBottomsList.size(); i++) {
                            if (i != indexOfBottom) {
                                if (i == indexOfBottom - 1 || i == indexOfBottom + 1) {
                                    optionsOfBottomsList.get(i).setEnabled(true);
                                } else {
                                    optionsOfBottomsList.get(i).setEnabled(false);
                                    optionsOfBottomsList.get(i).setSelected(false);
                                }
                            }
                        }
                    }

                    answersOfBottoms.add(v.getTag().toString());
                }
            }

            // Either path leaves the key pointing at answersOfBottoms, the same list object each
            // time.
            if(!answers.containsKey(_bottoms)) {
                answers.put(_bottoms, answersOfBottoms);
            } else {
                answers.replace(_bottoms, answersOfBottoms);
            }

            // Gson pretty-prints the map for the debug log only; what is saved is still
            // answers.toString().
            Log.d(_TAG, String.format(" \nanswers: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

            // Each listener repeats this check over all six groups, so a click in one group can
            // complete the page.
            canPassData = answersOfTop.size() > 0
                    && answersOfBottoms.size() > 0
                    && answersOfJeans.size() > 0
                    && answersOfDress.size() > 0
                    && answersOfBra.size() > 0
                    && answersOfSizeOfBra.size() > 0;

            if(answers.size() == 0) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));
            questionnaireCallback.requiredAnswer(canPassData, true);
        };

        // Same rules for jeans. Its twelve options are tagged 22 to 44 in steps of 2, so picking
        // 30 (position 4) leaves only 28 and 32 enabled besides it.
        View.OnClickListener jeansListener = v -> {
            v.setSelected(!v.isSelected());

            if(centerBtnOfJeans != null) {
                // Deselecting the first choice resets the whole group
                if(!v.isSelected() && v.getTag().toString().equals(centerBtnOfJeans.getTag().toString())) {
                    // Deselecting the jeans centre clears answersOfJeans and re-enables all twelve
                    // buttons.
                    for (Button option : optionsOfJeansList) {
                        option.setSelected(false);
                        option.setEnabled(true);
                        answersOfJeans.clear();
                        indexOfJeans = 0;
                        lastIndexOfJeans = 0;
                        Log.d(_TAG, String.format(" listenerOfJeans \nanswer list of bottom: %s", answersOfJeans));
                    }
                }
            }

            // With two jeans picks the newer one is swapped out. For example, [30, 28] plus a
            // click on 32 gives [30, 32].
            if(answersOfJeans.size() >= maxAnswerCount) {
                String lastBtnTag = optionsOfJeansList.get(lastIndexOfJeans).getTag().toString();
                String targetAnswer = answersOfJeans.get(answersOfJeans.size() - 1);
                Log.d(_TAG, String.format(" listenerOfJeans \nlast button tag = %s \nlast answer = %s", targetAnswer, lastBtnTag));

                if(targetAnswer.equals(lastBtnTag)) {
                    answersOfJeans.remove(targetAnswer);
                    optionsOfJeansList.get(lastIndexOfJeans).setSelected(false);
                }

                Log.d(_TAG, String.format(" listenerOfJeans \njeans answer list: %s", answersOfJeans));

                // Records the clicked jeans button's position by tag.
                for (int index = 0; index < optionsOfJeansList.size(); index++) {
                    Button button = optionsOfJeansList.get(index);

                    String btnTag = v.getTag().toString();
                    String tag = button.getTag().toString();
                    if(btnTag.equals(tag)) {
                        lastIndexOfJeans = index;
                        indexOfJeans = index;
                        Log.d(_TAG, String.format(" listenerOfJeans \nindex: %d, last index = %d", index, lastIndexOfJeans));

                        break;
                    }
                }

                if(v.isSelected()) {
                    answersOfJeans.add(optionsOfJeansList.get(indexOfJeans).getTag().toString());
                }
            } else {
                if(v.isSelected()) {
                    for (int index = 0; index < optionsOfJeansList.size(); index++) {
                        Button button = optionsOfJeansList.get(index);

                        String btnTag = v.getTag().toString();
                        String tag = button.getTag().toString();
                        if(btnTag.equals(tag)) {
                            lastIndexOfJeans = index;
                            indexOfJeans = index;
                            Log.d(_TAG, String.format(" listenerOfJeans \nindex: %d, last index = %d", index, lastIndexOfJeans));

                            break;
                        }
                    }

                    // The first jeans pick keeps only its neighbours enabled. At 44 (position 11)
                    // only 42 stays enabled, since there is no position 12.
                    if(answersOfJeans.size() == 0) {
                        centerBtnOfJeans = (Button) v;
                        // Only the neighbours of the first choice stay selectable
                        for (int i = 0; i < optionsOfJeansList.size(); i++) {
                            if (i != indexOfJeans) {
                                if (i == indexOfJeans - 1 || i == indexOfJeans + 1) {
                                    optionsOfJeansList.get(i).setEnabled(true);
                                } else {
                                    optionsOfJeansList.get(i).setEnabled(false);
                                    optionsOfJeansList.get(i).setSelected(false);
                                }
                            }
                        }
                    }

                    answersOfJeans.add(v.getTag().toString());
                }
            }

            Log.d(_TAG, String.format(" listenerOfJeans \njeans answer list: %s", answersOfJeans));

            // The key is added once; because the map holds answersOfJeans itself, later clicks
            // change the saved value without another put.
            if(!answers.containsKey(_jeans)) {
                answers.put(_jeans, answersOfJeans);
            }

            Log.d(_TAG, String.format(" \nanswers: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

            // Completion check over all six groups after a jeans click.
            canPassData = answersOfTop.size() > 0
                    && answersOfBottoms.size() > 0
                    && answersOfJeans.size() > 0
                    && answersOfDress.size() > 0
                    && answersOfBra.size() > 0
                    && answersOfSizeOfBra.size() > 0;

            // Saves the whole map, so every group's picks are rewritten together on each click.
            if(answers.size() == 0) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));
            questionnaireCallback.requiredAnswer(canPassData, true);
        };

        // Same rules for dress, over eight options tagged S to 5L at positions 0 to 7.
        View.OnClickListener dressListener = v -> {
            v.setSelected(!v.isSelected());

            if(centerBtnOfDress != null) {
                // Deselecting the first choice resets the whole group
                if(!v.isSelected() && v.getTag().toString().equals(centerBtnOfDress.getTag().toString())) {
                    // Deselecting the dress centre clears answersOfDress and re-enables every
                    // dress button.
                    for (Button option : optionsOfDressList) {
                        option.setSelected(false);
                        option.setEnabled(true);
                        answersOfDress.clear();
                        indexOfDress = 0;
                        lastIndexOfDress = 0;
                        Log.d(_TAG, String.format(" listenerOfDress \nanswer list of dress: %s", answersOfDress));
                    }
                }
            }

            // A full dress group drops its second pick before the click takes that slot.
            if(answersOfDress.size() >= maxAnswerCount) {
                String lastBtnTag = optionsOfDressList.get(lastIndexOfDress).getTag().toString();
                String targetAnswer = answersOfDress.get(answersOfDress.size() - 1);
                Log.d(_TAG, String.format(" listenerOfDress \nlast button tag = %s \nlast answer = %s", targetAnswer, lastBtnTag));

                if(targetAnswer.equals(lastBtnTag)) {
                    answersOfDress.remove(targetAnswer);
                    optionsOfDressList.get(lastIndexOfDress).setSelected(false);
                }

                Log.d(_TAG, String.format(" listenerOfDress \ndress answer list: %s", answersOfDress));

                // Records the clicked dress button's position by tag.
                for (int index = 0; index < optionsOfDressList.size(); index++) {
                    Button button = optionsOfDressList.get(index);

                    String btnTag = v.getTag().toString();
                    String tag = button.getTag().toString();
                    if(btnTag.equals(tag)) {
                        lastIndexOfDress = index;
                        indexOfDress = index;
                        Log.d(_TAG, String.format(" listenerOfDress \nindex: %d, last index = %d", index, lastIndexOfDress));

                        break;
                    }
                }

                if(v.isSelected()) {
                    answersOfDress.add(optionsOfDressList.get(indexOfDress).getTag().toString());
                }
            } else {
                if(v.isSelected()) {
                    for (int index = 0; index < optionsOfDressList.size(); index++) {
                        Button button = optionsOfDressList.get(index);

                        String btnTag = v.getTag().toString();
                        String tag = button.getTag().toString();
                        if(btnTag.equals(tag)) {
                            lastIndexOfDress = index;
                            indexOfDress = index;
                            Log.d(_TAG, String.format(" listenerOfDress \nindex: %d, last index = %d", index, lastIndexOfDress));

                            break;
                        }
                    }

                    // The first dress pick becomes the centre; for 5L (position 7) only 4L stays
                    // enabled.
                    if(answersOfDress.size() == 0) {
                        centerBtnOfDress = (Button) v;
                        // Only the neighbours of the first choice stay selectable
                        for (int i = 0; i < optionsOfDressList.size(); i++) {
                            if (i != indexOfDress) {
                                if (i == indexOfDress - 1 || i == indexOfDress + 1) {
                                    optionsOfDressList.get(i).setEnabled(true);
                                } else {
                                    optionsOfDressList.get(i).setEnabled(false);
                                    optionsOfDressList.get(i).setSelected(false);
                                }
                            }
                        }
                    }

                    answersOfDress.add(v.getTag().toString());
                }
            }

            Log.d(_TAG, String.format(" listenerOfDress \ndress answer list: %s", answersOfDress));

            // Added once; the map keeps the live answersOfDress list.
            if(!answers.containsKey(_dress)) {
                answers.put(_dress, answersOfDress);
            }

            Log.d(_TAG, String.format(" \nanswers: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

            // Completion check over all six groups after a dress click.
            canPassData = answersOfTop.size() > 0
                    && answersOfBottoms.size() > 0
                    && answersOfJeans.size() > 0
                    && answersOfDress.size() > 0
                    && answersOfBra.size() > 0
                    && answersOfSizeOfBra.size() > 0;

            if(answers.size() == 0) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));
            questionnaireCallback.requiredAnswer(canPassData, true);
        };

        // Same rules for the bra group (seven options tagged 30 to 42 in steps of 2). Its picks
        // are saved inside brassierAnswers under Bra, not straight in answers.
        View.OnClickListener braListener = v -> {
            v.setSelected(!v.isSelected());

            if(centerBtnOfBra != null) {
                // Deselecting the first choice resets the whole group
                if(!v.isSelected() && v.getTag().toString().equals(centerBtnOfBra.getTag().toString())) {
                    // Deselecting the bra centre clears answersOfBra and re-enables all seven
                    // buttons.
                    for (Button option : optionsOfBraList) {
                        option.setSelected(false);
                        option.setEnabled(true);
                        answersOfBra.clear();
                        indexOfBra = 0;
                        lastIndexOfBra = 0;
                        Log.d(_TAG, String.format(" listenerOfBra \nanswer list of bra: %s", answersOfBra));
                    }
                }

            }

            // A full bra group drops its second pick, found at lastIndexOfBra.
            if(answersOfBra.size() >= maxAnswerCount) {
                String lastBtnTag = optionsOfBraList.get(lastIndexOfBra).getTag().toString();
                String targetAnswer = answersOfBra.get(answersOfBra.size() - 1);
                Log.d(_TAG, String.format(" listenerOfBra \nlast button tag = %s \nlast answer = %s", targetAnswer, lastBtnTag));

                if(targetAnswer.equals(lastBtnTag)) {
                    answersOfBra.remove(targetAnswer);
                    optionsOfBraList.get(lastIndexOfBra).setSelected(false);
                }

                Log.d(_TAG, String.format(" listenerOfBra \nbra answer list: %s", answersOfBra));

                // Records the clicked bra button's position by tag.
                for (int index = 0; index < optionsOfBraList.size(); index++) {
                    Button button = optionsOfBraList.get(index);

                    String btnTag = v.getTag().toString();
                    String tag = button.getTag().toString();
                    if(btnTag.equals(tag)) {
                        lastIndexOfBra = index;
                        indexOfBra = index;
                        Log.d(_TAG, String.format(" listenerOfBra \nindex: %d, last index = %d", index, lastIndexOfBra));

                        break;
                    }
                }

                if(v.isSelected()) {
                    answersOfBra.add(optionsOfBraList.get(indexOfBra).getTag().toString());
                }
            } else {
                if(v.isSelected()) {
                    for (int index = 0; index < optionsOfBraList.size(); index++) {
                        Button button = optionsOfBraList.get(index);

                        String btnTag = v.getTag().toString();
                        String tag = button.getTag().toString();
                        if(btnTag.equals(tag)) {
                            lastIndexOfBra = index;
                            indexOfBra = index;
                            Log.d(_TAG, String.format(" listenerOfBra \nindex: %d, last index = %d", index, lastIndexOfBra));

                            break;
                        }
                    }

                    // The first bra pick keeps only its neighbours enabled. For example, 36
                    // (position 3) leaves 34 and 38.
                    if(answersOfBra.size() == 0) {
                        centerBtnOfBra = (Button) v;
                        // Only the neighbours of the first choice stay selectable
                        for (int i = 0; i < optionsOfBraList.size(); i++) {
                            if (i != indexOfBra) {
                                if (i == indexOfBra - 1 || i == indexOfBra + 1) {
                                    optionsOfBraList.get(i).setEnabled(true);
                                } else {
                                    optionsOfBraList.get(i).setEnabled(false);
                                    optionsOfBraList.get(i).setSelected(false);
                                }
                            }
                        }
                    }

                    answersOfBra.add(v.getTag().toString());
                }
            }

            Log.d(_TAG, String.format(" listenerOfBra \nbra answer list: %s", answersOfBra));

            // Keeps the Bra entry of the nested map pointing at answersOfBra.
            brassierAnswers.put(_bra, answersOfBra);

            // Makes sure answers holds brassierAnswers under Brassier, so the nested map is saved
            // with the rest.
            if(answers.containsKey(_brassier)) {
                answers.replace(_brassier, brassierAnswers);
            } else {
                answers.put(_brassier, brassierAnswers);
            }

            Log.d(_TAG, String.format(" \nanswers: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

            // Completion check over all six groups after a bra click.
            canPassData = answersOfTop.size() > 0
                    && answersOfBottoms.size() > 0
                    && answersOfJeans.size() > 0
                    && answersOfDress.size() > 0
                    && answersOfBra.size() > 0
                    && answersOfSizeOfBra.size() > 0;

            if(answers.size() == 0) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));
            questionnaireCallback.requiredAnswer(canPassData, true);
        };

        // Same rules for bra size, over six fixed options tagged A to F. Picking C (position 2)
        // leaves only B and D enabled. Its picks go into brassierAnswers under Size.
        View.OnClickListener sizeOfBraListener = v -> {
            v.setSelected(!v.isSelected());

            if(centerBtnOfSizeOfBra != null) {
                // Deselecting the first choice resets the whole group
                if(!v.isSelected() && v.getTag().toString().equals(centerBtnOfSizeOfBra.getTag().toString())) {
                    // Deselecting the bra size centre clears answersOfSizeOfBra and re-enables A
                    // to F.
                    for (Button option : optionsOfSizeOfBraList) {
                        option.setSelected(false);
                        option.setEnabled(true);
                        answersOfSizeOfBra.clear();
                        indexOfSizeOfBra = 0;
                        lastIndexOfSizeOfBra = 0;
                        Log.d(_TAG, String.format(" listenerOfSizeOfBra \nanswer list of bra size: %s", answersOfSizeOfBra));
                    }
                }
            }

            // A full bra size group drops its second pick before the click takes that slot.
            if(answersOfSizeOfBra.size() >= maxAnswerCount) {
                String lastBtnTag = optionsOfSizeOfBraList.get(lastIndexOfSizeOfBra).getTag().toString();
                String targetAnswer = answersOfSizeOfBra.get(answersOfSizeOfBra.size() - 1);
                Log.d(_TAG, String.format(" listenerOfSizeOfBra \nlast button tag = %s \nlast answer = %s", targetAnswer, lastBtnTag));

                if(targetAnswer.equals(lastBtnTag)) {
                    answersOfSizeOfBra.remove(targetAnswer);
                    optionsOfSizeOfBraList.get(lastIndexOfSizeOfBra).setSelected(false);
                }

                Log.d(_TAG, String.format(" listenerOfSizeOfBra \nbra size answer list: %s", answersOfSizeOfBra));

                // Records the clicked bra size button's position by tag.
                for (int index = 0; index < optionsOfSizeOfBraList.size(); index++) {
                    Button button = optionsOfSizeOfBraList.get(index);

                    String btnTag = v.getTag().toString();
                    String tag = button.getTag().toString();
                    if(btnTag.equals(tag)) {
                        lastIndexOfSizeOfBra = index;
                        indexOfSizeOfBra = index;
                        Log.d(_TAG, String.format(" listenerOfSizeOfBra \nindex: %d, last index = %d", index, lastIndexOfSizeOfBra));

                        break;
                    }
                }

                if(v.isSelected()) {
                    answersOfSizeOfBra.add(optionsOfSizeOfBraList.get(indexOfSizeOfBra).getTag().toString());
                }
            } else {
                if(v.isSelected()) {
                    for (int index = 0; index < optionsOfSizeOfBraList.size(); index++) {
                        Button button = optionsOfSizeOfBraList.get(index);

                        String btnTag = v.getTag().toString();
                        String tag = button.getTag().toString();
                        if(btnTag.equals(tag)) {
                            lastIndexOfSizeOfBra = index;
                            indexOfSizeOfBra = index;
                            Log.d(_TAG, String.format(" listenerOfSizeOfBra \nindex: %d, last index = %d", index, lastIndexOfSizeOfBra));

                            break;
                        }
                    }

                    // The first bra size pick keeps only its neighbours enabled; picking A leaves
                    // only B.
                    if(answersOfSizeOfBra.size() == 0) {
                        centerBtnOfSizeOfBra = (Button) v;
                        // Only the neighbours of the first choice stay selectable
                        for (int i = 0; i < optionsOfSizeOfBraList.size(); i++) {
                            if (i != indexOfSizeOfBra) {
                                if (i == indexOfSizeOfBra - 1 || i == indexOfSizeOfBra + 1) {
                                    optionsOfSizeOfBraList.get(i).setEnabled(true);
                                } else {
                                    optionsOfSizeOfBraList.get(i).setEnabled(false);
                                    optionsOfSizeOfBraList.get(i).setSelected(false);
                                }
                            }
                        }
                    }

                    answersOfSizeOfBra.add(v.getTag().toString());
                }
            }

            Log.d(_TAG, String.format(" listenerOfSizeOfBra \nbra size answer list: %s", answersOfSizeOfBra));

            // Keeps the Size entry of the nested map pointing at answersOfSizeOfBra, beside Bra.
            brassierAnswers.put(_braSize, answersOfSizeOfBra);

            // Brassier ends up in answers whichever of the two bra groups is clicked first.
            if(answers.containsKey(_brassier)) {
                answers.replace(_brassier, brassierAnswers);
            } else {
                answers.put(_brassier, brassierAnswers);
            }

            Log.d(_TAG, String.format(" \nanswers: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

            // Completion check over all six groups after a bra size click.
            canPassData = answersOfTop.size() > 0
                    && answersOfBottoms.size() > 0
                    && answersOfJeans.size() > 0
                    && answersOfDress.size() > 0
                    && answersOfBra.size() > 0
                    && answersOfSizeOfBra.size() > 0;

            if(answers.size() == 0) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));
            questionnaireCallback.requiredAnswer(canPassData, true);
        };

        // All buttons of a group share one listener, which tells them apart by tag.
        for (Button button : optionsOfTopList) {
            button.setOnClickListener(topClothesListener);
        }

        for (Button button : optionsOfBottomsList) {
            button.setOnClickListener(bottomsListener);
        }

        for (Button button : optionsOfJeansList) {
            button.setOnClickListener(jeansListener);
        }

        for (Button button : optionsOfDressList) {
            button.setOnClickListener(dressListener);
        }

        for (Button button : optionsOfBraList) {
            button.setOnClickListener(braListener);
        }

        for (Button button : optionsOfSizeOfBraList) {
            button.setOnClickListener(sizeOfBraListener);
        }

        // The host activity must implement QuestionnaireResult, or this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) view.getContext();
        // The model is built with this fragment as its callback, so loaded answers come back
        // through onLoadQuAnswer.
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A7, this);
        // Called last, after the lists and listeners exist, because the result fills those lists
        // and redraws their buttons.
        model.loadAnswer();
    }

    /**
     * Receives the stored answer string, or null when nothing is stored yet.
     */
    @Override
    public void onLoadQuAnswer(String answerJson) {
        // With nothing stored the buttons keep their layout state, and the host is told the page
        // is not complete.
        if(answerJson == null) {
            Log.v(_TAG, " \nfunc: onLoadAnswerFromDB \nno answer in the db.");
            // This callback runs on the database thread, so the activity's button is set on the UI
            // thread.
            FragmentActivity activity = getActivity();
            if(activity != null) {
                activity.runOnUiThread(() -> questionnaireCallback.requiredAnswer(false, true));
            }
        } else {
            Log.v(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answerJson));
            // Turns the stored string into a JSONObject and copies its groups into the answer
            // lists.
            handleAnswerStructure(model.convertStringToJObj(answerJson));
        }
    }

    /**
     * Rebuilds each group's button states from its answer list after a restore, and must run on
     * the UI thread. Each non-empty group ends with its picks selected, its centre's neighbours
     * enabled and every other button disabled.
     */
    private void refreshViews() {
        // A group with no stored answers is left exactly as initViews set it up.
        if(answersOfTop.size() > 0) {
            for(Button button : optionsOfTopList) {
                // Disables everything first, so only the picks and the neighbours enabled below
                // are clickable afterwards.
                button.setEnabled(false);
            }

            // The centre becomes the option of the first saved answer, the one picked first, and
            // lastIndexOfTop ends on the option of the last saved answer. Example: saved top
            // answers [L, M] make L (index 2) the centre and set lastIndexOfTop to 1 (M).
            for(int i = 0, count = 0; i < optionsOfTopList.size(); i++) {
                Button button = optionsOfTopList.get(i);
                if(answersOfTop.contains(button.getTag().toString())) {
                    if(button.getTag().toString().equals(answersOfTop.get(0))) {
                        indexOfTop = i;
                        centerBtnOfTop = button;
                    }

                    if(button.getTag().toString().equals(answersOfTop.get(answersOfTop.size() - 1))) {
                        lastIndexOfTop = i;
                    }

                    button.setEnabled(true);
                    button.setSelected(true);
                    ++count;
                }
            }

            // Clamped so the ends stay in range. With the centre at S (0), max(-1, 0) re-enables S
            // itself and min(1, 7) enables M; with the centre at 5L (7), min(8, 7) is 7 again.
            optionsOfTopList.get(Math.min(indexOfTop + 1, optionsOfTopList.size() - 1)).setEnabled(true);
            optionsOfTopList.get(Math.max(indexOfTop - 1, 0)).setEnabled(true);
        }

        // Restores the bottoms group the same way, setting its centre and lastIndexOfOfBottom from
        // the first and last stored tags.
        if(answersOfBottoms.size() > 0) {
            for(Button button : optionsOfBottomsList) {
                button.setEnabled(false);
            }

            for(int i = 0, count = 0; i < optionsOfBottomsList.size(); i++) {
                Button button = optionsOfBottomsList.get(i);
                if(answersOfBottoms.contains(button.getTag().toString())) {
                    if(button.getTag().toString().equals(answersOfBottoms.get(0))) {
                        indexOfBottom = i;
                        centerBtnOfBottom = button;
                    }

                    if(button.getTag().toString().equals(answersOfBottoms.get(answersOfBottoms.size() - 1))) {
                        lastIndexOfOfBottom = i;
                    }

                    button.setEnabled(true);
                    button.setSelected(true);
                    ++count;
                }
            }

            // Enables the bottoms centre's neighbours, clamped at positions 0 and 7.
            optionsOfBottomsList.get(Math.min(indexOfBottom + 1, optionsOfBottomsList.size() - 1)).setEnabled(true);
            optionsOfBottomsList.get(Math.max(indexOfBottom - 1, 0)).setEnabled(true);
        }

        // Restores jeans. For example, stored [30, 28] makes 30 (position 4) the centre, sets
        // lastIndexOfJeans to 3, and leaves 28, 30 and 32 enabled.
        if(answersOfJeans.size() > 0) {
            for(Button button : optionsOfJeansList) {
                button.setEnabled(false);
            }

            for(int i = 0, count = 0; i < optionsOfJeansList.size(); i++) {
                Button button = optionsOfJeansList.get(i);
                if(answersOfJeans.contains(button.getTag().toString())) {
                    if(button.getTag().toString().equals(answersOfJeans.get(0))) {
                        indexOfJeans = i;
                        centerBtnOfJeans = button;
                    }

                    if(button.getTag().toString().equals(answersOfJeans.get(answersOfJeans.size() - 1))) {
                        lastIndexOfJeans = i;
                    }

                    button.setEnabled(true);
                    button.setSelected(true);
                    ++count;
                }
            }

            // Enables the jeans centre's neighbours, clamped at positions 0 and 11.
            optionsOfJeansList.get(Math.min(indexOfJeans + 1, optionsOfJeansList.size() - 1)).setEnabled(true);
            optionsOfJeansList.get(Math.max(indexOfJeans - 1, 0)).setEnabled(true);
        }

        // Restores the dress group from answersOfDress with the same first-and-last-tag rule.
        if(answersOfDress.size() > 0) {
            for(Button button : optionsOfDressList) {
                button.setEnabled(false);
            }

            for(int i = 0, count = 0; i < optionsOfDressList.size(); i++) {
                Button button = optionsOfDressList.get(i);
                if(answersOfDress.contains(button.getTag().toString())) {
                    if(button.getTag().toString().equals(answersOfDress.get(0))) {
                        indexOfDress = i;
                        centerBtnOfDress = button;
                    }

                    if(button.getTag().toString().equals(answersOfDress.get(answersOfDress.size() - 1))) {
                        lastIndexOfDress = i;
                    }

                    button.setEnabled(true);
                    button.setSelected(true);
                    ++count;
                }
            }

            // Enables the dress centre's neighbours, clamped at positions 0 and 7.
            optionsOfDressList.get(Math.min(indexOfDress + 1, optionsOfDressList.size() - 1)).setEnabled(true);
            optionsOfDressList.get(Math.max(indexOfDress - 1, 0)).setEnabled(true);
        }

        // Restores the bra group. Stored [42] puts the centre at position 6, and the clamps enable
        // positions 6 and 5.
        if(answersOfBra.size() > 0) {
            for(Button button : optionsOfBraList) {
                button.setEnabled(false);
            }

            for(int i = 0, count = 0; i < optionsOfBraList.size(); i++) {
                Button button = optionsOfBraList.get(i);
                if(answersOfBra.contains(button.getTag().toString())) {
                    if(button.getTag().toString().equals(answersOfBra.get(0))) {
                        indexOfBra = i;
                        centerBtnOfBra = button;
                    }

                    if(button.getTag().toString().equals(answersOfBra.get(answersOfBra.size() - 1))) {
                        lastIndexOfBra = i;
                    }

                    button.setEnabled(true);
                    button.setSelected(true);
                    ++count;
                }
            }

            // Enables the bra centre's neighbours, clamped at positions 0 and 6.
            optionsOfBraList.get(Math.min(indexOfBra + 1, optionsOfBraList.size() - 1)).setEnabled(true);
            optionsOfBraList.get(Math.max(indexOfBra - 1, 0)).setEnabled(true);
        }

        // Restores the bra size group from answersOfSizeOfBra over its six buttons.
        if(answersOfSizeOfBra.size() > 0) {
            for(Button button : optionsOfSizeOfBraList) {
                button.setEnabled(false);
            }

            for(int i = 0, count = 0; i < optionsOfSizeOfBraList.size(); i++) {
                Button button = optionsOfSizeOfBraList.get(i);
                if(answersOfSizeOfBra.contains(button.getTag().toString())) {
                    if(button.getTag().toString().equals(answersOfSizeOfBra.get(0))) {
                        indexOfSizeOfBra = i;
                        centerBtnOfSizeOfBra = button;
                    }

                    if(button.getTag().toString().equals(answersOfSizeOfBra.get(answersOfSizeOfBra.size() - 1))) {
                        lastIndexOfSizeOfBra = i;
                    }

                    button.setEnabled(true);
                    button.setSelected(true);
                    ++count;
                }
            }

            // Enables the bra size centre's neighbours, clamped at positions 0 and 5.
            optionsOfSizeOfBraList.get(Math.min(indexOfSizeOfBra + 1, optionsOfSizeOfBraList.size() - 1)).setEnabled(true);
            optionsOfSizeOfBraList.get(Math.max(indexOfSizeOfBra - 1, 0)).setEnabled(true);
        }

        // After a restore the page may already be complete, so the host gets the result without
        // waiting for a click.
        canPassData = answersOfTop.size() > 0
                && answersOfBottoms.size() > 0
                && answersOfJeans.size() > 0
                && answersOfDress.size() > 0
                && answersOfBra.size() > 0
                && answersOfSizeOfBra.size() > 0;

        questionnaireCallback.requiredAnswer(canPassData, true);
    }

    /**
     * Creates empty answer containers, fills the header texts, collects each group's buttons in
     * order and tags each button with the string saved as its answer.
     */
    private void initViews(View view) {
        // Every new view starts with empty containers, so answers from an earlier view return only
        // through loadAnswer.
        answers = new LinkedHashMap<>();
        brassierAnswers = new LinkedHashMap<>();
        answersOfTop = new ArrayList<>();
        answersOfBottoms = new ArrayList<>();
        answersOfJeans = new ArrayList<>();
        answersOfDress = new ArrayList<>();
        answersOfBra = new ArrayList<>();
        answersOfSizeOfBra = new ArrayList<>();

        // Both headers share the layout ids used by the other questionnaire A pages; only the
        // strings differ for A7.
        TextView txtSequence = view.findViewById(R.id.questionnaire_a_sequence);
        txtSequence.setText(getString(R.string.fragment_questionnaire_a7_question_number));
        TextView txtQuestion = view.findViewById(R.id.questionnaire_a_questionnaire);
        txtQuestion.setText(getString(R.string.fragment_questionnaire_a7_question));

        optionsOfTopList = new ArrayList<>();
        optionsOfBottomsList = new ArrayList<>();
        optionsOfDressList = new ArrayList<>();

        // Looks up eight buttons per group by generated id names ending in 0 to 7. Each name must
        // exist in the layout for the list entry to be a button.
        for(int i = 0; i < 8; i++) {
            @SuppressLint("DiscouragedApi")
            int viewId = getResources().getIdentifier("a7_top_clothes_size_" + i, "id", view.getContext().getPackageName());
            optionsOfTopList.add((Button) view.findViewById(viewId));

            @SuppressLint("DiscouragedApi")
            int btnId = getResources().getIdentifier("a7_bottoms_size_" + i, "id", view.getContext().getPackageName());
            optionsOfBottomsList.add((Button) view.findViewById(btnId));

            @SuppressLint("DiscouragedApi")
            int dressId = getResources().getIdentifier("a7_dress_size_" + i, "id", view.getContext().getPackageName());
            optionsOfDressList.add((Button) view.findViewById(dressId));
        }

        optionsOfJeansList = new ArrayList<>();

        // Only even i is used, so the id suffixes are 22, 24 and so on up to 44: twelve jeans
        // buttons.
        for(int i = 0; i < 23; i++) {
            if(i%2 == 0) {
                @SuppressLint("DiscouragedApi")
                int viewId = getResources().getIdentifier("a7_jeans_size_" + (i+22), "id", view.getContext().getPackageName());
                optionsOfJeansList.add((Button) view.findViewById(viewId));
            }
        }

        optionsOfBraList = new ArrayList<>();

        // Even i from 0 to 12 gives suffixes 30 to 42: seven bra buttons.
        for(int i = 0; i < 13; i++) {
            if(i%2 == 0) {
                @SuppressLint("DiscouragedApi")
                int viewId = getResources().getIdentifier("a7_brassier_bra_" + (i+30), "id", view.getContext().getPackageName());
                optionsOfBraList.add((Button) view.findViewById(viewId));
            }
        }

        // The bra size buttons use fixed ids A to F in that order.
        optionsOfSizeOfBraList = new ArrayList<>();
        optionsOfSizeOfBraList.add((Button) view.findViewById(R.id.a7_brassier_braSize_a));
        optionsOfSizeOfBraList.add((Button) view.findViewById(R.id.a7_brassier_braSize_b));
        optionsOfSizeOfBraList.add((Button) view.findViewById(R.id.a7_brassier_braSize_c));
        optionsOfSizeOfBraList.add((Button) view.findViewById(R.id.a7_brassier_braSize_d));
        optionsOfSizeOfBraList.add((Button) view.findViewById(R.id.a7_brassier_braSize_e));
        optionsOfSizeOfBraList.add((Button) view.findViewById(R.id.a7_brassier_braSize_f));


        // Tags are set by position, so each array must be at least as long as its list; the
        // lengths 8, 8, 12, 8, 7 and 6 match the lists built above. These strings are what gets
        // saved, so changing one stops older saved answers from matching a button.
        String sizesOfTop[] = {"S", "M", "L", "XL", "2L", "3L", "4L", "5L"};
        for(int i = 0; i < optionsOfTopList.size(); i++) {
            optionsOfTopList.get(i).setTag(sizesOfTop[i]);
        }

        String sizesOfBottom[] = {"S", "M", "L", "XL", "2L", "3L", "4L", "5L"};
        for(int i = 0; i < optionsOfBottomsList.size(); i++) {
            optionsOfBottomsList.get(i).setTag(sizesOfBottom[i]);
        }

        String sizesOfJeans[] = {"22", "24", "26", "28", "30", "32", "34", "36", "38", "40", "42", "44"};
        for(int i = 0; i < optionsOfJeansList.size(); i++) {
            optionsOfJeansList.get(i).setTag(sizesOfJeans[i]);
        }

        String sizesOfDress[] = {"S", "M", "L", "XL", "2L", "3L", "4L", "5L"};
        for(int i = 0; i < optionsOfDressList.size(); i++) {
            optionsOfDressList.get(i).setTag(sizesOfDress[i]);
        }

        String braCupSize[] = {"30", "32", "34", "36", "38", "40", "42"};
        for(int i = 0; i < optionsOfBraList.size(); i++) {
            optionsOfBraList.get(i).setTag(braCupSize[i]);
        }

        String braSizes[] = {"A", "B", "C", "D", "E", "F"};
        for(int i = 0; i < optionsOfSizeOfBraList.size(); i++) {
            optionsOfSizeOfBraList.get(i).setTag(braSizes[i]);
        }
    }

    /**
     * Copies a stored answer object into the answer lists and the answers map. An example of the
     * expected shape is
     * {"TopClothes":["L","M"],"Jeans":["30"],"Brassier":{"Bra":["34"],"Size":["C"]}}. It runs on
     * the thread that delivered onLoadQuAnswer and posts refreshViews for the view work.
     */
    private void handleAnswerStructure(JSONObject answerJObj) {
        // Position i of targetList pairs with answerKeys[i], so both must list the four plain
        // groups in the same order.
        List<List<String>> targetList = new ArrayList<>();
        targetList.add(0, answersOfTop);
        targetList.add(1, answersOfBottoms);
        targetList.add(2, answersOfJeans);
        targetList.add(3, answersOfDress);
        String answerKeys[] = {_topClothes, _bottoms, _jeans, _dress};

        try {
            for(short i = 0; i < answerKeys.length; i++) {
                // isNull is true for a missing key as well as a JSON null, so groups that were
                // never answered are skipped.
                if(!answerJObj.isNull(answerKeys[i])) {
                    JSONArray answerJArr = answerJObj.getJSONArray(answerKeys[i]);
                    for(short j = 0; j < answerJArr.length(); j++) {
                        // Appends to the existing list without clearing it first. The map entry
                        // below is that same list, so later clicks keep editing the restored
                        // answers.
                        targetList.get(i).add(answerJArr.getString(j));
                    }

                    answers.put(answerKeys[i], targetList.get(i));
                }
            }

            // Bra and bra size live in a nested object, and each of them may be absent on its own.
            if(!answerJObj.isNull(_brassier)) {
                JSONObject answerJObjOfBrassier = answerJObj.getJSONObject(_brassier);
                if(!answerJObjOfBrassier.isNull(_bra)) {
                    JSONArray braJArr = answerJObjOfBrassier.getJSONArray(_bra);
                    for(short i = 0; i < braJArr.length(); i++) {
                        answersOfBra.add(braJArr.getString(i));
                    }

                    brassierAnswers.put(_bra, answersOfBra);
                }

                if(!answerJObjOfBrassier.isNull(_braSize)) {
                    JSONArray braSizeJArr = answerJObjOfBrassier.getJSONArray(_braSize);
                    for(short i = 0; i < braSizeJArr.length(); i++) {
                        answersOfSizeOfBra.add(braSizeJArr.getString(i));
                    }

                    brassierAnswers.put(_braSize, answersOfSizeOfBra);
                }

                // Brassier is added whenever the nested object exists, even if both of its lists
                // were skipped.
                answers.put(_brassier, brassierAnswers);
            }

            Log.d(_TAG, String.format(" \nfunc: handleAnswerStructure \nanswer map: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(answers)));

            // refreshViews changes views, so it is posted to the UI thread while the fragment is
            // still attached.
            FragmentActivity activity = getActivity();
            if(activity != null) {
                activity.runOnUiThread(this::refreshViews);
            }
        } catch (JSONException e) {
            // Tags copied before the exception stay in the lists, but refreshViews is not posted,
            // so the buttons keep their initial state.
            Log.e(_TAG, String.format(" \nfunc: handleAnswerStructure \nJSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }
}
