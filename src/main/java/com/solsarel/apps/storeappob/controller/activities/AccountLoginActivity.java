/*
 * Hosts the login navigation graph in a NavHostFragment and ties the toolbar to its NavController.
 * The toolbar then shows the title and up arrow that match the current destination. The activity
 * also opens the service center from a header icon. For as long as the activity is active, it
 * opens HyperLinkActivity for every URL that DeepLinkManager publishes.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.DeepLinkManager;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.android.material.appbar.MaterialToolbar;

public class AccountLoginActivity extends AppCompatActivity
{
    private       final String          _TAG                     =BasicUtils.getClassTag(AccountLoginActivity.class);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);

        // The fragment must exist in activity_account_login under login_fragment_container; its
        // NavController drives the toolbar below.
        NavHostFragment navHostFragment = (NavHostFragment)
                getSupportFragmentManager()
                        .findFragmentById(R.id.login_fragment_container);
        NavController navController = navHostFragment.getNavController();
        // Every destination in the graph is treated as top level, so the toolbar shows no up arrow
        // on any of them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                navController.getGraph())
                .build();

        MaterialToolbar toolbar=findViewById(R.id.appbar);
        toolbar.setTitle(getString(R.string.appbar_title_activity_account_login));
        setSupportActionBar(toolbar);

        // Must follow setSupportActionBar and the title. From then on the navigation controller
        // updates the toolbar title for each destination.
        NavigationUI.setupWithNavController(
                toolbar, navController, appBarConfiguration);

        findViewById(R.id.action_view_img).setOnClickListener(view ->{
            Intent sservice = new Intent(this, ServiceCenterActivity.class);
            // Opens the service center with the logged-out status under "ACCOUNT_STATUS", the same
            // as the forgot-password screen.
            sservice.putExtra("ACCOUNT_STATUS", AccountStatus.LOGOUT.getValue() );
            startActivity(sservice);
            overridePendingTransition(R.anim.slide_left_in,R.anim.animation_none);
        });

        // Observed with this activity as lifecycle owner. Each published URL is passed under
        // "LINK" to HyperLinkActivity.
        DeepLinkManager.getInstance().getLiveWebUrl().observe(this, s -> {
            Intent intent = new Intent(this, HyperLinkActivity.class);
            intent.putExtra("LINK",s);
            startActivity(intent);
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(_TAG, "onStart");

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(_TAG, "onResume");

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.d(_TAG, "onPause");

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(_TAG, "onStop");

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.",
                getApplication().getPackageName()));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }







}
