/*
 * Runs the login screen for typed credentials and for Facebook and LINE sign-in. Submit is enabled
 * only when the account is non-empty and the password matches a pattern; the credentials or the
 * provider's user id are then posted to the token endpoint. A reply carrying ResultCode becomes a
 * failure dialog. A reply flagged reUserInfo leads to an SMS request and then the verification
 * screen. Any other reply saves the tokens, reports login progress, checks notices and opens the
 * main activity. The fields account, password, uId and loginType carry values between these
 * asynchronous callbacks.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.AccountVerificationActivity;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.LoginFailedResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.LoginType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.Sender;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.event.AppVersionEvent;
import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyLogin;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.api.common.RequestCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.RequestLogin;
import com.solsarel.apps.storeappob.model.api.common.RequestLoginProgress;
import com.solsarel.apps.storeappob.model.api.common.RequestSendVerificationCode;
import com.solsarel.apps.storeappob.model.api.common.ResponseCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.ResponseLoginSuccess;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.data.dao.GuessLikeDAO;
import com.solsarel.apps.storeappob.model.model.GuessLikeModel;
import com.solsarel.apps.storeappob.model.model.TokenModel;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.EnvManager;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The navigation controller is looked up from the activity's host view, so the register,
 * forgot-password, link and verification screens all open inside the graph hosted in
 * login_fragment_container. Network replies arrive through Retrofit callbacks, which on Android
 * run on the main thread. That is why the dialogs and the progress bar are touched directly inside
 * them.
 */
public class AccountLoginHomeFragment extends Fragment {

    final String _TAG = BasicUtils.getClassTag(AccountLoginHomeFragment.class);
    /**
     * Static, so one manager serves every instance of this fragment. It only delivers a Facebook
     * result when onActivityResult passes that result in. Without that forwarding, the callback
     * registered in registerCallback_FB would never be called.
     */
    private static final CallbackManager callbackManager = CallbackManager.Factory.create();

    private View baseView = null;

    private ComponentProgressbar progressbar = null;
    private TextInputEditText memberAccount = null, memberPwd = null;
    private TextView accountLabel = null;
    private MaterialButton submitBtn = null, loginWithLineBtn = null, loginWithFBBtn = null;
    /**
     * validate_account and validate_pwd are recomputed by both text watchers and together decide
     * whether submit is enabled. needToVerify holds the reUserInfo flag of the latest token reply.
     * needToLinking is set by the failure dialog for the two not-linked codes, and it stays set
     * until onStop resets it.
     */
    private boolean validate_account = false, validate_pwd = false, needToVerify = false, needToLinking = false;
    /**
     * These values are read later by callbacks. account and password feed login_account and the
     * account verification hand-off. uId holds the Facebook or LINE user id that login_threeParty
     * sends and that the link page and the three-party verification receive.
     */
    private String account = null, password = null, uId = null;
    private NavController navController = null;
    /**
     * Selects the branch taken in goToNext. Only MAIN_ACTIVITY and ACCOUNT_VERIFICATION_ACTIVITY
     * have a case there; any other value leads to no navigation.
     */
    private enum Destination { ACCOUNT_LINK_ACTIVITY, ACCOUNT_VERIFICATION_ACTIVITY, MAIN_ACTIVITY }
    /**
     * Written by login_threeParty with the provider just used. sendVerificationCode_threeParty
     * reads it to label the verification model, so it must already hold a value by the time that
     * method runs.
     */
    private LoginType loginType = null;

