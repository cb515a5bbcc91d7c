/*
 * Hosts a single product-detail fragment, built from the product URL passed in the launching
 * intent, under a toolbar that serves as the action bar. The toolbar title follows a deep-link
 * title held by the shared AppbarManager instance. Back and the toolbar's up arrow leave the
 * screen the same way: slide-out animation, title reset, finish.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.StyleProductFragment;
import com.google.android.material.appbar.MaterialToolbar;

@SuppressWarnings("unused")
public class StyleProductActivity extends BaseAppCompatActivity {
    private final static String _TAG = BasicUtils.getClassTag(StyleProductActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_product);

        LiveData<String> deepLinkTitleObserver = AppbarManager.getInstance().getDeepLinkTitleObserver();

        MaterialToolbar appbar = findViewById(R.id.appbar);
        setSupportActionBar(appbar);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.nav_host_fragment_container,
                            StyleProductFragment.newInstance(getIntent().getStringExtra(StyleConst.PRODUCT_URL))
                    )
                    .commit();
        }

        // Observing with this activity as owner delivers titles only while it is started and stops
        // on destroy; the null check skips updates when no action bar is set.
        deepLinkTitleObserver.observe(this, deepLinkTitle -> {
            if (getSupportActionBar() == null) return;
            getSupportActionBar().setTitle(deepLinkTitle);
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        // Sets the shared deep-link title back to null as the screen is left.
        AppbarManager.getInstance().setDeepLinkTitle(null);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the up arrow through the back path so it gets the same animation and title reset;
        // returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

}
