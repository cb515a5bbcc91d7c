package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.CartFragment;
import com.solsarel.apps.storeappob.controller.fragments.SearchFragment;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Hosts either the search or the cart fragment, chosen by the KEY_CONTENT_TYPE extra.
 */
public class ActionViewActivity extends BaseAppCompatActivity {

    // A constant string used for logging class name
    private final String _TAG = BasicUtils.getClassTag(ActionViewActivity.class);

    // Key to send content type.
    public static final String KEY_CONTENT_TYPE = "KEY_CONTENT_TYPE";

    /**
     * Called when the activity is first created.
     * @param savedInstanceState the previously saved state, or null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_view);
        Log.d(_TAG, "onCreate");

        final MaterialToolbar toolbar = findViewById(R.id.appbar_no_badge);

        // With no extras, no fragment is added and the toolbar gets no navigation listener.
        if(getIntent().getExtras() == null) {
            return;
        }

        if(getIntent().getExtras().containsKey(KEY_CONTENT_TYPE)) {
            String contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);

            // Only "SEARCH" and "CART" are handled. Any other value leaves the container empty and
            // the toolbar unchanged.
            switch (contentType) {
                case "SEARCH":
                    if(savedInstanceState == null) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.action_view_container, SearchFragment.newInstance()).commit();
                    }

                    // The search screen hides this toolbar.
                    toolbar.setVisibility(View.GONE);
                    break;

                case "CART":
                    // shopping cart.
                    if(savedInstanceState == null) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.action_view_container, CartFragment.newInstance()).commit();
                    }

                    toolbar.setTitle(getString(R.string.appbar_title_activity_shopping_cart));
                    // The cart screen makes sure the toolbar is visible, with its own title.
                    if(toolbar.getVisibility() == View.GONE) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    // Called when the activity is becoming visible to the user.
    @Override
    protected void onStart() {
        super.onStart();
    }

    // Called when the activity will start interacting with the user.
    // At this point your activity is at the top of the activity stack, with user input going to it.
    @Override
    protected void onResume() {
        super.onResume();
    }

    // Called when the system is about to start resuming another activity.
    @Override
    protected void onPause() {
        super.onPause();
    }

    // Called when the activity is no longer visible to the user, because another activity has been resumed and is covering this one.
    // This may happen because a new activity is being started, an existing one is being brought in front of this one, or this one is being destroyed.
    @Override
    protected void onStop() {
        super.onStop();
    }

    // Called before the activity is destroyed. This is the final call that the activity will receive.
    @Override
    protected void onDestroy() {
        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.", getApplication().getPackageName()));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same slide-out to the right as the other screens when going back.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }
}