    /**
     * Sticky, so an event posted before this fragment registers in onStart is still delivered at
     * registration. The JSON dump with serializeNulls logs every field of the event, including
     * unset ones.
     */
    @Subscribe(sticky = true)
    public void onAppVersionEvent(AppVersionEvent event) {
        Log.v(_TAG, String.format(" \nfunc: onEvent " +
                "\nmsg: [EventBus] get event from event bus! " +
                "\nupdate event = %s", new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(event)));
        if (event == null) return;
        // The dialog is only built while the fragment is attached, since showUpdateAlert needs the
        // activity and resources. runOnUiThread moves the work to the main thread, whatever thread
        // posted the event.
        if (event.needToUpdate) if (isAdded()) requireActivity().runOnUiThread(this::showUpdateAlert);
        // Removing the sticky event stops it from being delivered again on the next onStart
        // registration. Each posted event can therefore raise the dialog at most once.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View baseView, Bundle savedInstanceState) {
        super.onViewCreated(baseView, savedInstanceState);
        this.baseView       = baseView;
        // The controller is found through the activity and the container id rather than through
        // this fragment's own view. Every later navigate call therefore depends on that host
        // existing in the activity's layout.
        navController       = Navigation.findNavController(requireActivity(), R.id.login_fragment_container);
        memberAccount       = baseView.findViewById(R.id.sign_in_account_ed);
        memberPwd           = baseView.findViewById(R.id.sign_in_pwd_ed);
        submitBtn           = baseView.findViewById(R.id.sign_in_submit_btn);
        accountLabel        = baseView.findViewById(R.id.sign_in_member_account_txt);
        TextView pwdLabel   = baseView.findViewById(R.id.sign_in_member_pwd_txt);
        TextView forgotPwd  = baseView.findViewById(R.id.sign_in_forgot_pwd_txt);
        TextView notAMember = baseView.findViewById(R.id.sign_in_not_a_member_txt);
        TextView register   = baseView.findViewById(R.id.sign_in_register_txt);
        TextView others     = baseView.findViewById(R.id.sign_in_other_ways_txt);
        loginWithFBBtn      = baseView.findViewById(R.id.login_fb_btn);
        loginWithLineBtn    = baseView.findViewById(R.id.login_line_btn);
        progressbar         = baseView.findViewById(R.id.progressbar);
        // The screen starts with the progress bar hidden. Submit, the provider callbacks and the
        // verification dialog show it, and each reply path dismisses it.
        progressbar.dismiss(requireActivity());

        // The account label is first given the production text. onStart replaces it each time the
        // screen starts, choosing the sandbox text and colour when the environment is not
        // production.
        accountLabel.setText(getResources().getString(R.string.activity_account_login_label_member_account_production));
        pwdLabel.setText(getResources().getString(R.string.activity_account_login_label_member_pwd));
        memberAccount.setHint(getResources().getString(R.string.activity_account_login_hint_member_account));
        memberPwd.setHint(getResources().getString(R.string.activity_account_login_hint_member_pwd));
        forgotPwd.setText(getResources().getString(R.string.activity_account_login_txt_forgot_pwd));
        submitBtn.setText(getResources().getString(R.string.activity_account_login_btn_submit));
        notAMember.setText(getResources().getString(R.string.activity_account_login_txt_not_member));
        register.setText(getResources().getString(R.string.activity_account_login_txt_register));
        others.setText(getResources().getString(R.string.activity_account_login_txt_other_login_ways));
        loginWithFBBtn.setText(getResources().getString(R.string.activity_account_login_btn_login_fb));
        loginWithLineBtn.setText(getResources().getString(R.string.activity_account_login_btn_login_line));

        memberAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher re-reads both fields, so whichever field changes, the button
                // reflects the current text of the two. Trimming means an account made only of
                // spaces counts as empty. Example: typing "a" in the account field sets
                // validate_account to true, but submit enables only if the password also matches
                // BasicUtils.passwordPattern.
                account = editable.toString().trim();
                validate_account = account.length() > 0;
                password = memberPwd.getEditableText().toString().trim();
                validate_pwd = BasicUtils.isValidated(BasicUtils.passwordPattern, password);
                setSubmitBtnProps();
            }
        });
        memberPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the account watcher with the roles swapped, so the two flags are never
                // computed from stale text.
                password = editable.toString().trim();
                validate_pwd = BasicUtils.isValidated(BasicUtils.passwordPattern, password);
                account = memberAccount.getEditableText().toString().trim();
                validate_account = account.length() > 0;
                setSubmitBtnProps();
            }
        });
        submitBtn.setOnClickListener(view -> {
            // Hides the keyboard and drops focus before showing the progress bar. Every failure
            // path in login_account dismisses the bar again.
            BasicUtils.setHideKeyboard(AccountLoginHomeFragment.this);
            memberAccount.clearFocus();
            memberPwd.clearFocus();
            progressbar.show(requireActivity());
            // The string passed in only prefixes log lines, to tell which caller started the
            // request.
            login_account("onViewCreated");
        });
        // Each tap starts a fresh Facebook login. The result comes back through onActivityResult
        // to the shared callback manager.
        loginWithFBBtn.setOnClickListener(view -> registerCallback_FB());
        loginWithLineBtn.setOnClickListener(view -> {
            try {
                // Asks LINE only for the PROFILE scope, using the channel id from a string
                // resource. The result is handled by the getLineLoginResult launcher declared as a
                // field.
                Intent loginIntent = LineLoginApi.getLoginIntent(loginWithLineBtn.getContext(), getResources().getString(R.string.line_login_channel_id), new LineAuthenticationParams.Builder().scopes(Collections.singletonList(Scope.PROFILE)).build());
                getLineLoginResult.launch(loginIntent);
            } catch (Exception e) {
                // If building or launching the intent throws, the not-touchable window flag is
                // cleared so the screen accepts touches again. The error is then only logged.
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Log.e(_TAG, String.format("Line login ERROR, Exception: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        });
        register.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The register screen receives LOGIN_ACCOUNT_NOT_VERIFY as its sender key in the
            // bundle, and opens with the shared enter animation options.
            bundle.putString(AccountVerificationActivity.Key.SENDER, Sender.LOGIN_ACCOUNT_NOT_VERIFY.name());
            navController.navigate(R.id.activity_account_register, bundle, ScreenUtils.getEnterNavOptions());
        });
        forgotPwd.setOnClickListener(view -> navController.navigate(R.id.activity_account_forgot_password, null, ScreenUtils.getEnterNavOptions()));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(_TAG, "onStart");
        // If an account was saved under ACCOUNT, it is put back in the field and focus moves to
        // the password. Setting the text also fires the account watcher, which recomputes both
        // flags before setSubmitBtnProps runs here.
        if (PreferencesUtils.getSharedPreferences(requireContext(), "ACCOUNT") != null) {
            account = PreferencesUtils.getSharedPreferences(requireContext(), "ACCOUNT");
            memberAccount.setText(account);
            validate_account = account.length() > 0;
            setSubmitBtnProps();
            memberPwd.requestFocus();
        }
        String labelTxt = getResources().getString(R.string.activity_account_login_label_member_account_production);
        int color = getResources().getColor(R.color.gray_black, null);
        // Outside production, the account label switches to the sandbox text in light blue, so the
        // screen shows which environment the login will use. In production the gray_black colour
        // and production text stay.
        if (!EnvManager.getInstance(requireContext()).isProduction()) {
            labelTxt = getResources().getString(R.string.activity_account_login_label_member_account_sandbox);
            color    = ResourcesCompat.getColor(getResources(), R.color.blue_light, null);
        }
        accountLabel.setText(labelTxt);
        accountLabel.setTextColor(color);
        // registered while the screen is shown, with its views made: a sticky AppVersionEvent is met here
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(_TAG, "onStop");
        // Clearing the password on every stop means a return to this screen always needs the
        // password typed again. The cleared text fires the password watcher, which re-evaluates
        // the button.
        memberPwd.setText("");
        needToLinking = false;
        // Pairs with the register call in onStart. EventBus throws if one subscriber is registered
        // twice, so these two calls must stay balanced across start and stop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Facebook's login activity reports back through this activity-result hook. Forwarding
        // every result to callbackManager is what lets the FacebookCallback in registerCallback_FB
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a Facebook login for public_profile and email, preferring the installed app and
     * falling back otherwise. The callback is registered after the login is launched. This still
     * works because the result only arrives later, through onActivityResult.
     */
    private void registerCallback_FB() {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The progress bar is shown here and stays up through login_threeParty. It is
                // dismissed only by one of that request's failure paths, by the verification
                // branch, or in the end by checkNotice.
                progressbar.show(requireActivity());
                String token = loginResult.getAccessToken().getToken(), userId = loginResult.getAccessToken().getUserId();
                Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
                Log.v(_TAG, String.format("FB login success! registerCallback -> content-values: " +
                        "\n{token = %s}, \n{user id = %s}, " +
                        "\n{permissions: %s}, " +
                        "\n{LoginResult: %s}",
                        token, userId, permissions,
                        new GsonBuilder().setPrettyPrinting().create().toJson(loginResult)));
                // Only the Facebook user id is kept; the access token is logged but not sent. uId
                // must be assigned before login_threeParty, which copies it into the request map.
                uId = userId;
                login_threeParty(LoginType.FACEBOOK, "registerCallback_FB -> onSuccess");
            }

            @Override
            public void onCancel() {
                Log.e(_TAG, "onCancel: FB Login Canceled by user.");
                // Cancel and error leave no login running, so only the not-touchable flag is
                // cleared and the user stays on this screen.
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(_TAG, String.format("onError: FB Login FAILED! registerCallback" +
                        " -> FacebookException: %s", e.getLocalizedMessage()));
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    // Line登入
    private final ActivityResultLauncher<Intent> getLineLoginResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Registered as a field initializer, before the fragment is created, as the
                // activity-result API requires. A result code other than RESULT_OK ends the flow
                // here and restores touches.
                if (result.getResultCode() != RESULT_OK) {
                    Log.e(_TAG, "Login Failed! ERROR: Unsupported Request");
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    return;
                }
                final LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(result.getData());
                // SUCCESS continues only when a profile is present, because the profile supplies
                // the user id. Without one, the flow ends silently and the progress bar is never
                // shown. requireNonNull throws if the credential is missing.
                switch (loginResult.getResponseCode()) {
                    case SUCCESS:
                        String token = Objects.requireNonNull(loginResult.getLineCredential()).getAccessToken().getTokenString();
                        String user = new GsonBuilder().setPrettyPrinting().create().toJson(loginResult);
                        Log.v(_TAG, String.format("registerForActivityResult, callback response: LINE login SUCCESS! ->\n" +
                                "access toke  = %s\nuser info: %s", token, user));
                        if (loginResult.getLineProfile() != null) {
                            uId = loginResult.getLineProfile().getUserId();
                            progressbar.show(requireActivity());
                            login_threeParty(LoginType.LINE, "LINE login SUCCESS");
                        }
                        break;
                    case CANCEL:
                        Log.e(_TAG, "CANCEL: LINE Login Canceled by user.");
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        break;
                    // Any response code other than SUCCESS or CANCEL is treated as a failure. Its
                    // error data is logged and touches are restored.
                    default: {
                        Log.e(_TAG, String.format("ERROR: LINE Login FAILED! error data: %s",
                                loginResult.getErrorData().toString()));
                        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
            }
    );

    private void setSubmitBtnProps() {
        // Single place mapping the two flags to the button. Enabled means a black background with
        // white text; disabled uses the very light and light grays.
        submitBtn.setEnabled(validate_account && validate_pwd);
        if (submitBtn.isEnabled()) {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.black, null));
            submitBtn.setTextColor(getResources().getColor(R.color.white, null));
        } else {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.gray_very_light, null));
            submitBtn.setTextColor(getResources().getColor(R.color.gray_light, null));
        }
    }

    /**
     * Lists the notice messages as a numbered list. Its only button goes on to the main activity,
     * so a user with a notice enters the app only after confirming it. A touch outside does not
     * close the dialog.
     */
    private void showCheckNoticeAlert(ArrayList<String> messages) {
        AlertDialog.Builder builder     = new AlertDialog.Builder(requireContext());
        // The view is inflated with false, so the container found in baseView only supplies layout
        // parameters; the view is not attached to it. The dialog window is made transparent so the
        // layout draws its own background.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.view_alert_has_content, baseView.findViewById(R.id.dialog_container), false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView title      = view.findViewById(R.id.dialog_title), content  = view.findViewById(R.id.dialog_content);
        MaterialButton confirm = view.findViewById(R.id.dialog_confirm_btn);
        view.findViewById(R.id.dialog_img).setVisibility(View.GONE);

        title.setText(getResources().getString(R.string.alert_api_check_notice_title));
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            // Java evaluates arguments left to right. ++i gives the 1-based number, then --i
            // restores i before get, so the loop still advances by one. Example: ["a", "b"] gives
            // "1. a\n2. b\n".
            str.append(String.format("%d. %s\n", ++i, messages.get(--i)));
        }
        content.setGravity(Gravity.START);
        content.setText(str);
        confirm.setText(getResources().getString(R.string.alert_confirm));
        confirm.setOnClickListener(v -> {
            goToNext(Destination.MAIN_ACTIVITY, null, null);
            dialog.dismiss();
        });
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Maps the server's ResultCode through LoginFailedResultCode to a message resource.
     * requireNonNull throws NullPointerException if getLoginResult returns null for the code.
     * Codes with no case of their own get the default message.
     */
    private void showLoginFailedAlert(int code) {
        AlertDialog.Builder builder     = new AlertDialog.Builder(requireContext());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.view_alert_no_content, requireActivity().findViewById(R.id.dialog_container), false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView title      = view.findViewById(R.id.dialog_title);
        MaterialButton confirm = view.findViewById(R.id.dialog_confirm_btn);
        confirm.setText(getResources().getString(R.string.alert_confirm));
        LoginFailedResultCode result = LoginFailedResultCode.getLoginResult(code);
        String content;
        switch (Objects.requireNonNull(result)) {
            case BLOCK:
                content = getResources().getString(R.string.alert_api_login_failed_account_block);
                break;
            case WRONG:
                content = getResources().getString(R.string.alert_api_login_failed_account_incorrect);
                break;
            case NOT_A_MEMBER:
                content = getResources().getString(R.string.alert_api_login_failed_not_a_member);
                break;
            case LOCK:
                content = getResources().getString(R.string.alert_api_login_failed_account_lock);
                break;
            case SYSTEM_ERROR:
                content = getResources().getString(R.string.alert_api_login_failed_system_error);
                break;
            case NOT_LINK_TO_FB:
                content = getResources().getString(R.string.alert_api_login_failed_not_link_to_facebook);
                // Only the two not-linked codes set needToLinking, which makes the confirm button
                // open the link page. The flag is not cleared here; it stays set until onStop.
                needToLinking = true;
                break;
            case NOT_LINK_TO_LINE:
                content = getResources().getString(R.string.alert_api_login_failed_not_link_to_line);
                needToLinking = true;
                break;
            case VERIFICATION_FAILED:
                content = getResources().getString(R.string.alert_api_login_failed_verify_fail);
                break;
            case MULTIPLE_ACCOUNTS:
                content = getResources().getString(R.string.alert_api_login_failed_alert_multiple_accounts);
                break;
            default:
                content = getResources().getString(R.string.alert_api_login_failed_default);
        }
        title.setText(content);
        confirm.setOnClickListener(v -> {
            // Confirming also clears the password and refocuses that field, so a retry starts from
            // an empty password.
            if (needToLinking) goToAccountLinkPage(code);
            memberPwd.setText("");
            memberPwd.requestFocus();
            dialog.dismiss();
        });
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Tells the user the phone number is unverified and shows the number. Confirming sends the SMS
     * request through the account or the three-party variant, as threeParty selects, and closes
     * the dialog.
     */
    private void showVerifyAlert(String customerId, String mobile, boolean threeParty) {
        AlertDialog.Builder builder     = new AlertDialog.Builder(requireContext());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.view_alert_no_content, requireActivity().findViewById(R.id.dialog_container), false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView title      = view.findViewById(R.id.dialog_title);
        MaterialButton confirm = view.findViewById(R.id.dialog_confirm_btn);
        confirm.setText(getResources().getString(R.string.alert_confirm));
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append("此帳號尚未完成手機驗證");
        str.append(String.format("\n系統將發送驗證碼至\n%s", mobile));
        // The span runs from 0 to 11, which covers exactly the first appended sentence of 11
        // characters, so only that line is red. The number that follows keeps the default colour.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red, null)), 0, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(str);
        confirm.setOnClickListener(v -> {
            // Customer id and mobile come from the token reply that asked for verification. The
            // middle argument is passed as null.
            RequestSendVerificationCode model = new RequestSendVerificationCode(mobile, null, customerId);
            progressbar.show(requireActivity());
            if (threeParty) sendVerificationCode_threeParty("showAlertDialog", model);
            else sendVerificationCode_account("showAlertDialog", model);
            dialog.dismiss();
        });
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * A message with one button that only closes the dialog. Callers use it for send-limit and
     * server messages from the SMS request.
     */
    private void showSendFailedAlert(String content) {
        AlertDialog.Builder builder     = new AlertDialog.Builder(requireContext());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.view_alert_no_content, requireActivity().findViewById(R.id.dialog_container), false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView title      = view.findViewById(R.id.dialog_title);
        MaterialButton confirm = view.findViewById(R.id.dialog_confirm_btn);
        title.setText(content);
        confirm.setText(getResources().getString(R.string.alert_confirm));
        confirm.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Sends the account and password with the device id and the FCM token saved in preferences.
     * The log masks the password. The reply decides between the failure dialog, the verification
     * dialog and the success path.
     */
    private void login_account(@NonNull String from) {
        HashMap<String, String> user = new HashMap<>();
        user.put("username", account);
        user.put("password", password);
        RequestLogin model = new RequestLogin(BasicUtils.getDeviceID(requireContext()), PreferencesUtils.getSharedPreferences(requireContext(), "FCM_TOKEN"), user);
        Log.d(_TAG, String.format("login_account, api# %s " +
                        "\ngrant type = %s " +
                        "\nclient id = %s " +
                        "\nclient secret = %s " +
                        "\nnorecaptcha = %s " +
                        "\ndevice id = %s " +
                        "\ndevice token = %s " +
                        "\nplatform = %s " +
                        "\nuser name = %s " +
                        "\npassword = %s"
                , "/query/token"
                , model.getGrantType(), model.getClientId(), model.getClientSecret(), model.getNoRecaptcha(), model.getDeviceId(), model.getDeviceToken(), model.getDevicePlatform(), account, "******"));
        RetrofitManager.getInstance(requireContext()).getHttpService().loginAccount(model.getGrantType(), model.getClientId(), model.getClientSecret(), model.getNoRecaptcha(), model.getDeviceId(), model.getDeviceToken(), model.getDevicePlatform(), account, password).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                // For a non-2xx status, this shows a toast, logs the error body and hides the
                // progress bar. Reading errorBody() can throw IOException; the catch shows the
                // same toast so the user sees one either way.
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", from, "/query/token", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", from, "/query/token", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(requireActivity());
                    return;
                }
                Log.v(_TAG, String.format("%s -> api# %s" +
                        "-> onResponse -> getting response successful -> content-value:\n" +
                        "response = %s", from, "/query/token", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                // The body is typed Object, so Gson delivers it as maps and lists. It is
                // serialized and parsed again to test for a ResultCode key; the presence of that
                // key alone marks a failed login.
                String jsonStr          = new Gson().toJson(response.body());
                JsonObject jsonObject   = JsonParser.parseString(jsonStr).getAsJsonObject();
                try {
                    JSONObject jsonObj = new JSONObject(jsonObject.toString());
                    if (jsonObj.has("ResultCode")) {
                        Log.e(_TAG, String.format("%s -> api# %s" +
                                "-> onResponse -> login failed ! -> content-value: {ResultCode = %s}", from, "/query/token", jsonObj.get("ResultCode")));
                        progressbar.dismiss(requireActivity());
                        // Gson turns every JSON number in an untyped body into a Double, and
                        // re-serializing writes it as such. The value therefore comes back as a
                        // Double and is cast twice. Example: ResultCode 3 arrives as 3.0, and the
                        // casts give the int 3.
                        int code = (int) ((double) jsonObj.get("ResultCode"));
                        // Showing a dialog needs an attached fragment, so the check avoids
                        // requireContext throwing when the reply arrives after the user has left.
                        if (isAdded()) showLoginFailedAlert(code);
                    } else {
                        ResponseLoginSuccess responseModel = new Gson().fromJson(new Gson().toJson(response.body()), ResponseLoginSuccess.class);
                        // reUserInfo arrives as text. parseBoolean yields true only for "true",
                        // ignoring case, so null or any other text takes the success branch.
                        needToVerify = Boolean.parseBoolean(responseModel.reUserInfo);
                        if (!needToVerify) {    // success
                            Log.i(_TAG, "login successful");
                            // Stores the customer id, both tokens and the typed account as the
                            // login data, then stores the account on its own as well.
                            ModelLoginLocalData data = new ModelLoginLocalData(responseModel.customerId, responseModel.accessToken, responseModel.refreshToken, account);
                            AccountUtils.saveLoginData(requireContext(), data);
                            AccountUtils.saveUserAccount(requireContext(), data.getAccount());
                            progressbar.show(requireActivity());
                            // Both follow-up calls use the same bearer token and start from a new
                            // thread. Each only enqueues a request, so their replies still come
                            // back through Retrofit callbacks. Navigation depends only on
                            // checkNotice; the progress report is not waited for.
                            new Thread(() -> {
                                getLoginProgress(from, new RequestLoginProgress(String.format("Bearer %s", responseModel.accessToken)));
                                // The login type is sent as the enum's ordinal. Reordering the
                                // constants of LoginType changes the number the server receives.
                                RequestCheckNotice noticeModel = new RequestCheckNotice(String.format("Bearer %s", responseModel.accessToken), LoginType.ACCOUNT.ordinal());
                                Log.d(_TAG, String.format("api# %s, RequestCheckNotice: %s",
                                        "/query/token", new GsonBuilder().setPrettyPrinting().create().toJson(noticeModel)));
                                checkNotice("login successful!", noticeModel);
                            }).start();
                        } else {                // This mobile hasn't verified yet.
                            Log.w(_TAG, String.format("%s -> api# %s" +
                                    "-> onResponse -> login failed! this mobile hasn't verified -> content-value: {mobile = %s}", from, "/query/token", responseModel.mobile));
                            progressbar.dismiss(requireActivity());
                            // The unverified branch hides the progress bar before the dialog and
                            // passes false, so confirming it takes the account SMS path, which
                            // carries the typed account and password forward.
                            showVerifyAlert(responseModel.customerId, responseModel.mobile, false);
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException here means the re-serialized body could not be read as a
                    // JSON object. The bar is hidden and nothing else happens; the user stays on
                    // the form.
                    progressbar.dismiss(requireActivity());
                    Log.e(_TAG, String.format("%s -> onResponse -> JSONException: %s", from, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // Transport failures are split by type. No connectivity shows the exception's own
                // message; a timeout and any other error show fixed texts. The progress bar is
                // hidden in all three cases.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", from, "/query/token", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", from, "/query/token", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", from, "/query/token", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }
                progressbar.dismiss(requireActivity());
            }
        });
    }

    private void login_threeParty(@NonNull LoginType type, @NonNull String from) {
        // The user id is sent under a key chosen by provider: openid for Facebook, uid for LINE.
        // The map is handed to the request as the dynamic user info.
        final String JSON_TYPE_OPEN_ID = "openid", JSON_TYPE_UID = "uid";
        HashMap<String, String> userInfo = new HashMap<>();
        String key = null;
        switch (type) {
            case FACEBOOK: key = JSON_TYPE_OPEN_ID; break;
            case LINE: key = JSON_TYPE_UID; break;
        }
        userInfo.put(key, uId);
        RequestLogin model = new RequestLogin(BasicUtils.getDeviceID(requireContext()), PreferencesUtils.getSharedPreferences(requireContext(), "FCM_TOKEN"), userInfo);
        // Recorded before the request so that sendVerificationCode_threeParty can read the
        // provider if the reply asks for verification.
        loginType = type;
        Call<Object> call = RetrofitManager.getInstance(requireContext()).getHttpService().loginThreeParty(model.getGrantType(), model.getClientId(), model.getClientSecret(), model.getNoRecaptcha(), model.getDeviceId(), model.getDeviceToken(), model.getDevicePlatform(), model.getDynamicUserInfo());
        Log.d(_TAG, String.format("login_threeParty, api# %s -> content-value: " +
                "\nrequest = %s", "/query/token", new GsonBuilder().setPrettyPrinting().create().toJson(model)));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s" +
                                " -> onResponse -> getting response failed.\r\n" +
                                "-> {network status = %d}, " +
                                "{HTTP status message = %s}, " +
                                "\r\n{error body = %s}", from, "/query/token", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> " +
                                "onResponse -> getting response failed, return an IOException: %s", from, "/query/token", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(requireActivity());
                    return;
                }
                Log.v(_TAG, String.format("%s -> api# %s" +
                        "-> onResponse -> getting response successful -> content-value:\n" +
                        "response = %s", from, "/query/token", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                String jsonStr = new Gson().toJson(response.body());
                JsonObject jsonObject = JsonParser.parseString(jsonStr).getAsJsonObject();
                try {
                    JSONObject jsonObj = new JSONObject(jsonObject.toString());
                    // Same failure test as the account path. A ResultCode key leads to the failure
                    // dialog, which for the not-linked codes can then open the link page using
                    // uId.
                    if (jsonObj.has("ResultCode")) {
                        Log.e(_TAG, String.format(
                                "%s -> api# %s" +
                                "-> onResponse -> login failed ! -> content-value: {ResultCode = %s}", from, "/query/token", jsonObj.get("ResultCode")));
                        progressbar.dismiss(requireActivity());
                        int code = (int) ((double) jsonObj.get("ResultCode"));
                        if (isAdded()) showLoginFailedAlert(code);
                    } else {
                        Log.i(_TAG, "login successful");
                        ResponseLoginSuccess responseModel = new Gson().fromJson(new Gson().toJson(response.body()), ResponseLoginSuccess.class);
                        needToVerify = Boolean.parseBoolean(responseModel.reUserInfo);
                        if (!needToVerify) {    // success
                            // Uses the three-argument data constructor, so no account is stored
                            // for a provider login. The progress bar shown by the provider
                            // callback stays up until checkNotice finishes.
                            AccountUtils.saveLoginData(requireContext(), new ModelLoginLocalData(responseModel.customerId, responseModel.accessToken, responseModel.refreshToken));
                            new Thread(() -> {
                                getLoginProgress("threePartyLogin " + "login successful!",
                                        new RequestLoginProgress(String.format("Bearer %s", responseModel.accessToken)));
                                // Sends the ordinal of the provider that was used, FACEBOOK or
                                // LINE, as the notice login type.
                                RequestCheckNotice noticeModel = new RequestCheckNotice(String.format("Bearer %s", responseModel.accessToken), type.ordinal());
                                checkNotice("login successful!", noticeModel);
                            }).start();
                        } else {                // This mobile hasn't verified yet.
                            Log.w(_TAG, String.format("%s -> api# %s" +
                                    "-> onResponse -> login failed! this mobile hasn't verified -> content-value: {mobile = %s}", from, "/query/token", responseModel.mobile));
                            progressbar.dismiss(requireActivity());
                            showVerifyAlert(responseModel.customerId, responseModel.mobile, true);
                        }
                    }
                } catch (JSONException e) {
                    progressbar.dismiss(requireActivity());
                    Log.e(_TAG, String.format("%s -> onResponse -> JSONException: %s", from, e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", from, "/query/token", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", from, "/query/token", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", from, "/query/token", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "伺服器異常，請稍候再試", Toast.LENGTH_LONG).show();
                }
                progressbar.dismiss(requireActivity());
            }
        });
    }

    /**
     * Decides where a successful login ends. The first notice of type 2 opens the numbered dialog;
     * otherwise the user goes straight to the main activity. A non-success result code or an empty
     * list also leads to the main activity, so only an HTTP failure or a transport error keeps the
     * user here.
     */
    private void checkNotice(@NonNull String from, @NonNull RequestCheckNotice model) {
        Log.d(_TAG, String.format("checkNotice -> api# /api/Account/CheckNotice, \nrequest: %s", new GsonBuilder().setPrettyPrinting().create().toJson(model)));
        RetrofitManager.getInstance(requireContext()).getHttpService().checkNotice(model.getHeader(), model.getIsApp(), model.getLoginType()).enqueue(new Callback<ResponseCheckNotice>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCheckNotice> call, @NonNull Response<ResponseCheckNotice> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", from, "/api/Account/CheckNotice", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", from, "/api/Account/CheckNotice", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(requireActivity());
                    return;
                }
                Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> content-value:\nresponse = %s", from, "/api/Account/CheckNotice", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> content-value:\nresult = %s", from, "/api/Account/CheckNotice", new GsonBuilder().setPrettyPrinting().create().toJson(response.body().result)));
                // The list is scanned in order and the method stops at the first entry of type 2;
                // entries of other types are ignored. Example: types [1, 2, 2] open the dialog
                // with the second entry's messages.
                if (response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                    if (response.body().result.size() > 0) {
                        for (ResponseCheckNotice.result result : response.body().result) {
                            if (result.type == 2) {
                                progressbar.dismiss(requireActivity());
                                if (isAdded()) showCheckNoticeAlert(result.messageList);
                                return;
                            }
                        }
                        // No entry of type 2 was found, so the list counts as informational and
                        // the user moves on to the main activity.
                        goToNext(Destination.MAIN_ACTIVITY, null, null);
                        progressbar.dismiss(requireActivity());
                        return;
                    } else {
                        Log.w(_TAG, "result size = " + response.body().result.size());
                    }
                } else Log.w(_TAG, "result code = " + response.body().resultCode);
                goToNext(Destination.MAIN_ACTIVITY, null, null);
                progressbar.dismiss(requireActivity());
            }
            @Override
            public void onFailure(@NonNull Call<ResponseCheckNotice> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", from, "/api/Account/CheckNotice", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", from, "/api/Account/CheckNotice", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", from, "/api/Account/CheckNotice", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }
                progressbar.dismiss(requireActivity());
            }
        });
    }

    /**
     * Reports the login to the server. A successful reply is only logged, and nothing here
     * navigates. Failures show a toast and hide the progress bar; the dismissal in onFailure runs
     * only while the fragment is attached.
     */
    private void getLoginProgress(@NonNull String from, @NonNull RequestLoginProgress model) {
        RetrofitManager.getInstance(requireContext()).getHttpService().sendLoginProgress(model.getHeader(), model.getType(), model.getLoginFrom(), model.getUserAgent()).enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", from, "/api/Account/LoginProcess", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(requireContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", from, "/api/Account/LoginProcess", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(requireActivity());
                    return;
                }
                Log.v(_TAG, String.format("%s -> api#%s" +
                        "-> onResponse -> getting response successful -> content-value: \n" +
                        "response = %s", from, "/api/Account/LoginProcess", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", from, "/api/Account/LoginProcess", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", from, "/api/Account/LoginProcess", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s", from, "/api/Account/LoginProcess", t.getLocalizedMessage()));
                    Toast.makeText(requireContext(), "伺服器異常，請稍候再試", Toast.LENGTH_LONG).show();
                }
                if (isAdded()) progressbar.dismiss(requireActivity());
            }
        });
    }

    private void sendVerificationCode_account(@NonNull String from, @NonNull RequestSendVerificationCode model) {
        Log.d(_TAG, String.format("%s -> request: %s", "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(model)));
        // The context is captured before enqueueing, so the toasts in the callbacks do not call
        // requireContext, which would throw if the fragment had detached.
        final Context context = requireContext();
        RetrofitManager.getInstance(requireContext()).getHttpService().sendVerificationCode(model.getCustomerId(), model.getMobile(), model.getApiValue()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(context, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", from, "/api/Common/SendValidateSMS", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(context, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s", from, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    if (isAdded()) progressbar.dismiss(requireActivity());
                    return;
                }
                Log.v(_TAG, String.format("%s -> api#%s" +
                        "-> onResponse -> getting response successful -> content-value: \r\n" +
                        "response = %s", from, "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                // The body is converted once into ResponseBaseHasResult to read resultCode and
                // message. HasSend and SendCount are then read separately from the raw JSON under
                // Result.
                ResponseBaseHasResult responseModel = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                if (responseModel.resultCode == APIResultCode.SUCCESS.getValue()) {
                    // The defaults of false and 0 mean that a missing or malformed Result object
                    // is treated as nothing sent. That leads to the send-limit dialog.
                    boolean hasSend = false;
                    int sendCounts = 0;
                    try {
                        JSONObject jsonResponse = new JSONObject(new Gson().toJson(response.body()));
                        hasSend = jsonResponse.getJSONObject("Result").getBoolean("HasSend");
                        sendCounts = jsonResponse.getJSONObject("Result").getInt("SendCount");
                        Log.d(_TAG, String.format("%s -> content-value: {hasSend = %s}, {sentCounts = %s}", "/api/Common/SendValidateSMS", hasSend, sendCounts));
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> JSONException: %s", from, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    if (!hasSend) {
                        // When HasSend is false, the alert_api_send_counts_is_three message is
                        // shown and the user stays here. Unlike the three-party variant, the
                        // dialog is shown without checking isAdded first.
                        showSendFailedAlert(getResources().getString(R.string.alert_api_send_counts_is_three));
                        if (isAdded()) progressbar.dismiss(requireActivity());
                        return;
                    } else {
                        HashMap<String, String> login = new HashMap<>();
                        login.put(AccountVerificationActivity.Key.ACCOUNT, account);
                        login.put(AccountVerificationActivity.Key.PASSWORD, password);
                        // The model carries the customer id, the mobile, the send count, the type
                        // ACCOUNT and the typed account and password. Through goToNext it reaches
                        // the verification screen with the sender LOGIN_ACCOUNT_NOT_VERIFY.
                        ModelForVerifyLogin verifyModel = new ModelForVerifyLogin(model.getCustomerId(), model.getMobile(), sendCounts, LoginType.ACCOUNT.name(), login);
                        goToNext(Destination.ACCOUNT_VERIFICATION_ACTIVITY, verifyModel, Sender.LOGIN_ACCOUNT_NOT_VERIFY.name());
                    }
                } else {
                    // A non-success result code shows the server's own message in the send-failed
                    // dialog, but only while the fragment is attached.
                    if (isAdded())
                        requireActivity().runOnUiThread(() -> showSendFailedAlert(responseModel.message));
                }
                if (isAdded()) progressbar.dismiss(requireActivity());
            }
            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", from, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", from, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(context, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s", from, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(context, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }
                if (isAdded()) progressbar.dismiss(requireActivity());
            }
        });
    }

    /**
     * Same request and checks as the account variant. The model instead carries uId under
     * THREE_PARTY_ID, the provider name from loginType and the sender
     * LOGIN_THREE_PARTY_NOT_VERIFY. It is reached only from the three-party verify dialog, after
     * login_threeParty has set loginType.
     */
    private void sendVerificationCode_threeParty(@NonNull String from, @NonNull RequestSendVerificationCode model) {
        final Context context = requireContext();
        Log.d(_TAG, String.format("%s -> request: %s", "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(model)));
        RetrofitManager.getInstance(requireContext()).getHttpService().sendVerificationCode(model.getCustomerId(), model.getMobile(), model.getApiValue()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(context, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", from, "/api/Common/SendValidateSMS", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(context, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s", from, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    if (isAdded()) progressbar.dismiss(requireActivity());
                    return;
                }
                Log.v(_TAG, String.format("%s -> api#%s" +
                        "-> onResponse -> getting response successful -> content-value: \r\n" +
                        "response = %s", from, "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                ResponseBaseHasResult responseModel = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                if (responseModel.resultCode == APIResultCode.SUCCESS.getValue()) {
                    boolean hasSend = false;
                    int sendCounts = 0;
                    try {
                        JSONObject jsonResponse = new JSONObject(new Gson().toJson(response.body()));
                        hasSend = jsonResponse.getJSONObject("Result").getBoolean("HasSend");
                        sendCounts = jsonResponse.getJSONObject("Result").getInt("SendCount");
                        Log.d(_TAG, String.format("%s -> content-value: {hasSend = %s}, {sentCounts = %s}", "/api/Common/SendValidateSMS", hasSend, sendCounts));
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> JSONException: %s", from, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    if (!hasSend) {
                        if (isAdded()) {
                            progressbar.dismiss(requireActivity());
                            requireActivity().runOnUiThread(() -> showSendFailedAlert(getResources().getString(R.string.alert_api_send_counts_is_three)));
                        }
                        return;
                    } else {
                        HashMap<String, String> uInfo = new HashMap<>();
                        uInfo.put(AccountVerificationActivity.Key.THREE_PARTY_ID, uId);
                        ModelForVerifyLogin verifyModel = new ModelForVerifyLogin(model.getCustomerId(), model.getMobile(), sendCounts, loginType.name(), uInfo);
                        goToNext(Destination.ACCOUNT_VERIFICATION_ACTIVITY, verifyModel, Sender.LOGIN_THREE_PARTY_NOT_VERIFY.name());
                    }
                } else {
                    // For a non-success code, the bar is dismissed and the server's message is
                    // shown. Unlike the account variant, this is posted without an isAdded check.
                    requireActivity().runOnUiThread(() -> {
                        progressbar.dismiss(requireActivity());
                        showSendFailedAlert(responseModel.message);
                    });
                }
                if (isAdded()) progressbar.dismiss(requireActivity());
            }
            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", from, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", from, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(context, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s", from, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(context, "伺服器異常，請稍候再試", Toast.LENGTH_LONG).show();
                }
                if (isAdded()) progressbar.dismiss(requireActivity());
            }
        });
    }

    /**
     * When the stored customer matches previousCustomerId, this reads every rated product from the
     * local database on the write executor and uploads them. It then clears the table and the last
     * customer whether the upload succeeds or fails. When the customers differ, it only clears
     * them.
     */
    @SuppressWarnings("unused")
    private void uploadProductScore(GuessLikeModel model, String tag, String previousCustomerId) {
        final GuessLikeDAO guessLikeDAO = OBDatabase.getInstance(requireContext()).getGuessLikeDAO();
        if (model.isTheSameCustomer(previousCustomerId)) {
            OBDatabase.databaseWriteExecutor.execute(() -> {
                List<GuessLikeModel.RequestUploadScore> models = new ArrayList<>();
                // Indexes run from 1 up to getRatedProdCount(), which is queried again on every
                // pass; each index is given to both DAO getters. Example: a count of 3 yields
                // requests for indexes 1, 2 and 3.
                for (int i = 1; i <= guessLikeDAO.getRatedProdCount(); i++) {
                    String sku   = guessLikeDAO.getProductSKU(i);
                    int score = guessLikeDAO.getProductScore(i);
                    models.add(new GuessLikeModel.RequestUploadScore(sku, score));
                }
                // The upload is started from a fresh thread. Its reply is handed back to
                // databaseWriteExecutor, so the cleanup DAO calls stay on the database executor.
                new Thread(() -> {
                    Log.d(_TAG, String.format(" \n%s \n%s \nheader: %s \nrequest: %s", tag, "api: /api/GuessLike/Score", model.getAuthHeader(), new GsonBuilder().setPrettyPrinting().create().toJson(models)));
                    RetrofitManager.getInstance(requireContext()).getHttpService().setGuessLikeProductScore(model.getAuthHeader(), models).enqueue(new Callback<ResponseBase>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBase> call, @NonNull Response<ResponseBase> response) {
                            // Cleanup runs on any HTTP reply, success or error status, and is
                            // logged only when a body is present.
                            OBDatabase.databaseWriteExecutor.execute(() -> {
                                guessLikeDAO.deleteRatedProdTable();
                                guessLikeDAO.resetRatedProdTable();
                                model.removeLastCustomer();
                                if (response.body() != null) {
                                    Log.v(_TAG, String.format(" " +
                                            "\n%s \n%s " +
                                            "\nresult code = %d " +
                                            "\nmsg: delete the product from the db.", tag, "api: /api/GuessLike/Score", response.body().resultCode));
                                }
                            });
                        }
                        @Override
                        public void onFailure(@NonNull Call<ResponseBase> call, @NonNull Throwable t) {
                            if (t instanceof NoConnectivityException) {
                                Log.e(_TAG, String.format(" " +
                                        "\n%s \n%s " +
                                        "\nNoConnectivityException: %s", tag, "api: /api/GuessLike/Score", t.getLocalizedMessage()));
                            } else if (t instanceof SocketTimeoutException) {
                                Log.e(_TAG, String.format(" " +
                                        "\n%s \n%s " +
                                        "\nSocketTimeoutException: %s", tag, "api: /api/GuessLike/Score", t.getLocalizedMessage()));
                            } else {
                                Log.e(_TAG, String.format(" " +
                                        "\n%s \n%s " +
                                        "\nserver error: %s", tag, "api: /api/GuessLike/Score", t.getLocalizedMessage()));
                            }
                            OBDatabase.databaseWriteExecutor.execute(() -> {
                                guessLikeDAO.deleteRatedProdTable();
                                guessLikeDAO.resetRatedProdTable();
                                model.removeLastCustomer();
                                Log.v(_TAG, String.format(" \n%s \n%s \nmsg: delete the product from the db.", tag, "api: /api/GuessLike/Score"));
                            });
                        }
                    });
                }).start();
            });
        } else {
            OBDatabase.databaseWriteExecutor.execute(() -> {
                guessLikeDAO.deleteRatedProdTable();
                guessLikeDAO.resetRatedProdTable();
                model.removeLastCustomer();
                Log.v(_TAG, String.format(" " +
                        "\n%s " +
                        "\nmsg: not the same customer, delete the product from the db.", tag));
            });
        }
    }

    private void goToAccountLinkPage(int code) {
        Bundle bundle = new Bundle();
        // The provider is chosen from the failure code. A code that matches neither leaves
        // LOGIN_TYPE out of the bundle. uId is the id from the most recent Facebook or LINE login.
        if (code == LoginFailedResultCode.NOT_LINK_TO_FB.getValue())
            bundle.putString(AccountVerificationActivity.Key.LOGIN_TYPE, LoginType.FACEBOOK.name());
        if (code == LoginFailedResultCode.NOT_LINK_TO_LINE.getValue())
            bundle.putString(AccountVerificationActivity.Key.LOGIN_TYPE, LoginType.LINE.name());
        bundle.putString(AccountVerificationActivity.Key.THREE_PARTY_ID, uId);
        bundle.putString(AccountVerificationActivity.Key.SENDER, Sender.LOGIN_ACCOUNT_NOT_VERIFY.name());
        navController.navigate(R.id.activity_account_link_question, bundle, ScreenUtils.getEnterNavOptions());
    }

    /**
     * For MAIN_ACTIVITY, this posts the push token and starts MainActivity with a slide-in
     * transition. For ACCOUNT_VERIFICATION_ACTIVITY, it passes the model and sender in a bundle to
     * the verification screen. Model and sender are used only by the verification branch, so
     * callers pass null for the main activity.
     */
    private void goToNext(Destination destination, ModelForVerifyLogin model, String sender) {
        Log.d(_TAG, String.format("goToNext -> " +
                "\nsender = %s " +
                "\nmodel: %s", sender, new GsonBuilder().setPrettyPrinting().create().toJson(model)));
        final Bundle bundle;
        switch (destination) {
            case MAIN_ACTIVITY:
                // The token is posted before MainActivity starts, with true as the second
                // argument.
                new TokenModel().postToken(requireContext(), true);
                Intent intent = new Intent(requireContext(), MainActivity.class);
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
                break;
            case ACCOUNT_VERIFICATION_ACTIVITY:
                bundle = new Bundle();
                bundle.putParcelable(AccountVerificationActivity.Key.MODEL_VERIFICATION, model);
                bundle.putString(AccountVerificationActivity.Key.SENDER, sender);
                navController.navigate(R.id.activity_account_verification, bundle, ScreenUtils.getEnterNavOptions());
                break;
        }
    }

    /**
     * Hides the progress bar first so it does not stay over the dialog. The dialog cannot be
     * cancelled, so the only way out is the button, which opens the store page through
     * BasicUtils.openPlayStore.
     */
    private void showUpdateAlert() {
        progressbar.dismiss(requireActivity());
        new AlertDialog.Builder(requireContext())
                .setTitle(getResources().getString(R.string.common_alert_app_update_title))
                .setMessage(getResources().getString(R.string.common_alert_app_update_content))
                .setPositiveButton(getResources().getString(R.string.fragment_web_center_alert_btn), (dialog, which) -> new Handler(Looper.getMainLooper()).post(() -> {
                    // Posting to the main looper runs the dismissal and the store launch after the
                    // click handler returns, on the main thread.
                    dialog.dismiss();
                    BasicUtils.openPlayStore(requireActivity());
                })).setCancelable(false).show();
    }
}
