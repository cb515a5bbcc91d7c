/*
 * Lets a user who arrived with a third-party sign-in enter an existing member account and password
 * so the two accounts can be joined. Submitting calls login; a member whose mobile is unverified
 * is sent through showVerificationAlert and sendVerificationCode to AccountVerificationActivity,
 * otherwise linkAccount_member and getLoginProgress are both started. A successful link shows an
 * alert whose confirm button runs checkNotice, which ends in MainActivity, sometimes after a
 * notice alert. The callbacks share account, password, loginType and uid, plus loginLocalData,
 * which login sets and the linking and verification steps read. The progress bar is shown before
 * user-triggered requests and hidden again inside their callbacks.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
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
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyLinking;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.api.common.RequestCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.RequestLinking;
import com.solsarel.apps.storeappob.model.api.common.RequestLogin;
import com.solsarel.apps.storeappob.model.api.common.RequestLoginProgress;
import com.solsarel.apps.storeappob.model.api.common.RequestSendVerificationCode;
import com.solsarel.apps.storeappob.model.api.common.ResponseCheckNotice;
import com.solsarel.apps.storeappob.model.api.common.ResponseLoginSuccess;
import com.solsarel.apps.storeappob.model.model.TokenModel;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the whole linking flow. Every network call is enqueued asynchronously, so
 * each callback runs after the step that started it has returned, and the fields below carry data
 * between them.
 */
public class AccountLinkLinkingActivity extends AppCompatActivity {
    /**
     * Log tag built from the class, used by every Log call in this screen.
     */
    private final String _TAG = BasicUtils.getClassTag(AccountLinkLinkingActivity.class);
    /**
     * Shared progress overlay that is shown and dismissed from several callbacks; found in
     * onCreate, so nothing may use it before setContentView has run.
     */
    private ComponentProgressbar progressbar = null;
    /**
     * Input fields for the member account and password. They are kept as fields so the submit
     * handler can clear their focus.
     */
    private TextInputEditText accountEd = null, passwordEd = null;
    /**
     * Trimmed text of the two inputs, refreshed by the text watchers on every edit and later sent
     * to both the login and the linking requests.
     */
    private String account = null, password = null;
    /**
     * Validity flags that the watchers set. setSubmitBtnProps enables the submit button only when
     * both flags are true.
     */
    private boolean validated_account = false, validated_password = false; //verification mark.
    /**
     * Third-party login type name and third-party id, taken from the launching intent. loginType
     * must match the name of a LoginType constant, because login passes it to LoginType.valueOf.
     */
    private String loginType = null, uid = null;
    /**
     * Customer id and tokens from a successful login. linkAccount_member saves them once the link
     * succeeds and reads the access token from them, and goToNextPage hands them to the
     * verification screen.
     */
    private ModelLoginLocalData loginLocalData = null;
    /**
     * Status value compared against msgStatus in showSendFailedAlert; when it matches, the alert
     * shows a fixed resource string instead of the passed content.
     */
    private static final int REACH_THREE = -1;
    //=============================================== < override methods > ===============================================
    // 覆寫 OnCreate() -> 系統建立 Activity 時會呼叫，保證每個 Activity 只會被呼叫一次。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_link_linking);

        Log.d(_TAG, "onCreate");
        //取得請求訊息 (登入類型、第三方 ID).
        if (getIntent().getExtras() != null){
            Bundle request = getIntent().getExtras();
            // Both extras are needed. If either key is absent, loginType and uid stay null and the
            // later linking request has no third-party data to send.
            if (request.containsKey(AccountVerificationActivity.Key.LOGIN_TYPE) && request.containsKey(AccountVerificationActivity.Key.THREE_PARTY_ID)){
                loginType = request.getString(AccountVerificationActivity.Key.LOGIN_TYPE);
                uid = request.getString(AccountVerificationActivity.Key.THREE_PARTY_ID);
            }
        }

        //取得元件資訊
        progressbar = findViewById(R.id.progressbar);
        // The submit button is a local variable, captured by both text watchers and by the click
        // listener, so each of them can re-style it.
        MaterialButton submitBtn = findViewById(R.id.account_linking_submit_btn);
        accountEd = findViewById(R.id.account_linking_account_ed);
        passwordEd = findViewById(R.id.account_linking_password_ed);

