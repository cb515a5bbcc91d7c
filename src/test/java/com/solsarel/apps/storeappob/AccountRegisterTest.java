/*
 * Covers registration, registration for an unlinked Facebook id, the forgot-password path and the
 * terms and privacy links under Robolectric. It reuses AccountLoginTest's helpers to launch from
 * SplashActivity, type, click, confirm dialogs and follow started screens. register() is the
 * shared path from a filled form to the verification screen. Tests then enter the code
 * AppProcess.server() recorded for the number and check the stored customer id and the server's
 * account data. Facebook's current token is cleared after each test.
 */
package com.solsarel.apps.storeappob;

import static com.solsarel.apps.storeappob.AccountLoginTest.account;
import static com.solsarel.apps.storeappob.AccountLoginTest.click;
import static com.solsarel.apps.storeappob.AccountLoginTest.confirm;
import static com.solsarel.apps.storeappob.AccountLoginTest.enterCode;
import static com.solsarel.apps.storeappob.AccountLoginTest.facebookSignIn;
import static com.solsarel.apps.storeappob.AccountLoginTest.loginScreen;
import static com.solsarel.apps.storeappob.AccountLoginTest.next;
import static com.solsarel.apps.storeappob.AccountLoginTest.type;
import static com.solsarel.apps.storeappob.AccountLoginTest.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.google.android.material.tabs.TabLayout;
import com.solsarel.apps.storeappob.controller.activities.AccountForgotPasswordActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountLinkQuestionActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountRegisterActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountResetPasswordActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountVerificationActivity;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.TabContainerActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.fragments.MemberPrivacyPolicyFragment;
import com.solsarel.apps.storeappob.controller.fragments.MemberServiceTermsFragment;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyForgot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;
import standin.AppProcess;

@RunWith(AndroidHost.class)
public class AccountRegisterTest {

