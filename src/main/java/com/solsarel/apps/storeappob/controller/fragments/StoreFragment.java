/*
 * Hosts the store page in the WebView provided by WebCenterFragment and keeps the app bar title
 * matched to the page. After super.onViewCreated, the inherited chromeClient is replaced with a
 * subclass and attached to webView before loadStore() starts loading. Each time a page finishes
 * loading while the fragment is visible, the subclass picks a title and sets it on the app bar. It
 * also records that title for STORE mode in AppbarManager.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

public class StoreFragment extends WebCenterFragment {

    private final String _TAG = BasicUtils.getClassTag(StoreFragment.class);

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle openSessionInBackground) {
        return inflateFragment(R.layout.fragment_store, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        // The new client is stored in the inherited chromeClient field and installed on webView
        // just below.
        chromeClient = new OBWebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if(isVisible() && progress == 100){
                    String title = "";
                    // The page's own redirectedTitle is used only when the current URL differs
                    // from the base URL and that title is non-empty. On the base page, or when no
                    // title is known, the store label is used.
                    if(!view.getUrl().equals(webView.getBaseUrl()) && !TextUtils.isEmpty(redirectedTitle)){
                        title = redirectedTitle;
                    }else {
                        title = getString(R.string.nav_label_store);
                    }
                    AppbarManager.getInstance().getAppbar().setTitle(title);
                    AppbarManager.getInstance()
                            .setRedirectedTitle(AppbarManager.AppbarMode.STORE,title);
                    setNavIconVisibility();
                }
            }
        };
        webView.setWebChromeClient(chromeClient);

        webView.loadStore();
    }

    @Override
    public void onDestroyView(){
        // Logs the application package name, which needs the fragment to still be attached to its
        // activity at this point.
        Log.d(_TAG, String.format("onDestroyView -> close %s application. start the destroy procedure."
                , requireActivity().getApplication().getPackageName()));
        super.onDestroyView();
    }


}
