/*
 * Runs one questionnaire step with thirteen option cards: twelve body parts and a "Perfect" card
 * that clears and disables the other twelve. Selections live in one shared JSONObject that is
 * saved through QuestionnaireA_Model after each change. onViewCreated builds the views and
 * listeners, then asks the model to load the stored answer, and the model calls back
 * onLoadQuAnswer, which fills that object and restores the cards. Selecting a part shows its
 * overlay image in a ConstraintLayout, and seven parts also open a dialog whose sub-choice
 * rewrites both the card label and the stored value. Whether anything is chosen reaches the host
 * activity's QuestionnaireResult.requiredAnswer through a LiveData.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.enumeration.QuestionnaireOptionState;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with QuestionnaireA_Model as its AnswerCallBack, so the model's load result arrives
 * in onLoadQuAnswer.
 */
public class QuestionnaireA10Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {

    final String _TAG = BasicUtils.getClassTag(QuestionnaireA10Fragment.class);
    /**
     * The host activity, cast in onViewCreated; it receives the pass flag each time observerOfPass
     * changes.
     */
    private QuestionnaireResult questionnaireCallback = null;

    /**
     * Container that the red-dot overlay images are added to the first time each is shown.
     */
    private ConstraintLayout constraintLayout = null;
    /**
     * Holds the thirteen cards in the same order as keys, so index i means the same option in
     * every parallel list; Perfect is last, at index 12.
     */
    private List<MaterialCardView> cardViewList = null;
    /**
     * Twelve overlay images, one per body-part card at the same index and none for Perfect; each
     * is created detached and added to constraintLayout by showRedDotImg on first use.
     */
    private List<ImageView> redDotImages = null;
    /**
     * Card labels in cardViewList order; a sub-choice is shown by appending "/choice" to the label
     * text.
     */
    private List<TextView> itemTxtList = null;
    /**
     * Arrows for the seven cards that open a sub-choice dialog, in the order shoulder, face, neck,
     * back, chest, hip, hipbone; the click listener's cardsWithMore array must keep this order.
     */
    private List<ImageView> moreImgList = null;
    /**
     * Shared answer state keyed by keys entries, with "0" for not chosen, "1" for chosen, and
     * "1-1"/"1-2"/"1-3" for a dialog sub-choice. A deselected part is removed rather than set to
     * "0". It stays null until onLoadQuAnswer runs, and clicks are ignored until then.
     */
    private JSONObject answers = null;
    private QuestionnaireA_Model model = null;
    /**
     * Overlay drawables for the twelve body parts in cardViewList order; its length of 12 is how
     * refreshViews tells Perfect (index 12) apart.
     */
    private int[] drawableOfRedDot = null;
    /**
     * Carries the pass flag; onLoadQuAnswer posts it, while the click listener sets it directly.
     */
    private MutableLiveData<Boolean> observerOfPass = new MutableLiveData<>();

    /**
     * Used both as JSON keys and as card tags, so its order must match cardViewList: initViews
     * tags card i with keys[i], and the dialog calls pick keys by index.
     */
    String[] keys = {"Shoulder", "Face", "Arm", "Neck", "Back", "Chest", "Hip", "Belly", "Thigh", "HipBone", "Shank", "Leg", "Perfect"};

    // 因為有選項含有子選項，所以特別記錄
    private MaterialCardView optionFace = null;

