/*
 * Checks a cold start from the launcher with no stored log-in: SplashActivity finishes itself, and
 * the screen it starts is the log-in form with its account and password fields shown.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AndroidHost;
import standin.Screens;

@RunWith(AndroidHost.class)
public class LaunchTest {

    @Test
    public void launcherWithoutLoginOpensLoginForm() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash finishes during setup instead of staying on screen, so the form has to be
        // reached through the activity the splash started.
        assertTrue(splash.isFinishing());
        AccountLoginActivity login = (AccountLoginActivity) Screens.follow(splash);
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_account_ed).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_pwd_ed).getVisibility());
    }
}
