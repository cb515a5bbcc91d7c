/*
 * Displays the return and refund notes from "return_refund.json". A ShippingNoteModel loads the
 * file, and when its observer fires with the list, ShippingNoteTemplateHelper fills the
 * return_refund_parent container with views built from it. A null list only logs an error, leaving
 * the inflated layout unchanged.
 */
package com.solsarel.apps.storeappob.controller.fragments.member;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.ShippingNoteTemplateHelper;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.model.ShippingNoteModel;
import com.google.gson.GsonBuilder;

public class ReturnRefundFragment extends Fragment {
    private final String _TAG = BasicUtils.getClassTag(ReturnRefundFragment.class);

    public ReturnRefundFragment() {
        // Required empty public constructor
    }

    public static ReturnRefundFragment newInstance() {
        return new ReturnRefundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_return_refund, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new model per onViewCreated call means the JSON is reloaded whenever the view is
        // rebuilt.
        ShippingNoteModel shippingNoteModel = new ShippingNoteModel();
        shippingNoteModel.loadShippingNoteContent(requireContext(), "return_refund.json");
        // Observed through the view lifecycle owner, so callbacks stop once the view the lambda
        // captures is destroyed.
        shippingNoteModel.getObserver().observe(getViewLifecycleOwner(), shippingNotes -> {
            Log.d(_TAG, String.format(" \nfunc: onChanged \nshipping note list: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(shippingNotes)));
            // A null list means the JSON file failed to load.
            if (shippingNotes != null) {
                ShippingNoteTemplateHelper.getInstance().initViews(view.findViewById(R.id.return_refund_parent), requireContext(), shippingNotes);
            } else {
                Log.e(_TAG, " \nfunc: onChanged \nload the json file failed!");
            }
        });
    }
}
