/*
 * A bottom-sheet dialog with camera, gallery and cancel actions. The tapped action is reported as
 * a BottomSheetAction through OnBottomSheetListener, and then the sheet is dismissed. The listener
 * comes from setBottomSheetListener, or, if none is set, from the hosting context in onAttach when
 * that context implements the interface.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.BottomSheetAction;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetTakePicturesFragment extends BottomSheetDialogFragment {

    private OnBottomSheetListener onBottomSheetListener;

    public BottomSheetTakePicturesFragment() {

    }

    public static BottomSheetTakePicturesFragment newInstance() {
        return new BottomSheetTakePicturesFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After recreation setBottomSheetListener is not called again; a host that listens takes
        // its place.
        if (onBottomSheetListener == null && context instanceof OnBottomSheetListener)
            onBottomSheetListener = (OnBottomSheetListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_take_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout layout = view.findViewById(R.id.standard_bottom_sheet);
        TextView cameraTv = view.findViewById(R.id.action_camera);
        TextView galleryTv = view.findViewById(R.id.action_gallery);
        TextView cancelTv = view.findViewById(R.id.action_cancel);

        // Same toggle as the sorting sheet: expand unless already expanded, else collapse.
        if (BottomSheetBehavior.from(layout).getState() != BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        cameraTv.setOnClickListener(view12 -> {
            // Without a listener, a tap only closes the sheet.
            if (onBottomSheetListener != null) onBottomSheetListener.onSelectAction(BottomSheetAction.CAMERA);
            // The action is reported before dismiss, while the fragment is still attached.
            dismiss();
        });
        galleryTv.setOnClickListener(view1 -> {
            if (onBottomSheetListener != null) onBottomSheetListener.onSelectAction(BottomSheetAction.GALLERY);
            dismiss();
        });
        // Cancel is reported as an action too. Only these three taps send anything from this code.
        cancelTv.setOnClickListener(view13 -> {
            if (onBottomSheetListener != null) onBottomSheetListener.onSelectAction(BottomSheetAction.CANCEL);
            dismiss();
        });
    }

    /**
     * Call before showing the sheet. If it is set before attachment, onAttach keeps this listener
     * instead of the host's.
     */
    public void setBottomSheetListener(OnBottomSheetListener listener) {
        this.onBottomSheetListener = listener;
    }

    public interface OnBottomSheetListener {
        void onSelectAction(BottomSheetAction action);
    }

}
