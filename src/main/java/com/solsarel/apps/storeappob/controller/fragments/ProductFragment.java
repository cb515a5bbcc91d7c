/*
 * Hosts the product web page in the WebView supplied by WebCenterFragment and points it at the
 * market address that GetKwWebRepo resolves. onViewCreated sends the first request and observes
 * the repository; its observer either loads the returned address or shows a retry alert. The
 * HOT_KEY_URL event and the retry button send further requests into the same observer. Sticky
 * EventBus events, received between registration in onCreateView and unregistration in
 * onDestroyView, reload the page, request a new address, or hand a keyword to handleKeywordToJS.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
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
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.event.OBEvent;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.repository.common.GetKwWebRepo;
import com.solsarel.apps.storeappob.model.service.EnvManager;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProductFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProductFragment extends WebCenterFragment {

    private final String _TAG = BasicUtils.getClassTag(ProductFragment.class);

    /** repository that resolves the market web address */
    private GetKwWebRepo model = null;

    /**
     * Handles a posted Boolean: true reloads the current page when the WebView exists, and false
     * only consumes the event.
     */
    @Subscribe(sticky = true)
    public void onEvent(boolean reloadWeb){
        if( reloadWeb && webView != null ) {
            webView.reload();
        }
        // The sticky Boolean is removed even when no reload happened, so the next registration,
        // such as after the view is recreated, does not reload again.
        EventBus.getDefault().removeStickyEvent(reloadWeb);
    }

    @Subscribe(sticky = true)
    public void onEvent(OBEvent event) {
        if (event.getData() == null) {
            return;
        }

        Bundle bundle = event.getData();
        // Each key in the bundle is handled in turn; keys other than the two cases below are
        // ignored.
        for (String key : bundle.keySet()) {
            switch (key) {
                case "HOT_KEY_URL":
                    Log.v(_TAG, String.format(" \nfunc: onEvent \nmsg: [EventBus] get the hot url \nkey = %s \nvalue = %s", key, bundle.getString(key)));
                    // The bundle value is appended to the market address with no separator added.
                    // The repository result reaches the observer set in onViewCreated, which loads
                    // it.
                    RequestKwWeb req = new RequestKwWeb(EnvManager.getInstance(requireContext()).getMarketWebAddress() + bundle.getString(key));
                    model.getKwWeb(requireContext(), req);
                    break;
                case "HOT_KEYWORD":
                    /// get the keyword value
                    Log.v(_TAG, String.format(" \nfunc: onEvent \nmsg: [EventBus] get the hot name keyword \nkey = %s \nvalue = %s", key, bundle.getString(key)));
                    handleKeywordToJS(bundle.getString(key));
                    break;
            }
        }
    }

    public ProductFragment() {
        // Required empty public constructor
    }

    /**
     * factory  method - new instance.
     *
     * @return A new instance of fragment ProductFragment.
     */
    public static ProductFragment newInstance() {
        ProductFragment fragment = new ProductFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /// EventBus register
        EventBus.getDefault().register(this);

        // Inflate the layout for this fragment
        return inflateFragment(R.layout.fragment_product, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /// initialize the web chrome client view.
        chromeClient = new OBWebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                 // This runs on every progress update, but the app bar title is reset and
                 // setNavIconVisibility is called only when loading reaches 100 and this fragment
                 // is visible, so a hidden fragment leaves the app bar alone.
                 if( isVisible() == true && newProgress == 100 ) {
                     /// reset the app title and the icon button.
                     AppbarManager.getInstance().getAppbar().setTitle(R.string.nav_label_product);
                     setNavIconVisibility();
                 }
            }
        };
        /// set the client
        webView.setWebChromeClient(chromeClient);

        // The first request uses the market address alone; the observer below handles this request
        // and every later one.
        model = new GetKwWebRepo();
        RequestKwWeb req = new RequestKwWeb(EnvManager.getInstance(requireContext()).getMarketWebAddress());
        model.getKwWeb(requireContext(), req);
        // The observer is bound to the view lifecycle owner, so callbacks stop when the view is
        // destroyed and a recreated view observes again.
        model.getObserver().observe(getViewLifecycleOwner(), item -> {

                    Log.v(_TAG, String.format(" \n============= task callback: getKwWeb ============= \n func: onChanged \nresponse: %s",
                            new GsonBuilder().setPrettyPrinting().create().toJson(item)));

                    // A null item, a result code other than SUCCESS, or a null result counts as
                    // failure. The progress bar is dismissed and the alert shown only while the
                    // fragment is added and visible, because requireActivity throws when the
                    // fragment is not attached.
                    if ((item == null || item.getResultCode() != APIResultCode.SUCCESS.getValue() || item.result == null)) {
                        // critical error
                        if( isVisible() == true && isAdded() == true ) {
                            // show fail alert
                            requireActivity().runOnUiThread(() -> {
                                progressbar.dismiss(requireActivity());
                                showGetValidUrlFailedAlert();
                            });
                        }
                        return;
                    }

                    // The result is converted to text with toString before it is loaded.
                    webView.loadMarket(item.result.toString());
                }
        );
    }

    @Override
    public void onDestroyView() {
        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.", requireActivity().getApplication().getPackageName()));
        /// EventBus unregister
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    /**
     * The alert cannot be cancelled, so the user must retry. The button shows the progress bar and
     * sends a new request with the plain market address, and its result again goes to the observer
     * set in onViewCreated.
     */
    private void showGetValidUrlFailedAlert(){
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.fragment_product_alert_title_get_valid_url_fail))
                .setPositiveButton(getString(R.string.fragment_product_alert_btn_positive_get_valid_url_fail),
                        ((dialog, which)  -> {
                                // recall the repo
                            progressbar.show(requireActivity());
                            model.getKwWeb(requireContext(), new RequestKwWeb(EnvManager.getInstance(requireContext()).getMarketWebAddress()));
                            dialog.dismiss();
                            })
                        )
                .setCancelable(false)
                .show();
    }
}
