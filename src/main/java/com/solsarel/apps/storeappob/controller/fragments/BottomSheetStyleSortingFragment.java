/*
 * A bottom-sheet dialog listing sort options as text rows, with the selected row highlighted; a
 * tap is reported through OnBottomSheetCallback. newInstance stores the selected index and the
 * option list as arguments, onCreate reads them back, and onViewCreated builds the rows. A tap
 * records the new index, notifies the callback, rebuilds the rows so the highlight moves, and
 * dismisses the sheet 300 ms later. The callback lives only in a field, so it has to be set on
 * each instance.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class BottomSheetStyleSortingFragment extends BottomSheetDialogFragment {

    private final static String ARG_SELECTION = "ARG_SELECTION";
    private final static String ARG_OPTIONS = "ARG_OPTIONS";

    private OnBottomSheetCallback onBottomSheetCallback = null;

    /**
     * Index into optionList of the highlighted row. It stays 0 when there are no arguments; a
     * negative value highlights no row.
     */
    private short selectedPosition;
    /**
     * Null when there are no arguments; no rows are built when it is null or empty.
     */
    private ArrayList<String> optionList;


    /**
     * Callers should use newInstance, which stores the inputs as arguments. The framework needs
     * this public no-arg constructor to recreate the fragment.
     */
    public BottomSheetStyleSortingFragment() {
    }

    public static BottomSheetStyleSortingFragment newInstance(short selection, ArrayList<String> optionList) {
        BottomSheetStyleSortingFragment fragment = new BottomSheetStyleSortingFragment();
        Bundle extra = new Bundle();
        extra.putShort(ARG_SELECTION, selection);
        extra.putStringArrayList(ARG_OPTIONS, optionList);
        fragment.setArguments(extra);
        return fragment;
    }

    public void setOnBottomSheetCallback(OnBottomSheetCallback callback) {
        onBottomSheetCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedPosition = getArguments().getShort(ARG_SELECTION);
            optionList = getArguments().getStringArrayList(ARG_OPTIONS);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_style_sorting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        LinearLayout layout = view.findViewById(R.id.sorting_bottom_sheet);

        if (optionList != null && !optionList.isEmpty()) {
            initItems(layout);
        }


        // Expands the sheet if it is not expanded, and collapses it otherwise.
        // BottomSheetBehavior.from requires the layout to carry that behavior in its layout
        // params.
        if (BottomSheetBehavior.from(layout).getState() != BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    private void initItems(LinearLayout layout) {
        Context context = requireContext();
        // Clears the old rows so the rebuild after a tap does not add duplicates.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // The short index is set as each row's tag, so the tag is a boxed Short and the click
        // handler casts it back.
        for (short index = 0; index < optionList.size(); index++) {
            String item = optionList.get(index);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row gets the scaled 7 dp bottom margin. Only row 0 also gets it as a top
            // margin, so the gap above the first row matches the gaps between rows.
            params.bottomMargin = ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 7));
            params.topMargin = 0;
            // first item needed top margin
            if (index == 0) {
                params.topMargin = params.bottomMargin;
            }

            TextView textView = new TextView(context);
            textView.setLayoutParams(params);
            textView.setTag(index);
            textView.setText(item);
            textView.setTextSize(ScreenUtils.adjustFontSize(context, 14));
            textView.setIncludeFontPadding(false); // 移除預留字型空間，在框線外留白更多
            int padding = ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 8));
            textView.setPadding(0, padding, 0, padding);

            int color = R.color.style_black_dark;
            int font = R.font.notosans_tc_light;
            // Alpha 0 hides the prefix drawable on unselected rows but keeps its space, so all row
            // texts line up.
            int alpha = 0;

            // if item is selected
            if (selectedPosition >= 0 && selectedPosition == index) {
                color = R.color.style_brown;
                alpha = 255;
                font = R.font.notosans_tc_medium;
            }

            textView.setTextColor(ResourcesCompat.getColor(context.getResources(), color, null));
            textView.setTypeface(ResourcesCompat.getFont(context, font)); // 設置字型

            textView.setCompoundDrawablePadding(ScreenUtils.resizeViewSize(context, ScreenUtils.convertDpToPixel(context, 5)));
            // 設置內容前的 prefix
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.style_bottom_sheet_content_selected, null);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            if (drawable != null) { // 設置 prefix 透明度，配合 item 選取狀態直接設置透明度
                // mutate lets this row's alpha change without affecting other rows that load the
                // same drawable resource.
                drawable.mutate().setAlpha(alpha);
            }

            textView.setOnClickListener(view -> {

                // Dismissal waits 300 ms so the moved highlight is briefly visible.
                new Handler(Looper.getMainLooper()).postDelayed(() -> BottomSheetStyleSortingFragment.this.dismiss(), 300);

                // Reads back the Short tag that initItems set on this row.
                selectedPosition = (short) view.getTag();

                // A sheet recreated by the system has no callback; the tap then only closes it.
                if (onBottomSheetCallback != null) onBottomSheetCallback.onItemClick(selectedPosition);

                // repaint the selection items
                requireActivity().runOnUiThread(() -> initItems(layout));

            });
            layout.addView(textView);

        }

    }


    /**
     * Receives the tapped row's index into the option list.
     */
    public interface OnBottomSheetCallback {
        void onItemClick(short selection);
    }

}
