/*
 * Shows member-terms pages in a ViewPager linked to a TabLayout, then selects the tab the
 * launching Intent asks for. onCreate sets up the toolbar, the pager adapter and the tabs. onStart
 * opens a specific tab only when the Intent has a scheme or a "TERMS" extra. The other lifecycle
 * overrides only call super.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.adapter.MemberTermsPagerAdapter;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

public class TabContainerActivity extends BaseAppCompatActivity {

    final String _TAG = BasicUtils.getClassTag(TabContainerActivity.class);

    private TabLayout tabContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_container);

        //binding view
        MaterialToolbar toolbar = findViewById(R.id.appbar_no_badge);
        //get the tab container view
        tabContainer = findViewById(R.id.tab_container);

        //set the activity theme toolbar
        toolbar.setTitle(getString(R.string.appbar_title_activity_tab_container));
        setSupportActionBar(toolbar);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager viewPager = findViewById(R.id.pager);
        // With this behaviour, only the page on screen reaches the resumed state; the pages next
        // to it stop at started.
        viewPager.setAdapter(new MemberTermsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));

        // When swiping between different sections, select the corresponding tab.
        tabContainer.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (tabContainer != null) {
            // An Intent without a scheme and without the TERMS extra leaves the tab selection
            // unchanged.
            boolean isIntended = getIntent().getScheme() != null || getIntent().hasExtra("TERMS");
            Log.v(_TAG, String.format("get the Intent -> hasIntentData = %s", isIntended));

            if (isIntended) {
                int index = 0;  //defaultIndex 0 -> Terms of Service

                // Only the scheme "privacy" picks tab 1; any other scheme, or the extra on its
                // own, keeps tab 0.
                if ("privacy".equals(getIntent().getScheme())) {
                    index = 1;  //tab 1 -> Privacy Policy
                }

                //select the tab
                tabContainer.getTabAt(index).select();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Same exit animation as the style-wall list screen: the current screen slides out to the
        // right.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
