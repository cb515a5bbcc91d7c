/*
 * Runs questionnaire A as a wizard of 21 question fragments followed by a finished screen, shown
 * one at a time in the fragment container. A 1-based question index, kept both as an int and in a
 * LiveData, drives the flow. Each new value is saved through the model and mapped to an enum name.
 * That name is used to restyle the step bar and buttons and to pick and commit the matching
 * fragment. The next button raises the index, uploading A21's pictures when leaving it and the
 * answers on reaching the finished screen; the back button pops the back stack and lowers it.
 * requiredAnswer decides whether the next button is enabled.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA10Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA11Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA12Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA13Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA14Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA15Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA16Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA17Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA18Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA19Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA1Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA20Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA21Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA2Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA3Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA4Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA5Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA6Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA7Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA8Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireA9Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireAFinishedFragment;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;

import java.util.Objects;

/**
 * Implements QuestionnaireResult so that requiredAnswer can switch the next button on and off.
 */
public class QuestionnaireAActivity extends BaseAppCompatActivity implements QuestionnaireResult
{
    final String _TAG = BasicUtils.getClassTag(QuestionnaireAActivity.class);

    /**
     * Maps each screen to its 1-based position. The value is the index kept in currentQuIndex and,
     * minus one, the slot in displayFragment's array, so the order here must match that array.
     */
    private enum QuFragmentName {
        QUESTION_A1(1),
        QUESTION_A2(2),
        QUESTION_A3(3),
        QUESTION_A4(4),
        QUESTION_A5(5),
        QUESTION_A6(6),
        QUESTION_A7(7),
        QUESTION_A8(8),
        QUESTION_A9(9),
        QUESTION_A10(10),
        QUESTION_A11(11),
        QUESTION_A12(12),
        QUESTION_A13(13),
        QUESTION_A14(14),
        QUESTION_A15(15),
        QUESTION_A16(16),
        QUESTION_A17(17),
        QUESTION_A18(18),
        QUESTION_A19(19),
        QUESTION_A20(20),
        QUESTION_A21(21),
        /**
         * QUESTION_A_FIN is 22, one past the last question; the observer stores it as 21 when
         * saving the index.
         */
        QUESTION_A_FIN(22);

        private final int value;

        QuFragmentName(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup by linear scan from the decimal text of a value to the constant's name:
         * "7" gives "QUESTION_A7", while unmatched text such as "0" or "23" gives null.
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
     * Enum name of the screen on display, derived from the index in the observer. It is also the
     * fragment tag and back-stack name, which the A21 lookup in the next-button listener relies
     * on.
     */
    private String currentFragmentName = null;
    private QuestionnaireA_Model model = null;

    /**
     *  Holds the current question index (1-based); observing it saves the index
     *  and swaps the displayed question fragment.
     */
    private final MutableLiveData<Integer> currentQuIndexObserver = new MutableLiveData<>();
    /**
     * Changed here first and then pushed with setValue, so it matches the value the observer last
     * received.
     */
    private int currentQuIndex = 0;
    /**
     * Scrolled back to the top whenever the question changes.
     */
    private ScrollView scrollView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_a);

        // Must run before the listeners and observer below, since it looks up every view they
        // touch and creates the model.
        init();

        /**
        Set click listener to the back button.
        */
        backButton.setOnClickListener((view) -> {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
                // Lowering the index makes the observer commit the previous question again as a
                // new back-stack entry, so going back from 5 shows a new A4 instance.
                currentQuIndex--;
                currentQuIndexObserver.setValue(currentQuIndex);
                // Makes the next button visible again if it had been set to GONE.
                if (nextQuestionButton.getVisibility() == View.GONE)
                    nextQuestionButton.setVisibility(View.VISIBLE);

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
            // Saves the index through the model, but the finished screen's 22 is stored as 21, the
            // last question.
            model.saveCurrentQuIndex(this,
                    index == QuFragmentName.QUESTION_A_FIN.getValue() ? QuFragmentName.QUESTION_A21.getValue() : index);
            // The index must be 1 to 22. For any other value getName returns null, and valueOf in
            // replaceAppearanceOfStepBarAndNextBtn then throws.
            currentFragmentName = index == 1 ? QuFragmentName.QUESTION_A1.name() : QuFragmentName.getName(String.valueOf(index));
            // The step bar and buttons are restyled before the fragment is committed; both read
            // the currentFragmentName set just above.
            replaceAppearanceOfStepBarAndNextBtn();
            displayFragment();
            // Each new question starts at the top of the scroll view.
            scrollView.scrollTo(0, 0);
        });

