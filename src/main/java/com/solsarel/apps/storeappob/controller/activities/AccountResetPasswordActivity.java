package com.solsarel.apps.storeappob.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.common.RequestResetPassword;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen where the user sets a new password twice and submits it with the customer id from the
 * launching intent. On a success result it returns to the login screen.
 */
public class AccountResetPasswordActivity extends AppCompatActivity {

    /**
     * Intent extra key for the customer id. If the extra is missing, customerId stays null and is
     * sent as null.
     */
    public static String CUSTOMER_ID = "customerId";

    // A constant string used for logging class name
    private final String _TAG = BasicUtils.getClassTag(AccountResetPasswordActivity.class);

    // A custom component used to show a progress bar to prevent user going to "nextPage" before the service ends.
    private ComponentProgressbar progressbar = null;
    // A text-input used to set a password.
    private TextInputEditText setPasswordEd = null;
    // A text-input used to check the password whether correct.
    private TextInputEditText confirmPasswordEd = null;

    // A flag used to indicate whether the value of setPasswordEd passes validation of the pattern.
    private boolean validated_pwdSetting = false;
    // A flag used to indicate whether the value of setPasswordEd is identical to confirmPasswordEd.
    private boolean validated_pwdConfirm = false;

    // A reference to the current context.
    Context context = this;