    public static QuestionnaireA10Fragment newInstance() {
        return new QuestionnaireA10Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_questionnaire_a10, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must run before loadAnswer, because the load callback's refreshViews reads the
        // card lists, tags and red-dot images that initViews creates.
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A10, this);
        model.loadAnswer();
        // The host activity must implement QuestionnaireResult; otherwise this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult) requireActivity();
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. If a
        // value was posted before it attaches, the latest one is delivered when observation
        // starts.
        observerOfPass.observe(getViewLifecycleOwner(), pass ->
                requireActivity().runOnUiThread(() -> questionnaireCallback.requiredAnswer(pass, true)));
    }

    /**
     * Fills answers from the stored string, or with all-"0" defaults when nothing is stored, and
     * reports the pass flag. postValue and runOnUiThread let the UI work happen on the main thread
     * whichever thread the model calls back on.
     */
    @Override
    public void onLoadQuAnswer(String answer) {
        boolean pass = false;
        if(answer!=null){
            Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer));
            answers = model.convertStringToJObj(answer);

            // This local Iterator shadows the keys field inside this branch; the else branch below
            // reads the field array.
            Iterator<String> keys = answers.keys();
            while (keys.hasNext()){
                String key = keys.next();
                // Pass means at least one value other than "0". For example,
                // {"Face":"0","Shoulder":"1-2"} passes at Shoulder, and {"Perfect":"1"} also
                // passes, while an object holding only "0" values does not.
                if(!"0".equals(answers.optString(key))){
                    pass = true;
                    break;
                }
            }

            observerOfPass.postValue(pass);

            // getActivity returns null once the fragment is detached, and the restore is then
            // skipped; the answers object is still replaced.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(this::refreshViews);
        }else{
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            // These defaults are only held in memory; nothing is saved until the user taps a card
            // or a dialog choice.
            answers = new JSONObject();

            try {
                // Here keys is the field array, so all thirteen options, Perfect included, start
                // at "0".
                for (String key: keys) {
                    answers.put(key, "0");
                }
                observerOfPass.postValue(false);
            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \nfunc: onLoadQuAnswer \nJSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the selection look from answers after a load: it selects each card whose stored
     * value is not "0", shows its overlay, or, for Perfect, disables the twelve part cards. Label
     * suffixes and arrows are not changed here.
     */
    private void refreshViews() {
        Iterator<String> keys = answers.keys();
        while (keys.hasNext()){
            String key = keys.next();
            try {
                // Keys removed by a deselect never reach this loop, and "0" entries are skipped,
                // so only chosen options restore.
                if(!answers.getString(key).equals("0")){
                    for (MaterialCardView cardView: cardViewList) {
                        // Card tags are the keys strings assigned at the end of initViews, which
                        // is how a JSON key maps back to its card.
                        if(key.equals(cardView.getTag())){
                            cardView.setSelected(true);
                            setOptionProp(cardView);
                            int index = cardViewList.indexOf(cardView);
                            // Only Perfect sits at index 12, past the end of the twelve overlay
                            // drawables.
                            if (index < drawableOfRedDot.length) {
                                showRedDotImg(drawableOfRedDot[index], index);
                            } else {
                                // Perfect has no red dot; the other cards are disabled, as a tap on it does.
                                for (int i = 0; i < redDotImages.size(); i++) {
                                    cardViewList.get(i).setEnabled(false);
                                    checkEnable(cardViewList.get(i), itemTxtList.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the enabled or disabled look to a card and its label. A disabled card also loses its
     * gold stroke, so it cannot look selected.
     */
    private void checkEnable(MaterialCardView cardView, TextView textView) {
        if (cardView.isEnabled()) {
            textView.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.gray_dark, null));
        }else{
            cardView.setStrokeColor(Color.TRANSPARENT);
            cardView.invalidate();

            textView.setTextColor(ResourcesCompat.getColor(getResources(),
                    R.color.gray_granite_very_light, null));
        }
    }

    /**
     * Shows a modal with two sub-choice buttons, plus a third for the face card. It records the
     * choice in answers as key → "1-1", "1-2" or "1-3", saves it, and rewrites the label tv to
     * "Label/choice". Each call builds a new dialog, so the button tags start out null.
     */
    private void setAnswerByDialog(MaterialCardView cardView, String key, String child_1, String child_2, final TextView tv) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The activity's dialog_container is passed only so the layout gets proper layout params;
        // with attachToRoot false, nothing is added to it.
        View view_dialog = LayoutInflater.from(requireContext()).inflate(
                R.layout.view_alert_questionnaire_a,
                requireActivity().findViewById(R.id.dialog_container),
                false
        );
        builder.setView(view_dialog);
        final AlertDialog alertDialog = builder.create();
        // Only an outside touch is blocked here; the dialog otherwise closes when a choice button
        // schedules its dismiss.
        alertDialog.setCanceledOnTouchOutside(false);

        ((TextView) view_dialog.findViewById(R.id.a10_dialog_title)).setText(key);
        // Button tags hold a QuestionnaireOptionState so that a tap on the already-chosen button
        // changes nothing but its selected look.
        final Button child_btn_1 = view_dialog.findViewById(R.id.a10_dialog_child_1);
        final Button child_btn_2 = view_dialog.findViewById(R.id.a10_dialog_child_2);
        Button child_btn_3 = view_dialog.findViewById(R.id.a10_dialog_child_3);

        child_btn_1.setText(child_1);
        child_btn_2.setText(child_2);
        // A first tap, or a switch from another choice, marks this button SELECTED and the others
        // UNSELECTED, updates the label, and stores "1-1".
        child_btn_1.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (child_btn_1.getTag() == null || QuestionnaireOptionState.UNSELECTED == child_btn_1.getTag()) {
                child_btn_1.setTag(QuestionnaireOptionState.SELECTED);
                child_btn_2.setTag(QuestionnaireOptionState.UNSELECTED);

                // The Handler is bound to the main looper, so dismiss runs on the main thread 300
                // ms later; the new thread only schedules it.
                new Thread(() -> new Handler(Looper.getMainLooper()).postDelayed(alertDialog::dismiss, 300)).start();

                // 顯示出來的選項
                if (tv.getText().toString().contains("/")) {
                    // Swaps the previous choice in place. For example, with child_1 "X" and
                    // child_2 "Y", the label "Label/Y" becomes "Label/X". The next check covers a
                    // face label that previously held the third choice.
                    if (tv.getText().toString().contains(child_2)) {
                        tv.setText(tv.getText().toString().replace(child_2, child_1));
                    }
                    if (tv.getText().toString().contains(getString(R.string.fragment_questionnaire_a10_option_face_child_3))) {
                        tv.setText(tv.getText().toString().replace(
                                getString(R.string.fragment_questionnaire_a10_option_face_child_3), child_1));
                    }
                }else{
                    // With no "/" yet this is the card's first choice, so "Label" becomes
                    // "Label/X".
                    tv.append("/" + child_1);
                }

                // add to JSONObj
                answers.remove(key);
                try {
                    // This overwrites the "1" the card tap stored, and the whole object is saved
                    // again because the card tap saved before the dialog was answered.
                    answers.put(key, "1-1");
                    model.saveAnswer(answers.toString());
                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \nfunc: setAnswerByDialog \nJSONException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
        });

        // Same as the first button with the roles swapped, and it stores "1-2".
        child_btn_2.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (child_btn_2.getTag() == null || QuestionnaireOptionState.UNSELECTED == child_btn_2.getTag()) {
                child_btn_2.setTag(QuestionnaireOptionState.SELECTED);
                child_btn_1.setTag(QuestionnaireOptionState.UNSELECTED);

                new Thread(() -> new Handler(Looper.getMainLooper()).postDelayed(alertDialog::dismiss, 300)).start();

                // 顯示出來的選項
                if (tv.getText().toString().contains("/")) {
                    if (tv.getText().toString().contains(child_1)) {
                        tv.setText(tv.getText().toString().replace(child_1, child_2));
                    }
                    if (tv.getText().toString().contains(getString(R.string.fragment_questionnaire_a10_option_face_child_3))) {
                        tv.setText(tv.getText().toString().replace(
                                getString(R.string.fragment_questionnaire_a10_option_face_child_3), child_2));
                    }
                }else{
                    tv.append("/" + child_2);
                }

                // add to JSONObj
                answers.remove(key);
                try {
                    answers.put(key, "1-2");
                    model.saveAnswer(answers.toString());
                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \nfunc: setAnswerByDialog \nJSONException: %s", e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }

            // This log sits outside the if, so it runs on every tap of this button, including a
            // repeat tap that changes nothing.
            Log.v(_TAG, String.format("onCreateView -> (Anonymous Object: View) onClick -> setAnswerByDialog \nanswers: %s",
                    new GsonBuilder().setPrettyPrinting().create().toJson(answers)));
        });

        // Only the face card gets the third choice; for every other card the button is GONE, so it
        // takes no space.
        if (cardView.equals(optionFace)) {
            child_btn_3.setVisibility(View.VISIBLE);
            child_btn_3.setText(getString(R.string.fragment_questionnaire_a10_option_face_child_3));
            child_btn_3.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                // Selecting the third choice clears both other tags, so either of them can be
                // picked again in this dialog.
                if (child_btn_3.getTag() == null || QuestionnaireOptionState.UNSELECTED == child_btn_3.getTag()) {
                    child_btn_3.setTag(QuestionnaireOptionState.SELECTED);
                    child_btn_1.setTag(QuestionnaireOptionState.UNSELECTED);
                    child_btn_2.setTag(QuestionnaireOptionState.UNSELECTED);

                    new Thread(() -> new Handler(Looper.getMainLooper()).postDelayed(alertDialog::dismiss, 300)).start();

                    // 顯示出來的選項
                    if (tv.getText().toString().contains("/")) {
                        // Replaces whichever of the first two choices the label currently shows
                        // with the third choice's text.
                        if (tv.getText().toString().contains(child_1)) {
                            tv.setText(tv.getText().toString().replace(child_1,
                                    getString(R.string.fragment_questionnaire_a10_option_face_child_3)));
                        }
                        if (tv.getText().toString().contains(child_2)) {
                            tv.setText(tv.getText().toString().replace(child_2,
                                    getString(R.string.fragment_questionnaire_a10_option_face_child_3)));
                        }
                    } else {
                        tv.append("/" + getString(R.string.fragment_questionnaire_a10_option_face_child_3));
                    }

                    // add to JSONObj
                    answers.remove(key);
                    try {
                        // "1-3" is only ever stored for the face key, since only the face card
                        // shows this button.
                        answers.put(key, "1-3");
                        model.saveAnswer(answers.toString());
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nfunc: setAnswerByDialog \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    Log.v(_TAG, String.format("onCreateView -> (Anonymous Object: View) onClick -> setAnswerByDialog \nanswers: %s",
                            new GsonBuilder().setPrettyPrinting().create().toJson(answers)));
                }
            });
        } else {
            child_btn_3.setVisibility(View.GONE);
        }

        // A transparent window background leaves only the inflated layout's own shape visible.
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Makes the overlay for card index visible. On first use it gives the image a generated id,
     * sets the drawable, adds it to constraintLayout and constrains it to fill the container.
     * Later calls, while the container still knows a view under that id, only set VISIBLE.
     */
    private void showRedDotImg(int resId, int index) {
        // 為了讓註冊一次後reuse無死角
        if(constraintLayout.getViewById(redDotImages.get(index).getId()) == null){
            // A new ImageView has no id, and ConstraintSet needs a real id to attach constraints
            // to, so one is generated before adding the view.
            redDotImages.get(index).setId(View.generateViewId());
            redDotImages.get(index).setImageResource(resId);
            redDotImages.get(index).setVisibility(View.VISIBLE);
            constraintLayout.addView(redDotImages.get(index));

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            // MATCH_CONSTRAINT plus all four edges tied to id 0 (ConstraintSet.PARENT_ID)
            // stretches the overlay over the whole container.
            constraintSet.constrainWidth(redDotImages.get(index).getId(), ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.constrainHeight(redDotImages.get(index).getId(), ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.connect(redDotImages.get(index).getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
            constraintSet.connect(redDotImages.get(index).getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
            constraintSet.connect(redDotImages.get(index).getId(), ConstraintSet.START, 0, ConstraintSet.START);
            constraintSet.connect(redDotImages.get(index).getId(), ConstraintSet.END, 0, ConstraintSet.END);
            // applyTo rewrites the constraints of every child from the cloned set; cloning first
            // keeps the existing children's constraints intact.
            constraintSet.applyTo(constraintLayout);
        }else{
            // The drawable was set on first use and never changes for an index, so only the
            // visibility needs restoring.
            redDotImages.get(index).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours a card by its current selected state: gold stroke and shadows when selected, black
     * shadows and no stroke otherwise. Callers must toggle setSelected before calling it.
     */
    private void setOptionProp(MaterialCardView optionCard) {
        if (optionCard.isSelected()) {
            optionCard.setOutlineAmbientShadowColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
            optionCard.setOutlineSpotShadowColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
            optionCard.setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
        } else {
            optionCard.setOutlineAmbientShadowColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            optionCard.setOutlineSpotShadowColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
            optionCard.setStrokeColor(Color.TRANSPARENT);
            optionCard.invalidate();
        }
    }

    /**
     * Resets all thirteen labels to their base text, dropping any "/choice" suffix, and shows all
     * seven arrows. textContents must follow itemTxtList order.
     */
    private void refreshAllItemViews() {
        String[] textContents = new String[] {
                getString(R.string.fragment_questionnaire_a10_option_shoulder),
                getString(R.string.fragment_questionnaire_a10_option_face),
                getString(R.string.fragment_questionnaire_a10_option_arm),
                getString(R.string.fragment_questionnaire_a10_option_neck),
                getString(R.string.fragment_questionnaire_a10_option_back),
                getString(R.string.fragment_questionnaire_a10_option_chest),
                getString(R.string.fragment_questionnaire_a10_option_hip),
                getString(R.string.fragment_questionnaire_a10_option_belly),
                getString(R.string.fragment_questionnaire_a10_option_thigh),
                getString(R.string.fragment_questionnaire_a10_option_hipbone),
                getString(R.string.fragment_questionnaire_a10_option_shank),
                getString(R.string.fragment_questionnaire_a10_option_leg),
                getString(R.string.fragment_questionnaire_a10_option_perfect)
        };

        // itemTxtList has thirteen entries, matching textContents; a shorter array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < itemTxtList.size(); i++) {
            itemTxtList.get(i).setText(textContents[i]);
        }

        for (ImageView more: moreImgList) {
            more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view, builds the parallel lists in keys order, creates the detached overlay
     * images, and attaches one shared click listener plus a key tag to each card.
     */
    private void initViews(@NonNull View view) {
        TextView tvTitleA10 = view.findViewById(R.id.questionnaire_a_sequence);
        TextView tvQuestionnaire = view.findViewById(R.id.questionnaire_a_questionnaire);
        tvTitleA10.setText(getString(R.string.fragment_questionnaire_a10_question_number));
        tvQuestionnaire.setText(getString(R.string.fragment_questionnaire_a10_question));

        // The overlay images are added to this layout, not to the card grid.
        constraintLayout = view.findViewById(R.id.a10_container_of_red_dots);

        MaterialCardView optionCardShoulder = view.findViewById(R.id.a10_option_shoulder);
        MaterialCardView optionCardArm = view.findViewById(R.id.a10_option_arm);
        MaterialCardView optionCardNeck = view.findViewById(R.id.a10_option_neck);
        MaterialCardView optionCardBack = view.findViewById(R.id.a10_option_back);
        MaterialCardView optionCardChest = view.findViewById(R.id.a10_option_chest);
        MaterialCardView optionCardBelly = view.findViewById(R.id.a10_option_belly);
        MaterialCardView optionCardHip = view.findViewById(R.id.a10_option_hip);
        MaterialCardView optionCardHipbone = view.findViewById(R.id.a10_option_hipbone);
        MaterialCardView optionCardLeg = view.findViewById(R.id.a10_option_leg);
        MaterialCardView optionCardThigh = view.findViewById(R.id.a10_option_thigh);
        MaterialCardView optionCardShank = view.findViewById(R.id.a10_option_shank);
        MaterialCardView optionCardPerfect = view.findViewById(R.id.a10_option_perfect);

        optionFace = view.findViewById(R.id.a10_option_face);

        // The order added here, not the order of the lookups above, defines each card's index and
        // therefore its tag, label, drawable and overlay.
        cardViewList = new ArrayList<>();
        cardViewList.add(optionCardShoulder);
        cardViewList.add(optionFace);
        cardViewList.add(optionCardArm);
        cardViewList.add(optionCardNeck);
        cardViewList.add(optionCardBack);
        cardViewList.add(optionCardChest);
        cardViewList.add(optionCardHip);
        cardViewList.add(optionCardBelly);
        cardViewList.add(optionCardThigh);
        cardViewList.add(optionCardHipbone);
        cardViewList.add(optionCardShank);
        cardViewList.add(optionCardLeg);
        cardViewList.add(optionCardPerfect);

        TextView optionTextShoulder = view.findViewById(R.id.a10_option_shoulder_tv);
        TextView optionTextFace = view.findViewById(R.id.a10_option_face_tv);
        TextView optionTextArm = view.findViewById(R.id.a10_option_arm_tv);
        TextView optionTextNeck = view.findViewById(R.id.a10_option_neck_tv);
        TextView optionTextBack = view.findViewById(R.id.a10_option_back_tv);
        TextView optionTextChest = view.findViewById(R.id.a10_option_chest_tv);
        TextView optionTextBelly = view.findViewById(R.id.a10_option_belly_tv);
        TextView optionTextHip = view.findViewById(R.id.a10_option_hip_tv);
        TextView optionTextHipbone = view.findViewById(R.id.a10_option_hipbone_tv);
        TextView optionTextThigh = view.findViewById(R.id.a10_option_thigh_tv);
        TextView optionTextLeg = view.findViewById(R.id.a10_option_leg_tv);
        TextView optionTextShank= view.findViewById(R.id.a10_option_shank_tv);
        TextView optionTextPerfect = view.findViewById(R.id.a10_option_perfect_tv);

        // The explicit indexes make the list follow cardViewList order even though the lookups
        // above are in a different order.
        itemTxtList = new ArrayList<>();
        itemTxtList.add(0, optionTextShoulder);
        itemTxtList.add(1, optionTextFace);
        itemTxtList.add(2, optionTextArm);
        itemTxtList.add(3, optionTextNeck);
        itemTxtList.add(4, optionTextBack);
        itemTxtList.add(5, optionTextChest);
        itemTxtList.add(6, optionTextHip);
        itemTxtList.add(7, optionTextBelly);
        itemTxtList.add(8, optionTextThigh);
        itemTxtList.add(9, optionTextHipbone);
        itemTxtList.add(10, optionTextShank);
        itemTxtList.add(11, optionTextLeg);
        itemTxtList.add(12, optionTextPerfect);

        ImageView shoulderMore = view.findViewById(R.id.a10_option_shoulder_more);
        ImageView faceMore = view.findViewById(R.id.a10_option_face_more);
        ImageView neckMore = view.findViewById(R.id.a10_option_neck_more);
        ImageView backMore = view.findViewById(R.id.a10_option_back_more);

        ImageView chestMore = view.findViewById(R.id.a10_option_chest_more);
        ImageView hipMore = view.findViewById(R.id.a10_option_hip_more);
        ImageView hipboneMore= view.findViewById(R.id.a10_option_hipbone_more);

        // Only cards that open a sub-choice dialog have an arrow; this order must match
        // cardsWithMore in the click listener.
        moreImgList = new ArrayList<>();
        moreImgList.add(shoulderMore);
        moreImgList.add(faceMore);
        moreImgList.add(neckMore);
        moreImgList.add(backMore);
        moreImgList.add(chestMore);
        moreImgList.add(hipMore);
        moreImgList.add(hipboneMore);

        // Twelve entries, with none for Perfect; index i pairs with cardViewList index i.
        drawableOfRedDot = new int[] {
                R.drawable.questionnaire_a10_body_shoulder,
                R.drawable.questionnaire_a10_body_face,
                R.drawable.questionnaire_a10_body_arm,
                R.drawable.questionnaire_a10_body_neck,
                R.drawable.questionnaire_a10_body_back,
                R.drawable.questionnaire_a10_body_chest,
                R.drawable.questionnaire_a9_body_hip,
                R.drawable.questionnaire_a10_body_belly,
                R.drawable.questionnaire_a10_body_thigh,
                R.drawable.questionnaire_a10_body_hipbone,
                R.drawable.questionnaire_a10_body_shank,
                R.drawable.questionnaire_a10_body_leg
        };

        redDotImages = new ArrayList<>();
        // The images are only created here; showRedDotImg adds each to the layout when first
        // needed.
        for (int i = 0; i < drawableOfRedDot.length; i++) {
            ImageView redDotImg = new ImageView(requireContext());
            redDotImages.add(i, redDotImg);
        }

        // One listener for all thirteen cards. It toggles the card, updates the view state and
        // answers, saves the whole object, and then recomputes the pass flag from the cards'
        // selected states.
        View.OnClickListener optionOCL = v -> {
            // Taps before the stored answer has loaded are ignored, so defaults cannot overwrite
            // saved data.
            if (answers == null) return;
            // The toggle comes first because every branch below reads the new state from
            // isSelected.
            v.setSelected(!v.isSelected());
            MaterialCardView card = (MaterialCardView) v;
            setOptionProp(card);

            // 處理選不出問題的選項
            if (v.equals(optionCardPerfect)) {
                // Runs on both select and deselect of Perfect, so every label loses its sub-choice
                // suffix and every arrow shows again.
                refreshAllItemViews();
                if (v.isSelected()) {
                    // redDotImages.size() is 12, so this loop covers only the body-part cards;
                    // Perfect at index 12 never reaches the equals check.
                    for (int i=0; i<redDotImages.size(); i++) {
                        if (!v.equals(cardViewList.get(i))) {
                            if (redDotImages.get(i).getVisibility() == View.VISIBLE) {
                                redDotImages.get(i).setVisibility(View.GONE);
                            }

                            cardViewList.get(i).setSelected(false);
                            cardViewList.get(i).setEnabled(false);

                            checkEnable(cardViewList.get(i), itemTxtList.get(i));
                            setOptionProp(cardViewList.get(i));
                        }
                    }

                    // add to JSONObj
                    try {
                        // Every key, including ones that held a "1-x" sub-choice or had been
                        // removed, is reset to "0" before Perfect is set to "1".
                        for (String key: keys) {
                            answers.put(key, "0");
                        }
                        answers.put("Perfect", "1");
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \noption OnClickListener \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {
                    // All thirteen are enabled, but they stay deselected, so after this no card is
                    // selected and the pass flag becomes false.
                    for (int i=0; i<cardViewList.size(); i++) {
                        cardViewList.get(i).setEnabled(true);

                        checkEnable(cardViewList.get(i), itemTxtList.get(i));
                        setOptionProp(cardViewList.get(i));
                    }

                    // add to JSONObj
                    try {
                        // The part keys keep the "0" values written when Perfect was selected.
                        answers.put("Perfect", "0");
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \noption OnClickListener \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                // 選題模式
            } else {
                // On deselect the overlay is hidden, the label's "/choice" suffix is cut, the
                // card's arrow shows again, and the key is removed from answers rather than set to
                // "0".
                if (!v.isSelected()) {
                    // The bound is size()-1 because Perfect, the last card, has no overlay; it is
                    // handled by the other branch anyway.
                    for (int i=0; i<cardViewList.size()-1; i++) {
                        if (v.equals(cardViewList.get(i))) {
                            redDotImages.get(i).setVisibility(View.GONE);
                            break;
                        }
                    }

                    // The label drops its "/sub-choice" suffix and the arrow shows again.
                    TextView label = itemTxtList.get(cardViewList.indexOf(v));
                    // For example, "Label/X" is cut at the first "/" to "Label"; a label without
                    // "/" is left as is.
                    String labelText = label.getText().toString();
                    if (labelText.contains("/")) {
                        label.setText(labelText.substring(0, labelText.indexOf("/")));
                    }
                    // Same order as moreImgList.
                    int[] cardsWithMore = {R.id.a10_option_shoulder, R.id.a10_option_face, R.id.a10_option_neck,
                            R.id.a10_option_back, R.id.a10_option_chest, R.id.a10_option_hip, R.id.a10_option_hipbone};
                    // The card's id is matched against the seven arrowed card ids, whose order
                    // indexes moreImgList.
                    for (int i = 0; i < cardsWithMore.length; i++) {
                        if (v.getId() == cardsWithMore[i]) {
                            moreImgList.get(i).setVisibility(View.VISIBLE);
                        }
                    }

                    // add to JSONObj
                    answers.remove(v.getTag().toString());
                } else {
                    // indexOf is 0–11 here because Perfect is handled above, so
                    // drawableOfRedDot[index] is always in range.
                    int index = cardViewList.indexOf(v);

                    showRedDotImg(drawableOfRedDot[index], index);

                    // add to JSONObj
                    try {
                        // A plain "1" is the final value for the six cards without a dialog. For
                        // the seven dialog cards it stays "1" until a sub-choice button replaces
                        // it.
                        answers.put(v.getTag().toString(), "1");
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \noption OnClickListener \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    // Only the seven cards listed here open a dialog; arm, belly, thigh, shank and
                    // leg fall through with "1".
                    switch (v.getId()) {
                        case R.id.a10_option_shoulder:
                            setAnswerByDialog(
                                    card, keys[0],
                                    getString(R.string.fragment_questionnaire_a10_option_shoulder_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_shoulder_child_2),
                                    optionTextShoulder
                            );
                            // The arrow hides as soon as the dialog opens, whether or not a choice
                            // is then made.
                            shoulderMore.setVisibility(View.GONE);
                            break;
                        case R.id.a10_option_face:
                            setAnswerByDialog(
                                    card, keys[1],
                                    getString(R.string.fragment_questionnaire_a10_option_face_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_face_child_2),
                                    optionTextFace
                            );
                            faceMore.setVisibility(View.GONE);
                            break;
                        case R.id.a10_option_neck:
                            setAnswerByDialog(
                                    card, keys[3],
                                    getString(R.string.fragment_questionnaire_a10_option_neck_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_neck_child_2),
                                    optionTextNeck
                            );
                            neckMore.setVisibility(View.GONE);
                            break;
                        case R.id.a10_option_back:
                            setAnswerByDialog(
                                    card, keys[4],
                                    getString(R.string.fragment_questionnaire_a10_option_back_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_back_child_2),
                                    optionTextBack
                            );
                            backMore.setVisibility(View.GONE);
                            break;
                        case R.id.a10_option_chest:
                            setAnswerByDialog(
                                    card, keys[5],
                                    getString(R.string.fragment_questionnaire_a10_option_chest_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_chest_child_2),
                                    optionTextChest
                            );
                            chestMore.setVisibility(View.GONE);
                            break;
                        case R.id.a10_option_hip:
                            setAnswerByDialog(
                                    card, keys[6],
                                    getString(R.string.fragment_questionnaire_a10_option_hip_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_hip_child_2),
                                    optionTextHip
                            );
                            hipMore.setVisibility(View.GONE);
                            break;
                        case R.id.a10_option_hipbone:
                            setAnswerByDialog(
                                    card, keys[9],
                                    getString(R.string.fragment_questionnaire_a10_option_hipbone_child_1),
                                    getString(R.string.fragment_questionnaire_a10_option_hipbone_child_2),
                                    optionTextHipbone
                            );
                            hipboneMore.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // Saved after every card tap; a dialog choice saves again later with its "1-x" value.
            model.saveAnswer(answers.toString());
            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nmodel answer: %s", answers.toString()));

            // This uses setValue because click listeners run on the main thread. The value is
            // whether any card is now selected.
            observerOfPass.setValue(cardViewList.stream().anyMatch(View::isSelected));
        };

        // Each card's tag is its JSON key, read back by refreshViews and by the listener's put and
        // remove calls; keys and cardViewList must be the same length.
        for (int i=0; i<cardViewList.size(); i++) {
            cardViewList.get(i).setOnClickListener(optionOCL);
            cardViewList.get(i).setTag(keys[i]);
        }
    }
}
