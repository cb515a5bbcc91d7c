/*
 * Shows a search screen with a text field, a search icon and a group of chips built from "hot"
 * results fetched through SearchModel, and turns the user's choice into an OBEvent posted on the
 * default EventBus. onViewCreated first runs initViews to look up the views, then wires the
 * listeners, registers the result observer and calls getHotResults, whose answer builds one chip
 * per name and URL pair. Typing, the keyboard search action, the search icon and chip taps all set
 * currentHotName (a chip tap also sets selectedChip). Each search ends in search(), which leaves
 * this screen by a back press and posts either the typed term or the tapped chip's URL.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.event.OBEvent;
import com.solsarel.apps.storeappob.model.api.common.ResponseSearch;
import com.solsarel.apps.storeappob.model.model.SearchModel;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SearchFragment extends Fragment {

    private final String _TAG = BasicUtils.getClassTag(SearchFragment.class);
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    private ChipGroup chipGroup = null;
    private TextInputEditText userInput = null;
    /**
     * The term search() sends: the text watcher sets it trimmed, the keyboard search action sets
     * it untrimmed, and a chip tap sets it to the chip's text.
     */
    private String currentHotName = null;
    private List<Chip> chipList = null;
    private ImageView searchIcon = null;
    /**
     * hotNames and hotUrls are filled in the same loop, so index i of one matches index i of the
     * other; hotNames stays null until the first result arrives.
     */
    private List<String> hotNames = null;
    private List<String> hotUrls = null;
    /**
     * Set only by a chip tap and cleared only in search() when the URL path is taken.
     */
    private Chip selectedChip = null;
    private ComponentProgressbar progressbar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is ignored, so clearing the field keeps the last non-empty term, and
                // the search icon can still search with it.
                if(!TextUtils.isEmpty(editable)){
                    currentHotName = editable.toString().trim();
                }
            }
        });

        userInput.setOnEditorActionListener((textView, actionID, keyEvent) -> {
            if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                if(!TextUtils.isEmpty(userInput.getText())) {
                    currentHotName = Objects.requireNonNull(userInput.getText()).toString();
                    search();
                }
                // Returning true marks the search action as handled even when the field is empty
                // and nothing is searched; other actions return false and keep their default
                // handling.
                return true;
            }

            return false;
        });

        searchIcon.setOnClickListener(v ->{
            if(!TextUtils.isEmpty(currentHotName))
                search();
        });

        // One listener is shared by every chip; the clicked view is the chip itself, so its text
        // becomes the term and the chip is kept for search() to read its URL tag.
        final View.OnClickListener listener = v ->{
            currentHotName = ((TextView)v).getText().toString();
            selectedChip = (Chip) v;
            search();
        };

        final SearchModel model = new SearchModel();
        // The observer is bound to the view's lifecycle, so it stops receiving results once this
        // fragment's view is destroyed.
        model.getObserver().observe(getViewLifecycleOwner(),result -> {
            Log.v(_TAG,String.format(" \nonChanged \nmsg: get hot results! \nresult: %s"
                    ,new GsonBuilder().setPrettyPrinting().create().toJson(result)));
            progressbar.dismiss(requireActivity());
            if(result != null){
               final List<ResponseSearch.result.hotResult> hotList = result.getHotList();
                if(hotList != null){
                    // A non-empty list is cleared and reused, while a null or empty one is
                    // replaced with a new list before the loop fills it.
                    if(hotNames != null && !hotNames.isEmpty())
                        hotNames.clear();
                    else hotNames =  new ArrayList<>();

                    if(hotUrls != null && !hotUrls.isEmpty())
                        hotUrls.clear();
                    else hotUrls =  new ArrayList<>();

                    for (ResponseSearch.result.hotResult item : hotList) {
                        hotNames.add(item.getName());
                        hotUrls.add(item.getUrl());
                    }
                    // The bound checks both sizes, but the two lists are filled together, so the
                    // sizes are equal and each hot item yields exactly one chip.
                    for(int i = 0; i < hotNames.size() && i < hotUrls.size(); i++){
                        final Chip chip = new Chip(view.getContext());
                        chip.setText(hotNames.get(i));
                        // The URL is kept as the chip's tag, where search() reads it back for the
                        // HOT_KEY_URL path.
                        chip.setTag(hotUrls.get(i));
                        chip.setChipBackgroundColor(
                                ResourcesCompat.getColorStateList(getResources(), R.color.white, null));
                        chip.setChipStrokeColor(ResourcesCompat.getColorStateList(getResources(), R.color.black, null));
                        // The one-dp value converted to pixels is used both for the outline width
                        // and for the size of the cut corners.
                        chip.setChipStrokeWidth(ScreenUtils.convertDpToPixel(requireContext(), 1F));
                        chip.setOnClickListener(listener);
                        chip.setShapeAppearanceModel(ShapeAppearanceModel.builder()
                                .setAllCorners(CornerFamily.CUT,ScreenUtils.convertDpToPixel(requireContext(), 1F))
                                .build());
                        chip.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT
                                ,ViewGroup.LayoutParams.WRAP_CONTENT));
                        if(chipGroup != null)
                            chipGroup.addView(chip);
                        if(chipList != null)
                            chipList.add(chip);
                    }
                }
            }
        });
        model.getHotResults(requireContext());
        // The keyboard opens after a 500 ms delay; the getView check skips it if the view has
        // already been torn down by then.
        userInput.postDelayed(() -> {
            if (getView() != null)
                BasicUtils.showKeyboard(requireContext(),userInput);
        },500);
    }

    private void search(){
        // The back press runs first and closes this screen; the event is posted after that.
        requireActivity().onBackPressed();

        String key = "HOT_KEYWORD";
        String content = currentHotName;

        // The URL path applies only when a chip was tapped and the term is one of the hot names.
        // For example, tapping a chip labelled X sets the term to X, which is in hotNames, so the
        // bundle gets HOT_KEY_URL with that chip's tag. A typed term goes out as HOT_KEYWORD.
        if(selectedChip != null && hotNames.contains(content)){
            key = "HOT_KEY_URL";
            content = selectedChip.getTag().toString();
            selectedChip = null;
        }

        final Bundle bundle = new Bundle();
        // The bundle holds one entry, and its key tells the receiver whether the content is a
        // keyword or a URL.
        bundle.putString(key ,content);
        final OBEvent event = new OBEvent();
        event.setData(bundle);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onStart(){
        super.onStart();
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Focus is cleared before the keyboard is hidden as the view goes away.
        if(userInput.hasFocus())
            userInput.clearFocus();
        BasicUtils.setHideKeyboard(this);
    }

    private void initViews(View view){
        final ImageView backImg = view.findViewById(R.id.search_back_img);
        searchIcon = view.findViewById(R.id.search_search_img);
        progressbar = view.findViewById(R.id.progressbar);
        chipGroup = view.findViewById(R.id.search_chip_group);
        userInput = view.findViewById(R.id.search_input_ed);
        // The progress bar starts hidden; the result observer calls dismiss again when the hot
        // results arrive.
        progressbar.dismiss(requireActivity());
        chipList = new ArrayList<>();

        backImg.setOnClickListener(v -> requireActivity().onBackPressed());

        // Tapping the background clears the field's focus and hides the keyboard.
        view.findViewById(R.id.search_parent).setOnClickListener(v -> {
            userInput.clearFocus();
            BasicUtils.setHideKeyboard(this);
        });

    }

}
