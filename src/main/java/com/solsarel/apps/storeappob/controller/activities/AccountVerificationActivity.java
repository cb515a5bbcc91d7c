/*
 * Runs an SMS verification-code screen whose flow is picked by the SENDER extra: registration,
 * forgotten password, unverified password or third-party login, and third-party linking for
 * members and non-members. onCreate copies the caller's model into shared fields. A 60-second
 * countdown and a resend button manage delivery, and submit routes the typed code to one of four
 * verify methods that share one validation endpoint. On success the chain opens the reset-password
 * page, links accounts, or performs a token login. A successful login saves tokens and fires
 * checkNotice and getLoginProgress together, and a 2xx checkNotice response reaches MainActivity,
 * directly or through its alert.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.LoginFailedResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.LoginType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.Sender;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.event.TokenEvent;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyForgot;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyLinking;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyLogin;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyRegister;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.api.common.RequestCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.RequestLinking;
import com.solsarel.apps.storeappob.model.api.common.RequestLogin;
import com.solsarel.apps.storeappob.model.api.common.RequestLoginProgress;
import com.solsarel.apps.storeappob.model.api.common.RequestSendVerificationCode;
import com.solsarel.apps.storeappob.model.api.common.RequestVerify;
import com.solsarel.apps.storeappob.model.api.common.ResponseCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.ResponseLoginSuccess;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountVerificationActivity extends AppCompatActivity {

    /**
     * Names shared with the caller. SENDER, MODEL_VERIFICATION and MODEL_LOCAL_DATA are Intent
     * extra keys. ACCOUNT, PASSWORD and THREE_PARTY_ID are looked up inside a verification model's
     * dynamic user-info map, so a caller must store its values under these exact strings or the
     * matching fields here stay null.
     */
    public static class Key {
        public static String SENDER = "SENDER";
        public static String MODEL_VERIFICATION = "MODEL_VERIFICATION";
        public static String ACCOUNT = "ACCOUNT";
        public static String PASSWORD = "PASSWORD";
        public static String THREE_PARTY_ID = "THREE_PARTY_ID";
        public static String LOGIN_TYPE = "LOGIN_TYPE";
        public static String MODEL_LOCAL_DATA = "MODEL_LOCAL_DATA";
    }

    /**
     * Result code that showVerifyFailedAlert maps to the limit-reached message. Every other
     * non-success code from the validation endpoint gets the default failure text.
     */
    private static final int ERROR_REACH_LIMIT = -1;

    private final String _TAG = BasicUtils.getClassTag(AccountVerificationActivity.class);
    /**
     * Shared by chained network calls. A callback that hands off to another call leaves the bar
     * showing, and the callback that ends the chain, or any failure, dismisses it.
     */
    private ComponentProgressbar progressbar = null;

    /**
     * View references are bound once in onCreate and written later by listeners, countdown ticks
     * and network callbacks, all of which run on the main thread.
     */
    private TextInputEditText verificationCodeEd = null;
    private MaterialButton submitBtn = null;
    private MaterialButton resendBtn = null;
    private TextView descriptionLabel = null;
    private TextView phoneNumberTxt = null;
    private TextView timerTxt = null;
    private TextView sentCountsTxt = null;
    private TextView contactWithServiceTxt = null;

    /**
     * True while the code field holds at least one character. setButtonsProps("submitBtn") copies
     * it into the submit button's enabled state, so it decides whether a verify call can start at
     * all.
     */
    private boolean validated_verificationCode = false;

    /**
     * The single live countdown. startTimer cancels any previous instance before replacing it.
     * goToNextPage ends it by hand and then nulls it, so the null check in onDestroy skips it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Only the linking-non-member, forgot-password and registration paths set this. While it is
     * null, onStart shows the mobile without a prefix.
     */
    private String countryCode = null;
    private String mobile = null;
    /**
     * Starts from the caller's model. A successful resend overwrites it with the server's
     * Result.Id, and the next submit reads the field again, so later verify calls carry the
     * server's value.
     */
    private String customerId = null;
    /**
     * Set by the linking-member, registration and unverified-login paths. It is read by the link
     * request in verify_link and by the password login in login_for_account.
     */
    private String password = null;
    /**
     * Third-party user id. Token logins send it in a map under "uid" for LINE or "openid" for
     * FACEBOOK, and the link request sends it as its own field.
     */
    private String idOfThreeParty = null;
    /**
     * When non-null it replaces mobile as the username in the verify request and in the password
     * login. Only the registration and unverified-login paths set it, from the ACCOUNT map entry.
     */
    private String account = null;
    /**
     * Passed unchanged to the send and validation endpoints. Only the linking-non-member,
     * forgot-password and registration paths fill it; on the other paths it stays null.
     */
    private Integer apiValue = null;
    /**
     * Number of SMS sends so far. It starts at 1 and is replaced by the caller's count. Each
     * resend tap adds one, and a successful resend then overwrites it with the server's SendCount.
     * The resend button disappears only when it equals 3.
     */
    private int sentCounts = 1;
    /**
     * Its ordinal, not its name, is sent as the type in link and notice requests, so reordering
     * the LoginType constants changes what the server receives. The forgot-password path leaves it
     * null and never reads it.
     */
    private LoginType loginType = null;
    /**
     * Chooses both how onCreate reads the Intent model and which verify method the submit button
     * calls. verify_link reads it again to pick the follow-up step.
     */
    private Sender sender = null;
    /**
     * Trimmed text of the code field, refreshed only while the field is non-empty. Clearing the
     * field keeps the old value but also disables submit, so the stale code cannot be sent.
     */
    private String receivedVerificationCode = null;

    /**
     * Read from the Intent only on the forgot-password path. Each successful token login replaces
     * it with the new customer id and tokens before saving them through AccountUtils.
     */
    private ModelLoginLocalData loginLocalData = null;

    /**
     * Rebuilt on every submit tap from the current fields. A verify method may set its mobile to
     * null, but the next tap builds a fresh object, so that change never carries over.
     */
    private RequestVerify request = null;


    // 接收驗證碼發信的來源連結
    // REGISTRATION = 註冊
    // FORGOT_PASSWORD = 忘記密碼
    // LOGIN_ACCOUNT_NOT_VERIFY = 登入時帳號未驗證
    // LOGIN_THREE_PARTY_NOT_VERIFY = 第三方登入前未綁定OB帳號

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The Intent fields must be filled before the submit and resend
        // listeners can build requests, and the views must be bound before startTimer and the
        // listeners write into them. Because the unpacking runs synchronously, a sender that fails
        // to parse leaves its fields null while the screen still opens.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verification);

        // The intent extras are unpacked on the main thread before the views are bound below. All
        // the fields that describe the sender are written here.
        new Thread(()->{
            // Parsing stops only when both SENDER and MODEL_VERIFICATION are absent. If either one
            // is present, the code goes on to read the sender name.
            if (!getIntent().getExtras().containsKey(Key.SENDER) && !getIntent().getExtras().containsKey(Key.MODEL_VERIFICATION)) {
                Log.w(_TAG, "onCreate -> getting Intent returns NULL.");
                return;
            }
            Log.v(_TAG, String.format("%s -> sender = %s", "onCreate", getIntent().getExtras().getString(Key.SENDER)));
            // Enum.valueOf needs the exact constant name, so the caller must write the extra with
            // Sender.name() or an equal string.
            sender = Sender.valueOf(getIntent().getStringExtra(Key.SENDER));
            // An exception inside the switch, such as a login-type name that matches no LoginType
            // constant or a missing model, is logged by the catch below. Fields written before the
            // exception keep their values, and the rest stay at their defaults.
            try {
                switch (sender) {
                    case LINKING_MEMBER:
                        // An existing member being linked keeps the password and third-party id
                        // for the RequestLinking built in verify_link. countryCode and apiValue
                        // stay null on this path.
                        ModelForVerifyLinking modelForVerifyLinking = getIntent().getParcelableExtra(Key.MODEL_VERIFICATION);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nsender = %S",
                                        sender)
                        );
                        customerId = modelForVerifyLinking.getCustomerId();
                        mobile = modelForVerifyLinking.getMobile();
                        sentCounts = modelForVerifyLinking.getSentCounts();
                        loginType = LoginType.valueOf(modelForVerifyLinking.getLoginType());
                        password = modelForVerifyLinking.getPassword();
                        idOfThreeParty = modelForVerifyLinking.getThreePartyId();
                        break;

                    case LINKING_NOT_MEMBER:
                        // A non-member being linked reuses the register model. Its third-party id
                        // comes from the dynamic map, and a validated code leads straight to a
                        // third-party token login without a link call.
                        ModelForVerifyRegister modelForVerifyLinkingNotMember = getIntent().getParcelableExtra(Key.MODEL_VERIFICATION);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nsender = %s \nmodel: %s",
                                        sender,
                                        new GsonBuilder().setPrettyPrinting().create().toJson(modelForVerifyLinkingNotMember))
                        );
                        customerId = modelForVerifyLinkingNotMember.getCustomerId();
                        mobile = modelForVerifyLinkingNotMember.getMobile();
                        sentCounts = modelForVerifyLinkingNotMember.getSentCounts();
                        countryCode = modelForVerifyLinkingNotMember.getCountryCode();
                        apiValue = modelForVerifyLinkingNotMember.getApiValue();
                        loginType = LoginType.valueOf(modelForVerifyLinkingNotMember.getLoginType());
                        idOfThreeParty = modelForVerifyLinkingNotMember.getDynamicUserInfo().get(Key.THREE_PARTY_ID);
                        break;

                    case FORGOT_PASSWORD:
                        // The forgot-password path reads no login type, account or password,
                        // because its success path only opens the reset page with customerId.
                        ModelForVerifyForgot modelForVerifyForgot = getIntent().getParcelableExtra(Key.MODEL_VERIFICATION);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nsender = %s \nmodel: %s",
                                        sender,
                                        new GsonBuilder().setPrettyPrinting().create().toJson(modelForVerifyForgot))
                        );
                        customerId = modelForVerifyForgot.getCustomerId();
                        apiValue = modelForVerifyForgot.getApiValue();
                        mobile = modelForVerifyForgot.getMobile();
                        sentCounts = modelForVerifyForgot.getSentCounts();
                        countryCode = modelForVerifyForgot.getCountryCode();

                        // The login data comes as a Serializable extra, unlike the Parcelable
                        // verification model, so it needs getSerializableExtra. The log records
                        // only whether it is present.
                        loginLocalData = (ModelLoginLocalData) getIntent().getSerializableExtra(Key.MODEL_LOCAL_DATA);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nlogin data model: %s",
                                        loginLocalData != null ? "present" : "null")
                        );

                        break;

                    case REGISTRATION:
                        // Registration keeps the account and password from the dynamic map, so
                        // verify_account can log in as soon as the server accepts the code.
                        ModelForVerifyRegister modelForVerifyRegister = getIntent().getParcelableExtra(Key.MODEL_VERIFICATION);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nsender = %s",
                                        sender)
                        );
                        customerId = modelForVerifyRegister.getCustomerId();
                        mobile = modelForVerifyRegister.getMobile();
                        sentCounts = modelForVerifyRegister.getSentCounts();
                        countryCode = modelForVerifyRegister.getCountryCode();
                        apiValue = modelForVerifyRegister.getApiValue();
                        loginType = LoginType.valueOf(modelForVerifyRegister.getLoginType());
                        password = modelForVerifyRegister.getDynamicUserInfo().get(Key.PASSWORD);
                        account = modelForVerifyRegister.getDynamicUserInfo().get(Key.ACCOUNT);
                        break;

                    case LOGIN_ACCOUNT_NOT_VERIFY:
                        // Carries the same fields as registration, without countryCode and
                        // apiValue. Submit sends both paths through verify_account and then
                        // login_for_account.
                        ModelForVerifyLogin modelForVerifyLogin1 = getIntent().getParcelableExtra(Key.MODEL_VERIFICATION);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nsender = %s",
                                        sender)
                        );
                        customerId = modelForVerifyLogin1.getCustomerId();
                        mobile = modelForVerifyLogin1.getMobile();
                        sentCounts = modelForVerifyLogin1.getSentCounts();
                        loginType = LoginType.valueOf(modelForVerifyLogin1.getLoginType());
                        password = modelForVerifyLogin1.getDynamicUserInfo().get(Key.PASSWORD);
                        account = modelForVerifyLogin1.getDynamicUserInfo().get(Key.ACCOUNT);
                        break;

                    case LOGIN_THREE_PARTY_NOT_VERIFY:
                        // A third-party login whose account is not yet verified keeps only the
                        // third-party id. verify_threeParty later sends it under "uid" or "openid"
                        // instead of a password.
                        ModelForVerifyLogin modelForVerifyLogin2 = getIntent().getParcelableExtra(Key.MODEL_VERIFICATION);
                        Log.v(_TAG,
                                String.format("get the Intent data -> \nsender = %s \nmodel: %s",
                                        sender,
                                        new GsonBuilder().setPrettyPrinting().create().toJson(modelForVerifyLogin2))
                        );
                        customerId = modelForVerifyLogin2.getCustomerId();
                        mobile = modelForVerifyLogin2.getMobile();
                        sentCounts = modelForVerifyLogin2.getSentCounts();
                        loginType = LoginType.valueOf(modelForVerifyLogin2.getLoginType());
                        idOfThreeParty = modelForVerifyLogin2.getDynamicUserInfo().get(Key.THREE_PARTY_ID);
                        break;
                }
            } catch (Exception e) {
                Log.e(_TAG, String.format("get the Intent -> Exception: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }).run();

        progressbar = findViewById(R.id.progressbar);

        verificationCodeEd = findViewById(R.id.account_verification_code_ed);
        submitBtn = findViewById(R.id.account_verification_submit_btn);
        resendBtn = findViewById(R.id.account_verification_resend_btn);
        descriptionLabel = findViewById(R.id.account_verification_description_label);
        phoneNumberTxt = findViewById(R.id.account_verification_description_phone_number);
        timerTxt = findViewById(R.id.account_verification_description_timer_txt);
        sentCountsTxt = findViewById(R.id.account_verification_sent_count);
        contactWithServiceTxt = findViewById(R.id.account_verification_contact_with_customer_service_txt);

        // 每次進入這頁就要隱藏進度條
        progressbar.dismiss(this);
        // 啟動倒數計時器
        startTimer();
        // 請求 focus
        verificationCodeEd.requestFocus();

        // Keeps validated_verificationCode and receivedVerificationCode in step with the field
        // after every edit, including the programmatic clear by the resend button, and then
        // restyles submit. Only afterTextChanged does work.
        verificationCodeEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Whitespace-only input passes this check. Submit is then enabled, and the trimmed
                // code is an empty string.
                validated_verificationCode = !TextUtils.isEmpty(s);
                if (validated_verificationCode) {
                    receivedVerificationCode = s.toString().trim();
                }
                setButtonsProps("submitBtn");
            }
        });


        // Hides the keyboard and shows the progress bar, then sends a RequestVerify built from the
        // current fields to the verify method for this sender. The bar stays up until a later
        // callback in that chain dismisses it.
        submitBtn.setOnClickListener(click->{
            // 清除 focus
            BasicUtils.setHideKeyboard(this);
            verificationCodeEd.clearFocus();

            progressbar.show(this);
            // The username slot carries account when the path set one, otherwise mobile.
            // customerId is read at tap time, so an id refreshed by an earlier resend is used.
            request = new RequestVerify(
                    account != null ? account : this.mobile,
                    this.apiValue,
                    this.customerId,
                    this.receivedVerificationCode);
            // REGISTRATION and LOGIN_ACCOUNT_NOT_VERIFY share verify_account, and both linking
            // senders share verify_link, which branches on sender again after validation.
            switch (sender) {
                case LINKING_MEMBER:
                    verify_link("onCreate", request);
                    break;
                case LINKING_NOT_MEMBER:
                    verify_link("onCreate", request);
                    break;
                case FORGOT_PASSWORD:
                    verify_forgotPassword("onCreate", request);
                    break;
                case REGISTRATION:
                case LOGIN_ACCOUNT_NOT_VERIFY:
                    verify_account("onCreate", request);
                    break;
                case LOGIN_THREE_PARTY_NOT_VERIFY:
                    verify_threeParty("onCreate", request);
                    break;
            }
        });

        // Applies the resend styling once at creation. If the caller's count is already 3, the
        // button is hidden before the first tick.
        setButtonsProps("resendBtn");
        // Updates the count label, restarts the countdown and clears the typed code locally, and
        // only then asks the server for a new SMS. sendVerificationCode may later overwrite
        // sentCounts and customerId with the server's values.
        resendBtn.setOnClickListener(click-> {
            // 增加發送計數
            sentCounts++;

            // 建立 TextView 的字串
            String msg = String.format("驗證碼24小時內最多發送3次，\n請務必確認後輸入，簡訊驗證碼已發送%s次", Math.round(sentCounts));

            // 取得自定 "送" 與 "次" 中間的範圍值
            int start = msg.lastIndexOf("送") + 1;
            // With sentCounts 2 the text ends in 已發送2次. lastIndexOf finds the last 送 and the last
            // 次, so the red span covers only "2" and skips the 發送3次 earlier in the sentence.
            // Math.round on an int just returns the same number.
            int end = msg.lastIndexOf("次");

            // 設定自定字串內容
            Spannable spannString = new SpannableString(msg);
            // 改變字體顏色如下
            ForegroundColorSpan foreColor = new ForegroundColorSpan(getColor(R.color.red));
            spannString.setSpan(foreColor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sentCountsTxt.setText(spannString);

            // 重置倒數計時器
            startTimer();

            // 清空驗證碼
            verificationCodeEd.setText("");

            // 是否有 focus
            if (!verificationCodeEd.hasFocus()) {
                // This only makes the field focusable; it does not move focus into it.
                verificationCodeEd.setFocusable(true);
            }
            // Shown before the request is enqueued. sendVerificationCode dismisses it at the end
            // of onResponse and in onFailure.
            progressbar.show(this);

            // This local name shadows the request field, so a verify request already built stays
            // unchanged.
            RequestSendVerificationCode request = new RequestSendVerificationCode(mobile, apiValue, this.customerId);
            sendVerificationCode("onCreate", request);
        });

        // Opens an informational dialog only; no network call or state change follows.
        contactWithServiceTxt.setOnClickListener(click-> {
            showCustomerServiceAlert();
        });
    }

    /**
     * Runs each time the screen becomes visible, so the toolbar, phone text, count label and
     * contact span are rebuilt from the current fields. The Intent was already read in onCreate,
     * which always runs first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(_TAG, "onStart");

        MaterialToolbar appbar = findViewById(R.id.actionbar);
        appbar.setTitle(getString(R.string.appbar_title_activity_account_verification));
        setSupportActionBar(appbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        descriptionLabel.setText(getResources().getString(R.string.activity_account_verification_description_label));
        submitBtn.setText(getResources().getString(R.string.activity_account_verification_btn_submit));
        resendBtn.setText(getResources().getString(R.string.activity_account_verification_btn_resent));


        // countryCode is null on the linking-member path and both login paths, so only the mobile
        // is shown for them.
        if (countryCode == null) {
            phoneNumberTxt.setText(String.format("%s", mobile));
        } else {
            phoneNumberTxt.setText(String.format("%s %s", countryCode, mobile));
        }


        // 建立 TextView 的字串
        String msg = String.format("驗證碼24小時內最多發送3次，\n請務必確認後輸入，簡訊驗證碼已發送%s次", sentCounts);

        // 取得自定 "送" 與 "次" 中間的範圍值
        int start = msg.lastIndexOf("送") + 1;
        // This is the same last-送 to last-次 range as in the resend handler. For example, with the
        // caller's count of 1 the span colors just "1".
        int end = msg.lastIndexOf("次");

        // 設定自定字串內容
        Spannable spannString = new SpannableString(msg);
        // 改變字體顏色如下
        ForegroundColorSpan foreColor = new ForegroundColorSpan(getColor(R.color.red));
        spannString.setSpan(foreColor, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sentCountsTxt.setText(spannString);

        // Re-checks resend visibility, since sentCounts may have reached 3 while the screen was
        // stopped.
        setButtonsProps("resendBtn");

        // 建立 TextView 的字串
        String label = getResources().getString(R.string.activity_account_verification_contact_with_custom_service);


        // 設定自定字串內容
        Spannable spannable = new SpannableString(label);
        // The blue highlight starts at fixed character offset 10 and runs to the end of the
        // resource text, so a change to that string resource means checking this offset. setSpan
        // throws if the start lies beyond the text length.
        spannable.setSpan(new ForegroundColorSpan(getColor(R.color.blue_light)),
                10, label.length(),
                //  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE   不包含頭,尾
                //  Spanned.SPAN_INCLUSIVE_EXCLUSIVE   包含頭,不包含尾
                //  Spanned.SPAN_EXCLUSIVE_INCLUSIVE   不包含頭,包含尾
                //  Spanned.SPAN_INCLUSIVE_INCLUSIVE   包含頭,尾
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        contactWithServiceTxt.setText(spannable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no later tick writes to views of a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the exit animation set right after
        // applies to that finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through the same back handling and slide-out animation.
        // Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Restyles one button by name. "submitBtn" follows validated_verificationCode. "resendBtn" is
     * re-enabled and is hidden once sentCounts equals 3. Any other string changes nothing. The
     * countdown calls the resend case every second and at its end, so a new sentCounts value shows
     * within about a second.
     */
    private void setButtonsProps(String type) {
        switch (type) {
            case "submitBtn":
                submitBtn.setEnabled(validated_verificationCode);

                if (submitBtn.isEnabled()) {
                    submitBtn.setBackgroundColor(getResources().getColor(R.color.black, null));
                    submitBtn.setTextColor(getResources().getColor(R.color.white, null));
                } else {
                    submitBtn.setBackgroundColor(getResources().getColor(R.color.gray_very_light, null));
                    submitBtn.setTextColor(getResources().getColor(R.color.gray_light, null));
                }
                break;
            case "resendBtn":
                // Resend is enabled on every call, also while the countdown is running, so the
                // timer never locks it. The isEnabled check below is therefore always true.
                resendBtn.setEnabled(true);

                if (resendBtn.isEnabled()) {
                    resendBtn.setBackgroundColor(Color.parseColor(ScreenUtils.setBackgroundTransparency("197CAF", 10)));
                    resendBtn.setAlpha(1.0f);
                }

                // Only the exact value 3 hides the button, and nothing in this class makes it
                // visible again. For example, with sentCounts 2 a tap raises it to 3, and the
                // first tick of the restarted countdown hides the button.
                if (sentCounts == 3) {
                    resendBtn.setVisibility(View.GONE);
                }

                break;
        }
    }


    /**
     * Replaces any running countdown with a fresh 60-second one that ticks once a second. It is
     * called once at creation and again on each resend tap, so every resend restarts the full
     * minute.
     */
    private void startTimer() {

        if (countDownTimer != null) countDownTimer.cancel();

        // 註冊事件等等要做的事情
        countDownTimer = new CountDownTimer(60 * 1000, 1000) { // 設定秒數、倒數的間隔

            // Rewrites the deadline sentence with the whole seconds left, then re-applies the
            // resend styling. toSeconds truncates, so 42,300 ms shows as 42.
            public void onTick(long millisUntilFinished) {
                // 自定字串內容 , Spannable這個接口是允許可以當作欲置入的參數
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                // 將字串加入 spannableStringBuilder 內
                spannableStringBuilder.append("請於");

                // 倒數部分
                spannableStringBuilder.append(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))).append("秒");
                spannableStringBuilder.append("完成驗證碼輸入，逾期需重取");
                // The offsets are taken from the built text, so the red range covers the seconds
                // and "秒" whatever the digit count.
                int start = spannableStringBuilder.toString().indexOf("於") + 1;
                // With 42 seconds the text begins 請於42秒: 於 is at index 1 and 秒 at 4, so start is 2
                // and end is 5, which spans "42秒". With 9 seconds, end drops to 4.
                int end = spannableStringBuilder.toString().indexOf("秒") + 1;

                // 顏色的設定
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getColor(R.color.red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                timerTxt.setText(spannableStringBuilder);

                setButtonsProps("resendBtn");
            }

            // At zero the code field regains focus and resend styling is refreshed. The typed text
            // and the submit state are left as they were, so a code can still be submitted after
            // the countdown ends.
            public void onFinish() {
                BasicUtils.setHideKeyboard(this);
                verificationCodeEd.requestFocus();

                setButtonsProps("resendBtn");
            }
        }.start();
    }

    /**
     * Reports the result of the link call. On SUCCESS the confirm button starts a third-party
     * token login. Any other code shows the server's message, and confirm only closes the dialog.
     */
    private void showLinkAlert(int resultCode, String message) {
        // 0. alert 的信息宣告
        String title;
        int imgId;
        String content = null;

        // 1. 必備物件建立
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_has_content, findViewById(R.id.dialog_container), false);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 2. 取得必備物件中的 Views
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        ImageView dialog_img = view.findViewById(R.id.dialog_img);
        MaterialButton dialog_confirm_btn = view.findViewById(R.id.dialog_confirm_btn);
        dialog_confirm_btn.setText(getResources().getString(R.string.alert_confirm));

        // 3. 宣告動作
        if (resultCode == APIResultCode.SUCCESS.getValue()) {
            title = getResources().getString(R.string.alert_api_link_title_success);
            imgId = R.drawable.alert_success;
            content = getResources().getString(R.string.alert_api_link_content_success);
        } else {
            title = getResources().getString(R.string.alert_api_link_title_fail);
            imgId = R.drawable.alert_fail;
            content = message;
        }

        // 4. 開始修飾 Alert 內容
        dialog_title.setText(title);
        dialog_img.setImageResource(imgId);
        dialog_content.setText(content);
        // resultCode is checked again because only a successful link may lead to a login. LINE
        // maps to the key "uid" and FACEBOOK to "openid". Any other login type leaves the key
        // null, which a HashMap accepts.
        dialog_confirm_btn.setOnClickListener(click-> {
            if (resultCode == APIResultCode.SUCCESS.getValue()) {
                HashMap<String, String> dynamicInfo = new HashMap<>();
                String infoKey = null;
                switch (loginType) {
                    case LINE:
                        infoKey = "uid";
                        break;
                    case FACEBOOK:
                        infoKey = "openid";
                        break;
                }
                dynamicInfo.put(infoKey, idOfThreeParty);
                // The login request carries this device's id and the FCM token stored in
                // preferences under "FCM_TOKEN".
                RequestLogin requestLogin = new RequestLogin(BasicUtils.getDeviceID(this), PreferencesUtils.getSharedPreferences(this, "FCM_TOKEN"), dynamicInfo);
                login_for_link("link OB account successfully!", requestLogin);

                alertDialog.dismiss();
                // login_for_link only enqueues its call, so the bar appears here before any
                // response, and a later callback in the login chain dismisses it.
                progressbar.show(this);
            }
            alertDialog.dismiss();
        });

        alertDialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Shows server notices as a numbered list, and on confirm moves to MainActivity. checkNotice
     * skips its own navigation when it opens this dialog, so this confirm is the only way forward
     * from it.
     */
    private void showCheckNoticeAlert(ArrayList<String> messageList) {
        // 0. alert 的信息宣告
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_has_content, findViewById(R.id.dialog_container), false);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 2. 取得必備物件中的 Views
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView dialog_content = view.findViewById(R.id.dialog_content);
        MaterialButton dialog_confirm_btn = view.findViewById(R.id.dialog_confirm_btn);
        ImageView dialog_img = view.findViewById(R.id.dialog_img);

        dialog_img.setVisibility(View.GONE);
        dialog_title.setText(getResources().getString(R.string.alert_api_check_notice_title));

        // 4. 開始修飾 Alert 內容
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < messageList.size(); i++) {
            // Numbers start at 1, so ["A", "B"] becomes "1. A\n2. B\n", with a trailing line break
            // after the last item.
            content.append(String.format("%d. %s\n", i + 1, messageList.get(i)));
        }
        // Start gravity keeps the multi-line numbered text aligned to the start edge instead of
        // the layout's default.
        dialog_content.setGravity(Gravity.START);
        dialog_content.setText(content);

        dialog_confirm_btn.setText(getResources().getString(R.string.alert_confirm));

        dialog_confirm_btn.setOnClickListener(click-> {
            // goToNextPage both starts MainActivity and finishes this screen; the dialog is
            // dismissed after that.
            goToNextPage(MainActivity.class, null);
            alertDialog.dismiss();
        });

        alertDialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Shows the given message in the title slot of the layout without content. It is used when the
     * server returns a non-success code for a resend, or when HasSend is false.
     */
    private void showSendFailedAlert(String message) {
        // 0. alert 的信息宣告
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 2. 取得必備物件中的 Views
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        MaterialButton dialog_confirm_btn = view.findViewById(R.id.dialog_confirm_btn);

        // 4. 開始修飾 Alert 內容
        dialog_title.setText(message);

        dialog_confirm_btn.setText(getResources().getString(R.string.alert_confirm));

        dialog_confirm_btn.setOnClickListener(click-> {
            alertDialog.dismiss();
        });

        alertDialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    private void showVerifyFailedAlert(int resultCode) {
        // 0. alert 的信息宣告
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 2. 取得必備物件中的 Views
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        MaterialButton dialog_confirm_btn = view.findViewById(R.id.dialog_confirm_btn);

        // A resultCode of -1 selects the limit message. Any other failing code gets the default
        // verification-failure text.
        String err_msg = (resultCode == ERROR_REACH_LIMIT)
                ? getResources().getString(R.string.alert_api_verify_error_limited)
                : getResources().getString(R.string.alert_api_verify_failed_default);

        dialog_title.setText(err_msg);
        dialog_confirm_btn.setText(getResources().getString(R.string.alert_confirm));

        dialog_confirm_btn.setOnClickListener(click-> {
            alertDialog.dismiss();
        });

        alertDialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Turns a numeric login result code into a message through LoginFailedResultCode. The three
     * login callbacks call it after dismissing the progress bar, so the user stays on this screen.
     */
    private void showLoginFailedAlert(int resultCode) {
        // 0. alert 的信息宣告
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 2. 取得必備物件中的 Views
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        MaterialButton dialog_confirm_btn = view.findViewById(R.id.dialog_confirm_btn);
        dialog_confirm_btn.setText(getResources().getString(R.string.alert_confirm));

        // 3. 宣告動作
        String err_msg;

        LoginFailedResultCode loginResultCode = LoginFailedResultCode.getLoginResult(resultCode);

        // If getLoginResult returns null for an unknown code, requireNonNull throws before any
        // message is chosen. The default branch therefore only covers constants that have no case
        // of their own.
        switch (Objects.requireNonNull(loginResultCode)) {
            case VERIFICATION_FAILED:
                err_msg  = getResources().getString(R.string.alert_api_login_failed_verify_fail);
                break;

            case MULTIPLE_ACCOUNTS:
                err_msg  = getResources().getString(R.string.alert_api_login_failed_alert_multiple_accounts);
                break;

                case WRONG:
                err_msg = getResources().getString(R.string.alert_api_login_failed_account_incorrect);
                break;

            case BLOCK:
                err_msg = getResources().getString(R.string.alert_api_login_failed_account_block);
                break;

            case LOCK:
                err_msg  = getResources().getString(R.string.alert_api_login_failed_account_lock);
                break;

            case NOT_A_MEMBER:
                err_msg  = getResources().getString(R.string.alert_api_login_failed_not_a_member);
                break;

            case SYSTEM_ERROR:
                err_msg  = getResources().getString(R.string.alert_api_login_failed_system_error);
                break;

            default:
                err_msg  = getResources().getString(R.string.alert_api_login_failed_default);
                break;
        }

        dialog_title.setText(err_msg);

        dialog_confirm_btn.setOnClickListener(click-> {
            alertDialog.dismiss();
        });

        alertDialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    private void showCustomerServiceAlert() {
        // 0. alert 的信息宣告
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);

        builder.setView(view);

        // 2. 取得必備物件中的 Views
        LinearLayout dialog_layout = view.findViewById(R.id.dialog_layout);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        MaterialButton dialog_confirm_btn = view.findViewById(R.id.dialog_confirm_btn);
        dialog_confirm_btn.setText(getResources().getString(R.string.alert_confirm));

        // 4. 開始修飾 Alert 內容
        String content = getResources().getString(R.string.activity_account_verification_alert_customer_service);
        // Start gravity lets the multi-line service text read from the start edge. The view is
        // filled before create(), and that works because the builder keeps this same view object.
        dialog_title.setText(content);
        dialog_title.setGravity(Gravity.START);


        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog_confirm_btn.setOnClickListener(click-> {
            alertDialog.dismiss();
        });

        alertDialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    // api region
    private void sendVerificationCode(String preMethodName, RequestSendVerificationCode request) {
        // Asks the server to send another SMS for customerId and mobile. The progress bar is
        // dismissed on every outcome. On success the Result object refreshes customerId and
        // sentCounts, and a false HasSend or a non-success code shows a send-failed alert.
        final String methodName = "/api/Common/SendValidateSMS";

        Log.d(_TAG, String.format("%s -> request: %s", methodName, new GsonBuilder().setPrettyPrinting().create().toJson(request)));

        Call<Object> task = RetrofitManager.getInstance(this).getHttpService().sendVerificationCode(request.getCustomerId(),
                                                                                                                request.getMobile(),
                                                                                                                request.getApiValue());

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                // For a non-2xx response only a toast appears and the error body is logged. Counts
                // and ids keep their local values, including the increment made by the tap.
                if (!response.isSuccessful()) {

                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                } else {

                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> " +
                            "content-value: \r\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    // The body arrives as an untyped object, so it is serialized back to JSON and
                    // parsed into ResponseBaseHasResult to read resultCode and message.
                    ResponseBaseHasResult results = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                    if (results.resultCode == APIResultCode.SUCCESS.getValue()) {
                        boolean has_send = false;

                        try {

                            // Keys are read in the order Id, HasSend, SendCount. A missing key
                            // throws and leaves the later keys unread. So with no HasSend the flag
                            // stays false and the limit alert appears, even though Id was already
                            // stored.
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                            customerId = jsonObject.getJSONObject("Result").getString("Id");
                            has_send = jsonObject.getJSONObject("Result").getBoolean("HasSend");
                            sentCounts = jsonObject.getJSONObject("Result").getInt("SendCount");
                        } catch (JSONException e) {
                            Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> JSONException: %s",
                                    preMethodName,
                                    methodName,
                                    e.getLocalizedMessage()));
                            e.printStackTrace();
                        }

                        // A false flag, whether it came from the server or from a parse failure,
                        // is reported with the fixed send-limit text rather than a server message.
                        if (!has_send) {
                            showSendFailedAlert(getResources().getString(R.string.alert_api_send_counts_is_three));
                        }
                    } else {
                        showSendFailedAlert(results.message);
                    }
                }
                // Both response branches reach this line, so the bar closes for every response,
                // successful or not.
                progressbar.dismiss(AccountVerificationActivity.this);
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // A NoConnectivityException carries its own user-facing text, which the toast
                // shows as is. Timeouts and any other failure get fixed texts. The screen and its
                // fields are left unchanged, so the user can resend again.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                                                                                        preMethodName,
                                                                                        methodName,
                                                                                        t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                                                                                        preMethodName,
                                                                                        methodName,
                                                                                        t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                                                                                        preMethodName,
                                                                                        methodName,
                                                                                        t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Validates the code on the forgot-password path. On success it opens the reset-password page
     * with the customer id and never logs in.
     */
    private void verify_forgotPassword(String preMethodName, RequestVerify request) {
        final String methodName = "/api/Common/MessageValidate";

        // A mobile that contains "*" is sent as null instead. The change only affects this request
        // object, because submit rebuilds the request on each tap.
        if (request.getMobile().contains("*")) request.setMobile(null); // 換成null

        Log.d(_TAG, String.format("%s -> request: %s", methodName, new GsonBuilder().setPrettyPrinting().create().toJson(request)));

        Call<Object> task = RetrofitManager.getInstance(this).getHttpService().verifyVerificationCode(request.getCustomerId(),
                                                                                                                      request.getReceivedVerificationCode(),
                                                                                                                      request.getMobile(),
                                                                                                                      request.getApiValue());

        task.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {

                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> " +
                            "content-value: \r\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    ResponseBaseHasResult results = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                    if (results.resultCode == APIResultCode.SUCCESS.getValue()) {

                        // customerId comes from the request, which captured the field at tap time
                        // and so reflects any id refreshed by an earlier resend.
                        String customer_id = request.getCustomerId();
                        progressbar.dismiss(AccountVerificationActivity.this);
                        // goToNextPage puts the id under AccountResetPasswordActivity.CUSTOMER_ID
                        // and finishes this screen along with its countdown.
                        goToNextPage(AccountResetPasswordActivity.class, customer_id);
                    } else {
                        progressbar.dismiss(AccountVerificationActivity.this);
                        // The server's resultCode picks between the limit message for -1 and the
                        // default text. The typed code stays in the field, so the user can retry.
                        showVerifyFailedAlert(results.resultCode);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // A transport failure leaves the typed code and the submit button as they were, so
                // the same code can be submitted again once the connection is back.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                                                                                    preMethodName,
                                                                                    methodName,
                                                                                    t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                                                                                    preMethodName,
                                                                                    methodName,
                                                                                    t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                                                                                    preMethodName,
                                                                                    methodName,
                                                                                    t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Validates the code on the registration and unverified-login paths. On success the progress
     * bar stays up while login_for_account logs in with account (or mobile) and password.
     */
    private void verify_account(String preMethodName, RequestVerify request) {

        final String methodName = "/api/Common/MessageValidate";

        // Here the username slot may hold the account rather than a phone number, and the same "*"
        // check applies to it.
        if (request.getMobile().contains("*")) request.setMobile(null); // 換成null

        Log.d(_TAG, String.format("%s -> request: %s", methodName, new GsonBuilder().setPrettyPrinting().create().toJson(request)));

        Call<Object> task = RetrofitManager.getInstance(this).getHttpService().verifyVerificationCode(request.getCustomerId(),
                request.getReceivedVerificationCode(),
                request.getMobile(),
                request.getApiValue());

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {

                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> " +
                            "content-value: \r\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    ResponseBaseHasResult results = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                    if (results.resultCode == APIResultCode.SUCCESS.getValue()) {
                        try {
                            HashMap<String, String> dynamicInfo = new HashMap<>();
                            // The username follows the same rule as the verify request: account
                            // when set, otherwise mobile.
                            dynamicInfo.put("username", account != null ? account : mobile);
                            dynamicInfo.put("password", password);
                            RequestLogin requestLogin = new RequestLogin(BasicUtils.getDeviceID(AccountVerificationActivity.this), PreferencesUtils.getSharedPreferences(AccountVerificationActivity.this, "FCM_TOKEN"), dynamicInfo);
                            login_for_account("validate Verification Code", requestLogin);
                        } catch (Resources.NotFoundException e) {
                            Log.e(_TAG, String.format("onResponse -> NotFoundException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    } else {
                        // On a validation failure the chain stops here: the bar closes, and the
                        // user stays on this screen with the code still typed.
                        progressbar.dismiss(AccountVerificationActivity.this);
                        showVerifyFailedAlert(results.resultCode);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Validates the code for an unverified third-party login, then logs in with the third-party id
     * instead of a password.
     */
    private void verify_threeParty(String preMethodName, RequestVerify request) {
        final String methodName = "/api/Common/MessageValidate";

        if (request.getMobile().contains("*")) request.setMobile(null); // 換成null

        Log.d(_TAG, String.format("%s -> request: %s", methodName, new GsonBuilder().setPrettyPrinting().create().toJson(request)));

        Call<Object> task = RetrofitManager.getInstance(this).getHttpService().verifyVerificationCode(request.getCustomerId(),
                request.getReceivedVerificationCode(),
                request.getMobile(),
                request.getApiValue());

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {

                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {

                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> " +
                            "content-value: \r\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    ResponseBaseHasResult results = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                    if (results.resultCode == APIResultCode.SUCCESS.getValue()) {
                        try {
                            HashMap<String, String> dynamicInfo = new HashMap<>();
                            String infoKey = null;
                            // The same key choice as in showLinkAlert: "uid" for LINE and "openid"
                            // for FACEBOOK, with the third-party id as the value.
                            switch (loginType) {
                                case LINE:
                                    infoKey = "uid";
                                    break;
                                case FACEBOOK:
                                    infoKey = "openid";
                                    break;
                            }
                            dynamicInfo.put(infoKey, idOfThreeParty);
                            RequestLogin requestLogin = new RequestLogin(BasicUtils.getDeviceID(AccountVerificationActivity.this), PreferencesUtils.getSharedPreferences(AccountVerificationActivity.this, "FCM_TOKEN"), dynamicInfo);
                            login_for_threeParty("validate Verification Code", requestLogin);
                        } catch (Resources.NotFoundException e) {
                            Log.e(_TAG, String.format("onResponse -> NotFoundException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    } else {
                        progressbar.dismiss(AccountVerificationActivity.this);
                        showVerifyFailedAlert(results.resultCode);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Validates the code for both linking senders, then branches on sender. An existing member is
     * linked through link() and confirms that in showLinkAlert. A non-member logs in straight away
     * with the third-party id.
     */
    private void verify_link(String preMethodName, RequestVerify request) {
        final String methodName = "/api/Common/MessageValidate";

        if (request.getMobile().contains("*")) request.setMobile(null); // 換成null

        Log.d(_TAG, String.format("%s -> request: %s", methodName, new GsonBuilder().setPrettyPrinting().create().toJson(request)));

        Call<Object> task = RetrofitManager.getInstance(this).getHttpService().verifyVerificationCode(request.getCustomerId(),
                request.getReceivedVerificationCode(),
                request.getMobile(),
                request.getApiValue());

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {

                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> " +
                            "content-value: \r\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    ResponseBaseHasResult results = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);
                    if (results.resultCode == APIResultCode.SUCCESS.getValue()) {
                        // Only the two linking senders have cases here, because the submit switch
                        // routes no other sender to this method.
                        switch (sender) {
                            case LINKING_MEMBER:
                                // The link request below sends loginType.ordinal() as its type and
                                // mobile as the account, together with the password kept from the
                                // caller's model.
                                try {
                                    // 若是第三方登入，須進行 OB 第三方綁定
                                    RequestLinking request = new RequestLinking(
                                            mobile,
                                            password,
                                            idOfThreeParty,
                                            loginType.ordinal()
                                    );
                                    link(preMethodName, request);
                                } catch (Exception e) {
                                    Log.e(_TAG, String.format("onResponse -> Exception: %s", e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                                break;
                            // A non-member has nothing to combine, so the key for the third-party
                            // id is chosen by login type and login_for_link runs directly.
                            case LINKING_NOT_MEMBER:
                                try {
                                    HashMap<String, String> dynamicInfo = new HashMap<>();
                                    String infoKey = null;
                                    switch (loginType) {
                                        case LINE:
                                            infoKey = "uid";
                                            break;
                                        case FACEBOOK:
                                            infoKey = "openid";
                                            break;
                                    }
                                    dynamicInfo.put(infoKey, idOfThreeParty);
                                    RequestLogin requestLogin = new RequestLogin(BasicUtils.getDeviceID(AccountVerificationActivity.this), PreferencesUtils.getSharedPreferences(AccountVerificationActivity.this, "FCM_TOKEN"), dynamicInfo);
                                    login_for_link("link OB account successfully!", requestLogin);
                                } catch (Exception e) {
                                    Log.e(_TAG, String.format("onResponse -> NotFoundException: %s", e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } else {
                        progressbar.dismiss(AccountVerificationActivity.this);
                        showVerifyFailedAlert(results.resultCode);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Combines the third-party id with the member account. Any 2xx response, whatever its
     * resultCode, goes to showLinkAlert, and that dialog decides whether to log in.
     */
    private void link(String preMethodName, RequestLinking request) {
        final String methodName = "/api/Common/CombineExternalAccount";

        // Only the third-party id is logged, not the account or the password.
        Log.d(_TAG, String.format("api# %s -> \nrequest: {%s}", methodName, request.getIdOfThreeParty()));

        Call<ResponseBaseHasResult> task = RetrofitManager.getInstance(this).getHttpService().linkThreePartyAccount(request.getAccount(),
                                                                                                    request.getPassword(),
                                                                                                    request.getEdm(),
                                                                                                    request.getIdOfThreeParty(),
                                                                                                    request.getType(),
                                                                                                    request.getPlatform());
        task.enqueue(new Callback<ResponseBaseHasResult>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> " +
                            "content-value:\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    // The bar goes while the link alert is up; its success path shows it again.
                    progressbar.dismiss(AccountVerificationActivity.this);
                    // The call is typed here, so resultCode and message are read directly, without
                    // the JSON round trip that the Object-typed calls need.
                    showLinkAlert(response.body().resultCode, response.body().message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Token login with the third-party id map, used after a successful link or for a non-member. A
     * body that holds ResultCode means failure. Otherwise the tokens are saved, and checkNotice
     * and getLoginProgress are fired together.
     */
    private void login_for_link(String preMethodName, RequestLogin request) {
        final String methodName = "/query/token";

        Log.d(_TAG, String.format("api# query/token, \nrequest:{%s}", new GsonBuilder().setPrettyPrinting().create().toJson(request)));
        RetrofitManager retrofitManager = RetrofitManager.getInstance(this);
        Call<Object> task = retrofitManager.getHttpService().loginThreeParty(request.getGrantType(),
                request.getClientId(),
                request.getClientSecret(),
                request.getNoRecaptcha(),
                request.getDeviceId(),
                request.getDeviceToken(),
                request.getDevicePlatform(),
                request.getDynamicUserInfo());

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {

                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {

                    Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful",
                            preMethodName,
                            methodName));

                    // The untyped body is serialized back to JSON and parsed again, so it can be
                    // inspected as an org.json object.
                    JsonObject rawData = JsonParser.parseString(new Gson().toJson(response.body())).getAsJsonObject();
                    JSONObject results;
                    try {
                        results = new JSONObject(rawData.toString());
                        // The presence of the ResultCode key, not its value, marks a failed login.
                        // A successful token body has no such key.
                        if (results.has("ResultCode")) {
                            Log.e(_TAG, String.format("login failed !-> content-value: {ResultCode = %s}",
                                    results.get("ResultCode")));

                            progressbar.dismiss(AccountVerificationActivity.this);

                            // Gson reads untyped JSON numbers as Double, and org.json parses the
                            // reserialized "3.0" as a Double again. A server code of 3 therefore
                            // arrives as 3.0, and intValue gives 3.
                            int resultCode = ((Double) results.get("ResultCode")).intValue();
                            showLoginFailedAlert(resultCode);
                        } else {
                            Log.v(_TAG, "login successful!");

                            ResponseLoginSuccess response_body = new Gson().fromJson(new Gson().toJson(response.body()), ResponseLoginSuccess.class);

                            // Saved without an account, unlike the password login, because a
                            // third-party login has no username to store.
                            loginLocalData = new ModelLoginLocalData(response_body.customerId, response_body.accessToken, response_body.refreshToken);
                            AccountUtils.saveLoginData(AccountVerificationActivity.this, loginLocalData);

                            RequestCheckNotice requestCheckNotice = new RequestCheckNotice(String.format("Bearer %s", response_body.accessToken), loginType.ordinal());
                            // checkNotice and getLoginProgress run in parallel with the same
                            // bearer token. Only checkNotice navigates, and both dismiss the
                            // progress bar when they finish.
                            checkNotice("login_for_link", requestCheckNotice);

                            getLoginProgress(new RequestLoginProgress(String.format("Bearer %s", response_body.accessToken)), "login_for_link");
                        }

                    } catch (JSONException e) {
                        Log.e(_TAG, String.format("%s -> onResponse -> JSONException: %s", preMethodName, e.getLocalizedMessage()));
                        e.printStackTrace();
                        progressbar.dismiss(AccountVerificationActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // Validation already succeeded at this point. A failed login leaves the user on
                // this screen with submit still enabled, so another tap validates the code again
                // before retrying the login.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Password token login after a successful validation. The username comes from account or
     * mobile and the password from the field, both read at the moment the call is built.
     */
    private void login_for_account(String preMethodName, RequestLogin request) {
        final String methodName = "/query/token";

        Log.d(_TAG, String.format("%s -> %s", preMethodName, "api# " + methodName));
        RetrofitManager retrofitManager = RetrofitManager.getInstance(this);
        Call<Object> task = retrofitManager.getHttpService()
                .loginAccount(request.getGrantType(),
                        request.getClientId(),
                        request.getClientSecret(),
                        request.getNoRecaptcha(),
                        request.getDeviceId(),
                        request.getDeviceToken(),
                        request.getDevicePlatform(),
                        account != null ? account : this.mobile,
                        this.password
                );

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {

                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                "api# " + methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                "api# " + methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {

                    Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful",
                            preMethodName,
                            "api# " + methodName));

                    JsonObject rawData = JsonParser.parseString(new Gson().toJson(response.body())).getAsJsonObject();
                    JSONObject results = null;
                    try {
                        results = new JSONObject(rawData.toString());
                        if (results.has("ResultCode")) {
                            Log.e(_TAG, String.format("login failed !-> content-value: {ResultCode = %s}", results.get("ResultCode")));
                            progressbar.dismiss(AccountVerificationActivity.this);

                            int resultCode = ((Double) results.get("ResultCode")).intValue();
                            showLoginFailedAlert(resultCode);
                        } else {
                            Log.v(_TAG, "login successful!");

                            ResponseLoginSuccess response_body = new Gson().fromJson(new Gson().toJson(response.body()), ResponseLoginSuccess.class);

                            // This model also stores the account, which saveUserAccount then saves
                            // separately. account is null if the caller's map had no ACCOUNT
                            // entry.
                            loginLocalData = new ModelLoginLocalData(response_body.customerId, response_body.accessToken, response_body.refreshToken, account);
                            // 儲存帳號資料
                            AccountUtils.saveLoginData(AccountVerificationActivity.this, loginLocalData);
                            // 儲存帳號
                            AccountUtils.saveUserAccount(AccountVerificationActivity.this, loginLocalData.getAccount());

                            // Shown again because the chain goes on with two more calls, each of
                            // which dismisses it when done.
                            progressbar.show(AccountVerificationActivity.this);
                            RequestCheckNotice requestCheckNotice = new RequestCheckNotice(String.format("Bearer %s", response_body.accessToken), loginType.ordinal());
                            checkNotice("login_for_account", requestCheckNotice);

                            getLoginProgress(new RequestLoginProgress(String.format("Bearer %s", response_body.accessToken)), "login_for_account");
                        }
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format("%s -> onResponse -> JSONException: %s", preMethodName, e.getLocalizedMessage()));
                        e.printStackTrace();
                        progressbar.dismiss(AccountVerificationActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s",
                            preMethodName,
                            "api# " + methodName,
                            t.getLocalizedMessage()));
                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            "api# " + methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            "api# " + methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Token login for an unverified third-party account, using the map built in verify_threeParty.
     * Failure handling matches login_for_link. The saved login data has no account.
     */
    private void login_for_threeParty(String preMethodName, RequestLogin request) {
        final String methodName = "/query/token";

        Log.d(_TAG, String.format("login_for_threeParty -> api# %s, \nrequest: %s", methodName, new GsonBuilder().setPrettyPrinting().create().toJson(request)));

        RetrofitManager retrofitManager = RetrofitManager.getInstance(this);

        Call<Object> task = retrofitManager.getHttpService()
                .loginThreeParty(request.getGrantType(),
                        request.getClientId(),
                        request.getClientSecret(),
                        request.getNoRecaptcha(),
                        request.getDeviceId(),
                        request.getDeviceToken(),
                        request.getDevicePlatform(),
                        request.getDynamicUserInfo()
                );

        task.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (!response.isSuccessful()) {

                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful",
                            preMethodName,
                            methodName));

                    JsonObject rawData = JsonParser.parseString(new Gson().toJson(response.body())).getAsJsonObject();
                    JSONObject results = null;
                    try {
                        results = new JSONObject(rawData.toString());
                        if (results.has("ResultCode")) {
                            Log.e(_TAG, String.format("login failed !-> content-value: {ResultCode = %s}", results.get("ResultCode")));
                            progressbar.dismiss(AccountVerificationActivity.this);

                            int resultCode = ((Double) results.get("ResultCode")).intValue();
                            showLoginFailedAlert(resultCode);
                        } else {
                            Log.v(_TAG, "login successful!");

                            ResponseLoginSuccess response_body = new Gson().fromJson(new Gson().toJson(response.body()), ResponseLoginSuccess.class);

                            loginLocalData = new ModelLoginLocalData(response_body.customerId, response_body.accessToken, response_body.refreshToken);
                            AccountUtils.saveLoginData(AccountVerificationActivity.this, loginLocalData);
                            // Shown again before the two follow-up calls, so it stays visible
                            // until checkNotice or getLoginProgress finishes.
                            progressbar.show(AccountVerificationActivity.this);

                            RequestCheckNotice requestCheckNotice = new RequestCheckNotice(String.format("Bearer %s", response_body.accessToken), loginType.ordinal());
                            checkNotice("login_for_threeParty", requestCheckNotice);

                            getLoginProgress(new RequestLoginProgress(String.format("Bearer %s", response_body.accessToken)), "login_for_threeParty");
                        }

                    } catch (JSONException e) {
                        Log.e(_TAG, String.format("%s -> onResponse -> JSONException: %s", preMethodName, e.getLocalizedMessage()));
                        e.printStackTrace();
                        progressbar.dismiss(AccountVerificationActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }

    /**
     * Reports the login to the server with the bearer header. Its result is only logged and it
     * never navigates, so on this screen its effects are failure toasts and dismissing the
     * progress bar.
     */
    private void getLoginProgress(RequestLoginProgress request, String preMethodName) {
        final String methodName = "/api/Account/LoginProcess";
        RetrofitManager retrofitManager = RetrofitManager.getInstance(this);

        Call<ResponseBaseHasResult> task = retrofitManager
                .getHttpService()
                .sendLoginProgress(
                        request.getHeader(),
                        request.getType(),
                        request.getLoginFrom(),
                        request.getUserAgent()
                );

        task.enqueue(new Callback<ResponseBaseHasResult>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
                if (!response.isSuccessful()) {

                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                "login",
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                "login",
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> " +
                            "content-value: \nresponse = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    // Dismissing here can close the bar while checkNotice is still pending, since
                    // the two calls finish in either order.
                    progressbar.dismiss(AccountVerificationActivity.this);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            "login",
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            "login",
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            "login",
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }

        });
    }

    /**
     * Fetches notices for the logged-in user. On a 2xx response, the first item of type 2 opens
     * the notice alert, which navigates on confirm. With no such item, an empty list or a
     * non-success code, it goes straight to MainActivity. A failed call only shows a toast, and
     * the user stays here.
     */
    private void checkNotice(String preMethodName, RequestCheckNotice request) {
        // check notice
        final String methodName = "/api/Account/CheckNotice";

        Log.d(_TAG, String.format("api# %s request: \n%s", methodName, "loginType = " + request.getLoginType()));
        Call<ResponseCheckNotice> task = RetrofitManager.getInstance(this).getHttpService()
                .checkNotice(request.getHeader(), request.getIsApp(), request.getLoginType());

        task.enqueue(new Callback<ResponseCheckNotice>() {

            @Override
            public void onResponse(@NonNull Call<ResponseCheckNotice> call, @NonNull Response<ResponseCheckNotice> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n" +
                                        "-> {network status = %d}, {HTTP status message = %s}, \r\n" +
                                        "{error body = %s}",
                                preMethodName,
                                methodName,
                                response.code(),
                                response.message(),
                                response.errorBody().string()));

                    } catch (IOException e) {
                        Toast.makeText(AccountVerificationActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                preMethodName,
                                methodName,
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountVerificationActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> " +
                            "content-value:\n" +
                            "response = %s",
                            preMethodName,
                            methodName,
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    if (response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                        // An empty list falls through to the direct navigation below, and the only
                        // record of it is the warning log.
                        if (response.body().result.size() > 0) {

                            List<ResponseCheckNotice.result> results = response.body().result;
                            for (ResponseCheckNotice.result result_item : results) {
                                // Only items of type 2 trigger the alert, and only the first one
                                // is shown. The return skips the direct navigation, leaving it to
                                // the alert's confirm button.
                                if (result_item.type == 2) {
                                    progressbar.dismiss(AccountVerificationActivity.this);
                                    showCheckNoticeAlert(result_item.messageList);
                                    return;
                                }
                            }
                        } else {
                            Log.w(_TAG, "result size = " + response.body().result.size());
                        }
                    } else {
                        Log.w(_TAG, "result code = " + response.body().resultCode);
                    }

                    // Reached for a success code without a type-2 item and for a non-success code,
                    // so both lead to MainActivity.
                    progressbar.dismiss(AccountVerificationActivity.this);
                    goToNextPage(MainActivity.class, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCheckNotice> call, @NonNull Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s",
                            preMethodName,
                            methodName,
                            t.getLocalizedMessage()));

                    Toast.makeText(AccountVerificationActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }

                progressbar.dismiss(AccountVerificationActivity.this);
            }
        });
    }
    // end region

    private void goToNextPage(Class<?> clazz, String customerId) {
        // Starts the next screen and finishes this one. A null customerId is expected for
        // MainActivity, which takes no extra.
        Intent intent = new Intent(this, clazz);

        // For MainActivity a sticky TokenEvent is posted before the start, so a subscriber that
        // registers later still receives it. CLEAR_TOP removes any screens above an existing
        // MainActivity in the task. Any other target gets customerId under
        // AccountResetPasswordActivity.CUSTOMER_ID.
        if (MainActivity.class.equals(clazz)) {
            EventBus.getDefault().postSticky(new TokenEvent(true));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.putExtra(AccountResetPasswordActivity.CUSTOMER_ID, customerId);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        finishAfterTransition();

        // The timer is stopped and then driven to its end by hand. onTick(0) shows "0秒" with span
        // 2 to 4, and onFinish refreshes focus and resend. Nulling the field makes onDestroy skip
        // the cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onTick(0);
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }
}
