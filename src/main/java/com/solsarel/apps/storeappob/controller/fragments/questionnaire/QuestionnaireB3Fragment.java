/*
 * Walks the user through eighteen style images in a ViewPager, revealing one page at a time: the
 * page for the next image is appended only after the current one is answered. Each answer is
 * stored under its 1-based page number in a JSON object saved through QuestionnaireB_Model.
 * observerAnsSize reports how many pages are answered, and the host activity is told the question
 * is complete only when all eighteen are. onLoadQuAnswer restores a saved object by rebuilding the
 * pages, reselecting each stored choice and jumping to the first unanswered page.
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
import com.solsarel.apps.storeappob.model.model.QuestionnaireB_Model;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireB3Fragment extends Fragment
        implements QuestionnaireB_Model.AnswerCallBack,
        QuestionnaireItemPagerAdapter.NotifyValueCallBack {

    private final String _TAG = BasicUtils.getClassTag(QuestionnaireB3Fragment.class);

    private QuestionnaireResult questionnaireCallback = null;
    private QuestionnaireB_Model modelB = null;
    /**
     * Answers keyed "1", "2", … by page. Because a page is added only after the one before it is
     * answered, the keys stay contiguous from "1", which refreshViews relies on.
     */
    private JSONObject answers = null;

    private ViewPager viewPager = null;
    private QuestionnaireItemPagerAdapter pagerAdapter = null;
    /**
     * Backing list shared with pagerAdapter; a new page appears by adding to it and calling
     * notifyDataSetChanged.
     */
    private List<QuestionnaireItem> questionnaireItemList = null;
    /**
     * Drawable ids of the pages in order, filled by initViews.
     */
    private int[] styleImages = null;

    /**
     * Equals the number of style images, so passing requires every page to be answered.
     */
    private final int minimumSelectedCount = 18;
    /**
     * Number of answered keys; its observer tells the activity whether that equals
     * minimumSelectedCount.
     */
    private final MutableLiveData<Integer> observerAnsSize =
            new MutableLiveData<>();

    public static QuestionnaireB3Fragment newInstance() {
        return new QuestionnaireB3Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_questionnaire_b3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(_TAG, "onViewCreated");

        // postValue queues 0 for the main thread. The observer receives values only once the view
        // lifecycle is started, after questionnaireCallback is assigned at the end of this method.
        this.observerAnsSize.postValue(0);
        this.observerAnsSize.observe(this.getViewLifecycleOwner(),
                value -> questionnaireCallback.requiredAnswer(value == minimumSelectedCount, true));

        this.modelB = new QuestionnaireB_Model(requireContext(), QuestionnaireB_Model.ANSWER_MODEL.B3,
                this);
        modelB.loadAnswer();

        initViews(view);

        this.questionnaireCallback = (QuestionnaireResult) this.requireActivity();
    }

    /**
     * Listener registered on pagerAdapter in initViews; value is stored for the page currently on
     * screen.
     */
    @Override
    public void onStyleSelected(int value) {
        Log.v(_TAG, String.format(" \nfunc: onStyleSelected \nget style value. \n" +
                "style value = %d \n" +
                "current page index = %d", value, this.viewPager.getCurrentItem()));
        try {
            // Pages are 0-based but keys are 1-based, so page 0 is stored under "1".
            String page_index = String.valueOf(this.viewPager.getCurrentItem() + 1);
            // check whether the current page has been answered yet
            if (this.answers.isNull(page_index)) {
                Log.d(_TAG, "the index of current page is null");
                // create the next page unless the current page is the last one
                if (this.viewPager.getCurrentItem() < (styleImages.length - 1)) {
                    // On the first answer to page index 2, the image at index 3 is appended, so
                    // the user can swipe forward only after answering.
                    this.questionnaireItemList.add(
                            new QuestionnaireItem(
                                    this.styleImages[this.viewPager.getCurrentItem() + 1]));
                    pagerAdapter.notifyDataSetChanged();
                    this.answers.put(page_index, value);
                } else if (this.viewPager.getCurrentItem() == (styleImages.length - 1)) {
                    this.answers.put(page_index, value);
                }
            } else {
                Log.d(_TAG, "the index of current page is not null");
                // Re-answering a page overwrites its value without adding a page.
                this.answers.put(page_index, value);
            }

            this.modelB.saveAnswer(this.answers.toString());

            // With all 18 keys present the length equals minimumSelectedCount, and the observer
            // reports completion.
            observerAnsSize.setValue(this.answers.length());

            Log.v(_TAG, String.format(" \nfunc: onViewCreated " +
                    "\nmsg: insert the default answer of B3 to db." +
                    " \njson object of answer: %s", new GsonBuilder().setPrettyPrinting()
                    .create().toJson(this.answers)));
        } catch (JSONException e) {
            Log.e(_TAG, String.format(" \nfunc: onStyleSelected \nJSONException: %s",
                    e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadQuAnswer(String answer) {
        // A null answer starts empty, and the pager keeps only the first page that initViews
        // created.
        if (answer == null) {
            Log.v(_TAG, " \nfunc: onLoadQuAnswer \nno answer in the db.");
            this.answers = new JSONObject();
        } else {
            Log.v(_TAG, String.format(" \nfunc: onLoadQuAnswer \n" +
                    "msg: get B3 from db \n" +
                    "B3 answer: %s", answer));
            this.answers = modelB.convertStringToJObj(answer);
            FragmentActivity activity = getActivity();
            // Posted to the main thread because refreshViews changes the adapter, the pager and
            // LiveData; skipped when no activity is attached.
            if (activity != null) activity.runOnUiThread(this::refreshViews);
        }
    }

    /**
     * Rebuilds the pages from the saved object, and only while the pager is not on the last page.
     * The loop runs i from 0 to answers.length(), one pass more than there are answers. With keys
     * "1" and "2" it creates pages 0, 1 and 2, reselects the stored buttons on pages 0 and 1, and
     * lands on page 2.
     */
    private void refreshViews() {
        boolean b = this.viewPager.getCurrentItem() < (this.styleImages.length - 1);
        if (b) {
            if (this.questionnaireItemList.size() > 0) {
                this.questionnaireItemList.clear();
            }

            for (int i = 0; i <= this.answers.length(); i++) {
                // With all 18 answered, the final pass has no image at index 18 and adds no page.
                if (i != this.styleImages.length) {
                    this.questionnaireItemList.add(new QuestionnaireItem(this.styleImages[i]));
                }
                this.pagerAdapter.notifyDataSetChanged();

                try {
                    // The page view is found by its position tag, then its chosen button is found
                    // by the stored answer read as a string, so button tags must use that string
                    // form.
                    View itemView = this.viewPager.findViewWithTag(i);

                    String page_index = String.valueOf(i + 1);
                    if (!this.answers.isNull(page_index)) {
                        String answer = this.answers.getString(page_index);
                        if (itemView != null) {
                            Log.d(_TAG, String.format(" \nfunc: refreshViews \ni + 1 = %d \nanswer = %s",
                                    (i + 1), answer));
                            Button button = itemView.findViewWithTag(answer);
                            if (button != null) {
                                button.setSelected(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s",
                            e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            // Jumps to the first unanswered page; with 18 answers, index 18 is past the end and
            // ViewPager clamps it to the last page.
            this.viewPager.setCurrentItem(this.answers.length(), true);
            // Recomputes the pass state from the restored count.
            this.observerAnsSize.setValue(this.answers.length());
        }
    }

    /**
     * Builds the title, a 44dp bottom spacer and the pager between them inside the layout's
     * ConstraintLayout; each view is added before a ConstraintSet is cloned so the set knows its
     * id.
     */
    private void initViews(View view) {
        ConstraintLayout constraintLayout =
                view.findViewById(R.id.frag_b3_parent);

        TextView textView = new TextView(requireContext());
        textView.setId(View.generateViewId());
        textView.setTypeface(getResources().getFont(R.font.notosans_tc_medium));
        textView.setText(getString(R.string.fragment_questionnaire_b3_question));
        textView.setTextColor(
                ResourcesCompat.getColor(getResources(), R.color.black_dark, null));
        textView.setTextSize(18f);
        textView.setGravity(Gravity.CENTER);

        constraintLayout.addView(textView);

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.constrainWidth(textView.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(textView.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(textView.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 20f));
        set.connect(textView.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(textView.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(constraintLayout);

        View v = new View(requireContext());
        v.setId(View.generateViewId());
        v.setBackgroundColor(
                ResourcesCompat.getColor(getResources(), R.color.white, null));

        constraintLayout.addView(v);

        set = new ConstraintSet();
        set.clone(constraintLayout);
        set.constrainWidth(v.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(v.getId(),
                ScreenUtils.resizeViewSize(
                        requireContext(),
                        ScreenUtils.convertDpToPixel(requireContext(), 44f)));
        set.connect(v.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(v.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(v.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.applyTo(constraintLayout);

        this.styleImages = new int[]{
                R.drawable.questionnaire_style_01,
                R.drawable.questionnaire_style_02,
                R.drawable.questionnaire_style_03,
                R.drawable.questionnaire_style_04,
                R.drawable.questionnaire_style_05,
                R.drawable.questionnaire_style_06,
                R.drawable.questionnaire_style_07,
                R.drawable.questionnaire_style_08,
                R.drawable.questionnaire_style_09,
                R.drawable.questionnaire_style_10,
                R.drawable.questionnaire_style_11,
                R.drawable.questionnaire_style_12,
                R.drawable.questionnaire_style_13,
                R.drawable.questionnaire_style_14,
                R.drawable.questionnaire_style_15,
                R.drawable.questionnaire_style_16,
                R.drawable.questionnaire_style_17,
                R.drawable.questionnaire_style_18,
        };

        this.questionnaireItemList = new ArrayList<>();
        // Only the first page exists at the start; later pages are appended by onStyleSelected or
        // refreshViews.
        this.questionnaireItemList.add(new QuestionnaireItem(styleImages[0]));

        this.viewPager = new ViewPager(requireContext());
        this.pagerAdapter = new QuestionnaireItemPagerAdapter(
                this.viewPager,
                this.questionnaireItemList,
                this.getLayoutInflater());
        this.pagerAdapter.setStyleValueListener(this);
        this.viewPager.setId(View.generateViewId());
        this.viewPager.setAdapter(this.pagerAdapter);
        // The offscreen limit equals the image count, so the pager keeps every page it has created
        // instead of dropping distant ones, and refreshViews can find them by tag.
        this.viewPager.setOffscreenPageLimit(this.styleImages.length);
        this.viewPager.setClipChildren(false);
        this.viewPager.setClipToPadding(false);
        this.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 37dp side padding with clipping turned off lets the neighbouring pages show at the
        // edges.
        this.viewPager.setPadding(
                (int) ScreenUtils.convertDpToPixel(requireContext(), 37f),
                0,
                (int) ScreenUtils.convertDpToPixel(requireContext(), 37f),
                0);

        constraintLayout.addView(this.viewPager);

        set = new ConstraintSet();
        set.clone(constraintLayout);
        set.constrainWidth(viewPager.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(viewPager.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.connect(viewPager.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(viewPager.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The pager fills the height between the title's bottom and the spacer's top.
        set.connect(viewPager.getId(), ConstraintSet.TOP,
                textView.getId(), ConstraintSet.BOTTOM);
        set.connect(viewPager.getId(), ConstraintSet.BOTTOM,
                v.getId(), ConstraintSet.TOP);
        set.applyTo(constraintLayout);
    }
}
