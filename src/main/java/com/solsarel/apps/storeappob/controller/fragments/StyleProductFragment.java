/*
 * Shows a product page whose real address comes from a web service. newInstance stores the given
 * URL in the arguments, onCreate reads it into productUrl, and onViewCreated asks GetKwWebRepo to
 * resolve it. A successful response's result is loaded into the inherited webView. On failure, if
 * the fragment is visible, a dialog that cannot be cancelled offers a retry, which sends the same
 * request to the same observer.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.repository.common.GetKwWebRepo;
import com.google.gson.GsonBuilder;

public class StyleProductFragment extends WebCenterFragment {

    private final String _TAG = BasicUtils.getClassTag(StyleProductFragment.class);

    public static StyleProductFragment newInstance(String url){
        final StyleProductFragment fragment = new StyleProductFragment();
        final Bundle args = new Bundle();
        args.putString(StyleConst.PRODUCT_URL,url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null when no arguments were supplied, and is sent as-is in every request.
     */
    private String productUrl = null;
    private GetKwWebRepo model = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.productUrl = getArguments().getString(StyleConst.PRODUCT_URL);
            Log.v(_TAG, String.format("post detail url = %s",productUrl));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateFragment(R.layout.fragment_style_product,inflater,container);
        // The inherited isDeepLinkPage flag is set here, so it is already true when onViewCreated
        // runs.
        isDeepLinkPage = true;
        return view;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new repo is made for each view; its observer is registered right after the request
        // starts, and every answer, including retries, arrives through that observer.
        model = new GetKwWebRepo();
        model.getKwWeb(requireContext(), new RequestKwWeb(productUrl));
        model.getObserver().observe(getViewLifecycleOwner(),response ->{
            Log.v(_TAG, String.format(" \n============= task callback: getKwWeb ============= \n func: onChanged \nresponse: %s"
                    ,new GsonBuilder().setPrettyPrinting().create().toJson(response)));
            // Success needs a non-null response, a result code equal to APIResultCode.SUCCESS, and
            // a non-null result; the result's string form is loaded as the URL.
            if(response != null && response.getResultCode() == APIResultCode.SUCCESS.getValue() && response.getResult() != null)
                webView.loadUrl(response.getResult().toString());
            else if(isVisible()){
                // Dismissing the progress bar and showing the alert are posted to the UI thread.
                requireActivity().runOnUiThread(() -> {
                    progressbar.dismiss(requireActivity());

                    showGetValidUrlFailedAlert();
                });
            }
        });
    }


    /**
     * The dialog cannot be cancelled, so only its button closes it. Each retry that fails while
     * the fragment is visible shows the dialog again.
     */
    private void showGetValidUrlFailedAlert(){
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.fragment_style_product_alert_title_get_valid_url_fail))
                .setPositiveButton(getString(R.string.fragment_style_product_alert_btn_positive_get_valid_url_fail)
                        , (dialog, i) -> {
                            // The progress bar is shown again before the request repeats; the
                            // failure path in the observer hides it.
                            progressbar.show(requireActivity());
                            model.getKwWeb(requireContext(), new RequestKwWeb(productUrl));
                            dialog.dismiss();
                        })
                .setCancelable(false)
                .show();
    }



}
