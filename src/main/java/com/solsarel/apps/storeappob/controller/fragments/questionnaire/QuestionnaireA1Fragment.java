/*
 * Shows eighteen style pictures one page at a time in a ViewPager and records the option picked on
 * each, adding the next picture only after the current one is answered. onViewCreated creates the
 * model, asks it to load the stored answer, builds the question text, divider and pager in code,
 * and links a LiveData count to the host activity's requiredAnswer callback. onLoadQuAnswer parses
 * the stored JSON, or starts an empty one, and refreshViews rebuilds the pages and reselects saved
 * buttons. Each onStyleSelected call from the pager adapter writes the choice under the 1-based
 * page key, saves the whole JSON through the model and republishes the answer count.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.adapter.QuestionnaireItemPagerAdapter;
import com.solsarel.apps.storeappob.controller.extension.item.QuestionnaireItem;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   Questionnaire Fragment A1.
 */
public class QuestionnaireA1Fragment
        extends Fragment
        implements
        QuestionnaireItemPagerAdapter.NotifyValueCallBack,
        QuestionnaireA_Model.AnswerCallBack {

    /******************************************************************
     * private value
     ******************************************************************/
    final String _TAG = BasicUtils.getClassTag(QuestionnaireA1Fragment.class);

    // it's use to notify the changes between Fragment and Activity.
    private QuestionnaireResult questionnaireCallback = null;

    // it's use to store img which you choose.
    private QuestionnaireA_Model model = null;

    // it's used to store the answers which passing by model.
    private JSONObject answers = null;
    // it's used to check the amount of selected pictures.
    private final int minimumSelectedCount = 18; // it should be 18 (default: 18).
    /**
     * Holds the number of answered pictures; its observer reports the answer as complete only when
     * the count equals minimumSelectedCount.
     */
    private final MutableLiveData<Integer> observerAnsSize = new MutableLiveData<>();

    // it's used to display pictures.
    private ViewPager viewPager = null;
    /**
     * Adapter and item list share the same list object, so adding to questionnaireItemList and
     * calling notifyDataSetChanged adds a page.
     */
    private QuestionnaireItemPagerAdapter pagerAdapter = null;
    private List<QuestionnaireItem> questionnaireItemList = null;
    /**
     * Drawable ids in page order; index i is page i, and its answer is stored under key i + 1.
     */
    private int[] styleImages = null;


    /******************************************************************
     * public method
     ******************************************************************/
    // fragment initialization method.
    public static QuestionnaireA1Fragment newInstance() {
        return new QuestionnaireA1Fragment();
    }

    /******************************************************************
     * override method
     ******************************************************************/
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionnaire_a1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // postValue delivers the 0 later on the main thread, after onViewCreated has assigned
        // questionnaireCallback, so the first observer call finds it set.
        observerAnsSize.postValue(0);
        // For example 17 answers report false and 18 report true; the second argument is always
        // true here.
        observerAnsSize.observe(getViewLifecycleOwner(), count -> {
            // check whether the amount of selected pictures is 18.
            questionnaireCallback.requiredAnswer(count == minimumSelectedCount, true);
        });

        // The model reports back through onLoadQuAnswer, which fills answers; onStyleSelected
        // reads answers, so it must be set before the user picks.
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A1, this);
        // start to load answer from the db.
        model.loadAnswer();
        // initViews must run before any refreshViews call, which needs viewPager, pagerAdapter,
        // styleImages and the item list.
        initViews(view);
        questionnaireCallback = (QuestionnaireResult) requireActivity();
    }

    /**
     * Called by the pager adapter with the value of the option pressed on the current page.
     */
    @Override
    public void onStyleSelected(int selected) {
        Log.v(_TAG, String.format(" \nfunc: onStyleSelected \nget style value. \nstyle value = %d \ncurrent page index = %d", selected, viewPager.getCurrentItem()));

        try {
            // JSON keys are 1-based strings, so page 0 is stored as "1"; for example choosing 3 on
            // page 0 gives {"1":3}.
            String index = String.valueOf(viewPager.getCurrentItem() + 1);
            // check whether the index of JObj is null.
            if (answers.isNull(index)) {
                // A first answer for this page; on any page but the last it also adds the next
                // picture so the user can move on.
                Log.d(_TAG, "the index of current page is null");

                // to check whether current index is less than the last pic index.
                if (viewPager.getCurrentItem() < styleImages.length - 1) {
                    // add next view holder with adapter.
                    questionnaireItemList.add(new QuestionnaireItem(styleImages[viewPager.getCurrentItem() + 1]));
                    // Page count grows by one per new answer, so pages never exceed answers plus
                    // one.
                    pagerAdapter.notifyDataSetChanged();
                    // start to store the answer index as string.
                    answers.put(index, selected);

                    // check whether current index is the last pic index.
                } else if (viewPager.getCurrentItem() == styleImages.length - 1) {
                    // The last page (index 17) has no next picture to add, so only the answer is
                    // stored.
                    answers.put(index, selected);
                }
                // the index of JObj is not null. then update it.
            } else {
                Log.d(_TAG, "the index of current page is not null");
                // Changing an earlier answer only overwrites its value; no page is added.
                answers.put(index, selected);
            }

            // store the answers (model/db).
            model.saveAnswer(answers.toString());
            // setValue must run on the main thread, which holds for this UI callback; the count is
            // the number of keys, so 18 keys completes the set.
            observerAnsSize.setValue(answers.length());
            Log.v(_TAG, String.format(" \nfunc: onViewCreated \nmsg: insert the default answer of B3 to db. \njson object of answer: %s", new GsonBuilder().setPrettyPrinting().create().toJson(answers)));

        } catch (JSONException exception) {
            Log.e(_TAG, String.format(" \nfunc: onStyleSelected \nJSONException: %s", exception.getLocalizedMessage()));
            exception.printStackTrace();
        }
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        // A null answer means nothing is stored yet; the empty JSON stays and the single first
        // page built by initViews is kept.
        if (answer == null) {
            Log.v(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            this.answers = new JSONObject();
        } else {
            Log.v(_TAG, String.format(" \nfunc: onLoadQuAnswer \nmsg: get A1 from db \nA1 answer: %s", answer));
            // runOnUiThread runs the refresh at once on the main thread or posts it there from
            // another thread, since it touches views and setValue.
            this.answers = model.convertStringToJObj(answer);
            // refresh view.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> refreshViews());
        }
    }

    /******************************************************************
     * method
     ******************************************************************/
    /**
     * refresh view according to the answers.
    **/
    private void refreshViews() {
        // Runs only while the pager is not on the last page; at load the pager is on page 0, so it
        // runs.
        if (viewPager.getCurrentItem() < styleImages.length - 1) {
            // remove all if it's not empty.
            if (questionnaireItemList.size() > 0) {
                // Pages are rebuilt from scratch so the list matches the stored answers instead of
                // appending to the initial page.
                questionnaireItemList.clear();
            }

            // Walks one step past the answer count to add the first unanswered page; for example 5
            // answers give i from 0 to 5 and six pages, with page 5 open for input.
            for (int i = 0; i <= this.answers.length(); i++) {
                // if index isn't the last one.

                if (i != styleImages.length) {
                    // With all 18 answered, i reaches 18 and the check skips it, so no index past
                    // the array is read.
                    questionnaireItemList.add(new QuestionnaireItem(styleImages[i]));
                }
                // notified data has been changed.
                pagerAdapter.notifyDataSetChanged();

                // Looks up the page view whose tag equals the Integer position; pages not yet
                // built return null and get no button selected.
                try {
                    // get the view selected.
                    View view = this.viewPager.findViewWithTag(i);

                    // if index is not null.
                    if (!answers.isNull(String.valueOf(i + 1))) {
                        // getString turns the stored number into text, for example 3 into "3", and
                        // the option button is found by that String tag.
                        String index = answers.getString(String.valueOf(i + 1));

                        // if view isn't null.
                        if (view != null) {
                            Log.d(_TAG, String.format(" \nfunc: refreshViews \ni + 1 = %d \nanswer = %s", i + 1, index));

                            // find out which button should be selected (tag).
                            Button option = view.findViewWithTag(index);

                            // set the button as selected status (true).
                            if (option != null) {
                                option.setSelected(true);
                            }
                        }
                    }
                } catch (JSONException exception) {
                    Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", exception.getLocalizedMessage()));
                    exception.printStackTrace();
                }
            }

            // start to load.
            this.viewPager.setCurrentItem(this.answers.length(), true);
            // Opens the first unanswered page, or index 18 when all are answered, and republishes
            // the count so the activity sees the loaded state.
            observerAnsSize.setValue(this.answers.length());
        }
    }

    /**
     * Builds the question text, divider and pager in code and constrains them inside the layout's
     * parent ConstraintLayout.
     */
    private void initViews(@NonNull View view) {
        ConstraintLayout parentLayout = view.findViewById(R.id.frag_a1_parent);

        // question text.
        TextView question = new TextView(requireContext());
        question.setId(View.generateViewId());
        question.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        question.setText(getString(R.string.fragment_questionnaire_b3_question));
        question.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        question.setTextSize(18);
        question.setGravity(Gravity.CENTER);
        // The view must be added before the ConstraintSet is cloned, since clone copies only the
        // children already present.
        parentLayout.addView(question);

        // set constraint for question text.
        ConstraintSet constraintSet = new ConstraintSet();
        // Clone, change and apply are repeated after each addView so every new child gets
        // constraints.
        constraintSet.clone(parentLayout);
        constraintSet.constrainWidth(question.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(question.getId(), ConstraintSet.WRAP_CONTENT);
        // Pinned 20dp below the top and stretched between start and end; MATCH_CONSTRAINT makes
        // the width fill that span.
        constraintSet.connect(question.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) ScreenUtils.convertDpToPixel(requireContext(), 20));
        constraintSet.connect(question.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(question.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.applyTo(parentLayout);

        // view pager bottom divider.
        View bottomDivider = new View(requireContext());
        bottomDivider.setId(View.generateViewId());
        bottomDivider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        parentLayout.addView(bottomDivider);

        // set constraint for bottom divider
        constraintSet.clone(parentLayout);
        constraintSet.constrainWidth(bottomDivider.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(bottomDivider.getId(), ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 44)));
        constraintSet.connect(bottomDivider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(bottomDivider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // Anchored to the bottom, so the pager can be stretched between the question and this
        // divider.
        constraintSet.connect(bottomDivider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(parentLayout);

        // images which use for view pager.
        styleImages = new int[] {
                R.drawable.questionnaire_style_01, R.drawable.questionnaire_style_02, R.drawable.questionnaire_style_03,
                R.drawable.questionnaire_style_04, R.drawable.questionnaire_style_05, R.drawable.questionnaire_style_06,
                R.drawable.questionnaire_style_07, R.drawable.questionnaire_style_08, R.drawable.questionnaire_style_09,
                R.drawable.questionnaire_style_10, R.drawable.questionnaire_style_11, R.drawable.questionnaire_style_12,
                R.drawable.questionnaire_style_13, R.drawable.questionnaire_style_14, R.drawable.questionnaire_style_15,
                R.drawable.questionnaire_style_16, R.drawable.questionnaire_style_17, R.drawable.questionnaire_style_18
        };

        // set up for view pager adapter and initialization default values.
        questionnaireItemList = new ArrayList<>();
        // Starts with only the first picture; more pages are added as answers arrive.
        questionnaireItemList.add(new QuestionnaireItem(styleImages[0]));
        viewPager = new ViewPager(requireContext());
        pagerAdapter = new QuestionnaireItemPagerAdapter(viewPager, questionnaireItemList, getLayoutInflater());
        pagerAdapter.setStyleValueListener(this);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 18 on each side keeps every built page alive, so refreshViews can find each
        // page by tag.
        viewPager.setOffscreenPageLimit(minimumSelectedCount);
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With clipToPadding off, neighbouring pages are drawn in the 37dp side padding beside the
        // current one.
        viewPager.setPadding((int) ScreenUtils.convertDpToPixel(requireContext(), 37), 0, (int) ScreenUtils.convertDpToPixel(requireContext(), 37), 0);
        parentLayout.addView(viewPager);

        // set constraint for view pager.
        constraintSet.clone(parentLayout);
        constraintSet.constrainWidth(viewPager.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(viewPager.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.connect(viewPager.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(viewPager.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // Both question and bottomDivider must already be in the layout for these vertical links
        // to resolve.
        constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, question.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(viewPager.getId(), ConstraintSet.BOTTOM, bottomDivider.getId(), ConstraintSet.TOP);
        constraintSet.applyTo(parentLayout);
    }
}