    /**
     * Reaches AccountRegisterActivity through the register link on the login screen.
     */
    static Activity registerScreen() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.sign_in_register_txt).performClick();
        return next(login, AccountRegisterActivity.class);
    }

    /** Fills the register form with a mobile and a password, ticks the terms and submits; answers the verification screen. */
    static Activity register(Activity register, String mobile, String password) throws Exception {
        type(register, R.id.sign_up_phone_num_ed, mobile);
        type(register, R.id.sign_up_pwd_setting_ed, password);
        type(register, R.id.sign_up_pwd_confirm_ed, password);
        assertFalse(register.findViewById(R.id.sign_up_submit_btn).isEnabled());
        register.findViewById(R.id.sign_up_terms_checkbox).performClick();
        click(register, R.id.sign_up_submit_btn);
        confirm("+886 " + mobile);
        return next(register, AccountVerificationActivity.class);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @After
    public void forgetFacebookLogin() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void registerAnAccount() throws Exception {
        Activity register = registerScreen();
        assertEquals("台灣 +886", ((TextView) register.findViewById(R.id.sign_up_countries)).getText().toString());
        type(register, R.id.sign_up_pwd_setting_ed, "abcdefg");
        assertTrue(shown(register, R.id.sign_up_error_pwd_setting_txt));
        type(register, R.id.sign_up_pwd_setting_ed, "Nina1234");
        type(register, R.id.sign_up_pwd_confirm_ed, "Nina1243");
        assertTrue(shown(register, R.id.sign_up_error_pwd_confirm_txt));
        type(register, R.id.sign_up_phone_num_ed, " ");
        assertTrue(shown(register, R.id.sign_up_error_phone_number_txt));

        Activity verification = register(register, "0977000111", "Nina1234");
        // After a valid submit, neither password error may still be visible.
        assertFalse(shown(register, R.id.sign_up_error_pwd_setting_txt) || shown(register, R.id.sign_up_error_pwd_confirm_txt));
        enterCode(verification, AppProcess.server().lastCode("0977000111"));
        next(verification, MainActivity.class);
        // The first new customer gets id C2001, and the server records MobileCountryNo "1" for the
        // default +886 selection.
        assertEquals("C2001", AccountUtils.getCustomerId(register));
        assertEquals("1", account("C2001").get("MobileCountryNo").getAsString());
    }

    @Test
    public void registerANewAccountForAnUnlinkedId() throws Exception {
        Activity login = loginScreen();
        facebookSignIn(login, "fb-9");
        confirm(login.getString(R.string.alert_api_login_failed_not_link_to_facebook));
        Activity question = next(login, AccountLinkQuestionActivity.class);
        question.findViewById(R.id.account_link_question_register).performClick();

        Activity register = next(question, AccountRegisterActivity.class);
        // the user leaves the form (the service centre, another app) and comes back to it
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The calls follow Android's own order from pause to resume. Skipping or reordering one
        // would put the activity into a state Android never produces.
        host.callActivityOnPause(register);
        host.callActivityOnStop(register);
        host.callActivityOnRestart(register);
        host.callActivityOnStart(register);
        host.callActivityOnResume(register);
        Activity verification = register(register, "0977000222", "Nina1234");
        // After the stop and restart, the form must still be registering for the link. The
        // verification screen therefore has to receive LINKING_NOT_MEMBER as its SENDER.
        assertEquals("the code is checked for the link", "LINKING_NOT_MEMBER", verification.getIntent().getStringExtra(AccountVerificationActivity.Key.SENDER));
        enterCode(verification, AppProcess.server().lastCode("0977000222"));
        next(verification, MainActivity.class);
        assertEquals("C2001", AccountUtils.getCustomerId(login));
        assertEquals("fb-9", account("C2001").get("FbId").getAsString());
    }

    @Test
    public void forgotPasswordOfAPhoneWithSeveralAccounts() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.sign_in_forgot_pwd_txt).performClick();
        Activity forgot = next(login, AccountForgotPasswordActivity.class);
        type(forgot, R.id.account_forgot_mobile_ed_single, "0933555777");
        type(forgot, R.id.account_forgot_name_single_ed, "陳怡君");
        click(forgot, R.id.account_forgot_pwd_btn_submit);
        confirm("此手機號碼有多個電子信箱");
        assertTrue(shown(forgot, R.id.account_forgot_multiple_layout));
        type(forgot, R.id.account_forgot_email_ed_multiple, "chen.work@mail.example");
        click(forgot, R.id.account_forgot_pwd_btn_submit);

        Activity verification = next(forgot, AccountVerificationActivity.class);
        enterCode(verification, AppProcess.server().lastCode("0933555777"));
        Activity reset = next(verification, AccountResetPasswordActivity.class);
        type(reset, R.id.reset_pwd_setting_ed, "Work9999");
        type(reset, R.id.reset_pwd_confirm_ed, "Work9998");
        assertTrue(shown(reset, R.id.reset_error_pwd_confirm_txt));
        type(reset, R.id.reset_pwd_confirm_ed, "Work9999");
        click(reset, R.id.reset_submit_btn);
        confirm(login.getString(R.string.activity_account_reset_alert_title_success));

        Activity again = next(reset, AccountLoginActivity.class);
        // A password other than the new one is refused, and only the new one logs in, as customer
        // C1004.
        typeLogin(again, "chen.work@mail.example", "Work5678");
        click(again, R.id.sign_in_submit_btn);
        confirm(login.getString(R.string.alert_api_login_failed_account_incorrect));
        typeLogin(again, "chen.work@mail.example", "Work9999");
        click(again, R.id.sign_in_submit_btn);
        next(again, MainActivity.class);
        assertEquals("C1004", AccountUtils.getCustomerId(login));
    }

    @Test
    public void forgotPasswordSendsTheCountryThatTheMultipleFormShows() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.sign_in_forgot_pwd_txt).performClick();
        Activity forgot = next(login, AccountForgotPasswordActivity.class);
        AutoCompleteTextView single = forgot.findViewById(R.id.account_forgot_country_selector_single);
        single.showDropDown();
        // Idling the main looper runs what showDropDown posted before a row is selected.
        shadowOf(Looper.getMainLooper()).idle();
        single.setListSelection(1);
        single.performCompletion();
        assertEquals("香港 +852", single.getText().toString());
        type(forgot, R.id.account_forgot_mobile_ed_single, "0933555777");
        type(forgot, R.id.account_forgot_name_single_ed, "陳怡君");
        click(forgot, R.id.account_forgot_pwd_btn_submit);
        confirm("此手機號碼有多個電子信箱");
        assertEquals("台灣 +886", ((TextView) forgot.findViewById(R.id.account_forgot_country_selector_multiple)).getText().toString());
        type(forgot, R.id.account_forgot_email_ed_multiple, "chen.work@mail.example");
        click(forgot, R.id.account_forgot_pwd_btn_submit);
        // the code was sent, and the verification screen is handed the number it went to
        Intent verification = next(forgot, AccountVerificationActivity.class).getIntent();
        ModelForVerifyForgot sent = verification.getParcelableExtra(AccountVerificationActivity.Key.MODEL_VERIFICATION);
        assertEquals("+886", sent.getCountryCode());
        // The cast unboxes the value, so assertEquals compares two numbers rather than an int
        // against an object.
        assertEquals(1, (int) sent.getApiValue());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirTabs() throws Exception {
        Activity register = registerScreen();
        TextView terms = register.findViewById(R.id.sign_up_terms_checkbox);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (int tab = 0; tab < 2; tab++) {
            // URLSpan.onClick starts a view intent for its URL. Resolving that intent checks that
            // the app's own TabContainerActivity handles the link.
            links[tab].onClick(terms);
            Intent view = shadowOf(register).getNextStartedActivity();
            ResolveInfo target = register.getPackageManager().resolveActivity(view, 0);
            assertEquals(TabContainerActivity.class.getName(), target.activityInfo.name);
            ActivityController<TabContainerActivity> tabs = Robolectric.buildActivity(TabContainerActivity.class, view).setup();
            assertEquals(tab, ((TabLayout) tabs.get().findViewById(R.id.tab_container)).getSelectedTabPosition());
            Class<?> shown = tab == 0 ? MemberServiceTermsFragment.class : MemberPrivacyPolicyFragment.class;
            String page = pageText(tabs.get(), shown);
            assertTrue(page.contains(tab == 0 ? "一、會員帳號與密碼" : "App 版本與作業系統版本。"));
            // ActivityController drives the screen from pause through resume in lifecycle order,
            // so the comparison below checks the page after a restart.
            tabs.pause().stop().restart().start().resume();
            assertEquals(page, pageText(tabs.get(), shown));
        }
    }

    /**
     * Finds the first fragment of the given class among the support fragment manager's fragments
     * and returns the text of its terms_layout. If there is none it returns null, and the caller's
     * contains() then throws.
     */
    static String pageText(TabContainerActivity tabs, Class<?> page) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment)) return AccountLoginTest.texts(fragment.requireView().findViewById(R.id.terms_layout));
        return null;
    }
}
