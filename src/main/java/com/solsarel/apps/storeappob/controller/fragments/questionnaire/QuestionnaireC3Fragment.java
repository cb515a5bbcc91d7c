/*
 * Shows the free-text step of the questionnaire: a title, an outlined text box limited to 100
 * characters and a white block beneath it, all built in code inside frag_c3_parent. When the view
 * is created, a QuestionnaireC_Model for answer set C3 is made with this fragment as its callback
 * and asked to load the stored answer. onLoadQuAnswer takes the "Answer" field out of the stored
 * JSON, and refreshViews puts it in the box. The TextWatcher passed to initViews turns each edit
 * back into JSON, saves it through the same model and calls requiredAnswer(true, false) on the
 * host activity, which must implement QuestionnaireResult.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireC_Model;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 用戶回覆訊息的頁面。
 */
public class QuestionnaireC3Fragment extends Fragment implements QuestionnaireC_Model.AnswerCallBack {
    // Debug用Tag。
    private final String _TAG = BasicUtils.getClassTag(QuestionnaireC3Fragment.class);

    // 回傳已填寫資料的接口。
    private QuestionnaireResult questionnaireCallback = null;

    // 資料層。
    private QuestionnaireC_Model modelC = null;

    /**
     * 使用此函式建立Fragment。
     */
    public static QuestionnaireC3Fragment newInstance() {
        return new QuestionnaireC3Fragment();
    }

    /**
     * 初始化Fragment的視圖。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate版面。
        return inflater.inflate(R.layout.fragment_questionnaire_c3, container, false);
    }

    /**
     * 初始化Fragment，並設置視圖。
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // 資料層。
        modelC = new QuestionnaireC_Model(requireContext(), QuestionnaireC_Model.ANSWER_MODEL.C3, this);

        // 從db將資料取出，如果沒有資料就回傳null。
        modelC.loadAnswer();

        // A tap on the page background, outside the text box, drops focus from the message box and
        // hides the soft keyboard.
        view.setOnClickListener(v -> {
            // 隱藏鍵盤等動作。
            message.clearFocus();
            BasicUtils.setHideKeyboard(this);
        });

        // 畫面初始化。
        initViews(view, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Example: typing "  hi " leaves answer as "hi", and the model saves {"Answer":"hi"};
            // clearing the box leaves answer null, and the model saves null.
            @Override
            public void afterTextChanged(Editable s) {
                // Text of spaces only is not empty to TextUtils.isEmpty, so it trims to "" and is
                // saved as {"Answer":""} instead of null.
                answer = !TextUtils.isEmpty(s) ? s.toString().trim() : null;
                // This runs on every edit, including the setText in refreshViews and the
                // clear-text icon, so each change writes to the db at once, as the JSON object
                // the upload reads.
                modelC.saveAnswer(answer == null ? null : new JSONObject(Collections.singletonMap("Answer", answer)).toString());
                Log.v(_TAG,
                        String.format(" \nfunc: TextWatcher \nmsg: insert answer of B1 to db. \njson object of answer: %s", answer));

                // 通知Activity答題狀態。
                questionnaireCallback.requiredAnswer(true, false);
            }
        });
        // 每次出現頁面都要更新一下Callback物件。
        questionnaireCallback = (QuestionnaireResult) requireActivity();
        // The host is fetched again each time the view is created; if the activity does not
        // implement QuestionnaireResult, the cast throws ClassCastException.
        questionnaireCallback.requiredAnswer(true, false);
    }


    /* start  Q:B1 問卷項目物件 */
    // 訊息列（可自由輸入文字，100字限制）。
    private TextInputEditText message = null;

    // 儲存從db取回或輸入的答案。
    private String answer = null;

    /**
     * Callback from the model with the stored answer string, or null when nothing is stored. The
     * UI work is posted through runOnUiThread, so this may run off the main thread.
     */
    @Override
    public void onLoadQuAnswer(String answer) {
        // db取回答案。
        if (answer == null) {
            Log.v(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            // With no stored answer, null is written back and the method returns before
            // refreshViews, so the box keeps its hint.
            modelC.saveAnswer(null);
            return;
        } else {
            // 儲存從資料庫取回來的答案。
            Log.v(_TAG, String.format(
                    " \nfunc: onLoadQuAnswer \nmsg: get B2 from db \nB1 answer: %s", answer));
            // The stored string is parsed as a JSON object; optString gives "" when the "Answer"
            // key is absent, so answer is never null past this point.
            this.answer = modelC.convertStringToJObj(answer).optString("Answer");
        }

        // 在UI執行緒更新畫面。
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached; the refresh is then dropped, and
        // answer stays only in the field.
        if (activity != null) activity.runOnUiThread(this::refreshViews);
    }

    /**
     * 更新視圖上的元件。
     */
    private void refreshViews() {
        // 訊息列（可自由輸入文字，100字限制）。
        message.setText(this.answer);

        // The setText above fires the TextWatcher, which saves the text again and reports the same
        // requiredAnswer flags.
        questionnaireCallback.requiredAnswer(true, false);
    }
    /* end  Q:B1 問卷項目物件 */


    /**
     * 初始化視圖（畫面）。
     */
    private void initViews(View view, TextWatcher textWatcher) {
        // parent。
        ConstraintLayout parent = view.findViewById(R.id.frag_c3_parent);

        // 設定問題標題。
        TextView title = new TextView(requireContext());
        // Each view gets a generated id because the ConstraintSet calls below find views only by
        // id.
        title.setId(View.generateViewId());
        title.setTypeface(this.getResources().getFont(R.font.notosans_tc_medium));
        title.setText(this.getString(R.string.fragment_questionnaire_c3_question));
        title.setTextColor(ResourcesCompat.getColor(this.getResources(),
                R.color.black_dark, null));
        title.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 18));
        title.setGravity(Gravity.CENTER);