        nextQuestionButton.setOnClickListener((view) -> {
            // Going on from A21 sends the photos the user has there, before its fragment is replaced.
            if (Objects.equals(currentFragmentName, QuFragmentName.QUESTION_A21.name())) {
                // Runs before the index changes, while currentFragmentName still names A21 and the
                // fragment tagged with it is the one shown; the cast requires that fragment to be
                // a QuestionnaireA21Fragment.
                model.uploadPictures(this, ((QuestionnaireA21Fragment) getSupportFragmentManager().findFragmentByTag(currentFragmentName)).getPictures());
            }

            currentQuIndex++;
            // setValue runs the observer at once while the activity is active, so the check below
            // already sees the new name: from 21 the index becomes 22 and the name QUESTION_A_FIN.
            currentQuIndexObserver.setValue(currentQuIndex);

            // As in B and C, moving from the last question to the finished screen sends the
            // answers; the model posts a successful answer to the observer taken here.
            if (Objects.equals(currentFragmentName, QuFragmentName.QUESTION_A_FIN.name())) {
                // A new observer tied to this activity's lifecycle is added each time the finished
                // screen is reached.
                model.getObserver().observe(this, response -> Log.v(_TAG, String.format(" \n" + "msg: questionnaire A is sent \n" + "result code = %d", response.getResultCode())));
                model.uploadQuestionnaire(this);
            }
        });

