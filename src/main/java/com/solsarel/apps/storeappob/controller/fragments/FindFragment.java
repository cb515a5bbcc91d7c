/*
 * Shows the page reached from the environment's web address plus "/My", but only after a token
 * status arrives through receiveToken. receiveToken sets hasToken, and the hasToken observer
 * either asks GetKwWebRepo for an address or just dismisses progress. The repository's observer
 * loads a successful result with loadChoice and otherwise shows a dialog whose only button retries
 * the same request. When a page finishes loading, the chrome client picks the app bar title and
 * records it for FIND mode in AppbarManager.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.repository.common.GetKwWebRepo;
import com.solsarel.apps.storeappob.model.service.EnvManager;
import com.google.gson.GsonBuilder;

public class FindFragment extends WebCenterFragment {
    private final String _TAG = BasicUtils.getClassTag(FindFragment.class);

    private GetKwWebRepo model = null;

    /**
     * LiveData keeps the last status, so a value set through receiveToken before the view exists
     * is delivered once the view lifecycle starts.
     */
    private final MutableLiveData<Boolean> hasToken = new MutableLiveData<>();

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragment(R.layout.fragment_find, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chromeClient = new OBWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!isVisible())
                    return;

                if (newProgress == 100) {
                    String redirectedTitle;
                    // The default find label is used when the web view is on its base URL or no
                    // redirected title is stored; otherwise the inherited redirectedTitle is
                    // shown. For example, after navigating to an inner page with redirectedTitle
                    // "Orders", the app bar shows "Orders".
                    if (view.getUrl().equals(webView.getBaseUrl()) || TextUtils.isEmpty(FindFragment.this.redirectedTitle)) {
                        redirectedTitle = getString(R.string.nav_label_find);
                    } else {
                        redirectedTitle = FindFragment.this.redirectedTitle;
                    }
                    AppbarManager.getInstance().getAppbar().setTitle(redirectedTitle);
                    // Stores the chosen title under FIND mode so AppbarManager keeps a per-tab
                    // value.
                    AppbarManager.getInstance().setRedirectedTitle(AppbarManager.AppbarMode.FIND, redirectedTitle);

                    setNavIconVisibility();
                }
            }
        };
        webView.setWebChromeClient(chromeClient);

        // This lambda uses model, which is only assigned a few lines below. That is safe in
        // practice because LiveData does not dispatch to an observer until the view lifecycle has
        // at least started, which happens after onViewCreated returns.
        hasToken.observe(getViewLifecycleOwner(), hasToken -> {
            Log.v(_TAG, String.format(" \nget token status = %s", hasToken));

            if (hasToken) {
                model.getKwWeb(requireContext(), new RequestKwWeb(EnvManager.getInstance(requireContext()).getWebAddress() + "/My"));
            } else {
                // A false status loads nothing; it only clears the progress indicator.
                progressbar.dismiss(requireActivity());
            }
        });

        model = new GetKwWebRepo();
        model.getObserver().observe(getViewLifecycleOwner(), response -> {
            final String api_getKwWeb_result = " \n============= task callback: getKwWeb ============= \n func: onChanged " +
                    "\nresponse: %s";
            Log.v(_TAG, String.format(api_getKwWeb_result, new GsonBuilder().setPrettyPrinting().create().toJson(response)));
            if (response != null) {
                // A successful result is passed to loadChoice as-is, without the URL decoding used
                // on the deep-link page.
                if (response.result != null && response.getResultCode() == APIResultCode.SUCCESS.getValue()) {
                    webView.loadChoice(response.result.toString());
                    return;
                }
            }
            // Null responses, a missing result and non-success codes all reach this point; the
            // visibility and attachment checks stop requireActivity from throwing after the
            // fragment is detached.
            if (isVisible() && isAdded())
                requireActivity().runOnUiThread(() -> {
                    progressbar.dismiss(requireActivity());

                    showGetValidUrlFailedAlert();
                });
        });
    }

    /**
     * setValue must be called on the main thread, because LiveData throws from any other thread.
     */
    public void receiveToken(boolean status) {
        Log.v(_TAG, String.format(" \nget token status = %s", status));

        hasToken.setValue(status);
    }

    @Override
    public void onDestroyView() {
        Log.d(_TAG, String.format("onDestroyView -> close %s application. start the destroy procedure.", requireActivity().getApplication().getPackageName()));
        super.onDestroyView();
    }

    /**
     * The dialog is non-cancelable and has only a retry button, so the user stays on this page
     * until a request succeeds. Each press shows progress again and repeats the same "/My"
     * request.
     */
    private void showGetValidUrlFailedAlert() {
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.fragment_find_alert_title_get_valid_url_fail))
                .setPositiveButton(getString(R.string.fragment_find_alert_btn_positive_get_valid_url_fail), (dialog, which) -> {
                    requireActivity().runOnUiThread(() -> progressbar.show(requireActivity()));

                    model.getKwWeb(requireContext(), new RequestKwWeb(EnvManager.getInstance(requireContext()).getWebAddress() + "/My"));

                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }
}
