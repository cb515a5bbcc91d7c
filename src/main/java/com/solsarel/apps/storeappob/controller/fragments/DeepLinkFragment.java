/*
 * Resolves a link handed in through the fragment arguments into a web address and shows that
 * address in the inherited web view. onCreate reads the link into deepLinkUrl, and onViewCreated
 * installs a title-updating chrome client and then calls getKwWeb. getKwWeb sends the link, with
 * the stored access token, to the server through Retrofit and loads the decoded result on success.
 * Every failure path dismisses the progress indicator and opens a dialog whose buttons either
 * leave the page or resend the same deepLinkUrl.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkFragment extends WebCenterFragment {
    private final String _TAG = BasicUtils.getClassTag(DeepLinkFragment.class);

    /**
     * Bundle key shared by newInstance, which writes the link, and onCreate, which reads it back.
     */
    private static final String _LINK = "LINK";
    private static final String _api_KwWeb = "api# /api/Account/KwWeb";
    /**
     * Stays null when no arguments were given, and is set to null again after a successful load.
     */
    private String deepLinkUrl = null;

    public static DeepLinkFragment newInstance(String link) {
        DeepLinkFragment fragment = new DeepLinkFragment();
        Bundle args = new Bundle();
        args.putString(_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built without newInstance have no arguments, so deepLinkUrl stays null and
        // onViewCreated sends no request.
        if (getArguments() != null) {
            deepLinkUrl = getArguments().getString(_LINK);
            Log.v(_TAG, String.format("func: onCreate \nmsg: get the deep link from the intent. \nurl = %s", deepLinkUrl));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragment(R.layout.fragment_deep_link, inflater, container);
        // The inherited flag is set in onCreateView, which runs before onViewCreated and therefore
        // before the request it starts.
        isDeepLinkPage = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the inherited chrome client so that each finished page load also refreshes the
        // app bar.
        chromeClient = new OBWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress callbacks can still arrive while the fragment is hidden, and returning
                // here keeps a hidden page from overwriting the app bar title.
                if (!isVisible())
                    return;

                // A progress value of 100 means the page has finished loading, so the title is
                // updated once per load and not on every intermediate step.
                if (newProgress == 100) {
                    // Unlike the other tabs, the title here is not computed from the page URL but
                    // read from AppbarManager's deep-link title.
                    final String redirectedTitle = AppbarManager.getInstance().getDeepLinkTitle();

                    AppbarManager.getInstance().getAppbar().setTitle(redirectedTitle);

                    setNavIconVisibility();
                }
            }
        };
        // The new client must be attached before the request below, so that the page it loads
        // reports progress to this client.
        webView.setWebChromeClient(chromeClient);

        if (deepLinkUrl != null)
            getKwWeb(new RequestKwWeb(deepLinkUrl));
    }

    @Override
    public void onDestroyView() {
        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.", requireActivity().getApplication().getPackageName()));
        super.onDestroyView();
    }

    private void getKwWeb(RequestKwWeb params) {
        // The header value is "Bearer " followed by the saved access token, and only the request's
        // return URL is sent as the second argument.
        Call<ResponseBaseHasResult> call = RetrofitManager.getInstance(requireContext()).getHttpService().kwWeb(
                "Bearer " + AccountUtils.getAccessToken(requireContext()),
                params.getReturnurl());

        final String switchInfo = String.format(" \nfunc: getKwWeb \n%s \nrequest: %s", _api_KwWeb, new GsonBuilder().setPrettyPrinting().create().toJson(params));
        Log.d(_TAG, switchInfo);

        // enqueue runs the request asynchronously, so the fragment may already be hidden or
        // detached when either callback runs.
        call.enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
                // The progress indicator is dismissed as soon as any response arrives, before the
                // outcome is checked; the isAdded test is there because requireActivity throws
                // once the fragment is detached.
                if (isVisible() && isAdded())
                    requireActivity().runOnUiThread(() -> progressbar.dismiss(requireActivity()));

                if (response.code() == 200) {
                    Log.v(_TAG, String.format(" \nfunc: %s \n%s \nmsg: response code = 200, get response is success! \nresponse: %s", "getKwWeb", _api_KwWeb, new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    // All three conditions must hold: a body, a result code equal to SUCCESS, and
                    // a non-null result. A 200 response with any other result code, or without a
                    // result, falls to the alert.
                    if (response.body() != null && response.body().resultCode == APIResultCode.SUCCESS.getValue() && response.body().result != null) {
                        Log.v(_TAG, String.format(" \nfunc: %s \n%s \nmsg: result code = %d, get a valid address for WebView loading!", "getKwWeb", _api_KwWeb, response.body().resultCode));

                        // The result is URL-decoded before loading, so an escape sequence such as
                        // "%3A" becomes ":".
                        webView.loadMarket(Uri.decode(response.body().result.toString()));

                        // Because the link is cleared only here, after a successful load, every
                        // failure path keeps it for the retry button in
                        // showGetValidUrlFailedAlert.
                        deepLinkUrl = null;
                    } else {
                        if (isVisible() && isAdded())
                            requireActivity().runOnUiThread(() -> showGetValidUrlFailedAlert());
                    }
                } else {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: ERROR! response code = %d", "getKwWeb", _api_KwWeb, response.code()));

                    if (isVisible() && isAdded())
                        requireActivity().runOnUiThread(() -> showGetValidUrlFailedAlert());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
                // The three branches differ only in the log text; all of them lead to the same
                // dismissal and alert below.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nNoConnectivityException: %s", "getKwWeb", _api_KwWeb, t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nSocketTimeoutException: %s", "getKwWeb", _api_KwWeb, t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nother server error: %s", "getKwWeb", _api_KwWeb, t.getLocalizedMessage()));
                }

                if (isVisible() && isAdded())
                    requireActivity().runOnUiThread(() -> {
                        progressbar.dismiss(requireActivity());
                        showGetValidUrlFailedAlert();
                    });
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must either leave or retry. Leaving dismisses
     * the dialog and presses back after a 200 ms delay on the main looper. Retrying shows progress
     * again and resends deepLinkUrl through getKwWeb, which loops back here if the request fails
     * again.
     */
    private void showGetValidUrlFailedAlert() {
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.fragment_deep_link_alert_title_get_valid_url_fail))
                .setPositiveButton(getString(R.string.fragment_deep_link_alert_btn_positive_get_valid_url_fail), (dialog, which) -> {
                    dialog.dismiss();

                    new Handler(Looper.getMainLooper()).postDelayed(() -> requireActivity().onBackPressed(), 200);
                })
                .setNegativeButton(getString(R.string.fragment_deep_link_alert_btn_negative_get_valid_url_fail), (dialog, which) -> {
                    requireActivity().runOnUiThread(() -> progressbar.show(requireActivity()));
                    getKwWeb(new RequestKwWeb(deepLinkUrl));

                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }
}