    private String customerId = null;
    // A text string used to store a password.
    private String password = null;
    // A text string used to confirm a password.
    private String confirmPassword = null;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState a reference to a Bundle object which carries back the data most recently supplied while view.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_reset_password);

        // Reset before reading so that a launch without the extra leaves customerId null rather
        // than keeping an earlier value.
        this.customerId = null;
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(AccountResetPasswordActivity.CUSTOMER_ID)) {
            this.customerId = getIntent().getExtras().getString(AccountResetPasswordActivity.CUSTOMER_ID);
            Log.v(_TAG, String.format("get customer id from the intent -> content-value: {customer id = %s}", customerId));
        }

        final ConstraintLayout layout = findViewById(R.id.parent);
        final MaterialButton submitBtn = findViewById(R.id.reset_submit_btn);

        this.progressbar = findViewById(R.id.progressbar);
        this.setPasswordEd = findViewById(R.id.reset_pwd_setting_ed);
        this.confirmPasswordEd = findViewById(R.id.reset_pwd_confirm_ed);
        final TextView errorMsgPwd = findViewById(R.id.reset_error_pwd_txt);
        final TextView errorMsgPwdConfirm = findViewById(R.id.reset_error_pwd_confirm_txt);

        // The progress bar starts hidden and is only shown once the user submits.
        this.progressbar.dismiss(AccountResetPasswordActivity.this);

        setPasswordEd.setHint(getResources().getString(R.string.activity_account_reset_password_ed_hint));
        confirmPasswordEd.setHint(getResources().getString(R.string.activity_account_reset_password_ed_hint));
        submitBtn.setText(getResources().getString(R.string.activity_account_reset_password_btn_submit));
        ((TextView) findViewById(R.id.reset_pwd_set_label)).setText(getResources().getString(R.string.activity_account_reset_password_label_set_pwd));
        ((TextView) findViewById(R.id.reset_pwd_confirm_label)).setText(getResources().getString(R.string.activity_account_reset_password_label_confirm_pwd));
        errorMsgPwd.setText(getResources().getString(R.string.activity_account_register_error_msg_pwd_setting));
        errorMsgPwdConfirm.setText(getResources().getString(R.string.activity_account_register_error_msg_pwd_confirm));

        setPasswordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recompute both flags on every edit, because changing the first field can break
                // or restore the match with the confirm field.
                AccountResetPasswordActivity.this.validated_pwdSetting = BasicUtils.isValidated(BasicUtils.passwordPattern, editable.toString());
                // This compares equality only, while the confirm watcher also checks the pattern.
                // Both enable the button the same way, because validated_pwdSetting is also
                // required and equal strings share the pattern result.
                AccountResetPasswordActivity.this.validated_pwdConfirm = editable.toString().contentEquals(Objects.requireNonNull(Objects.requireNonNull(confirmPasswordEd.getText()).toString()));

                AccountResetPasswordActivity.this.password = editable.toString();

                // An empty field leaves the error label as it was, so clearing the input does not
                // hide or show it.
                if (!TextUtils.isEmpty(editable)) {
                    if (AccountResetPasswordActivity.this.validated_pwdSetting) {
                        errorMsgPwd.setVisibility(View.GONE);
                    } else {
                        errorMsgPwd.setVisibility(View.VISIBLE);
                    }
                }

                // Re-check the confirm label here so that editing the first password after
                // confirming shows or hides the mismatch. This only happens once the confirm field
                // has text.
                if (!TextUtils.isEmpty(confirmPasswordEd.getText().toString())) {
                    if (AccountResetPasswordActivity.this.validated_pwdConfirm) {
                        errorMsgPwdConfirm.setVisibility(View.GONE);
                    } else {
                        errorMsgPwdConfirm.setVisibility(View.VISIBLE);
                    }
                }

                // Button state must be updated after both flags are set, since it reads them.
                AccountResetPasswordActivity.this.setSubmitBtnProps(submitBtn);
            }
        });

        confirmPasswordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                AccountResetPasswordActivity.this.validated_pwdConfirm =
                        BasicUtils.isValidated(BasicUtils.passwordPattern, editable.toString())
                            && editable.toString().contentEquals(Objects.requireNonNull(Objects.requireNonNull(setPasswordEd.getText()).toString()));

                AccountResetPasswordActivity.this.confirmPassword = editable.toString();

                AccountResetPasswordActivity.this.setSubmitBtnProps(submitBtn);

                if (!TextUtils.isEmpty(editable)) {
                    if (AccountResetPasswordActivity.this.validated_pwdConfirm) {
                        errorMsgPwdConfirm.setVisibility(View.GONE);
                    } else {
                        errorMsgPwdConfirm.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Hide the keyboard, block touches on the window and show the progress bar before the
        // request starts. This keeps the user from submitting again or leaving while it runs.
        submitBtn.setOnClickListener((view) -> {
            // Set soft keyboard to hide
            BasicUtils.setHideKeyboard(AccountResetPasswordActivity.this);
            setPasswordEd.clearFocus();
            confirmPasswordEd.clearFocus();

            // Set app to disable for user to operate
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.progressbar.show(AccountResetPasswordActivity.this);

            // The stored strings always hold the latest text of each field. "onCreate" is only the
            // log tag.
            resetPassword("onCreate", new RequestResetPassword(customerId, password, confirmPassword));
        });

        // Set up the UI interaction so when the user touch outside of an input field, the soft keyboard is hidden
        layout.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                BasicUtils.setHideKeyboard(AccountResetPasswordActivity.this);
            }
        });
    }

    // Called when the activity is becoming visible to the user.
    @Override
    protected void onStart() {
        super.onStart();

        final MaterialToolbar toolbar = findViewById(R.id.actionbar);
        toolbar.setTitle(getString(R.string.appbar_title_activity_account_reset_password));
        // Runs on every start, so the toolbar title and up button are set again after the screen
        // returns from the background.
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    // Called when the activity will start interacting with the user.
    // At this point your activity is at the top of the activity stack, with user input going to it.
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, focus goes to the first password field.
        setPasswordEd.requestFocus();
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
        // Hide the progress bar when the screen is no longer visible so it is not still showing
        // when the user comes back.
        this.progressbar.dismiss(AccountResetPasswordActivity.this);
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
        // Slide this screen out to the right with no enter animation for the screen beneath.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses back handling so both get the same animation and finish.
        onBackPressed();
        return true;
    }

    private void setSubmitBtnProps(MaterialButton submitBtn) {
        // Enabled only when the password matches the pattern and the confirmation matches. The
        // colours mirror the enabled state.
        submitBtn.setEnabled(this.validated_pwdSetting && this.validated_pwdConfirm);
        if(submitBtn.isEnabled()) {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.black, null));
            submitBtn.setTextColor(getResources().getColor(R.color.white, null));
        } else {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.gray_very_light, null));
            submitBtn.setTextColor(getResources().getColor(R.color.gray_light, null));
        }
    }

    /**
     * An API used for user's reset password.
     * @param tag A main function name send the api requests.
     * @param request A RequestResetPassword object contains new-setting password and a confirm password.
     */
    private void resetPassword(String tag, RequestResetPassword request) {
        // Used only in log lines. The request path comes from getHttpService().
        final String apiName = "/api/Common/ResetPassword";
        Log.d(_TAG, String.format("%s -> request: {customer id = %s}", apiName, request.getCustomerId()));

        // a call object, an api call generator, used for sending reset-password request to the api server
        Call<Object> call = RetrofitManager
                .getInstance(AccountResetPasswordActivity.this)
                .getHttpService()
                .resetPassword(request.getCustomerId(), request.getPassword(), request.getConfirmPassword());

        // Asynchronous call. Retrofit on Android delivers these callbacks on the main thread, so
        // the UI can be touched directly.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                // Non-2xx status: show a toast, log the error, hide the progress bar, and show no
                // dialog.
                if(!response.isSuccessful()) {
                    try {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        // Reading errorBody() can throw IOException, which is caught below with
                        // the same toast.
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}",
                                tag, apiName, response.code(), response.message(), response.errorBody().string()));
                    }
                    catch (IOException e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> getting response failed, return an IOException: %s",
                                tag, apiName, e.getLocalizedMessage()));
                        e.printStackTrace();
                    }

                    progressbar.dismiss(AccountResetPasswordActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api# %s-> onResponse -> getting response successful -> content-value:\nresponse = %s",
                            tag, apiName, new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                    try {
                        // The body is typed as Object, so Gson holds it as maps and lists. It is
                        // serialized back to JSON text so fields can be read with JSONObject.
                        final String jsonStr = new Gson().toJson(response.body());
                        final JSONObject jsonObject = new JSONObject(jsonStr);

                        // Without a ResultCode key, no dialog is shown and the progress bar is not
                        // dismissed here.
                        if(jsonObject.has("ResultCode")) {
                            progressbar.dismiss(AccountResetPasswordActivity.this);
                            // Gson stores untyped numbers as doubles, so a ResultCode of 1 arrives
                            // as 1.0. getInt turns that back into 1.
                            int resultCode = Math.round(jsonObject.getInt("ResultCode"));
                            // A missing Message key throws JSONException. The progress bar was
                            // already dismissed just above.
                            showAlert(resultCode, jsonObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format("%s, api# %s -> onResponse -> JSONException: %s", tag, apiName, e.getLocalizedMessage()));
                        e.printStackTrace();
                        progressbar.dismiss(AccountResetPasswordActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // A connectivity failure shows the exception's own message. A timeout or any other
                // failure shows a fixed message.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\t return fatal error: %s", tag, apiName, t.getLocalizedMessage()));
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                }
                else {
                    if (t instanceof SocketTimeoutException) {
                        Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", tag, apiName, t.getLocalizedMessage()));
                        Toast.makeText(context, "連線逾時", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn fatal error: %s", tag, apiName, t.getLocalizedMessage()));
                        Toast.makeText(context, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                    }
                }

                // Every failure path ends with the progress bar hidden.
                progressbar.dismiss(AccountResetPasswordActivity.this);
            }
        });
    }

    /**
     * A dialog used for showing the result of the reset-password request.
     */
    private void showAlert(int resultCode, String msg) {
        // Result dialog. Touching outside it does not close it; the button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The container is passed for layout parameters only; the view is not attached to it
        // (false).
        View dialogView = LayoutInflater.from(AccountResetPasswordActivity.this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);

        if(alertDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
        MaterialButton confirmBtn = dialogView.findViewById(R.id.dialog_confirm_btn);

        confirmBtn.setText(getResources().getString(R.string.activity_account_reset_alert_btn));
        // On success a fixed title is shown. Any other code shows the server's Message text.
        titleTextView.setText((resultCode == APIResultCode.SUCCESS.getValue()) ? getResources().getString(R.string.activity_account_reset_alert_title_success) : msg);
        confirmBtn.setOnClickListener((view) -> {
            // Only a success result leaves the screen. The dialog is dismissed in either case.
            if(resultCode == APIResultCode.SUCCESS.getValue()) {
                goToNext();
            }
            alertDialog.dismiss();
        });

        alertDialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    private void goToNext() {
        // go to the login page.
        Intent loginIntent = new Intent(AccountResetPasswordActivity.this, AccountLoginActivity.class);
        // CLEAR_TOP: if a login screen is already in the task, the activities above it are
        // finished instead of stacking a new copy on top.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }
}