        //1. hide progress bar.
        progressbar.dismiss(this);
        // 2. check EditText.
        accountEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The account only has to be non-empty after trimming: "  " counts as invalid,
                // while "a" counts as valid.
                validated_account = !TextUtils.isEmpty(s.toString().trim());
                account = s.toString().trim();
                // Button state is re-evaluated after every edit, so it follows the latest pair of
                // flags.
                setSubmitBtnProps(submitBtn);
            }
        });
        passwordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The password has to match BasicUtils.passwordPattern after trimming; the trimmed
                // text is what gets stored and sent.
                validated_password = BasicUtils.isValidated(BasicUtils.passwordPattern, s.toString().trim());
                password = s.toString().trim();
                setSubmitBtnProps(submitBtn);
            }
        });
        // 3. default state of submit button.
        setSubmitBtnProps(submitBtn);
        // 4. submit -> login, then link the account.
        submitBtn.setOnClickListener(v -> {
            // 1. 隱藏鍵盤、EditText 的焦點清除.
            BasicUtils.setHideKeyboard(AccountLinkLinkingActivity.this);
            // Focus is cleared from both fields so that no field stays active while the dialogs
            // and the progress bar are on screen.
            accountEd.clearFocus();
            passwordEd.clearFocus();
            // 2. 取得 API所需的資料-> account、password.
            //      轉呼登入 API.
            progressbar.show(AccountLinkLinkingActivity.this);
            //      API
            HashMap<String, String> dynamic = new HashMap<>();
            // The server reads the credentials from this dynamic map under the keys username and
            // password.
            dynamic.put("username", account);
            dynamic.put("password", password);
            // The login request also carries the device id and the stored FCM_TOKEN preference
            // value.
            RequestLogin model = new RequestLogin(BasicUtils.getDeviceID(AccountLinkLinkingActivity.this), PreferencesUtils.getSharedPreferences(AccountLinkLinkingActivity.this, "FCM_TOKEN"), dynamic);
            // The sender string only labels log lines. login passes it on to the next requests, so
            // their logs show which step started them.
            login("onCreate", model);
        });
    }

    // 覆寫 OnStart() -> 系統準備將 Activity 呈現在使用者介面之前呼叫.
    @Override
    protected void onStart() {
        // The toolbar is set up again on every onStart, and it is made the support action bar so
        // that the up arrow routes to onSupportNavigateUp.
        super.onStart();
        Log.d(_TAG, "onStart");
        // initial actionbar.
        // 有了 ID，就可以在 Java 程式在固定的 ActionBar ，而為 ActionBar 加入功能.
        MaterialToolbar toolbar = findViewById(R.id.actionbar);
        //      顯示 ActionBar 的標題.
        toolbar.setTitle(getString(R.string.appbar_title_activity_account_link));
        // 將 toolbar 設為 ActionBar.
        setSupportActionBar(toolbar);
        //      取得當前窗口的 ActionBar.
        if (getSupportActionBar() != null) {
            //      要求在 ActionBar 顯示回復的向上箭頭.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //      要求在 ActionBar 顯示 Home.
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    // 覆寫 OnResume() -> 系統要求 Activity 必須在最前端進行處理.
    @Override
    protected void onResume() {
        // Lifecycle hooks from here on only log, apart from the back handling further down.
        super.onResume();
        Log.d(_TAG, "onResume");
    }

    // 覆寫 OnPause() -> 系統暫停 or 進入因低優先權 Activity 作業時呼叫.
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(_TAG, "onPause");
    }

    // 覆寫 OnStop() -> 系統將 Activity 轉換個不可見狀態、可能存在即將被系統回收的可能.
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(_TAG, "onStop");
    }

    // 覆寫 onDestroy() -> 系統即將摧毀 Activity.
    @Override
    protected void onDestroy() {
        // Logs the package name before super.onDestroy tears the activity down.
        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.", this.getApplication().getPackageName()));
        super.onDestroy();
    }

    // 覆寫按下原生 Back 按鈕的行為.
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The override that follows replaces the exit
        // animation with a slide to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }
    // 回復的向上箭頭 -> 原則上要加，回復的向上箭頭要與原生 Back 按鈕有相同行為.
    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled, after it has run through the same
        // path as the system Back button.
        onBackPressed();
        return true;
    }
    //=============================================== < override methods > ===============================================

    //=============================================== < use methods > ===============================================
    private void setSubmitBtnProps(MaterialButton submitBtn){
        //要驗證2個欄位，都正確的情況下是可以按下送出.
        submitBtn.setEnabled(validated_account && validated_password);
        // The colours follow the enabled state just set: black with white text when enabled, light
        // grey otherwise.
        if (submitBtn.isEnabled()){
            submitBtn.setBackgroundColor(getResources().getColor(R.color.black, null));
            submitBtn.setTextColor(getResources().getColor(R.color.white, null));
        }else {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.gray_very_light, null));
            submitBtn.setTextColor(getResources().getColor(R.color.gray_light, null));
        }
    }

    /**
     * Result dialog for the link request. On SUCCESS, confirm starts checkNotice with the given
     * login type and access token. On any other code it shows the server message, and confirm only
     * closes the dialog.
     */
    private void showLinkingAlert(ResponseBaseHasResult result, int type, String accessToken){
        //1. 使用 Builder 物件，設定 dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLinkLinkingActivity.this);
        // 2. 從 xml 檔匯入我們要顯示的畫面
        View dialogView = LayoutInflater.from(AccountLinkLinkingActivity.this).inflate(R.layout
                .view_alert_has_content, findViewById(R.id.dialog_container), false);
        dialogBuilder.setView(dialogView);
        // 3. 設定 dialogBuilder 所需要的內容
        AlertDialog dialog = dialogBuilder.create();
        // Touching outside cannot close the dialog, so the confirm button is the only way past it;
        // on success that button is the only route onward.
        dialog.setCanceledOnTouchOutside(false);
        // The window background is made transparent so that only the inflated layout's own
        // background is visible.
        if (dialog.getWindow() != null) {dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
        // 4. 元件加入 dialog
        TextView titleTV = dialogView.findViewById(R.id.dialog_title), contentTV = dialogView.findViewById(R.id.dialog_content);
        ImageView imgView = dialogView.findViewById(R.id.dialog_img);
        MaterialButton confirmBtn = dialogView.findViewById(R.id.dialog_confirm_btn);

        //2. has content.
        // 1. decorate.
        int resultCode = result.resultCode;
        confirmBtn.setText(getResources().getString(R.string.alert_confirm));
        String title, content; int img;
        // Title, image and text depend only on whether resultCode equals SUCCESS. Any other value,
        // including unlisted codes, takes the failure branch.
        if (resultCode == APIResultCode.SUCCESS.getValue()) {
            title = getResources().getString(R.string.alert_api_link_title_success);
            img = R.drawable.alert_success;
            content = getResources().getString(R.string.alert_api_link_content_success);
        } else {
            title = getResources().getString(R.string.alert_api_link_title_fail);
            img = R.drawable.alert_fail;
            // On failure the body text comes straight from the server's message field.
            content = result.message;
        }
        // 2. set value.
        imgView.setImageResource(img);
        titleTV.setText(title);
        contentTV.setText(content);

        // 5. button listener.
        confirmBtn.setOnClickListener(v -> {
            // Only a successful link continues to the notice check. In both cases the dialog is
            // dismissed afterwards.
            if (resultCode == APIResultCode.SUCCESS.getValue()){
                // The header is built as the word Bearer, a space, then the token; a token abc
                // gives "Bearer abc".
                RequestCheckNotice model = new RequestCheckNotice(String.format("Bearer %s", accessToken), type);
                // start 轉頁流程.
                progressbar.show(AccountLinkLinkingActivity.this);
                // The progress bar shown just above is hidden by checkNotice's callbacks.
                checkNotice("showLinkingAlert", model);
            }
            dialog.dismiss();
        });

        // 5. show dialog.
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Dialog for a login rejected with a ResultCode. The code is mapped through
     * LoginFailedResultCode.getLoginResult and each known case picks its own message; any
     * unmatched value uses the default string.
     */
    private void showLoginFailedAlert(int resultCode){
        //1. 使用 Builder 物件，設定 dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLinkLinkingActivity.this);
        // 2. 從 xml 檔匯入我們要顯示的畫面
        View dialogView = LayoutInflater.from(AccountLinkLinkingActivity.this).inflate(R.layout
                .view_alert_no_content, findViewById(R.id.dialog_container), false);
        // The no-content layout has no body view, so the message text goes into the title view
        // further down.
        dialogBuilder.setView(dialogView);
        // 3. 設定 dialogBuilder 所需要的內容
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
        // 4. 元件加入 dialog
        TextView title = dialogView.findViewById(R.id.dialog_title);
        MaterialButton confirmBtn = dialogView.findViewById(R.id.dialog_confirm_btn);

        //2. has content.
        // 1. decorate.
        confirmBtn.setText(getResources().getString(R.string.alert_confirm));
        // 2. set value.
        String content;
        // Each case assigns content before break, and the default branch covers every other value,
        // so content is always set before use.
        switch (LoginFailedResultCode.getLoginResult(resultCode)){
            case VERIFICATION_FAILED:
                content = getResources().getString(R.string.alert_api_login_failed_verify_fail);
                break;
            case SYSTEM_ERROR:
                content = getResources().getString(R.string.alert_api_login_failed_system_error);
                break;
            case NOT_A_MEMBER:
                content = getResources().getString(R.string.alert_api_login_failed_not_a_member);
                break;
            case WRONG:
                content = getResources().getString(R.string.alert_api_login_failed_account_incorrect);
                break;
            case BLOCK:
                content = getResources().getString(R.string.alert_api_login_failed_account_block);
                break;
            case LOCK:
                content = getResources().getString(R.string.alert_api_login_failed_account_lock);
                break;
            case MULTIPLE_ACCOUNTS:
                content = getResources().getString(R.string.alert_api_login_failed_alert_multiple_accounts);
                break;
            default:
                content = getResources().getString(R.string.alert_api_login_failed_default);
        }
        // The no-content layout has no separate body view, so the selected message is written into
        // the title view.
        title.setText(content);

        // 5. button listener.
        confirmBtn.setOnClickListener(v -> {
            // Confirm only closes the dialog, leaving the user on this screen to correct the
            // credentials.
            dialog.dismiss();
        });

        // 5. show dialog.
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Dialog for a verification code that was not sent. When msgStatus equals REACH_THREE the
     * fixed send-count string is shown and content is ignored, which is why REACH_THREE is passed
     * together with null; otherwise the server message passed as content is shown.
     */
    private void showSendFailedAlert(int msgStatus, String content){
        View dialogView;
        //1. 使用 Builder 物件，設定 dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLinkLinkingActivity.this);
        // 2. 從 xml 檔匯入我們要顯示的畫面
        dialogView = LayoutInflater.from(AccountLinkLinkingActivity.this).inflate(R.layout
                .view_alert_no_content, findViewById(R.id.dialog_container), false);
        // The same no-content layout is used as for the login failure alert, with the message
        // going into the title view.
        dialogBuilder.setView(dialogView);
        // 3. 設定 dialogBuilder 所需要的內容
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
        // 4. 元件加入 dialog
        TextView title = dialogView.findViewById(R.id.dialog_title);
        MaterialButton confirmBtn = dialogView.findViewById(R.id.dialog_confirm_btn);

        //2. has content.
        // 1. decorate.
        confirmBtn.setText(getResources().getString(R.string.alert_confirm));
        // 2. set value.
        title.setText((msgStatus == REACH_THREE) ? getResources().getString(R.string.alert_api_send_counts_is_three) : content);

        // 5. button listener.
        confirmBtn.setOnClickListener(v -> {
            // Closing the dialog is the only action, and the user stays on this screen.
            dialog.dismiss();
        });

        // 5. show dialog.
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Shows the notice messages from checkNotice as a numbered list. Its confirm button is the
     * only way on to MainActivity from this point, because checkNotice returns right after opening
     * this alert.
     */
    private void showCheckNoticeAlert(ArrayList<String> content){
        View dialogView;
        //1. 使用 Builder 物件，設定 dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLinkLinkingActivity.this);
        // 2. 從 xml 檔匯入我們要顯示的畫面
        dialogView = LayoutInflater.from(AccountLinkLinkingActivity.this).inflate(R.layout
                .view_alert_has_content, findViewById(R.id.dialog_container), false);
        dialogBuilder.setView(dialogView);
        // 3. 設定 dialogBuilder 所需要的內容
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
        // 4. 元件加入 dialog
        TextView title = dialogView.findViewById(R.id.dialog_title), contentTV = dialogView.findViewById(R.id.dialog_content);
        MaterialButton confirmBtn = dialogView.findViewById(R.id.dialog_confirm_btn);
        @SuppressLint({"CutPasteId", "UseCompatLoadingForDrawables"}) ImageView warningImgView = dialogView.findViewById(R.id.dialog_img);
        // The image view in the shared layout is hidden, because this alert shows only a title and
        // the list.
        warningImgView.setVisibility(View.GONE);

        //2. has content.
        // 1. decorate.
        title.setText(getResources().getString(R.string.alert_api_check_notice_title));
        // 2. set value.
        StringBuilder contentBuilder = new StringBuilder();
        // Each entry is numbered from 1 and followed by a newline. For ["A", "B"] the text is "1.
        // A\n2. B\n", with a trailing newline; an empty list leaves the body blank.
        int index = 0;
        while (index < content.size()){
            contentBuilder.append(String.format("%d. %s\n", index+1, content.get(index)));
            index++;
        }
        // Start gravity keeps the numbered lines left-aligned, so the items line up as a list.
        contentTV.setGravity(Gravity.START);
        contentTV.setText(contentBuilder);

        // 5. button listener.
        confirmBtn.setText(getResources().getString(R.string.alert_confirm));
        confirmBtn.setOnClickListener(v -> {
            // Navigation runs first and the dialog is dismissed afterwards; goToNextPage also
            // finishes this activity for the MainActivity target.
            goToNextPage(MainActivity.class, null, null);
            dialog.dismiss();
        });

        // 5. show dialog.
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Tells the user that the member's mobile is not yet verified and shows the number the code
     * will go to. Confirm then sends the code for that customer id and mobile.
     */
    private void showVerificationAlert(String customerId, String mobile){
        View dialogView;
        //1. 使用 Builder 物件，設定 dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccountLinkLinkingActivity.this);
        // 2. 從 xml 檔匯入我們要顯示的畫面
        dialogView = LayoutInflater.from(AccountLinkLinkingActivity.this).inflate(R.layout
                .view_alert_no_content, findViewById(R.id.dialog_container), false);
        dialogBuilder.setView(dialogView);
        // 3. 設定 dialogBuilder 所需要的內容
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
        // 4. 元件加入 dialog
        TextView title = dialogView.findViewById(R.id.dialog_title);
        MaterialButton confirmBtn = dialogView.findViewById(R.id.dialog_confirm_btn);

        //2. has content.
        // 1. decorate.
        confirmBtn.setText(getResources().getString(R.string.alert_confirm));
        // 2. set value.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // a. normal
        stringBuilder.append("此帳號尚未完成手機驗證");
        // b. normal
        stringBuilder.append(String.format("\n系統將發送驗證碼至\n%s", mobile));
        // c. colorful (first line)
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red, null)), 0, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The red span set just above covers characters 0 to 11, which are exactly the eleven
        // characters of the first sentence, so only that line is coloured. The later line break
        // and the mobile number keep the normal colour.
        title.setText(stringBuilder);

        // 5. button listener.
        confirmBtn.setText(getResources().getString(R.string.alert_confirm));
        confirmBtn.setOnClickListener(v -> {
            // The request carries the mobile and the customer id; the middle argument is passed as
            // null.
            RequestSendVerificationCode model = new RequestSendVerificationCode(mobile, null, customerId);
            // start 轉頁流程.
            dialog.dismiss();
            progressbar.show(AccountLinkLinkingActivity.this);
            sendVerificationCode("showVerificationAlert", model);
        });

        // 5. show dialog.
        dialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }
    //=============================================== < use methods > ===============================================

    //=============================================== < general API methods > ===============================================
    private void linkAccount_member(String sender, RequestLinking model){
        //1. 取得要傳遞給 link API 的標頭/參數 (內含密碼，不寫入 Log)
        Log.d(_TAG, String.format("api# %s", getApplicationInfo()));

        //2. 透過 service，轉呼 API
        RetrofitManager.getInstance(AccountLinkLinkingActivity.this)
                .getHttpService()
                .linkThreePartyAccount(model.getAccount(), model.getPassword(), model.getEdm(), model.getIdOfThreeParty(), model.getType(), model.getPlatform())
                .enqueue(new Callback<ResponseBaseHasResult>() {
                    // response.
                    @Override
                    public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
                        // Callback of the link request started from login. A non-2xx reply only
                        // shows a toast and logs the error body. A 2xx reply saves loginLocalData
                        // when resultCode is SUCCESS and then shows the result dialog in both
                        // cases.
                        if (!response.isSuccessful()){
                            try {
                                //要以 String 形式讀取
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                // errorBody().string() can throw IOException, hence the catch; the
                                // toast is shown before the read so the user sees it either way.
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", sender, "/api/Common/CombineExternalAccount", response.code(), response.message(), response.errorBody().string()));
                            }catch (IOException e){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", sender, "/api/Common/CombineExternalAccount", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        } else{
                            Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> content-value:\nresponse = %s", sender, "/api/Common/CombineExternalAccount", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                            // A 2xx reply can still carry a failed resultCode, so the body's code
                            // decides whether the login data is saved.
                            int status = response.body().resultCode;
                            // Login data is saved only after the server confirms the link, not
                            // when login alone succeeds.
                            if (status == APIResultCode.SUCCESS.getValue()) AccountUtils.saveLoginData(AccountLinkLinkingActivity.this, loginLocalData);
                            progressbar.dismiss(AccountLinkLinkingActivity.this);
                            // The login type sent in the link request and the access token from
                            // login are handed to the dialog, which passes them to checkNotice on
                            // success.
                            showLinkingAlert(response.body(), model.getType(),loginLocalData.getAccessToken());
                        }
                    }
                    // response. exception
                    @Override
                    public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
                        // Failures are told apart by exception type: NoConnectivityException shows
                        // its own message, a socket timeout shows a timeout text, and anything
                        // else shows a generic server-error text.
                        if(t instanceof NoConnectivityException){
                            Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", sender, "/api/Common/CombineExternalAccount", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }else if(t instanceof SocketTimeoutException){
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", sender, "/api/Common/CombineExternalAccount", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                        } else{
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", sender, "/api/Common/CombineExternalAccount", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                        }
                        // Runs after every branch, so the bar is hidden whatever kind of failure
                        // occurred.
                        progressbar.dismiss(AccountLinkLinkingActivity.this);
                    }
                });
    }

    /**
     * Sends the member credentials to the token endpoint. The reply is typed as Object because it
     * may hold either a ResultCode (failure) or the login success fields. On success it either
     * asks for mobile verification or starts linking and the login-progress report.
     */
    private void login(String sender, RequestLogin model){
        //1. 取得要傳遞給 login API 的標頭/參數 (內含密碼，不寫入 Log)
        Log.d(_TAG, String.format("api# %s", "/query/token"));

        //2. 透過 service，轉呼 API
        RetrofitManager.getInstance(AccountLinkLinkingActivity.this)
                .getHttpService()
                .loginThreeParty(model.getGrantType(), model.getClientId(), model.getClientSecret(), model.getNoRecaptcha(), model.getDeviceId(), model.getDeviceToken(), model.getDevicePlatform(), model.getDynamicUserInfo())
                .enqueue(new Callback<Object>() {
                    // response.
                    @Override
                    public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                        // A non-2xx reply shows a toast and logs the error body. The progress bar
                        // shown by the submit handler is then hidden.
                        if (!response.isSuccessful()){
                            try {
                                //要以 String 形式讀取
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", sender, "/query/token", response.code(), response.message(), response.errorBody().string()));
                            }catch (IOException e){
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", sender, "/query/token", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                            progressbar.dismiss(AccountLinkLinkingActivity.this);
                        } else{
                            // show successful result (body holds tokens, not logged).
                            Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful", sender, "/query/token"));
                            // resolve json object.
                            JsonObject jsonObject = JsonParser.parseString(new Gson().toJson(response.body())).getAsJsonObject();
                            try {
                                // check if a result code.
                                JSONObject jb = new JSONObject(jsonObject.toString());
                                // Only a failed login carries a ResultCode key, so its presence
                                // alone selects the failure alert.
                                if (jb.has("ResultCode")) {       //存在狀態碼，表示登入失敗.
                                    Log.e(_TAG, String.format("%s -> api# %s-> onResponse -> login failed ! -> content-value: {ResultCode = %s}", sender, "/query/token", jb.get("ResultCode")));
                                    progressbar.dismiss(AccountLinkLinkingActivity.this);
                                    // Gson turns JSON numbers into Double when the target is
                                    // Object, and org.json keeps that form after the round trip. A
                                    // code of 3 therefore arrives as 3.0 and intValue gives 3.
                                    int resultCode = ((Double) jb.get("ResultCode")).intValue();
                                    // 依照錯誤狀態碼跳出警示.
                                    showLoginFailedAlert(resultCode);
                                } else {
                                    // start to resolve OK data.
                                    ResponseLoginSuccess body = new Gson().fromJson(new Gson().toJson(response.body()), ResponseLoginSuccess.class);
                                    // store the login data(token, customerID).
                                    loginLocalData = new ModelLoginLocalData(body.customerId, body.accessToken, body.refreshToken);
                                    // 1. login failed. account didn't verify his mobile.
                                    if (Boolean.parseBoolean(body.reUserInfo)) {
                                        // reUserInfo is parsed as a boolean string: "true" in any
                                        // case means verification is still needed, and any other
                                        // value, including null, is treated as false.
                                        Log.w(_TAG, String.format("%s -> api# %s-> onResponse -> login failed! this mobile hasn't verified -> content-value: {mobile = %s}", sender, "/query/token", body.mobile));
                                        progressbar.dismiss(AccountLinkLinkingActivity.this);
                                        // The customer id and mobile from the login reply are what
                                        // the verification alert sends the code to.
                                        showVerificationAlert(body.customerId, body.mobile);
                                    } else {
                                        // 2. login successful.
                                        Log.v(_TAG, "login successful");

                                        // link the third-party account.
                                        RequestLinking linking_model = new RequestLinking(account, password, uid, LoginType.valueOf(loginType).ordinal());
                                        progressbar.dismiss(AccountLinkLinkingActivity.this);
                                        // The link request reuses the account and password
                                        // captured by the watchers, plus uid and the ordinal of
                                        // the LoginType named by loginType. The sender tag is
                                        // passed on unchanged.
                                        linkAccount_member(sender, linking_model);
                                        // send login progress.
                                        RequestLoginProgress progress_model = new RequestLoginProgress(String.format("Bearer %s", body.accessToken));
                                        // The progress report is enqueued right after the link
                                        // request, and the two calls run independently with no
                                        // ordering between their callbacks. Its Bearer header uses
                                        // this login's access token.
                                        getLoginProgress(sender, progress_model);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed reply only logs the error and hides the progress
                                // bar; no dialog is shown.
                                Log.e(_TAG, String.format("%s -> onResponse -> JSONException: %s", sender, e.getLocalizedMessage()));
                                e.printStackTrace();
                                progressbar.dismiss(AccountLinkLinkingActivity.this);
                            }
                        }
                    }
                    // response. exception
                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                        // Same classification as the other requests: no connection, timeout, or
                        // any other failure, each with its own toast.
                        if(t instanceof NoConnectivityException){
                            //error#3 -> no internet.
                            Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", sender, "/query/token", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }else if(t instanceof SocketTimeoutException){
                            //error#4 -> timeout.
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", sender, "/query/token", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                        } else{
                            //error#5 -> unknown.
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", sender, "/query/token", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                        }
                        // Hidden after every failure branch, so the user can submit again.
                        progressbar.dismiss(AccountLinkLinkingActivity.this);
                    }
                });
    }

    /**
     * Reports the login to the server using the Bearer token. The outcome is only logged, with
     * toasts on errors; it does not touch the progress bar or change the screen.
     */
    private void getLoginProgress(String sender, RequestLoginProgress model){
        //透過 service，轉呼 API
        RetrofitManager.getInstance(AccountLinkLinkingActivity.this)
                .getHttpService()
                .sendLoginProgress(model.getHeader(), model.getType(), model.getLoginFrom(), model.getUserAgent())
                .enqueue(new Callback<ResponseBaseHasResult>() {
                    // response.
                    @Override
                    public void onResponse(@NonNull Call<ResponseBaseHasResult> call, @NonNull Response<ResponseBaseHasResult> response) {
                        // An error reply only shows a toast and logs the body; the linking flow
                        // started alongside is not affected.
                        if (!response.isSuccessful()){
                            try {
                                //要以 String 形式讀取
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", sender, "/api/Account/LoginProcess", response.code(), response.message(), response.errorBody().string()));
                            }catch (IOException e){
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", sender, "/api/Account/LoginProcess", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        } else{
                            // A 2xx reply is logged in full and no other action follows.
                            Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> content-value: \nresponse = %s", sender, "/api/Account/LoginProcess", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                        }
                    }
                    // response. exception
                    @Override
                    public void onFailure(@NonNull Call<ResponseBaseHasResult> call, @NonNull Throwable t) {
                        // Failures are classified like the other calls, and each type gets its own
                        // toast.
                        if(t instanceof NoConnectivityException){
                            Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", sender, "/api/Account/LoginProcess", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }else if(t instanceof SocketTimeoutException){
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", sender, "/api/Account/LoginProcess", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                        } else{
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s", sender, "/api/Account/LoginProcess", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Asks the server to send a verification code to the member's mobile. A successful send opens
     * AccountVerificationActivity; every other outcome shows a dialog or a toast.
     */
    private void sendVerificationCode(String sender, RequestSendVerificationCode model){
        //1. 取得要傳遞給 sendVerificationCode API 的標頭/參數
        //json 格式在 Log 顯示
        Log.d(_TAG, String.format("%s -> request: %s", "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(model)));

        //2. 透過 service，轉呼 API
        RetrofitManager.getInstance(AccountLinkLinkingActivity.this)
                .getHttpService()
                .sendVerificationCode(model.getCustomerId(), model.getMobile(), model.getApiValue())
                .enqueue(new Callback<Object>() {
                    // response.
                    @Override
                    public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                        // A non-2xx reply shows a toast, logs the error body and hides the
                        // progress bar that showVerificationAlert displayed.
                        if (!response.isSuccessful()){
                            try {
                                //要以 String 形式讀取
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", sender, "/api/Common/SendValidateSMS", response.code(), response.message(), response.errorBody().string()));
                            }catch (IOException e){
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s", sender, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                            progressbar.dismiss(AccountLinkLinkingActivity.this);
                        } else{
                            // show successful result.
                            Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> content-value: \r\nresponse = %s", sender, "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                            // resolve json object.
                            ResponseBaseHasResult body = new Gson().fromJson(new Gson().toJson(response.body()), ResponseBaseHasResult.class);

                            // A SUCCESS code is required before the Result object is read; any
                            // other code shows the server message in the send-failed alert.
                            if (body.resultCode == APIResultCode.SUCCESS.getValue()) {
                                // Defaults apply when parsing fails: hasSend stays false, so a
                                // malformed Result ends in the REACH_THREE alert, and count stays
                                // 0.
                                int count = 0;      //傳送次數.
                                boolean hasSend = false;
                                try {
                                    JSONObject jb = new JSONObject(new Gson().toJson(response.body()));
                                    // Both values come from the nested Result object; if HasSend
                                    // or SendCount is missing, a JSONException is thrown and the
                                    // defaults above remain.
                                    hasSend = jb.getJSONObject("Result").getBoolean("HasSend");
                                    count = jb.getJSONObject("Result").getInt("SendCount");
                                } catch (JSONException e) {
                                    progressbar.dismiss(AccountLinkLinkingActivity.this);
                                    Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> JSONException: %s", sender, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                                    e.printStackTrace();
                                }

                                //判斷
                                if (hasSend) {
                                    //success.
                                    ModelForVerifyLinking forNext_model = new ModelForVerifyLinking(model.getCustomerId(), model.getMobile(), count, password, uid, loginType);
                                    //      start to AccountVerificationActivity（account member login）
                                    progressbar.dismiss(AccountLinkLinkingActivity.this);
                                    // The verification screen receives the customer id, mobile,
                                    // send count, password, uid and loginType, together with the
                                    // stored loginLocalData from login.
                                    goToNextPage(AccountVerificationActivity.class, forNext_model, loginLocalData);
                                } else {
                                    progressbar.dismiss(AccountLinkLinkingActivity.this);
                                    // Passing REACH_THREE with null content makes the alert show
                                    // its fixed send-count string.
                                    showSendFailedAlert(REACH_THREE, null);
                                }
                            } else {
                                progressbar.dismiss(AccountLinkLinkingActivity.this);
                                // The server's code and message go to the alert; unless the code
                                // equals REACH_THREE, the message is what gets shown.
                                showSendFailedAlert(body.resultCode, body.message);
                            }
                        }
                    }
                    // response. exception
                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                        // Each failure type shows its own toast, and the progress bar is hidden
                        // after every branch.
                        if(t instanceof NoConnectivityException){
                            Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", sender, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }else if(t instanceof SocketTimeoutException){
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s", sender, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                        } else{
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s", sender, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                        }
                        progressbar.dismiss(AccountLinkLinkingActivity.this);
                    }
                });
    }

    /**
     * Asks the server for pending notices after a successful link and decides how to reach
     * MainActivity. The first result of type 2 opens the notice alert; every other successful or
     * unsuccessful reply goes straight to MainActivity.
     */
    private void checkNotice(String sender, RequestCheckNotice model){
        // request holds the bearer token, not logged.
        Log.d(_TAG, String.format("%s -> checkNotice -> api# %s", sender, "/api/Account/CheckNotice"));

        // The call carries the Bearer header, an app flag and the login type taken from the link
        // request.
        RetrofitManager.getInstance(AccountLinkLinkingActivity.this)
                .getHttpService()
                .checkNotice(model.getHeader(), model.getIsApp(), model.getLoginType())
                .enqueue(new Callback<ResponseCheckNotice>() {
                    // response success.
                    @Override
                    public void onResponse(@NonNull Call<ResponseCheckNotice> call, @NonNull Response<ResponseCheckNotice> response) {
                        // An HTTP error leaves the user on this screen with a toast, and the
                        // progress bar is hidden.
                        if (!response.isSuccessful()){
                            try {
                                //要以 String 形式讀取
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}", sender, "/api/Account/CheckNotice", response.code(), response.message(), response.errorBody().string()));
                            }catch (IOException e){
                                Toast.makeText(AccountLinkLinkingActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                                Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s", sender, "/api/Account/CheckNotice", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                            progressbar.dismiss(AccountLinkLinkingActivity.this);
                        } else{
                            Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> content-value:\nresponse = %s", sender, "/api/Account/CheckNotice", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                            // show successful result.
                            Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> content-value:\nresult = %s", sender, "/api/Account/CheckNotice", new GsonBuilder().setPrettyPrinting().create().toJson(response.body().result)));
                            if (response.body().resultCode == APIResultCode.SUCCESS.getValue()){
                                // An empty result list skips the loop and falls through to the
                                // default navigation at the end.
                                if (response.body().result.size() > 0){
                                    for (ResponseCheckNotice.result data : response.body().result){
                                        // The loop stops at the first entry of type 2 and shows
                                        // only that entry's messages. The return keeps the default
                                        // navigation below from running as well.
                                        if (data.type == 2){        //立即顯示的卡片.
                                            progressbar.dismiss(AccountLinkLinkingActivity.this);
                                            // the alert's confirm button moves on to MainActivity.
                                            showCheckNoticeAlert(data.messageList);
                                            return;
                                        }
                                    }
                                    // No entry of type 2 was found, so navigation happens here.
                                    // The return keeps the identical fallback below from running a
                                    // second time.
                                    progressbar.dismiss(AccountLinkLinkingActivity.this);
                                    goToNextPage(MainActivity.class, null, null);
                                    return;
                                } else {
                                    // Only logged; control falls through to the shared navigation
                                    // below.
                                    Log.w(_TAG, "result size = " + response.body().result.size());
                                }
                            } else {
                                // A non-success code is only logged, and the user still moves on
                                // to MainActivity.
                                Log.w(_TAG, "result code = " + response.body().resultCode);
                            }
                            // Shared fallback reached when the result list is empty or the code is
                            // not SUCCESS.
                            progressbar.dismiss(AccountLinkLinkingActivity.this);
                            goToNextPage(MainActivity.class, null, null);
                        }
                    }

                    // response. exception
                    @Override
                    public void onFailure(@NonNull Call<ResponseCheckNotice> call, @NonNull Throwable t) {
                        // Failures keep the user on this screen with a toast, and the progress bar
                        // is hidden after every branch.
                        if(t instanceof NoConnectivityException){
                            //error#3 -> no internet.
                            Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", sender, "/api/Account/CheckNotice", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }else if(t instanceof SocketTimeoutException){
                            //error#4 -> timeout.
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", sender, "/api/Account/CheckNotice", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                        } else{
                            //error#5 -> unknown.
                            Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", sender, "/api/Account/CheckNotice", t.getLocalizedMessage()));
                            Toast.makeText(AccountLinkLinkingActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                        }
                        progressbar.dismiss(AccountLinkLinkingActivity.this);
                    }
                });
    }

    /**
     * Starts the next screen. AccountVerificationActivity gets the verification model and the
     * login data and this activity stays open. Any other target posts the token event, clears
     * activities above an existing instance and finishes this activity.
     */
    private void goToNextPage(Class<?> next_page, ModelForVerifyLinking model_data, ModelLoginLocalData loginLocalData) {
        Intent intent;
        intent = new Intent(this, next_page);
        if (next_page == AccountVerificationActivity.class){
            //1. put data for verification activity.
            Bundle bundle = new Bundle();
            // The sender name lets AccountVerificationActivity know the request came from the
            // member-linking flow.
            bundle.putString(AccountVerificationActivity.Key.SENDER, Sender.LINKING_MEMBER.name());
            bundle.putParcelable(AccountVerificationActivity.Key.MODEL_VERIFICATION, model_data);

            // model holds the password, not logged.
            Log.d(_TAG, "goToNext -> put verification model.");

            //2. start to next activity.
            intent.putExtras(bundle);
            // The login data goes as a separate extra, next to the bundle that holds the sender
            // and the model.
            intent.putExtra(AccountVerificationActivity.Key.MODEL_LOCAL_DATA, loginLocalData);
            startActivity(intent);
            //3. default animation
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        } else {
            // MainActivity waits for the token event, as after the other log-ins.
            new TokenModel().postToken(this, true);
            //flag for activity, clear the activities on top of an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_CLEAR_TOP, set just above, removes activities stacked above an
            // existing MainActivity instead of adding a new one on top.
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
            // finish this activity.
            finishAfterTransition();
        }
    }
    //=============================================== < general API methods > ===============================================
}
