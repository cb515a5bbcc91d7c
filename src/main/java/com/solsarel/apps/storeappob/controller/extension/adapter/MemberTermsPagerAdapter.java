/*
 * Builds a two-page pager of policy screens: page 0 shows the service-terms fragment and page 1
 * the privacy-policy fragment, each with a fixed tab title. The fragment manager and behavior flag
 * go straight to FragmentStatePagerAdapter, which calls getItem to get each page.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solsarel.apps.storeappob.controller.fragments.MemberPrivacyPolicyFragment;
import com.solsarel.apps.storeappob.controller.fragments.MemberServiceTermsFragment;

public class MemberTermsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Both fragments are built once, with the adapter, so each getItem call for a given position
     * hands back the same instance.
     */
    private final MemberPrivacyPolicyFragment memberPrivacyPolicyFragment = new MemberPrivacyPolicyFragment();
    private final MemberServiceTermsFragment memberServiceTermsFragment = new MemberServiceTermsFragment();

    public MemberTermsPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return memberServiceTermsFragment;
            case 1:
                return memberPrivacyPolicyFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager asks only for positions 0 and 1, which both switches cover.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "服務條款";
            case 1:
                return "隱私權政策";
        }
        return null;
    }
}