        /** Show a confirmation dialog before leaving the questionnaire. */
        exitButton.setOnClickListener(view -> new Handler(Looper.getMainLooper()).post(() -> {

            // Builds a custom dialog from a layout; touching outside it does not close it.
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

            // btnExit, bound to the continue button, only dismisses the dialog and leaves the
            // questionnaire open.
            btnExit.setOnClickListener(v -> {
                // Marking the button selected before the 150 ms delay lets its selected state show
                // before the dialog closes.
                v.setSelected(true);
                new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 150);
            });

            btnNext.setOnClickListener(v -> {
                v.setSelected(true);
                new Handler(Looper.getMainLooper()).postDelayed(
                        ()->{
                            dialog.dismiss();
                            // Leaves through onBackPressed, which finishes the activity.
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
        // Whatever the default back handling does, finishAfterTransition then ends the activity,
        // using the slide-down exit animation set just before it.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_down_from_top_out);
        finishAfterTransition();
    }

    @Override
    public void requiredAnswer(boolean finished, boolean required) {
        Log.v(_TAG,
                String.format(
                    " \n" + "requiredAnswer" +
                    " \n" + "is finished = %s" +
                    " \n" + "is required = %s",
                    finished,
                    required));
        // Disables next only when the question is required and not finished: required true with
        // finished false disables it, and every other pair enables it.
        nextQuestionButton.setEnabled(!required || finished);
    }

    private void init() {
        scrollView = findViewById(R.id.scrollView);
        scrollView.scrollTo(0, 0);

        model = new QuestionnaireA_Model(this);
        // The saved index is set before onCreate registers the observer. LiveData delivers it once
        // the activity starts, so the saved question is the first one shown.
        currentQuIndex = model.getCurrentQuIndex(this);
        currentQuIndexObserver.setValue(currentQuIndex);

        exitButton = findViewById(R.id.questionnaire_exit);
        nextQuestionButton = findViewById(R.id.questionnaire_next_btn);
        stepsBar = findViewById(R.id.questionnaire_steps_bar);
        backButton = findViewById(R.id.questionnaire_back);
        backButton.setEnabled(true);
        stepBarContainer = findViewById(R.id.questionnaire_steps_bar_container);
    }

    /**
     * Chooses the step bar image, back-button visibility and next-button text from the current
     * enum name; consecutive questions are grouped so several share one step bar image.
     */
    private void replaceAppearanceOfStepBarAndNextBtn()
    {
        Drawable bar = null;
        String str = null;
        int visible = View.VISIBLE;

        switch (QuFragmentName.valueOf(currentFragmentName))
        {
            case QUESTION_A1:{
                // The first question hides the back button; INVISIBLE keeps its space in the
                // layout.
                visible = View.INVISIBLE;
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_a_style, null);
                str = getString(R.string.activity_questionnaire_a_btn_next);
            } break;
            case QUESTION_A2:
            case QUESTION_A3:
            case QUESTION_A4: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_a_style, null);
                str = getString(R.string.activity_questionnaire_a_btn_next);
            } break;
            case QUESTION_A5:
            case QUESTION_A6:
            case QUESTION_A7:
            case QUESTION_A8:
            case QUESTION_A9:
            case QUESTION_A10: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_a_shape, null);
                // From A5 onward the next button takes its text from the other string resource.
                str = getString(R.string.activity_questionnaire_b_btn_next);
            } break;
            case QUESTION_A11:
            case QUESTION_A12:
            case QUESTION_A13:
            case QUESTION_A14:
            case QUESTION_A15:
            case QUESTION_A16: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_a_pref, null);
                str = getString(R.string.activity_questionnaire_b_btn_next);
            } break;
            case QUESTION_A17:
            case QUESTION_A18: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_a_habbit, null);
                str = getString(R.string.activity_questionnaire_b_btn_next);
            } break;
            case QUESTION_A19:
            case QUESTION_A20:
            case QUESTION_A21: {
                bar = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_a_personnal, null);
                str = getString(R.string.activity_questionnaire_b_btn_next);
            } break;
            // Leaves bar and str null, so the step image and button text are cleared, and hides
            // the whole step bar container.
            case QUESTION_A_FIN: {
                visible = View.INVISIBLE;
                stepBarContainer.setVisibility(View.GONE);
            } break;
            default: {
                visible = View.INVISIBLE;
            } break;
        }

        stepsBar.setImageDrawable(bar);
        backButton.setVisibility(visible);
        nextQuestionButton.setText(str);
    }

    /**
     * Display new body of each question ordered. */
    private void displayFragment()
    {
        Log.d(_TAG,
                String.format(
                    " \n" + "func: displayFragment" +
                    " \n" + "index = %d" +
                    " \n" + "current name = %s",
                currentQuIndex,
                currentFragmentName));

        // All 22 fragments are created on each call, but only the one at currentQuIndex - 1 is
        // used: index 1 picks A1 and index 22 the finished fragment.
        Fragment[] fragments = {
                QuestionnaireA1Fragment.newInstance(),
                QuestionnaireA2Fragment.newInstance(),
                QuestionnaireA3Fragment.newInstance(),
                QuestionnaireA4Fragment.newInstance(),
                QuestionnaireA5Fragment.newInstance(),
                QuestionnaireA6Fragment.newInstance(),
                QuestionnaireA7Fragment.newInstance(),
                QuestionnaireA8Fragment.newInstance(),
                QuestionnaireA9Fragment.newInstance(),
                QuestionnaireA10Fragment.newInstance(),
                QuestionnaireA11Fragment.newInstance(),
                QuestionnaireA12Fragment.newInstance(),
                QuestionnaireA13Fragment.newInstance(),
                QuestionnaireA14Fragment.newInstance(),
                QuestionnaireA15Fragment.newInstance(),
                QuestionnaireA16Fragment.newInstance(),
                QuestionnaireA17Fragment.newInstance(),
                QuestionnaireA18Fragment.newInstance(),
                QuestionnaireA19Fragment.newInstance(),
                QuestionnaireA20Fragment.newInstance(),
                QuestionnaireA21Fragment.newInstance(),
                QuestionnaireAFinishedFragment.newInstance() };

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Every replace is added to the back stack, so the entry count the back button checks
        // grows by one for each screen shown.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.animation_none, R.anim.animation_none, R.anim.fade_out)
                .replace(R.id.fragment_container, fragments[currentQuIndex -1], currentFragmentName)
                .addToBackStack(currentFragmentName)
                .commit();
    }
}
