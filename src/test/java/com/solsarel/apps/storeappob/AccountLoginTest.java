package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class AccountLoginTest {

    static Activity loginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Screens.follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    static void typeLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.sign_in_account_ed)).setText(account);
        ((EditText) login.findViewById(R.id.sign_in_pwd_ed)).setText(password);
    }

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        Activity login = loginScreen();
        typeLogin(login, "chen.home@mail.example", "Chen1234");
        assertTrue(login.findViewById(R.id.sign_in_submit_btn).isEnabled());
        login.findViewById(R.id.sign_in_submit_btn).performClick();

        Intent main = Screens.nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("C1003", AccountUtils.getCustomerId(login));
        assertFalse(AccountUtils.getAccessToken(login).isEmpty());
        assertTrue(Screens.await(() -> AppProcess.server().loginRecords().size() == 1));
    }
}
