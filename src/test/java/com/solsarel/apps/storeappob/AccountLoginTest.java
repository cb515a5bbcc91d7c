/*
 * Drives the app's sign-in screens end to end under Robolectric. Each test starts SplashActivity
 * from a launcher intent, then types into fields, clicks buttons, presses dialog confirm buttons
 * and follows each started screen with next(). It then checks which screen opened, what
 * AccountUtils stored, and what AppProcess.server() recorded or holds. The static helpers are also
 * imported by AccountRegisterTest. The @After hook clears Facebook's process-wide current token,
 * so a sign-in made in one test cannot carry into the next.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.TestLoginResults;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.solsarel.apps.storeappob.controller.activities.AccountLinkLinkingActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountLinkQuestionActivity;
import com.solsarel.apps.storeappob.controller.activities.AccountVerificationActivity;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class AccountLoginTest {

    /**
     * Builds SplashActivity with a MAIN/LAUNCHER intent, as a launcher tap would, and runs setup()
     * through resume. Screens.follow returns the screen it opens, which every test treats as the
     * login screen.
     */
    static Activity loginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Screens.follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    /**
     * Both fields are set back to back. A test reads the submit button's enabled state right after
     * this returns, so any state left over from a previous pair is replaced.
     */
    static void typeLogin(Activity login, String account, String password) {
        type(login, R.id.sign_in_account_ed, account);
        type(login, R.id.sign_in_pwd_ed, password);
    }

    /**
     * The cast to TextView also covers EditText fields. If the id is not on this screen,
     * findViewById returns null and setText throws a NullPointerException.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * The enabled check is needed because performClick calls the click listener even on a disabled
     * view. Without it, a test could pass by clicking a button the user could never press.
     */
    static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
    }

    /** The screen this one starts next (time passing meanwhile), created as Android would; it must be of the given class. */
    static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // Each check advances the main looper by 100 ms before looking, so starts posted with a
        // delay (for example after a dialog's OK) are reached. peekNextStartedActivity only looks
        // and leaves the intent for Screens.follow.
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        Activity next = Screens.follow(from);
        assertEquals(expected, next.getClass());
        return next;
    }

    /** Waits for a shown dialog holding this text. */
    static Dialog dialog(String text) {
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        // The assertion message names the missing text, so a failure shows which dialog never
        // appeared.
        assertTrue("no dialog: " + text, Screens.await(() -> {
            // The isShowing check skips dialogs that were shown earlier and already dismissed. If
            // several showing dialogs contain the text, the last one in the list is kept.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            return found[0] != null;
        }));
        return found[0];
    }

    /** Waits for the dialog holding this text and presses its confirm button. */
    static void confirm(String text) {
        Dialog d = dialog(text);
        // Dialogs with the app's own layout have dialog_confirm_btn. Any other dialog is cast to
        // androidx AlertDialog and its positive button is pressed, so a different dialog class
        // would throw ClassCastException here.
        View button = d.findViewById(R.id.dialog_confirm_btn);
        (button != null ? button : ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // what the screens do 300-500 ms after an OK
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a newline.
     * Buttons are TextViews, so their labels are included. For example, a layout holding a title
     * "A" and a button "OK" gives "A\nOK\n", which callers search with contains().
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** The progress cover is gone and the window takes touches again. */
    static boolean usable(Activity screen) {
        // Both conditions must hold at once: the progress view is GONE, and the FLAG_NOT_TOUCHABLE
        // bit is clear, which the mask tests by giving 0. The screen must contain
        // R.id.progressbar, or the lookup throws a NullPointerException.
        return Screens.await(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    /** Hands the login screen a LINE sign-in result, as the LINE app returns it. */
    static void lineSignIn(Activity login, String userId) {
        // The LINE button is clicked first, so the login screen itself starts the request. The
        // result is then delivered against that exact intent, with response code SUCCESS, the
        // given user id and a fixed token.
        login.findViewById(R.id.login_line_btn).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LineLoginApi.ACTION_LOGIN, started.getAction());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS")
                .putExtra(LineLoginApi.EXTRA_USER_ID, userId).putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
    }

    /** Hands the login screen a Facebook sign-in result, as FacebookActivity returns it. */
    static void facebookSignIn(Activity login, String userId) {
        // Two things are checked about what the button started: the for-result intent is kept for
        // the reply, and the plain started intent must target FacebookActivity.
        login.findViewById(R.id.login_fb_btn).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The token uses the SDK's own application id and the given user id, and grants
        // public_profile and email.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), userId, Arrays.asList("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // TestLoginResults.success reads the request the SDK put into the started intent and wraps
        // the token with it. The login screen therefore gets a result that matches its own
        // request.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, TestLoginResults.success(started, token));
    }

    /** The stand-in's account with this customer id. */
    static JsonObject account(String customerId) {
        // A linear scan of the "accounts" array by CustomerId; it returns null if none matches. It
        // returns the JsonObject taken from data() without copying it here, which lets
        // refusedLinkAfterTheSmsCodeLeavesTheScreenUsable add a property through it.
        for (JsonElement a : AppProcess.server().data().getAsJsonArray("accounts"))
            if (customerId.equals(a.getAsJsonObject().get("CustomerId").getAsString())) return a.getAsJsonObject();
        return null;
    }

    /** Types a code on the verification screen and submits it. */
    static void enterCode(Activity verification, String code) {
        // Because click asserts the submit button is enabled, the typed code must first satisfy
        // whatever enables that button on the verification screen.
        type(verification, R.id.account_verification_code_ed, code);
        click(verification, R.id.account_verification_submit_btn);
    }

    @After
    public void forgetFacebookLogin() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        Activity login = loginScreen();
        typeLogin(login, " ", "Chen1234");
        assertFalse(login.findViewById(R.id.sign_in_submit_btn).isEnabled());
        typeLogin(login, "chen.home@mail.example", "Chenchen");
        assertFalse(login.findViewById(R.id.sign_in_submit_btn).isEnabled());
        typeLogin(login, "chen.home@mail.example", "Chen1234");
        click(login, R.id.sign_in_submit_btn);

        next(login, MainActivity.class);
        assertEquals("C1003", AccountUtils.getCustomerId(login));
        assertFalse(AccountUtils.getAccessToken(login).isEmpty());
        assertEquals("chen.home@mail.example", PreferencesUtils.getSharedPreferences(login, "ACCOUNT"));
        // The record count goes through Screens.await rather than one read, so a record that
        // arrives after MainActivity opens is still counted.
        assertTrue(Screens.await(() -> AppProcess.server().loginRecords().size() == 1));
    }

    @Test
    public void noticeAtLogInOpensMainOnlyAfterItsOk() throws Exception {
        // This account's login answer carries a notice, so a dialog with the notice title appears
        // first. No screen may start until its OK is pressed.
        Activity login = loginScreen();
        typeLogin(login, "amy@mail.example", "Amy12345");
        click(login, R.id.sign_in_submit_btn);
        Dialog notice = dialog("會員等級已升級為金卡會員");
        assertTrue(texts(notice.getWindow().getDecorView()).contains(login.getString(R.string.alert_api_check_notice_title)));
        assertNull(shadowOf(login).getNextStartedActivity());

        confirm("會員等級已升級為金卡會員");
        next(login, MainActivity.class);
    }

    @Test
    public void refusedLogInsShowTheirAlert() throws Exception {
        // The same login screen is reused for all four cases, each mapping credentials to its
        // alert: wrong password, not a member, locked account, and a phone number shared by
        // several accounts. After each alert's OK, the screen must be usable again before the next
        // pair is typed.
        Activity login = loginScreen();
        Object[][] cases = {{"chen.home@mail.example", "Wrong123", R.string.alert_api_login_failed_account_incorrect},
                {"nobody@mail.example", "Nobody12", R.string.alert_api_login_failed_not_a_member},
                {"dora@mail.example", "Dora1234", R.string.alert_api_login_failed_account_lock},
                {"0933555777", "Chen1234", R.string.alert_api_login_failed_alert_multiple_accounts}};
        for (Object[] c : cases) {
            typeLogin(login, (String) c[0], (String) c[1]);
            click(login, R.id.sign_in_submit_btn);
            confirm(login.getString((Integer) c[2]));
            assertTrue(usable(login));
        }
        // None of the refused attempts may store a token; getAccessToken returns null here, not an
        // empty string.
        assertNull(AccountUtils.getAccessToken(login));
    }

    @Test
    public void unverifiedPhoneLogsInWithTheSmsCode() throws Exception {
        // After the unverified-phone notice, the verification screen opens and the server's outbox
        // holds exactly one SMS, sent as part of the login.
        Activity login = loginScreen();
        typeLogin(login, "ben@mail.example", "Ben12345");
        click(login, R.id.sign_in_submit_btn);
        confirm("此帳號尚未完成手機驗證");
        Activity verification = next(login, AccountVerificationActivity.class);
        assertEquals(1, AppProcess.server().outbox().size());

        enterCode(verification, "0" + AppProcess.server().lastCode("0922333444"));   // one digit too many
        // A wrong code brings the default verify-failed alert and leaves the user on the
        // verification screen.
        confirm(login.getString(R.string.alert_api_verify_failed_default));
        View resend = verification.findViewById(R.id.account_verification_resend_btn);
        // Counting the login's SMS, the two resends make totals of 2 and then 3. Each resend must
        // reach the outbox and leave the screen usable before the next click. After the third SMS,
        // the resend button is hidden.
        for (int sent = 2; sent <= 3; sent++) {
            click(verification, R.id.account_verification_resend_btn);
            // The loop variable is copied into an effectively final local so the lambda can
            // capture it.
            int count = sent;
            assertTrue(Screens.await(() -> AppProcess.server().outbox().size() == count && usable(verification)));
        }
        assertEquals(View.GONE, resend.getVisibility());

        // The code from the last SMS is accepted, so the earlier resends did not break
        // verification.
        enterCode(verification, AppProcess.server().lastCode("0922333444"));
        next(verification, MainActivity.class);
        assertEquals("C1002", AccountUtils.getCustomerId(login));
    }

    @Test
    public void failedResendLeavesTheScreenUsable() throws Exception {
        Activity login = loginScreen();
        typeLogin(login, "ben@mail.example", "Ben12345");
        click(login, R.id.sign_in_submit_btn);
        confirm("此帳號尚未完成手機驗證");
        Activity verification = next(login, AccountVerificationActivity.class);

        // The MockWebServer's dispatcher is swapped for one that answers 503 to every request. The
        // original is kept so it can be put back.
        MockWebServer web = AppProcess.server().server();
        Dispatcher store = web.getDispatcher();
        AtomicBoolean failed = new AtomicBoolean();
        web.setDispatcher(new Dispatcher() {   // the store's server fails for a while
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // CONNECT, the method that opens a tunnel, still goes to the original dispatcher,
                // so the failures land on the requests themselves.
                if ("CONNECT".equals(r.getMethod())) return store.dispatch(r);
                failed.set(true);
                return new MockResponse().setResponseCode(503);
            }

            @Override
            public MockResponse peek() {
                // peek is delegated to the original dispatcher.
                return store.peek();
            }
        });
        try {
            click(verification, R.id.account_verification_resend_btn);
            // The failed flag proves the resend actually reached the failing dispatcher. Without
            // it, usable could pass before the request was even sent.
            assertTrue(Screens.await(failed::get) && usable(verification));
        } finally {
            // The dispatcher is restored in finally, so even a failed assertion does not leave the
            // server answering 503.
            web.setDispatcher(store);
        }
    }

    @Test
    public void facebookSignInOfALinkedIdLogsIn() throws Exception {
        Activity login = loginScreen();
        facebookSignIn(login, "fb-1001");
        confirm("會員等級已升級為金卡會員");
        next(login, MainActivity.class);
        assertEquals("C1001", AccountUtils.getCustomerId(login));
    }

    @Test
    public void lineSignInOfAnUnlinkedIdAsksToLink() throws Exception {
        Activity login = loginScreen();
        lineSignIn(login, "line-9");
        confirm(login.getString(R.string.alert_api_login_failed_not_link_to_line));
        Activity question = next(login, AccountLinkQuestionActivity.class);
        assertEquals("line-9", question.getIntent().getStringExtra(AccountVerificationActivity.Key.THREE_PARTY_ID));
        assertNull(AccountUtils.getAccessToken(login));
    }

    @Test
    public void unlinkedIdLinksToAnExistingAccount() throws Exception {
        Activity login = loginScreen();
        lineSignIn(login, "line-9");
        confirm(login.getString(R.string.alert_api_login_failed_not_link_to_line));
        Activity question = next(login, AccountLinkQuestionActivity.class);
        question.findViewById(R.id.account_link_question_link).performClick();
        Activity linking = next(question, AccountLinkLinkingActivity.class);
        type(linking, R.id.account_linking_account_ed, "chen.home@mail.example");
        type(linking, R.id.account_linking_password_ed, "Chen1234");
        click(linking, R.id.account_linking_submit_btn);

        confirm(login.getString(R.string.alert_api_link_title_success));
        Activity main = next(linking, MainActivity.class);
        // The test waits for MainActivity's loading progress to disappear before checking that
        // C1003 is logged in and that the server's account for C1003 now holds the LINE id.
        assertTrue(Screens.await(() -> main.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE));
        assertEquals("C1003", AccountUtils.getCustomerId(login));
        assertEquals("line-9", account("C1003").get("LineId").getAsString());
    }

    @Test
    public void refusedLinkAfterTheSmsCodeLeavesTheScreenUsable() throws Exception {
        Activity login = loginScreen();
        facebookSignIn(login, "fb-9");
        confirm(login.getString(R.string.alert_api_login_failed_not_link_to_facebook));
        Activity question = next(login, AccountLinkQuestionActivity.class);
        question.findViewById(R.id.account_link_question_link).performClick();
        Activity linking = next(question, AccountLinkLinkingActivity.class);
        type(linking, R.id.account_linking_account_ed, "ben@mail.example");
        type(linking, R.id.account_linking_password_ed, "Ben12345");
        click(linking, R.id.account_linking_submit_btn);
        confirm("0922333444");
        Activity verification = next(linking, AccountVerificationActivity.class);

        // meanwhile the Facebook id got linked to another member
        account("C1005").addProperty("FbId", "fb-9");
        // The correct SMS code is entered, so the link-failed alert comes from the id already
        // being held by C1005, not from the code. The verification screen must stay usable
        // afterwards.
        enterCode(verification, AppProcess.server().lastCode("0922333444"));
        confirm(login.getString(R.string.alert_api_link_title_fail));
        assertTrue(usable(verification));
    }
}