        // 將View add到ConstraintLayout裡面。
        parent.addView(title);

        ConstraintSet setTitle = new ConstraintSet();
        // The set is cloned after addView, so it holds the new title's id along with the
        // constraints already on the parent's children.
        setTitle.clone(parent);
        setTitle.constrainWidth(title.getId(), ConstraintSet.MATCH_CONSTRAINT);
        setTitle.constrainHeight(title.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // MATCH_CONSTRAINT width with start and end tied to the parent makes the title span the
        // full width, 20dp below the top.
        setTitle.connect(title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        setTitle.connect(title.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        setTitle.connect(title.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setTitle.applyTo(parent);


        // 建立輸入框。
        TextInputLayout textInputLayout = new TextInputLayout(
                new ContextThemeWrapper(requireContext(),  R.style.Theme_OBDesign_TextInputLayout_OutlineBox));
        // The clear-text end icon empties the box, which runs the TextWatcher with empty text and
        // saves null.
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        textInputLayout.setHintEnabled(false);
        textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

        // 將View add到ConstraintLayout裡面。
        parent.addView(textInputLayout);

        // 設定版面。
        ConstraintSet setInput = new ConstraintSet();
        setInput.clone(parent);
        setInput.constrainWidth(textInputLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        // The box height is 220dp converted to pixels and then scaled by resizeViewSize, and the
        // box sits directly under the title with 30dp side margins.
        setInput.constrainHeight(textInputLayout.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 220)));
        setInput.connect(textInputLayout.getId(), ConstraintSet.TOP, title.getId(), ConstraintSet.BOTTOM);
        setInput.connect(textInputLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, (int) ScreenUtils.convertDpToPixel(requireContext(), 30));
        setInput.connect(textInputLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, (int) ScreenUtils.convertDpToPixel(requireContext(), 30));
        setInput.applyTo(parent);

        // 訊息列（可自由輸入文字，100字限制）。
        message = new TextInputEditText(textInputLayout.getContext());
        // message was built from textInputLayout's context, so it takes the outline-box theme
        // wrapper given to the layout.
        message.setId(View.generateViewId());
        message.setGravity(Gravity.TOP);
        message.setTextColor(ResourcesCompat.getColor(this.getResources(),
                R.color.gray_dark, null));
        message.setHint(this.getString(R.string.fragment_questionnaire_c3_user_message_hint));
        message.setTypeface(this.getResources().getFont(R.font.notosans_tc_regular));
        // The watcher fires for typing and for the programmatic setText in refreshViews alike.
        message.addTextChangedListener(
                textWatcher
        );
        message.setTextSize(ScreenUtils.adjustFontSize(requireContext(), 15));
        // The LengthFilter caps the text at 100 characters; longer pasted text is cut to the first
        // 100.
        message.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100)
        });
        // TextInputLayout is a LinearLayout, so LinearLayout params with MATCH_PARENT let the edit
        // text fill the box.
        message.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        textInputLayout.addView(message);

        // 輸入框下方的白色區塊。
        View divider = new View(requireContext());
        // The white block below the box is a plain View with no content.
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(ResourcesCompat.getColor(this.getResources(),
                R.color.white, null));

        // 將View add到ConstraintLayout裡面。
        parent.addView(divider);

        // 設定版面。
        ConstraintSet setDivider = new ConstraintSet();
        setDivider.clone(parent);
        setDivider.constrainWidth(divider.getId(), ConstraintSet.MATCH_CONSTRAINT);
        setDivider.constrainHeight(divider.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 234)));
        setDivider.connect(divider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        setDivider.connect(divider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setDivider.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The block's top is tied 10dp below the box and its bottom to the parent's bottom, with a
        // fixed 234dp height, so ConstraintLayout places it between those two anchors.
        setDivider.connect(divider.getId(), ConstraintSet.TOP, textInputLayout.getId(), ConstraintSet.BOTTOM, ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 10)));
        setDivider.applyTo(parent);
    }
}
