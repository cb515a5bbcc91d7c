/*
 * Multi-choice body-area question: ten buttons tagged 1 to 10 can be toggled together, while an
 * eleventh button tagged 99 excludes all the others. Selecting a body area overlays its red-dot
 * image in a container layout and deselecting hides it; the selected tags are kept in a list,
 * saved through the model as the list's string form, or null when empty, and the host is told
 * whether any are selected. A stored answer is turned back into an integer list by the model and
 * replayed onto the buttons and overlays by refreshViews. Buttons, overlay images and drawables
 * share one index order.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model.ANSWER_MODEL;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireA9Fragment
        extends Fragment
        implements QuestionnaireA_Model.AnswerCallBack
{
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA9Fragment.class);

    // interface of QuestionnaireResult
    private QuestionnaireResult questionnaireCallback;

    // ui of fragment
    private ConstraintLayout constraintLayout = null;
    /**
     * The exclusive option; the click handler treats every other button as multi-select.
     */
    private Button optionNone = null;
    /**
     * Ten body-area buttons, then optionNone last; loops that stop at size() - 1 skip it.
     */
    private List<Button> buttonList = null;
    /**
     * One overlay per body-area button at the same index; each is added to the container on first
     * show.
     */
    private List<ImageView> redDotImages = null;
    private int[] drawableOfRedDot = null;

    // fragment variables
    private List<Integer> answers = null;

    // model
    private QuestionnaireA_Model model = null;

    public QuestionnaireA9Fragment() {
        // Required empty public constructor
        questionnaireCallback = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment QuestionnaireA9Fragment.
     */
    public static QuestionnaireA9Fragment newInstance() {
        return new QuestionnaireA9Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a9, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View.OnClickListener onClickListener = v ->
        {
            // The click toggles the selection first, so the branches below see the new state.
            v.setSelected( !v.isSelected() );

            boolean isMultiSelection = !v.equals(optionNone);

            if ( isMultiSelection ) {
                if ( v.isSelected() ) {
                    // Finds the clicked button's index among the ten body areas to show the
                    // matching overlay; clicking neck, index 1, shows drawableOfRedDot[1] in image
                    // 1.
                    for (int  i = 0; i < buttonList.size() - 1; i++ ) {
                        // compare some thing in the list
                        if ( v.equals(buttonList.get(i)) ) {
                            showRedDotImg( drawableOfRedDot[i], i );
                            break;
                        }
                    }

                    answers.add( (Integer) v.getTag() );
                } else {
                    for ( int i = 0; i < buttonList.size() - 1; i++ ) {
                        // compare some thing in the list
                        if ( v.equals( buttonList.get(i) ) ) {
                            redDotImages.get(i).setVisibility(View.GONE);
                            break;
                        }
                    }

                    // The cast selects remove(Object), which removes the tag value; remove(int)
                    // would treat the tag as a list index.
                    answers.remove( (Integer) v.getTag() );
                }

            } else {
                if ( v.isSelected() ) {
                    // Selecting none deselects and disables every other button, hides all overlays
                    // and leaves 99 as the only answer.
                    for ( Button btn : buttonList ) {
                        if ( !btn.equals(v) ) {
                            btn.setEnabled(false);
                            btn.setSelected(false);
                        }
                    }

                    for ( ImageView image : redDotImages ) {
                        if ( image.getVisibility() == View.VISIBLE ) {
                            image.setVisibility(View.GONE);
                        }
                    }

                    answers.clear();
                    answers.add( (Integer) v.getTag() );
                } else {
                    // Deselecting none enables every button again, with the body areas still
                    // unselected.
                    for ( Button btn : buttonList ) {
                        btn.setEnabled(true);
                    }

                    answers.remove( (Integer) v.getTag() );
                }
            }

            // An empty list is saved as null; otherwise the List.toString form is saved, e.g. "[2,
            // 5]" for neck and loins, the form that onLoadQuAnswer later hands to
            // convertAnsToIntegerList.
            if ( answers.size() == 0 ) {
                model.saveAnswer(null);
            } else {
                model.saveAnswer(answers.toString());
            }

            Log.d(_TAG, String.format(" \nfunc: View.OnClickListener \nanswer: %s", answers.toString()));

            questionnaireCallback.requiredAnswer(answers.size() > 0, true);
        };

        // initViews must run before loading so buttonList, redDotImages and drawableOfRedDot exist
        // for refreshViews.
        initViews(view, onClickListener);

        model = new QuestionnaireA_Model(requireContext(), ANSWER_MODEL.A9, this);
        model.loadAnswer();
        questionnaireCallback = (QuestionnaireResult) requireContext();
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        FragmentActivity activity = getActivity();
        if ( answer == null ) {
            Log.d(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            // With nothing stored the list starts empty and no view is refreshed.
            answers = new ArrayList<>();
        } else {
            Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", answer));
            answers = model.convertAnsToIntegerList(answer);

            if (activity != null) activity.runOnUiThread(
                    () -> {
                        refreshViews();
                    }
            );
        }

        // Tells the host whether any tag was loaded.
        if (activity != null) activity.runOnUiThread( () -> questionnaireCallback.requiredAnswer(answers.size() > 0, true) );
    }

    /**
     * Replays the loaded tags: each matching button is selected, a body area also shows its
     * overlay at its list index, and 99 disables every other button. Example: answers [2, 5]
     * selects neck and loins and shows overlays 1 and 4.
     */
    private void refreshViews() {
        for ( Button btn : buttonList ) {
            if ( answers.contains( (Integer) btn.getTag() ) ) {
                btn.setSelected(true);

                if ( !btn.getTag().equals(99) ) {
                    int i = buttonList.indexOf(btn);
                    showRedDotImg(drawableOfRedDot[i], i);

                    Log.d(_TAG, String.format(" \nrefreshView \nindex = %d \n tag = %d", i, (Integer) btn.getTag() ));
                } else {
                    for ( Button other : buttonList ) {
                        if ( !other.equals(btn) ) {
                            other.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds an overlay lazily: while the image is not a child of the container the lookup returns
     * null, so it gets a generated id, its drawable, and constraints on all four sides to the
     * parent with match-constraint size, filling the container; later calls only make it visible.
     */
    private void showRedDotImg(int drawable, int redDotId) {
        if ( constraintLayout.getViewById( redDotImages.get( redDotId ).getId() ) == null ) {
            // set image view values
            redDotImages.get(redDotId).setId( View.generateViewId() );
            redDotImages.get(redDotId).setImageResource(drawable);
            redDotImages.get(redDotId).setVisibility(View.VISIBLE);

            // apply layout
            constraintLayout.addView(redDotImages.get(redDotId));

            ConstraintSet applyConstraintSet = new ConstraintSet();
            // Cloned after addView so the set includes the new image.
            applyConstraintSet.clone(constraintLayout);

            applyConstraintSet.constrainWidth(redDotImages.get(redDotId).getId(), ConstraintSet.MATCH_CONSTRAINT);
            applyConstraintSet.constrainHeight(redDotImages.get(redDotId).getId(), ConstraintSet.MATCH_CONSTRAINT);

            applyConstraintSet.connect(
                    redDotImages.get(redDotId).getId(), ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP
            );

            applyConstraintSet.connect(
                    redDotImages.get(redDotId).getId(), ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            );

            applyConstraintSet.connect(
                    redDotImages.get(redDotId).getId(), ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START
            );

            applyConstraintSet.connect(
                    redDotImages.get(redDotId).getId(), ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
            );

            applyConstraintSet.applyTo(constraintLayout);
        } else { // Just show
            redDotImages.get(redDotId).setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View sourceView, View.OnClickListener onClickListener) {
        TextView questionnaireA_TextView_numberQu = sourceView.findViewById( R.id.questionnaire_a_sequence);
        TextView questionnaireA_TextView_Qu = sourceView.findViewById(R.id.questionnaire_a_questionnaire);
        questionnaireA_TextView_numberQu.setText(getString(R.string.fragment_questionnaire_a9_question_number));
        questionnaireA_TextView_Qu.setText(getString(R.string.fragment_questionnaire_a9_question));

        constraintLayout = sourceView.findViewById(R.id.container_of_red_dots);

        Button arm = sourceView.findViewById(R.id.a9_option_arm);
        Button neck = sourceView.findViewById(R.id.a9_option_neck);
        Button backArea = sourceView.findViewById(R.id.a9_option_back);
        Button collarbone = sourceView.findViewById(R.id.a9_option_collarbone);
        Button loins = sourceView.findViewById(R.id.a9_option_loins);
        Button chest = sourceView.findViewById(R.id.a9_option_chest);
        Button hip = sourceView.findViewById(R.id.a9_option_hip);
        Button belly = sourceView.findViewById(R.id.a9_option_belly);
        Button thigh = sourceView.findViewById(R.id.a9_option_thigh);
        Button shank = sourceView.findViewById(R.id.a9_option_shank);
        optionNone = sourceView.findViewById(R.id.a9_option_none);

        buttonList = new ArrayList<>();

        buttonList.add(arm);
        buttonList.add(neck);
        buttonList.add(backArea);
        buttonList.add(collarbone);
        buttonList.add(loins);
        buttonList.add(chest);
        buttonList.add(hip);
        buttonList.add(belly);
        buttonList.add(thigh);
        buttonList.add(shank);
        buttonList.add(optionNone);

        // Body areas get tags 1 to 10 from their index plus one, e.g. neck at index 1 gets 2; the
        // last button, optionNone, gets 99. These values are what answers holds.
        for ( int i = 0; i < buttonList.size(); i++ ) {
            buttonList.get(i).setOnClickListener(onClickListener);

            if ( i == buttonList.size() - 1 ) {
                buttonList.get(i).setTag( 99 );
            } else {
                buttonList.get(i).setTag( Integer.valueOf(i) + 1 );
            }
        }

        redDotImages = new ArrayList<>();
        // Ten images, one per body area; none is attached until showRedDotImg runs.
        for ( int i = 0; i < 10; i++ ) {
            ImageView image = new ImageView( requireContext() );
            redDotImages.add(i, image);
        }

        // Order must match buttonList: drawableOfRedDot[i] is the overlay for buttonList.get(i).
        drawableOfRedDot = new int[]{
                R.drawable.questionnaire_a9_body_arm, R.drawable.questionnaire_a9_body_neck,
                R.drawable.questionnaire_a9_body_back, R.drawable.questionnaire_a9_body_collarbone,
                R.drawable.questionnaire_a9_body_loins, R.drawable.questionnaire_a9_body_chest,
                R.drawable.questionnaire_a9_body_hip, R.drawable.questionnaire_a9_body_belly,
                R.drawable.questionnaire_a9_body_thight, R.drawable.questionnaire_a9_body_shank
        };
    }
}
