/*
 * Loads the cart page into WebCenterFragment's web view. It first asks GetKwWebRepo for a URL,
 * sending the market web address plus the cart endpoint. The repo's observer is tied to the view
 * lifecycle. On a successful result, the payload's string form is loaded into webView. Otherwise,
 * if the fragment is visible, the progress bar is dismissed and a non-cancelable alert offers to
 * go back or retry. Retry reuses the same repo, so the observer registered in onViewCreated also
 * handles the retried result.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.repository.common.GetKwWebRepo;
import com.solsarel.apps.storeappob.model.service.EnvManager;
import com.google.gson.GsonBuilder;

public class CartFragment extends WebCenterFragment {

    private final String _TAG = BasicUtils.getClassTag(CartFragment.class);

    /**
     * Appended to the market web address from EnvManager to form the request.
     */
    private final String endpoint = "/cart01.aspx?m=1";

    private GetKwWebRepo repo = null;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragment(R.layout.fragment_cart, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new repo is made each time the view is created. The observer registered below is bound
        // to that view's lifecycle.
        repo = new GetKwWebRepo();
        repo.getKwWeb(requireContext(),
                new RequestKwWeb(EnvManager.getInstance(requireContext())
                        .getMarketWebAddress() + endpoint));

        // observe LiveData repository callback
        repo.getObserver().observe(getViewLifecycleOwner(), result -> {
            Log.v(_TAG, String.format(" \n============= task callback: getKwWeb ============= \n" +
                            " func: onChanged \n" +
                            "response: %s",
                    new GsonBuilder().setPrettyPrinting().create().toJson(result)
            ));

            // Success needs a non-null response, a result code equal to APIResultCode.SUCCESS, and
            // a non-null payload.
            if (result != null &&
                    result.getResultCode() == APIResultCode.SUCCESS.getValue() &&
                    result.result != null) {

                String url = result.result.toString();
                webView.loadChoice(url);

            } else {
                // When the fragment is not visible, a failure only shows up in the log above.
                if (isVisible()) {
                    // show alert if get url string failed
                    requireActivity().runOnUiThread(() -> {
                        progressbar.dismiss(requireActivity());
                        showGetValidUrlFailedAlert();
                    });
                }

            }

        });
    }

    private void showGetValidUrlFailedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder
                .setTitle(getString(R.string.fragment_cart_alert_title_get_valid_url_fail))
                .setPositiveButton(getString(R.string.fragment_cart_alert_btn_positive_get_valid_url_fail),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // The back press is posted 200 ms after the dialog is dismissed.
                            new Handler(Looper.getMainLooper()).postDelayed(() ->
                                    requireActivity().onBackPressed(), 200);
                        })
                .setNegativeButton(getString(R.string.fragment_cart_alert_btn_negative_get_valid_url_fail),
                        (dialog, which) -> {
                            // The progress bar shows again during the retry; the failure branch of
                            // the observer dismisses it.
                            progressbar.show(requireActivity());
                            repo.getKwWeb(requireContext(), new RequestKwWeb(EnvManager.getInstance(requireContext())
                                    .getMarketWebAddress() + endpoint));
                            dialog.dismiss();
                        })
                .setCancelable(false)
                .show();
    }

}
