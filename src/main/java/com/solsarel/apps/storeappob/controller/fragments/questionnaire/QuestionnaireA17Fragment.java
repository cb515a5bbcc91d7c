/*
 * Shows a five-item price-range question: the user picks a clothing item card (top, bottoms,
 * dress, coat, accessory), then taps one of five segments to set that item's price range. Answers
 * are kept in a JSONObject that maps each item key to a segment number from 1 to 5. Saved answers
 * are loaded through QuestionnaireA_Model, whose onLoadQuAnswer callback fills the JSON and
 * redraws the item cards. Every later change is pushed through observerOfAns, whose observer saves
 * it through the model. After each load or change, the host QuestionnaireResult is told whether
 * all five items are answered.
 */
package com.solsarel.apps.storeappob.controller.fragments.questionnaire;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.QuestionnaireResult;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.QuestionnaireA_Model;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireA17Fragment extends Fragment implements QuestionnaireA_Model.AnswerCallBack {
    private final String _TAG = BasicUtils.getClassTag(QuestionnaireA17Fragment.class);
    private QuestionnaireResult questionnaireCallback = null;
    /**
     * Item key to segment number (1..5); stays null until onLoadQuAnswer runs, and the item
     * listener does nothing while it is null.
     */
    private JSONObject answers = null;
    /**
     * Number of the five validated_* flags that are true; the question counts as answered only
     * when this reaches 5.
     */
    private short finalClickNum = 0;

    /**
     * Per-item answered flags. They are set by a card click, a segment click or a loaded answer,
     * and are never cleared here.
     */
    private boolean validated_top = false;
    private boolean validated_dress = false;
    private boolean validated_accessory = false;
    private boolean validated_bottoms = false;
    private boolean validated_coat = false;

    private MaterialCardView optionTop = null;
    private MaterialCardView optionDress = null;
    private MaterialCardView optionAccessory = null;
    private MaterialCardView optionBottoms = null;
    private MaterialCardView optionCoat = null;

    private ImageView imgTop = null;
    private ImageView imgDress = null;
    private ImageView imgAccessory = null;
    private ImageView imgBottoms = null;
    private ImageView imgCoat = null;

    private TextView priceTop = null;
    private TextView priceDress = null;
    private TextView priceAccessory = null;
    private TextView priceBottoms = null;
    private TextView priceCoat = null;

    private TextView subtitle = null;
    private ImageView indicator = null;
    /**
     * Full label of the last tapped segment, for example the lowest range with its "under" suffix;
     * the segment listener shows it on the current card.
     */
    private String price = null;
    private TextView priceRange = null;
    private TextView priceRangeEnd = null;
    /**
     * Disabled in initViews and enabled by the first card click, so segment taps are ignored until
     * an item is chosen and index is valid.
     */
    private ConstraintLayout segmentContainer = null;


    /**
     * Segment views in order 1..5; initViews sets each one's tag to its position plus one, and
     * that tag is the value stored in answers.
     */
    private List<ImageView> segmentList =null;
    private List<MaterialCardView> itemList = null;
    private List<ImageView> itemIconList = null;
    private List<TextView> itemPriceList = null;

    /**
     * Position in itemList of the last clicked card; it stays -1 until a card is clicked, and the
     * segment listener reads it.
     */
    private short index = -1;
    private QuestionnaireA_Model model = null;
    /**
     * Each change to answers goes through this LiveData so that the observer in onViewCreated
     * saves it and updates the host's required-answer state.
     */
    private final MutableLiveData<JSONObject> observerOfAns = new MutableLiveData<>();
    /**
     * Set when answers loaded from storage are posted, so the observer skips saving that value
     * back once and then clears the flag.
     */
    private boolean hasLocalAns = false;

    private final String _topClothes = "TopClothes";
    private final String _bottoms = "Bottoms";
    private final String _dress = "Dress";
    private final String _outerwear = "Outerwear";
    private final String _accessory = "Accessory";
    /**
     * The order must match the card, icon and price lists in initViews, because index i of each
     * list gets tag keys[i]; the coat card is therefore tagged "Outerwear".
     */
    private final String[] keys = {_topClothes, _bottoms, _dress, _outerwear, _accessory};
    /**
     * Price labels indexed by segment number minus one, so a stored 3 shows prices[2].
     */
    private String[] prices = null;


    public QuestionnaireA17Fragment() {
        // Required empty public constructor
    }

    public static QuestionnaireA17Fragment newInstance() {
        return new QuestionnaireA17Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_questionnaire_a17, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Views and lists must exist before the listeners below use itemList, segmentList and the
        // tags.
        initViews(view);

        // A card click deselects every card, makes sure the item has an answer (segment 1 by
        // default), moves the indicator to the stored segment, then marks the card selected and
        // recounts the answered items.
        View.OnClickListener itemListener = clicked -> {
            // Clicks before the saved answer has loaded are ignored, since there is no JSON to
            // read or write yet.
            if (answers == null) return;

            // Clears every card's selection and gold styling so that only the clicked card is
            // highlighted afterwards.
            for (MaterialCardView  itemView : itemList) {
                itemView.setSelected(false);
                setUnselectedProp(itemView);

            }


            // itemList order matches keys, so index also picks the key the segment listener writes
            // to.
            index = (short)itemList.indexOf(clicked);

            // check if this item has no answer before
            for (int i = 0; i < itemIconList.size(); i++) {
                ImageView icon = itemIconList.get(i);
                // A visible hint icon means this item has no answer yet. It gets segment 1 by
                // default: the icon is hidden, the lowest range text is shown, and the answer is
                // saved through observerOfAns.
                if (
                        clicked.getTag().equals(icon.getTag())
                                &&
                                icon.getVisibility() == View.VISIBLE
                    ) {
                    //To-Do 重置view

                    icon.setVisibility(View.GONE);
                    priceRange.setVisibility(View.VISIBLE);
                    priceRange.setText(getString(R.string.fragment_questionnaire_a17_range_500));
                    priceRangeEnd.setVisibility(View.VISIBLE);
                    priceRangeEnd.setText(getString(R.string.fragment_questionnaire_a17_price_under));

                    if (clicked.getTag().equals(itemPriceList.get(i).getTag())) {
                        itemPriceList.get(i).setVisibility(View.VISIBLE);
                        itemPriceList.get(i).setText(prices[0]);
                        try {
                            // segmentList.get(0) carries tag 1, so a first click stores {key: 1}.
                            answers.put(clicked.getTag().toString(), segmentList.get(0).getTag());
                            observerOfAns.setValue(answers);
                        } catch (JSONException e) {
                            Log.e(_TAG, String.format(" \nfunc: OnClickListener \nJSONException:%s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }
                    break;
                }

            }

            // The segment bar is enabled only from here on, which keeps segment taps from using
            // index while it is -1.
            segmentContainer.setEnabled(true);

            //To-Do 加载值及标志点位置
            Iterator<String> ite = answers.keys();
            while(ite.hasNext()) {
                String key = ite.next();

                try {
                    // Only the clicked card's key is used; its stored segment decides where the
                    // indicator goes and which range text is shown.
                    if ((clicked.getTag()).equals(key)) {
                        //--index 按id = segment id - 1 算
                        int segNum = answers.getInt(key);
                        // Segment numbers start at 1 while list positions start at 0, so the match
                        // on i uses segmentList.get(i - 1); for example, a stored 3 moves the
                        // indicator to segment 3 and shows prices[2].
                        for (int i = 0; i <= segmentList.size(); i++) {

                            if (segNum == i) {
                                //调整标志点位置
                                ImageView targetImg = segmentList.get(i-1);
                                // Animates the indicator's translationX from its current value to
                                // the target segment's x over 300 ms, so the indicator slides
                                // rather than jumps.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX", indicator.getTranslationX(), targetImg.getX());
                                animator.setDuration(300);
                                animator.start();
                                // Segments 1 and 5 show the range and a separate suffix line; the
                                // middle three show one label from prices and hide the suffix.
                                if (i == 1) {
                                    //显示文字
                                    priceRange.setText(getString(R.string.fragment_questionnaire_a17_range_500));
                                    priceRangeEnd.setText(getString(R.string.fragment_questionnaire_a17_price_under));
                                    priceRangeEnd.setVisibility(View.VISIBLE);

                                } else if (i == 5) {
                                    //显示文字
                                    priceRange.setText(getString(R.string.fragment_questionnaire_a17_range_1500));
                                    priceRangeEnd.setText(getString(R.string.fragment_questionnaire_a17_price_up));
                                    priceRangeEnd.setVisibility(View.VISIBLE);
                                } else {
                                    priceRange.setText(prices[i - 1]);
                                    priceRangeEnd.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                        break;
                    }
                } catch (JSONException e) {
                    Log.e(_TAG, String.format(" \nfunc: OnClickListener \nJSONException:%s", e.getLocalizedMessage()));
                    e.printStackTrace();

                }
            }

            // Highlights the clicked card in gold, sets the subtitle to that item's name, and
            // marks the item answered; its answer was stored above.
            switch (clicked.getId()) {
                case R.id.a17_option_topClothes:
                    clicked.setSelected(true);
                    setSelectedProp(optionTop);
                    subtitle.setText(getString(R.string.fragment_questionnaire_a17_option_top));
                    validated_top = true;
                    break;

                case R.id.a17_option_dress:
                    clicked.setSelected(true);
                    setSelectedProp(optionDress);
                    subtitle.setText(getString(R.string.fragment_questionnaire_a17_option_dress));
                    validated_dress = true;
                    break;

                case R.id.a17_option_accessory:
                    clicked.setSelected(true);
                    setSelectedProp(optionAccessory);
                     subtitle.setText(getString(R.string.fragment_questionnaire_a17_option_accessory));
                    validated_accessory = true;
                    break;

                case R.id.a17_option_bottoms:
                    clicked.setSelected(true);
                    setSelectedProp(optionBottoms);
                    subtitle.setText(getString(R.string.fragment_questionnaire_a17_option_bottoms));
                    validated_bottoms = true;
                    break;


                case R.id.a17_option_coat:
                    clicked.setSelected(true);
                    setSelectedProp(optionCoat);
                    subtitle.setText(getString(R.string.fragment_questionnaire_a17_option_coat));
                    validated_coat = true;
                    break;
                default:
                    break;

            }
            // update the sum of clicked option
            finalClickNum = (short)((validated_top ? 1 : 0) + (validated_dress ? 1 : 0)
                                    + (validated_accessory ? 1 : 0) + (validated_bottoms ? 1 : 0) + (validated_coat ? 1 : 0));
            // Called directly here because a click on an item that already has an answer does not
            // go through observerOfAns.
            questionnaireCallback.requiredAnswer(5 == finalClickNum, true);






        };

        // A segment tap slides the indicator, works out the range label, and stores this segment's
        // number as the answer for the card at index.
        View.OnClickListener segmentListener = clicked ->
        {
            // Disabled until the first card click, so index is at least 0 whenever the code below
            // runs.
            if (!segmentContainer.isEnabled()) return;
            ImageView targetImg = (ImageView)clicked;
            // Same 300 ms slide as in the card listener, aimed at the tapped segment.
            ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX",indicator.getTranslationX(), targetImg.getX());
            animator.setDuration(300);
            animator.start();

            // Segments 1 and 5 combine the range with an "under" or "up" suffix in price and show
            // the suffix on its own line; segments 2 to 4 use a single range string.
            switch (clicked.getId()) {
                case R.id.a17_segment_1:
                    price = getString(R.string.fragment_questionnaire_a17_range_500) + getString(R.string.fragment_questionnaire_a17_price_under);
                    priceRange.setText(getString(R.string.fragment_questionnaire_a17_range_500));
                    priceRangeEnd.setVisibility(View.VISIBLE);
                    priceRangeEnd.setText(getString(R.string.fragment_questionnaire_a17_price_under));

                    break;
                case R.id.a17_segment_2:
                    price = getString(R.string.fragment_questionnaire_a17_range_500_800);
                    priceRange.setText(price);
                    priceRangeEnd.setVisibility(View.GONE);

                    break;
                case R.id.a17_segment_3:
                    price = getString(R.string.fragment_questionnaire_a17_range_800_1200);
                    priceRange.setText(price);
                    priceRangeEnd.setVisibility(View.GONE);
                    break;
                case R.id.a17_segment_4:
                    price = getString(R.string.fragment_questionnaire_a17_range_1200_1500);
                    priceRange.setText(price);
                    priceRangeEnd.setVisibility(View.GONE);
                    break;
                case R.id.a17_segment_5:
                    price = getString(R.string.fragment_questionnaire_a17_range_1500) + getString(R.string.fragment_questionnaire_a17_price_up);
                    priceRange.setText(getString(R.string.fragment_questionnaire_a17_range_1500));
                    priceRangeEnd.setVisibility(View.VISIBLE);
                    priceRangeEnd.setText(getString(R.string.fragment_questionnaire_a17_price_up));
                    break;
                default:

                    break;
            }
            //To-Do 依据item不同赋值
            if ((itemList.get(index).getTag()).equals(_topClothes)) {
                //To-Do 显示答案
                showPrice(priceTop, price);
                //To-Do 隐藏提示icon
                imgTop.setVisibility(View.GONE);
                // To-do 添加价格区间答案
                addAns(_topClothes, (Integer) clicked.getTag());

                // The tag check above and the four that follow test the clicked card's tag against
                // each key. The matching item shows the new price, hides its hint icon and stores
                // the tapped segment's tag (1..5) as its answer.
                validated_top = true;
            }
            // Dress check: same steps as the top check, written to the Dress key.
            if ((itemList.get(index).getTag()).equals(_dress)) {
                //To-Do 显示答案
                showPrice(priceDress, price);
                //To-Do 隐藏提示icon
                imgDress.setVisibility(View.GONE);
                // To-do 添加价格区间答案
                addAns(_dress, (Integer) clicked.getTag());

                validated_dress = true;

            }
            if ((itemList.get(index).getTag()).equals(_accessory)) {
                //To-Do 显示答案
                showPrice(priceAccessory, price);
                //To-Do 隐藏提示icon
                imgAccessory.setVisibility(View.GONE);
                // To-do 添加价格区间答案
                addAns(_accessory, (Integer) clicked.getTag());

                validated_accessory = true;
            }
            if ((itemList.get(index).getTag()).equals(_bottoms)) {
                //To-Do 显示答案
                showPrice(priceBottoms, price);
                //To-Do 隐藏提示icon
                imgBottoms.setVisibility(View.GONE);
                // To-do 添加价格区间答案
                addAns(_bottoms, (Integer) clicked.getTag());

                validated_bottoms = true;
            }
            // The coat card is tagged with the Outerwear key, so this branch updates the coat
            // views.
            if ((itemList.get(index).getTag()).equals(_outerwear)) {
                //To-Do 显示答案
                showPrice(priceCoat, price);
                //To-Do 隐藏提示icon
                imgCoat.setVisibility(View.GONE);
                // To-do 添加价格区间答案
                addAns(_outerwear, (Integer) clicked.getTag());

                validated_coat = true;
            }
            // update the sum of clicked option
            finalClickNum = (short)((validated_top ? 1 : 0) + (validated_dress ? 1 : 0)
                                    + (validated_accessory ? 1 : 0) + (validated_bottoms ? 1 : 0) + (validated_coat ? 1 : 0));

            // Sends the updated answers to the observer, which saves them and reports whether all
            // five items are now answered.
            observerOfAns.setValue(answers);
        };

        // Every segment shares one listener, which tells them apart by view id and tag.
        for (ImageView segmentView : segmentList) {
            segmentView.setOnClickListener(segmentListener);
        }

        // Every card shares one listener, which tells them apart by view id and tag.
        for (MaterialCardView is : itemList) {
            is.setOnClickListener(itemListener);
        }


        // The host context must implement QuestionnaireResult, or this cast throws
        // ClassCastException.
        questionnaireCallback = (QuestionnaireResult)requireContext();
        // The fragment passes itself as the AnswerCallBack, so loadAnswer below delivers its
        // result to onLoadQuAnswer.
        model = new QuestionnaireA_Model(requireContext(), QuestionnaireA_Model.ANSWER_MODEL.A17, this);
        // read cache
        model.loadAnswer();

        // Observer tied to the view's lifecycle: it saves user changes as JSON text and reports
        // completion to the host for every value.
        observerOfAns.observe(getViewLifecycleOwner(), ans -> {

            // A value that came from storage is not written back; the flag is cleared so the next
            // change is saved.
            if (hasLocalAns) {
                hasLocalAns = false;

            }
            else if (ans != null) {

                model.saveAnswer(ans.toString());
                Log.v(_TAG, String.format(" \nfunc: onChanged \nmsg: insert answer of A17 to db. \njson object of answer: %s", answers.toString()));

            }

            // Completion is true only when all five items are flagged.
            requireActivity().runOnUiThread(()-> questionnaireCallback.requiredAnswer(5 == finalClickNum, true));

        });

    }

    /**
     * Receives the stored answer text, or null when none exists. It rebuilds answers and the
     * answered flags, posts the result to the observer, and redraws the item cards.
     */
    @Override
    public void onLoadQuAnswer(String ans) {
        FragmentActivity activity = getActivity();
        // With nothing stored, an empty JSON is created so that card clicks start working, and the
        // host is told the question is not complete.
        if (ans == null) {
            Log.d(_TAG," \nfunc: onLoadQuAnswer \nno answer in the db.");
            // An empty object rather than null, so the card listener's null check stops blocking
            // clicks.
            answers = new JSONObject();
           if (activity != null) activity.runOnUiThread(()-> questionnaireCallback.requiredAnswer(false, true));
            hasLocalAns = false;
            return;
        }
        answers = model.convertStringToJObj(ans);
        // Sets the flag for every known item key present; any other key is ignored and does not
        // count.
        Iterator<String> ite = answers.keys();
        while (ite.hasNext()) {
            switch (ite.next()) {
                case "Outerwear":
                    validated_coat = true;
                    break;
                case "TopClothes":
                    validated_top = true;
                    break;
                case "Bottoms":
                    validated_bottoms = true;
                    break;
                case "Accessory":
                    validated_accessory = true;
                    break;
                case "Dress":
                    validated_dress = true;
                    break;
            }
        }

        // Example: stored {"TopClothes":2,"Dress":4} sets two flags, so finalClickNum is 2 and the
        // host gets false.
        finalClickNum = (short)((validated_top ? 1 : 0) + (validated_dress ? 1 : 0)
                + (validated_accessory ? 1 : 0) + (validated_bottoms ? 1 : 0) + (validated_coat ? 1 : 0));

        // Set before postValue so that the observer sees it when the loaded value arrives and does
        // not save it again.
        hasLocalAns = true;
        // postValue is used instead of setValue, so the value reaches the observer on the main
        // thread.
        observerOfAns.postValue(answers);
        Log.d(_TAG, String.format(" \nfunc: onLoadQuAnswer \nanswer: %s", ans));
        // View updates are posted to the UI thread through the activity; when the fragment is
        // detached there is no activity and the redraw is skipped.
        if (activity != null) activity.runOnUiThread(()-> this.refreshViews());

    }

    //刷新view
    private void refreshViews() {

            // for init
        for (short i = 0; i < itemList.size(); i++) {

            // For each card with a stored answer, hides the hint icon and shows the stored range
            // from prices; the card selection and indicator position are not restored here.
            String tag = itemList.get(i).getTag().toString();
            if (answers.has(tag)) {
                if (tag.equals(itemIconList.get(i).getTag()))
                itemIconList.get(i).setVisibility(View.GONE);
                if (tag.equals(itemPriceList.get(i).getTag())) {
                    try {
                        int segment = answers.getInt(tag) ;
                        // A stored segment of 1 to 5 maps to prices[0] to prices[4]; for example,
                        // 5 gives the top range with the "up" suffix.
                        String pr = prices[segment-1];
                        itemPriceList.get(i).setText(pr);
                        itemPriceList.get(i).setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nfunc: refreshViews \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Looks up all views, groups them into parallel lists, tags them, and builds prices from
     * string resources, so it must run before any listener fires.
     */
    private void initViews(View view) {
        segmentContainer = view.findViewById(R.id.a17_range_segments_container);
        // Starts disabled so that segment taps do nothing before a card is chosen.
        segmentContainer.setEnabled(false);
        TextView _sequence = view.findViewById(R.id.questionnaire_a_sequence);
        TextView _questionnaire = view.findViewById(R.id.questionnaire_a_questionnaire);
        _sequence.setText(getString(R.string.fragment_questionnaire_a17_question_number));
        _questionnaire.setText(getString(R.string.fragment_questionnaire_a17_question));

        subtitle = view.findViewById(R.id.a17_subtitle);

        priceRange = view.findViewById(R.id.a17_range_tv);
        priceRangeEnd = view.findViewById(R.id.a17_range_tv_end);

        indicator = view.findViewById(R.id.a17_indicator);

        ImageView segment1 = view.findViewById(R.id.a17_segment_1);
        ImageView segment2 = view.findViewById(R.id.a17_segment_2);
        ImageView segment3 = view.findViewById(R.id.a17_segment_3);
        ImageView segment4 = view.findViewById(R.id.a17_segment_4);
        ImageView segment5 = view.findViewById(R.id.a17_segment_5);
        optionTop = view.findViewById(R.id.a17_option_topClothes);
        optionDress = view.findViewById(R.id.a17_option_dress);
        optionAccessory = view.findViewById(R.id.a17_option_accessory);
        optionBottoms = view.findViewById(R.id.a17_option_bottoms);
        optionCoat = view.findViewById(R.id.a17_option_coat);

        imgTop = view.findViewById(R.id.a17_option_top_img);
        imgDress = view.findViewById(R.id.a17_option_dress_img);
        imgAccessory = view.findViewById(R.id.a17_option_accessory_img);
        imgBottoms = view.findViewById(R.id.a17_option_bottoms_img);
        imgCoat = view.findViewById(R.id.a17_option_coat_img);

        priceTop = view.findViewById(R.id.a17_option_top_price_tv);
        priceDress = view.findViewById(R.id.a17_option_dress_price_tv);
        priceAccessory = view.findViewById(R.id.a17_option_accessory_price_tv);
        priceBottoms = view.findViewById(R.id.a17_option_bottoms_price_tv);
        priceCoat = view.findViewById(R.id.a17_option_coat_price_tv);

        // add in segments

        segmentList = new ArrayList<>();
        segmentList.add(segment1);
        segmentList.add(segment2);
        segmentList.add(segment3);
        segmentList.add(segment4);
        segmentList.add(segment5);

        // Card, icon and price lists share the keys order, so one index addresses the same item in
        // all three lists.
        itemList = new ArrayList<>();

        itemList.add(optionTop);
        itemList.add(optionBottoms);
        itemList.add(optionDress);
        itemList.add(optionCoat);
        itemList.add(optionAccessory);

        itemIconList = new ArrayList<>();
        itemIconList.add(imgTop);
        itemIconList.add(imgBottoms);
        itemIconList.add(imgDress);
        itemIconList.add(imgCoat);
        itemIconList.add(imgAccessory);

        itemPriceList = new ArrayList<>();
        itemPriceList.add(priceTop);
        itemPriceList.add(priceBottoms);
        itemPriceList.add(priceDress);
        itemPriceList.add(priceCoat);
        itemPriceList.add(priceAccessory);

        // Tags 1..5 give each segment its answer value and line up with prices[tag - 1].
        for (short i = 0; i < segmentList.size(); i++) {
            segmentList.get(i).setTag(i + 1);
        }
        // Each card, icon and price view for the same item shares the same key tag, which the
        // listeners compare to link them.
        for (short i = 0 ; i < itemList.size(); i++) {
            itemList.get(i).setTag(keys[i]);
            itemIconList.get(i).setTag(keys[i]);
            itemPriceList.get(i).setTag(keys[i]);
        }

        // Five labels in segment order; the first and last join a range string with a suffix, just
        // as the segment listener builds price.
        prices = new String[]{
                getString(R.string.fragment_questionnaire_a17_range_500) + getString(R.string.fragment_questionnaire_a17_price_under),
                getString(R.string.fragment_questionnaire_a17_range_500_800),
                getString(R.string.fragment_questionnaire_a17_range_800_1200),
                getString(R.string.fragment_questionnaire_a17_range_1200_1500),
                getString(R.string.fragment_questionnaire_a17_range_1500)  + getString(R.string.fragment_questionnaire_a17_price_up),
        };

    }

    /**
     * Stores one segment number per item key; a non-null existing value is removed first and then
     * replaced.
     */
    private void addAns(String item, Integer segment) {
        try {
            if (!answers.isNull(item)) answers.remove(item);
            answers.put(item, segment);
        } catch (JSONException e) {
            Log.e(_TAG, String.format(" \nfunc: addAns \nJSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Only a GONE view is made visible; a view in any other state keeps its visibility. The text
     * is set either way.
     */
    private void showPrice(TextView priceView, String price) {
        if (View.GONE == priceView.getVisibility())
            priceView.setVisibility(View.VISIBLE);
        priceView.setText(price);
    }

    /**
     * Marks a card as selected with gold outline shadow colors and a gold stroke.
     */
    private void setSelectedProp(MaterialCardView view) {

            view.setOutlineAmbientShadowColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));

            view.setOutlineSpotShadowColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));

            view.setStrokeColor(ResourcesCompat.getColor(getResources(), R.color.gold, null));
    }
    /**
     * Resets a card to black outline shadows and a transparent stroke, so no border shows.
     */
    private void setUnselectedProp(MaterialCardView view) {
        view.setOutlineAmbientShadowColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        view.setOutlineSpotShadowColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        view.setStrokeColor(Color.TRANSPARENT);
        // Asks the card to redraw with the reset colors.
        view.invalidate();
    }
}
