package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startProcess() {
        AndroidHost.startProcess();
    }

    @Test
    public void launcherWithoutLoginOpensLoginForm() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent started = shadowOf(splash).getNextStartedActivity();
        // the notification permission request is started after the next screen
        while (started.getComponent() == null) started = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        try (ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class, started).setup()) {
            View account = login.get().findViewById(R.id.sign_in_account_ed);
            assertNotNull(account);
            assertEquals(View.VISIBLE, account.getVisibility());
        }
    }
}
