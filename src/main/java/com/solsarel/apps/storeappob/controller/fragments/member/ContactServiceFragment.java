/*
 * Loads the customer contact service page in two steps: GetKwWebRepo is asked for a usable URL
 * built from the web view's contact service base URL, and the returned address is then loaded into
 * the web view. The request goes out in onViewCreated, and its result comes back through the
 * repo's observer, which is tied to the view lifecycle. If the result is missing or unsuccessful
 * and the fragment is visible, the progress bar is dismissed and a non-cancelable alert is shown.
 * The alert's button resends the same request through the same repo.
 */
package com.solsarel.apps.storeappob.controller.fragments.member;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.WebCenterFragment;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.repository.common.GetKwWebRepo;
import com.google.gson.GsonBuilder;

/**
 * Use the {@link ContactServiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactServiceFragment extends WebCenterFragment {
    private static final String _TAG = BasicUtils.getClassTag(ContactServiceFragment.class);
    /**
     * Created in onViewCreated and reused by the retry button, so retried results reach the
     * observer already registered on this instance.
     */
    private GetKwWebRepo getKwWebRepo = null;

    public ContactServiceFragment() {
        // Required empty public constructor
    }

    public static ContactServiceFragment newInstance() {
        return new ContactServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflateFragment(R.layout.fragment_contact_service, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getKwWebRepo = new GetKwWebRepo();
        getKwWebRepo.getKwWeb(requireContext(), new RequestKwWeb(webView.loadCustomerContactServiceBaseUrl()));
        getKwWebRepo.getObserver().observe(getViewLifecycleOwner(), apiResult -> {
            Log.v(_TAG, String.format(" \n============= task callback: getKwWeb ============= \n func: onChanged \nresponse: %s",
                    new GsonBuilder().setPrettyPrinting().create().toJson(apiResult)));
            // Success needs a non-null result, a code equal to APIResultCode.SUCCESS, and a
            // non-null payload; any other combination takes the failure branch.
            if ((apiResult != null) && (apiResult.getResultCode() == APIResultCode.SUCCESS.getValue()) && (apiResult.result != null)) {
                // The payload's string form is URL-decoded before it is loaded.
                webView.loadUrl(Uri.decode(apiResult.result.toString()));
            } else {
                // The alert is skipped when the fragment is not visible, because it needs the
                // activity and context.
                if (this.isVisible()) {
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
        builder.setTitle(getString(R.string.fragment_contact_service_alert_title_get_valid_url_fail))
                .setPositiveButton(getString(R.string.fragment_contact_service_alert_btn_positive), (dialog, which) -> {
                    //重試
                    progressbar.show(requireActivity());
                    // The progress bar is shown first; the failure branch in the observer
                    // dismisses it if the retry fails again.
                    getKwWebRepo.getKwWeb(requireContext(), new RequestKwWeb(webView.loadCustomerContactServiceBaseUrl()));
                    dialog.dismiss();
                })
                .setCancelable(false);
        builder.show();
    }
}
