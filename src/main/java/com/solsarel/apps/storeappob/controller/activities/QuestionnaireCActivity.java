/*
 * Runs a three-question survey and a finished page in one fragment container, driven by a 1-based
 * page index. Each index change is pushed into a LiveData whose observer saves the index through
 * the model, maps it to a page name, restyles the step bar and buttons, and swaps in the matching
 * fragment. The next and back buttons move the index up or down, and stepping onto the finished
 * page starts the upload. Fragments call requiredAnswer to enable or disable the next button. The
 * exit button opens a dialog that either dismisses itself or closes the activity.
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
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireC1Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireC2Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireC3Fragment;
import com.solsarel.apps.storeappob.controller.fragments.questionnaire.QuestionnaireCFinishedFragment;
import com.solsarel.apps.storeappob.model.model.QuestionnaireC_Model;

import java.util.Objects;

public class QuestionnaireCActivity extends BaseAppCompatActivity implements QuestionnaireResult {
  private final String _TAG = BasicUtils.getClassTag(QuestionnaireCActivity.class);

  private Button nextQuestionButton = null;


  private ImageView stepsBar = null;

  private ImageView backButton = null;

  private ImageView exitButton = null;

  private ConstraintLayout stepBarContainer = null;

  private String         currentFragmentName = null;
  /**
   * Every setValue here runs the observer registered in onCreate, which persists the index,
   * updates currentFragmentName, restyles the controls and replaces the fragment.
   */
  private final MutableLiveData<Integer> currentQuIndexObserver = new MutableLiveData<>();

  /**
   * Values 1 to 3 are the questions and 4 is the finished page; displayFragment subtracts one to
   * pick the array slot.
   */
  private int currentQuIndex = 0;


  /**
   * Questionnaire C model object
   */
  private QuestionnaireC_Model modelC = null;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_questionnaire_c);

    init();

    // BACK button
    backButton.setOnClickListener(view -> {
      // Nothing happens on the first page, where the back stack is still empty. Otherwise the top
      // transaction is popped and the index is decremented and republished, so the observer
      // renders the previous page.
      if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
        getSupportFragmentManager().popBackStack();

        int toPage = --currentQuIndex;
        currentQuIndexObserver.setValue(toPage);

        Log.v(_TAG,
              String.format(" \nmsg: clicked the back button " +
                            " \ncurrent fragment = %s " +
                            " \nremain back stack entry count = %d",
                            currentFragmentName,
                            getSupportFragmentManager().getBackStackEntryCount())
        );
      }
    });

    currentQuIndexObserver.observe(this, integer -> {
      // Index 4 (finished) is saved as 3, so a reopened activity resumes on the last question and
      // not on the finished page.
      modelC.saveCurrentQuIndex(this,
                                integer == QuFragmentName.QUESTION_C_FIN.getValue() ?
                                QuFragmentName.QUESTION_C_3.getValue() :
                                integer
      );
      // Index 1 is mapped directly; any other index goes through getName, which yields null for a
      // value outside 1 to 4.
      currentFragmentName = integer == 1 ?
                            QuFragmentName.QUESTION_C_1.name() :
                            QuFragmentName.getName(String.valueOf(integer));

      // Both calls read currentFragmentName, so it must already hold the new page name at this
      // point.
      replaceAppearanceOfStepBarAndNextBtn();
      displayFragment();
    });


    // NEXT page button
    nextQuestionButton.setOnClickListener(view -> {
      // While the activity is active, setValue runs the observer before returning. So when the
      // check below runs, currentFragmentName already names the new page. For example, moving from
      // 3 to 4 sets it to QUESTION_C_FIN, and the upload starts.
      int toPage = ++currentQuIndex;
      currentQuIndexObserver.setValue(toPage);

      if(Objects.equals(currentFragmentName, QuFragmentName.QUESTION_C_FIN.name())){
        // The model posts a successful answer to the observer taken here.
        modelC.getObserver().observe(this, response -> Log.v(_TAG, String.format(" \nmsg: questionnaire C is sent \nresult code = %d", response.getResultCode())));
        modelC.uploadQuestionnaire(this);
      }
    });


    /*
      Exit button
     */
    exitButton.setOnClickListener(view -> {
      // The dialog is built and shown in a later main-loop pass rather than inside the click
      // callback.
      new Handler(Looper.getMainLooper()).post(() -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnaireCActivity.this);
        View dialogView =
              getLayoutInflater().inflate(R.layout.view_alert_questionnaire_finish,
                    findViewById(R.id.dialog_container),
                    false);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // An outside touch cannot close the dialog; only its two buttons can.
        dialog.setCanceledOnTouchOutside(false);

        // define dialog's elements
        final Button buttonContinue = dialogView.findViewById(R.id.questionnaire_finished_dialog_btn_continue);
        final Button buttonNext     = dialogView.findViewById(R.id.questionnaire_finished_dialog_btn_next);

        // 'continue' button
        buttonContinue.setOnClickListener(v -> {
          v.setSelected(true);
          // The 150 ms delay leaves the selected state visible before the dialog disappears.
          new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 150);
        });

        // 'next' button
        buttonNext.setOnClickListener(v -> {
          v.setSelected(true);
          new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dialog.dismiss();
            // Goes through onBackPressed so the activity closes with the slide-down transition.
            onBackPressed();
          }, 150);
        });

        // A transparent window background leaves only the inflated layout's own drawing visible.
        if(dialog.getWindow() != null)
          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.v(_TAG, "exitButton -> setAnswerByDialog -> show a dialog.");
        dialog.show();
      });
    });
  }//onCreate

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() { super.onStop(); }

  @Override
  protected void onPause() { super.onPause(); }

  @Override
  public void onBackPressed() {
    // super may only pop a fragment, but finishAfterTransition below ends the activity either way.
    super.onBackPressed();

    overridePendingTransition(R.anim.animation_none, R.anim.slide_down_from_top_out);
    finishAfterTransition();
  }

  /**
   * Determine whether the current answer is required answer or not.
   * @param isFinished If true, that means the questionnaire has been filled out and finished.
   * @param needAnswerToContinue If true, the boolean means the current answer is required to continue.
   */
  @Override
  public void requiredAnswer(boolean isFinished, boolean needAnswerToContinue) {
    Log.v(_TAG,
          String.format(" \nrequiredAnswer" +
                        " \nis finished = %s" +
                        " \nis required = %s",
                        isFinished,
                        needAnswerToContinue)
    );
    // The button is disabled only when an answer is required and the question is not finished. For
    // example, (false, true) disables it, while (true, true) and (false, false) enable it.
    nextQuestionButton.setEnabled(!needAnswerToContinue || isFinished);
  }

  /**
   * Init all components
   */
  private void init() {
    exitButton          = findViewById(R.id.questionnaire_exit);
    nextQuestionButton  = findViewById(R.id.questionnaire_next_btn);
    stepsBar            = findViewById(R.id.questionnaire_steps_bar);
    backButton          = findViewById(R.id.questionnaire_back);
    backButton.setEnabled(true);
    stepBarContainer    = findViewById(R.id.questionnaire_steps_bar_container);

    // The saved index is set before the observer exists. LiveData hands the latest value to the
    // observer once the activity starts, which renders the first page.
    modelC = new QuestionnaireC_Model(this);
    currentQuIndex = modelC.getCurrentQuIndex(this);
    currentQuIndexObserver.setValue(currentQuIndex);
  }

  /**
   * Change the appearance of the step bar, the back button and the next button
   */
  private void replaceAppearanceOfStepBarAndNextBtn() {
    // the variable for computing visibilities of back button and next button
    int backVisibility = View.VISIBLE, nextVisibility = View.GONE;

    String nextbtnText       = getString(R.string.activity_questionnaire_b_btn_next);
    Drawable newBackground  = null;
    // valueOf requires currentFragmentName to be exactly one of the four constant names.
    switch (QuFragmentName.valueOf(currentFragmentName)){
      case QUESTION_C_1: {
        nextVisibility = View.VISIBLE;
        backVisibility = View.INVISIBLE;
        newBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_c_1, null);
        break;
      }
      case QUESTION_C_2 : {
        backVisibility = View.VISIBLE;
        nextVisibility = View.VISIBLE;
        newBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_c_2, null);
        break;
      }
      case QUESTION_C_3 : {
        backVisibility = View.VISIBLE;
        nextVisibility = View.VISIBLE;
        // On the third page the next button reads as submit, since the next click moves to the
        // finished page and uploads.
        nextbtnText = getString(R.string.activity_questionnaire_b_btn_submit);
        newBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.questionnaire_step_bar_c_3, null);
        break;
      }
      // On the finished page the whole step bar is hidden and nextVisibility keeps its GONE
      // default.
      case QUESTION_C_FIN : {
        backVisibility = View.INVISIBLE;
        stepBarContainer.setVisibility(View.GONE);
        break;
      }
      default: {
        nextVisibility = View.VISIBLE;
        backVisibility = View.INVISIBLE;
        break;
      }
    }

    // The step image is updated only while its container is shown, so no null drawable is set on
    // the finished page.
    if(stepBarContainer.getVisibility() == View.VISIBLE)
      stepsBar.setImageDrawable(newBackground);
    backButton.setVisibility(backVisibility);
    nextQuestionButton.setVisibility(nextVisibility);

    if(!TextUtils.isEmpty(nextbtnText))
      nextQuestionButton.setText(nextbtnText);
  } // replaceAppearanceOfStepBarAndNextBtn


  /**
   * Display fragment
   */
  private void displayFragment(){
    Log.d(_TAG,
          String.format(" \nfunc: displayFragment" +
                        " \nindex = %d " +
                        " \ncurrent name = %s",
                        currentQuIndex,
                        currentFragmentName));

    // Fresh instances are built on every call, and only the one at currentQuIndex - 1 is used.
    Fragment[] fragments = new Fragment[]{
          QuestionnaireC1Fragment.newInstance(),
          QuestionnaireC2Fragment.newInstance(),
          QuestionnaireC3Fragment.newInstance(),
          QuestionnaireCFinishedFragment.newInstance()
    };

    // The page name is used both as the fragment tag and as the back-stack entry name. For
    // example, index 2 places the second question fragment tagged QUESTION_C_2.
    getSupportFragmentManager()
          .beginTransaction()
          .setCustomAnimations(R.anim.fade_in,
                               R.anim.animation_none,
                               R.anim.animation_none,
                               R.anim.fade_out)
          .replace(
                R.id.fragment_container,
                fragments[currentQuIndex - 1],
                currentFragmentName)
          .addToBackStack(currentFragmentName)
          .commit();
  }


  /**
   * Fragment names mapping questionnaire C's
   */
  private enum QuFragmentName {
    /**
     * The numeric values match currentQuIndex, so an index can be turned into a constant name.
     */
    QUESTION_C_1(1),
    QUESTION_C_2(2),
    QUESTION_C_3(3),
    QUESTION_C_FIN(4);

    private final int value;

    QuFragmentName(int value){
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Compares the string form of each constant's value with the argument and returns the first
     * matching name, or null when none matches.
     */
    public static String getName(String value){
      for (QuFragmentName element : QuFragmentName.values()) {
        if(String.valueOf(element.value).equals(value))
          return element.name();
      }
      return null;
    }
  }
}
