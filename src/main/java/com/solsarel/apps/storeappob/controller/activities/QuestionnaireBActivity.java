/*
 * Runs questionnaire B as a wizard of five question screens and a finished screen, shown one at a
 * time in the fragment container. A 1-based index, held as an int and in a LiveData, drives the
 * flow. Each new index is saved through the model and mapped to an enum name. That name sets the
 * step bar, button text and visibilities and picks the fragment to commit. The next button raises
 * the index and uploads the answers on reaching the finished screen; the back button pops the back
 * stack and lowers the index, and requiredAnswer enables or disables next.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireB1Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireB2DesiredFragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireB2UndesiredFragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireB3Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireB4Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireBFinishedFragment;
import com.solsarel.apps.storeappob.model.model.QuestionnaireB_Model;

import java.util.Objects;

public class QuestionnaireBActivity extends BaseAppCompatActivity implements QuestionnaireResult
{
    private final String _TAG = BasicUtils.getClassTag(QuestionnaireBActivity.class);

    /**
     * Positions 2 and 3 are the desired and undesired variants of question 2. They are shown one
     * after the other, because the index only moves by one, and the order must match
     * displayFragment's array.
     */
    private enum QuFragmentName
    {
        QUESTION_B_1(1),
        QUESTION_B_2_DESIRED(2),
        QUESTION_B_2_UNDESIRED(3),
        QUESTION_B_3(4),
        QUESTION_B_4(5),
        /**
         * QUESTION_B_FIN is 6; the observer stores it as 5 when saving the index.
         */
        QUESTION_B_FIN(6);

        private final int value;

        QuFragmentName(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan from the decimal text of a value to its constant's name: "3" gives
         * "QUESTION_B_2_UNDESIRED", and unmatched text gives null.
         */
        public static String getName(String value) {
            for (QuFragmentName fragmentName : QuFragmentName.values()) {
                if (String.valueOf(fragmentName.value).equals(value)) {
                    return fragmentName.name();
                }
            }
            return null;
        }

    }

    private Button nextQuestionButton = null;
    private ImageView stepsBar = null;
    private ImageView backButton = null;
    private ImageView exitButton = null;
    private ConstraintLayout stepBarContainer = null;

    /**
     * Enum name of the shown screen, also used as the fragment tag and back-stack name.
     */
    private String currentFragmentName = null;
    private QuestionnaireB_Model modelB = null;

    /**
     *  Holds the current question index (1-based); observing it saves the index
     *  and swaps the displayed question fragment.
     */
    private final MutableLiveData<Integer> currentQuIndexObserver = new MutableLiveData<>();
    /**
     * Changed here first and then pushed with setValue, keeping it equal to the observed value.
     */
    private int currentQuIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_b);

        // Must come first: it finds the views and creates the model that the listeners and
        // observer use.
        init();

        /**
        Set click listener to the back button.
        */
        backButton.setOnClickListener((view) -> {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
                // Lowering the index makes the observer commit the previous screen again as a new
                // back-stack entry.
                currentQuIndex--;
                currentQuIndexObserver.setValue(currentQuIndex);

                Log.v(_TAG,
                    String.format(
                        " \n" + "msg: clicked the back button" +
                        " \n" + "current fragment = %s" +
                        " \n" + "remain back stack entry count = %d",

                    currentFragmentName,
                    getSupportFragmentManager().getBackStackEntryCount()));
            }
        });

        /**
         * When changing the current question index (step),
         * replace the fragment container of Questionnaire with appearance of Step bar and Button.
         * Then display new body
         */
        currentQuIndexObserver.observe(this, index -> {
            // Saves the index through the model. Reaching the finished screen, index 6, stores 5,
            // the value of QUESTION_B_4.
            modelB.saveCurrentQuIndex(this,
                    index == QuFragmentName.QUESTION_B_FIN.getValue() ? QuFragmentName.QUESTION_B_4.getValue() : index);
            // The index must be 1 to 6; outside that range getName returns null and valueOf then
            // throws.
            currentFragmentName = index == 1 ? QuFragmentName.QUESTION_B_1.name() : QuFragmentName.getName(String.valueOf(index));
            replaceAppearanceOfStepBarAndNextBtn();
            displayFragment();
        });

        nextQuestionButton.setOnClickListener((view) -> {
            currentQuIndex++;
            // setValue dispatches to the active observer at once, so the check below already sees
            // the new name: going on from 5 gives QUESTION_B_FIN and starts the upload.
            currentQuIndexObserver.setValue(currentQuIndex);

            if (Objects.equals(currentFragmentName, QuFragmentName.QUESTION_B_FIN.name())) {
                // The model posts a successful answer to the observer taken here.
                modelB.getObserver().observe(this, response -> Log.v(_TAG, String.format(" \n" + "msg: questionnaire B is sent \n" + "result code = %d", response.getResultCode())));
                modelB.uploadQuestionnaire(this);
            }
        });

        // Confirmation dialog before leaving. btnExit, bound to the continue button, only closes
        // it, while btnNext closes it and then leaves through onBackPressed. Each acts after a 150
        // ms pause with the button shown as selected.
        exitButton.setOnClickListener(view -> new Handler(Looper.getMainLooper()).post(() -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(
                R.layout.view_alert_questionnaire_finish,
                findViewById(R.id.dialog_container),
                false);

            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            final Button btnExit = dialogView.findViewById(R.id.questionnaire_finished_dialog_btn_continue);
            final Button btnNext = dialogView.findViewById(R.id.questionnaire_finished_dialog_btn_next);

            btnExit.setOnClickListener(v -> {
                v.setSelected(true);
                new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 150);
            });

            btnNext.setOnClickListener(v -> {
                v.setSelected(true);
                new Handler(Looper.getMainLooper()).postDelayed(
                        ()->{
                            dialog.dismiss();
                            onBackPressed();
                        }, 150);
            });

            if (!(dialog.getWindow() == null))
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //set transparent.

            Log.v(_TAG, "exitButton -> setAnswerByDialog -> show a dialog.");
            dialog.show();
        }));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // Whatever the default back handling does, finishAfterTransition then ends the activity
        // with the slide-down exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_down_from_top_out);
        finishAfterTransition();
    }

    /**
     * This is the implementation of Questionnaire Result interface.
     *
     * @param isFinished the answer of the relative question in the fragment is finished or not
     * @param isRequired question that is required or not
     */
    @Override
    public void requiredAnswer(boolean isFinished, boolean isRequired) {
        Log.v(_TAG,
                String.format(
                    " \n" + "requiredAnswer" +
                    " \n" + "is finished = %s" +
                    " \n" + "is required = %s",
                    isFinished,
                    isRequired));
        // Required and unfinished disables next; any other pair, such as a question that is not
        // required, enables it.
        nextQuestionButton.setEnabled(!isRequired || isFinished);
    }

    private void init() {
        exitButton = findViewById(R.id.questionnaire_exit);
        nextQuestionButton = findViewById(R.id.questionnaire_next_btn);
        stepsBar = findViewById(R.id.questionnaire_steps_bar);
        backButton = findViewById(R.id.questionnaire_back);
        backButton.setEnabled(true);
        stepBarContainer = findViewById(R.id.questionnaire_steps_bar_container);
        modelB = new QuestionnaireB_Model(this);
        // The saved index is set before onCreate registers the observer. LiveData delivers it once
        // the activity starts, so the saved screen is the first one shown.
        currentQuIndex = modelB.getCurrentQuIndex(this);
        currentQuIndexObserver.setValue(currentQuIndex);
    }

    /**
     * We assume that the fragment of step1 doesn't have the back button.
     */
    private void replaceAppearanceOfStepBarAndNextBtn()
    {
        // Defaults: plain next text and both buttons GONE, unless a case below makes them visible.
        Drawable bar = null;
        String buttonString = getString(R.string.activity_questionnaire_b_btn_next);
        int backBtnVisibility = View.GONE;
        int nextBtnVisibility = View.GONE;
        QuFragmentName name = QuFragmentName.valueOf(currentFragmentName);
        switch (name)
        {
            case QUESTION_B_1:{
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_b_1, null);
                backBtnVisibility = View.INVISIBLE;
                nextBtnVisibility = View.VISIBLE;
            } break;
            case QUESTION_B_2_DESIRED:
            case QUESTION_B_2_UNDESIRED:{
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_b_2, null);
                backBtnVisibility = View.VISIBLE;
                nextBtnVisibility = View.VISIBLE;
            } break;
            case QUESTION_B_3: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_b_3, null);
                backBtnVisibility = View.VISIBLE;
                nextBtnVisibility = View.VISIBLE;
            } break;
            case QUESTION_B_4: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_b_4, null);
                // Only the last question relabels the button with the submit text.
                buttonString = getString(R.string.activity_questionnaire_b_btn_submit);
                backBtnVisibility = View.VISIBLE;
                nextBtnVisibility = View.VISIBLE;
            } break;
            // The finished screen leaves next at its GONE default and hides the step bar
            // container; the null buttonString keeps the button's previous text.
            case QUESTION_B_FIN: {
                stepBarContainer.setVisibility(View.GONE);
                buttonString = null;
                backBtnVisibility = View.INVISIBLE;
            } break;
            default: {
                backBtnVisibility = View.INVISIBLE;
                nextBtnVisibility = View.VISIBLE;
            } break;
        }

        // Once the container is GONE, the bar image is left as it was instead of being cleared.
        if (stepBarContainer.getVisibility() == View.VISIBLE)
            stepsBar.setImageDrawable(bar);
        backButton.setVisibility(backBtnVisibility);
        nextQuestionButton.setVisibility(nextBtnVisibility);
        if (!TextUtils.isEmpty(buttonString))
            nextQuestionButton.setText(buttonString);
    }

    private void displayFragment()
    {
        Log.d(_TAG,
            String.format(
                " \n" + "func: displayFragment" +
                " \n" + "index = %d" +
                " \n" + "current name = %s",
                currentQuIndex,
                currentFragmentName));

        // Six new instances are made per call and currentQuIndex - 1 picks one, so index 3 gives
        // the undesired variant of question 2.
        Fragment[] fragments = {
            QuestionnaireB1Fragment.newInstance(),
            QuestionnaireB2DesiredFragment.newInstance(),
            QuestionnaireB2UndesiredFragment.newInstance(),
            QuestionnaireB3Fragment.newInstance(),
            QuestionnaireB4Fragment.newInstance(),
            QuestionnaireBFinishedFragment.newInstance() };

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagging and back-stacking under currentFragmentName gives each step its own back-stack
        // entry.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.animation_none, R.anim.animation_none, R.anim.fade_out)
                .replace(R.id.fragment_container, fragments[currentQuIndex -1], currentFragmentName)
                .addToBackStack(currentFragmentName)
                .commit();
    }
}
