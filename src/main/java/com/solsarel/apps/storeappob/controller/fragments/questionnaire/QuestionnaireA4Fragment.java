/*
 * Shows question A4 as a grid of twenty colour icons plus an "any colour" button, and keeps the
 * chosen icons' tags, or the single tag "ALL", in answers. onCreateView sets up the texts and a
 * translucent mask, builds a QuestionnaireA_Model for A4, asks it to load the stored answer and
 * then generates the icons with a shared click listener. answers stays null until onLoadQuAnswer
 * runs, and both click handlers ignore taps until then. Each change is saved through the model and
 * reported to the host through QuestionnaireResult. A loaded answer is applied to the views by
 * refreshViews, posted to the main thread.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.solsarel.apps.storeappob.view.ComponentQuSelectableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuestionnaireA4Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {

    final String _TAG = BasicUtils.getClassTag(QuestionnaireA4Fragment.class);

    private QuestionnaireResult questionnaireCallback = null;

    private LinearLayout colorLayoutContainer = null;

    private final List<ComponentQuSelectableImageView> colorList = new ArrayList<>();

    /**
     * Null until onLoadQuAnswer sets it, either to an empty list or to the parsed stored answer.
     */
    private List<String> answers = null;

    private QuestionnaireA_Model model = null;

    /**
     * The "any colour" button. Choosing it replaces every individual colour choice.
     */
    private Button option_any_color = null;

    /**
     * A translucent overlay shown over the colour grid while "any colour" is selected.
     */
    private View colors_mask_layout = null;

    public QuestionnaireA4Fragment() {
        // Required empty public constructor
    }

    public static QuestionnaireA4Fragment newInstance() {

        return new QuestionnaireA4Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View.OnClickListener onClickListener;

        // Inflate the layout for this fragment
        View baseview = inflater.inflate(R.layout.fragment_questionnaire_a4, container, false);

        Log.d(_TAG, String.format(
                " View.OnClickListener \n" +
                        "List: %s", answers)
        );

        TextView seqView = baseview.findViewById(R.id.questionnaire_a_sequence),
                qstionView = baseview.findViewById(R.id.questionnaire_a_questionnaire);

        seqView.setText(getString(R.string.fragment_questionnaire_a4_question_number));

        qstionView.setText(getString(R.string.fragment_questionnaire_a4_question));

        colorLayoutContainer = baseview.findViewById(R.id.color_layout_container);

        option_any_color = baseview.findViewById(R.id.a4_anycolors);

        // This tag is the value stored in answers when "any colour" is chosen, and refreshViews
        // looks for it.
        option_any_color.setTag("ALL");

        colors_mask_layout = baseview.findViewById(R.id.a4_color_mask_view);

        // Gives the mask a white colour with transparency applied by ScreenUtils. The result is
        // parsed by Color.parseColor.
        colors_mask_layout.setBackgroundColor(Color.parseColor(
                        ScreenUtils.setBackgroundTransparency("FFFFFF", 60)
                )
        );

        // Moves the mask above its siblings in its parent so it covers the icons when visible.
        colors_mask_layout.bringToFront();

        // The inflated view's context must implement QuestionnaireResult, otherwise this cast
        // throws ClassCastException.
        questionnaireCallback = (QuestionnaireResult) baseview.getContext();

        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A4, this);

        // The result arrives through onLoadQuAnswer, which sets answers.
        model.loadAnswer();

        // dynamics generation color icons
        onClickListener = v -> {
            // Taps made before answers is set are ignored, so nothing is saved from a partial
            // state.
            if (answers == null) return;

            ((ComponentQuSelectableImageView) v).setSelected(!v.isSelected());

            ((ComponentQuSelectableImageView) v).setItemProps();

            // Selected icons append their tag, such as "2-3". List.remove(Object) takes out only
            // the first matching copy.
            if (v.isSelected())
                answers.add(v.getTag().toString());
            else
                answers.remove(v.getTag().toString());

            // Write the answer once modify the selection.
            if (answers.size() == 0)
                model.saveAnswer(null);
            else
                model.saveAnswer(answers.toString());

            Log.d(_TAG, String.format(
                    " \n" +
                            "func: View.OnClickListener \n" +
                            "answer: %s", answers.toString()));


            questionnaireCallback.requiredAnswer(answers.size() > 0, true);
        };

        // Icons are created only after the listener exists, because each one is given it as it is
        // built.
        generateColorImage(onClickListener);

        option_any_color.setOnClickListener(v -> {
            if (answers == null) return;
            // Starting from empty makes each branch leave a plain result: selecting yields ["ALL"]
            // and deselecting yields [].
            answers.clear(); //refresh the answers

            v.setSelected(!v.isSelected());

            if (v.isSelected()){

                // Every icon is cleared and disabled so the "any colour" choice cannot be mixed
                // with individual colours.
                for (int j = 0; j < colorList.size(); j++){

                    colorList.get(j).setSelected(false);

                    colorList.get(j).setItemProps();

                    colorList.get(j).setEnabled(false);
                }

                colors_mask_layout.setVisibility(View.VISIBLE);

                answers.add(v.getTag().toString());

                questionnaireCallback.requiredAnswer(true, true);

            } else {

                // Deselecting re-enables the icons with nothing chosen, so the host is told no
                // answer is held.
                for (int j = 0; j < colorList.size(); j++){

                    colorList.get(j).setSelected(false);

                    colorList.get(j).setItemProps();

                    colorList.get(j).setEnabled(true);
                }

                colors_mask_layout.setVisibility(View.GONE);

                questionnaireCallback.requiredAnswer(false, true);
            }

            // Write the answer once modify the selection.
            if (answers.size() == 0)
                model.saveAnswer(null);
            else
                model.saveAnswer(answers.toString());

            Log.d(_TAG, String.format(
                    " \n" +
                            "func: View.OnClickListener \n" +
                            "answer: %s", answers.toString()));

        });

        // Sends the starting state based on the answers held when the view is built.
        questionnaireCallback.requiredAnswer(answers.size() > 0, true);

        return baseview;
    }

    @Override
    public void onLoadQuAnswer(@Nullable String listString) {

        if (listString == null){

            Log.v(_TAG, " \n" +
                    "func: onLoadAnswerFromDB \n" +
                    "no answer in the db.");

            // An empty list, rather than null, lets the click handlers start working.
            answers = new ArrayList<>();
        } else {

            answers = model.convertAnsToStringList(listString);

            Log.v(_TAG, String.format(
                    " \n" +
                            "func: onLoadAnswerFromDB \n" +
                            "answer list: %s", answers.toString()));

            // Posting to the main looper makes the view changes run on the UI thread, whatever
            // thread this callback came from.
            Handler handlerMain = new Handler(Looper.getMainLooper());
            handlerMain.post(this::refreshViews);
        }
    }

    /**
     * Builds five horizontal rows of four colour icons, twenty in all. Each icon is added to
     * colorList and given clickListener, and its tag "row-column" encodes its position. The
     * position also picks its colour from colorDrawables in row order.
     */
    private void generateColorImage(View.OnClickListener clickListener){

        LinearLayout.LayoutParams layoutParamsContainer;

        LinearLayout lin;

        ComponentQuSelectableImageView colorIcon;

        LinearLayout.LayoutParams layoutParams;

        // Clearing stops a rebuilt view from adding a second set of twenty icons to colorList.
        if (colorList.size() > 0)
            colorList.clear();

        // The order here fixes which colour each tag shows, since icons take these entries one by
        // one.
        Drawable[] colorDrawables = new Drawable[]{

                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_black, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_white, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_red, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_olive, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_sun_orange, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_bark, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_khaki, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_yellow, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_dark_goldenrod, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_grass_green, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_light_green, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_green, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_sky_blue, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_cerulean_blue, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_blue, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_amethyst, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_violet, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_rose_red, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_strong_red, null),
                ResourcesCompat.getDrawable(getResources(), R.color.questionnaire_color_pink, null)

        };

        // Runs 0 to 19 across the nested loops, so that indx = (i-1)*4 + (j-1). For example, i=3,
        // j=2 gives 9, which is grass green.
        int indx = 0;

        // attributes for the displaying objects

        for (int i = 1; i < 6; i++) {

            lin = new LinearLayout(requireContext());

            layoutParamsContainer = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lin.setLayoutParams(layoutParamsContainer);
            lin.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsContainer.gravity = Gravity.CENTER;

            // Columns run j = 1 to 4, matching the twenty entries of colorDrawables over five
            // rows.
            for (int j = 1; j < 5; j++) {

                colorIcon = new ComponentQuSelectableImageView(requireContext());

                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Only the first three icons in a row get weight 1, and the fourth keeps its
                // wrapped width.
                if (j < 4)
                    layoutParams.weight = 1;

                // The 20 dp bottom gap is converted to pixels for the current screen density.
                layoutParams.bottomMargin = (int) ScreenUtils.convertDpToPixel(requireContext(), 20);

                colorIcon.setLayoutParams(layoutParams);
                colorIcon.setSelectableImgRes(colorDrawables[indx]);

                indx++;

                // Tags run from "1-1" to "5-4". The stored answer holds these strings, and
                // refreshViews matches against them.
                colorIcon.setTag(String.format(Locale.getDefault(),
                        "%d-%d", i,j));

                lin.addView(colorIcon);

                colorList.add(colorIcon);

                colorIcon.setOnClickListener(clickListener);

            }
            colorLayoutContainer.addView(lin);
        }
    }

    /**
     * Applies the loaded answers. "ALL" takes the "any colour" path and ignores individual tags.
     * Otherwise, each icon whose tag is listed is selected and then given setItemProps, as the
     * click listener does.
     */
    private void refreshViews(){
        ComponentQuSelectableImageView colorIcon;

        if (answers.contains(option_any_color.getTag().toString())) {
            option_any_color.setSelected(true);
            // Brings the mask in front again before showing it.
            colors_mask_layout.bringToFront();
            colors_mask_layout.setVisibility(View.VISIBLE);
            for (int j = 0; j < colorList.size(); j++)
                colorList.get(j).setEnabled(false);
        } else {

            for (int i = 0; i < colorList.size(); i++) {

                colorIcon = colorList.get(i);

                if (answers.contains(colorIcon.getTag().toString())) {

                    colorIcon.setSelected(true);

                    colorIcon.setItemProps();

                }
            }
        }
    }

}
