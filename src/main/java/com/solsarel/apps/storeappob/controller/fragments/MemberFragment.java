/*
 * Shows the member page in the inherited web view and can open two native screens. onViewCreated
 * installs a chrome client that sets the app bar title once a page finishes loading, then calls
 * loadMember. showNativeTermsByJS and showServiceCenterByJS each start an activity with one extra
 * and apply the slide_left_in enter animation.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.ServiceCenterActivity;
import com.solsarel.apps.storeappob.controller.activities.TabContainerActivity;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

public class MemberFragment extends WebCenterFragment {
    private final String _TAG = BasicUtils.getClassTag(MemberFragment.class);

    public static MemberFragment newInstance() {
        return new MemberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragment(R.layout.fragment_member, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The client is assigned before loadMember runs below, so the first page load already
        // updates the title.
        chromeClient = new OBWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!isVisible())
                    return;

                if (newProgress == 100) {
                    String redirectedTitle;
                    // The default member label is used on the base URL or when no redirected title
                    // is stored; otherwise the inherited title is kept and recorded under MEMBER
                    // mode.
                    if (view.getUrl().equals(webView.getBaseUrl()) || TextUtils.isEmpty(MemberFragment.this.redirectedTitle)) {
                        redirectedTitle = getString(R.string.nav_label_member);
                    } else {
                        redirectedTitle = MemberFragment.this.redirectedTitle;
                    }
                    AppbarManager.getInstance().getAppbar().setTitle(redirectedTitle);
                    AppbarManager.getInstance().setRedirectedTitle(AppbarManager.AppbarMode.MEMBER, redirectedTitle);

                    setNavIconVisibility();
                }
            }
        };
        webView.setWebChromeClient(chromeClient);

        // Loading starts only after the chrome client is attached.
        webView.loadMember();
    }

    @Override
    public void onDestroyView() {
        Log.d(_TAG, String.format("onDestroyView -> close %s application. start the destroy procedure.", requireActivity().getApplication().getPackageName()));
        super.onDestroyView();
    }

    public void showNativeTermsByJS() {
        // TabContainerActivity receives a "TERMS" extra whose value is also "TERMS".
        requireActivity().startActivity(
                new Intent(requireContext(), TabContainerActivity.class).putExtra("TERMS", "TERMS"));
        // overridePendingTransition must follow startActivity, and here it pairs the slide_left_in
        // enter animation with the animation_none exit animation.
        requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    public void showServiceCenterByJS() {
        requireActivity().startActivity(
                new Intent(requireContext(), ServiceCenterActivity.class).putExtra("ACCOUNT_STATUS", AccountStatus.LOGIN.getValue()));
        requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }
}
