/*
 * Drives a phone-number sign-up form that registers either a plain account or one tied to a LINE
 * or Facebook login, then asks for an SMS code and hands off to AccountVerificationActivity.
 * onCreate reads the Sender and optional third-party extras, loads countries from a JSON file, and
 * wires text watchers whose four validation flags gate the submit button through
 * setSubmitBtnProps. Submitting calls register_account or register_threeParty depending on the
 * sender. A success result carries a customer id, and showVerificationAlert asks the user to
 * confirm before sendVerificationCode runs. A sent code leads to goToAccountVerification, and each
 * failure path dismisses the progress bar and shows a toast or dialog; mobile, password,
 * countryCode and apiValue live in fields shared by the listeners and callbacks.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.enumeration.LoginType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.Sender;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.LocalJsonResolutionUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.ModelCountry;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyRegister;
import com.solsarel.apps.storeappob.model.api.common.RequestRegisterAccount;
import com.solsarel.apps.storeappob.model.api.common.RequestRegisterThreeParty;
import com.solsarel.apps.storeappob.model.api.common.RequestSendVerificationCode;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state is kept in fields rather than passed along, so order matters: the watchers fill
 * mobile and password before submit, and the register callbacks build the SMS request from those
 * same values.
 */
public class AccountRegisterActivity extends AppCompatActivity {
    // Tag
    private final String _TAG = BasicUtils.getClassTag(AccountRegisterActivity.class);

    // Layout
    private ComponentProgressbar progressbar = null;
    /**
     * Dropdown of "name code" labels built by getCountries; its item positions index straight into
     * modelCountries.
     */
    private AutoCompleteTextView countrySelector = null;
    /**
     * Phone and password inputs; their watchers write the mobile, password and confirmPassword
     * fields on every edit.
     */
    private TextInputEditText mobileEd = null,
            passwordEd = null,
            confirmPasswordEd = null;
    /**
     * Error labels that the watchers switch between GONE and VISIBLE; their texts are set from
     * string resources in onCreate.
     */
    private TextView errorMsg_phoneNum = null,
            errorMsg_pwdSetting = null,
            errorMsg_pwdConfirm = null;
    private MaterialButton submitBtn = null;

    // Parameters
    private boolean validated_phoneNum = false,
            validated_pwdSetting = false,
            validated_pwdConfirm = false,
            validated_checkbox = false;
    /**
     * mobile is stored trimmed and the passwords exactly as typed; countryCode follows the
     * selected country. customerId is set from the plain registration result and overwritten with
     * Result.Id when the SMS response arrives.
     */
    private String mobile = null,
            countryCode = null,
            password = null,
            confirmPassword = null,
            customerId = null;
    /**
     * Parsed from countries.json in getCountriesModel; index 0 supplies the default apiValue and
     * countryCode before the user picks anything.
     */
    private List<ModelCountry> modelCountries = null;
    /**
     * Set only when the intent carries both LOGIN_TYPE and THREE_PARTY_ID; isThreeParty then
     * becomes true and later chooses the LINKING_NOT_MEMBER hand-off in sendVerificationCode.
     */
    private String loginTypeOfThreeParty = null;
    private String idOfThreeParty = null;
    private boolean isThreeParty = false;
    /**
     * Chooses which registration request the submit button sends; it stays null if the activity
     * was started without extras.
     */
    private Sender sender = null;
    /**
     * Per-country value sent with every request and passed on to the verification screen.
     */
    private Integer apiValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);
        Log.d(_TAG, "onCreate");

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(AccountVerificationActivity.Key.LOGIN_TYPE) && bundle.containsKey(AccountVerificationActivity.Key.THREE_PARTY_ID)) {
                this.loginTypeOfThreeParty = bundle.getString(AccountVerificationActivity.Key.LOGIN_TYPE);
                this.idOfThreeParty = bundle.getString(AccountVerificationActivity.Key.THREE_PARTY_ID);
                this.isThreeParty = true;
            }
            // The third-party pair is optional, but the SENDER extra is read whenever extras
            // exist; Enum.valueOf throws if it is missing or names no Sender constant.
            this.sender = Sender.valueOf(bundle.getString(AccountVerificationActivity.Key.SENDER));
            Log.v(_TAG, String.format("get Intent data -> sender = %s", sender.name()));
        }

        // Initial layout.
        this.progressbar = findViewById(R.id.progressbar);
        this.countrySelector = findViewById(R.id.sign_up_countries);
        this.mobileEd = findViewById(R.id.sign_up_phone_num_ed);
        this.passwordEd = findViewById(R.id.sign_up_pwd_setting_ed);
        this.confirmPasswordEd = findViewById(R.id.sign_up_pwd_confirm_ed);
        this.errorMsg_phoneNum = findViewById(R.id.sign_up_error_phone_number_txt);
        this.errorMsg_pwdSetting = findViewById(R.id.sign_up_error_pwd_setting_txt);
        this.errorMsg_pwdConfirm = findViewById(R.id.sign_up_error_pwd_confirm_txt);
        this.submitBtn = findViewById(R.id.sign_up_submit_btn);
        MaterialCheckBox checkBox = findViewById(R.id.sign_up_terms_checkbox);
        TextView phone_label = findViewById(R.id.sign_up_phone_num_label),
                pwdSetting_label = findViewById(R.id.sign_up_pwd_setting_label),
                pwdConfirm_label = findViewById(R.id.sign_up_pwd_confirm_label);
        // Labels, hints, error texts and the button caption are all assigned from string resources
        // here, overriding any text the layout itself holds.
        phone_label.setText(getResources().getString(R.string.activity_account_register_label_phone_number));
        pwdSetting_label.setText(getResources().getString(R.string.activity_account_register_label_pwd_setting));
        pwdConfirm_label.setText(getResources().getString(R.string.activity_account_register_label_pwd_confirm));
        mobileEd.setHint(getResources().getString(R.string.activity_account_register_hint_phone_number));
        passwordEd.setHint(getResources().getString(R.string.activity_account_register_hint_pwd_setting));
        confirmPasswordEd.setHint(getResources().getString(R.string.activity_account_register_hint_pwd_confirm));
        errorMsg_phoneNum.setText(getResources().getString(R.string.activity_account_register_error_msg_phone_number));
        errorMsg_pwdSetting.setText(getResources().getString(R.string.activity_account_register_error_msg_pwd_setting));
        errorMsg_pwdConfirm.setText(getResources().getString(R.string.activity_account_register_error_msg_pwd_confirm));
        submitBtn.setText(getResources().getString(R.string.activity_account_register_btn_submit));

        // Hide progressbar.
        progressbar.dismiss(this);

        // Load countries.
        List<String> countries = getCountries();
        // The first country is the default selection, matching the label placed in the selector
        // below. A user who never opens the dropdown still submits that country's apiValue and
        // phone code.
        apiValue = modelCountries.get(0).ApiValue;
        countryCode = modelCountries.get(0).PhoneCountryCode;
        if(countries.size() > 0){
            ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(AccountRegisterActivity.this, R.layout.support_simple_spinner_dropdown_item, countries);
            countrySelector.setAdapter(countryAdapter);
            // Passing false as the filter argument shows the first label without filtering the
            // list or popping up the dropdown.
            countrySelector.setText(countryAdapter.getItem(0), false);
            countrySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    countrySelector.setThreshold(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // The click position is used directly as an index into modelCountries, which relies on
            // getCountries building the adapter list in the same order. Example: picking the third
            // label sets apiValue and countryCode from modelCountries.get(2).
            countrySelector.setOnItemClickListener((adapterView, view, pos, id) -> {
                apiValue = modelCountries.get(pos).ApiValue;
                countryCode = modelCountries.get(pos).PhoneCountryCode;
            });
        }else{
            // With an empty list no adapter is attached and only this error is logged.
            Log.e(_TAG, String.format("%s -> Loading the countries json file failed!", "onCreate"));
        }

        // Listener on phone number.
        mobileEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming turns input made only of spaces into "", which fails the length check
                // and shows the phone error.
                mobile = editable.toString().trim();
                validated_phoneNum = mobile.length() > 0;
                setSubmitBtnProps();
                if(validated_phoneNum){
                    errorMsg_phoneNum.setVisibility(View.GONE);
                }else{
                    errorMsg_phoneNum.setVisibility(View.VISIBLE);
                }
            }
        });

        // Listener on password setting.
        passwordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing the password re-checks both its pattern and whether it still equals the
                // confirm field, so the match flag stays current whichever field changes. Example:
                // both fields hold the same valid text and one more character is typed here; the
                // match flag turns false and, since confirm is not empty, its error appears.
                validated_pwdSetting = BasicUtils.isValidated(BasicUtils.passwordPattern, editable.toString());
                validated_pwdConfirm = editable.toString().contentEquals(Objects.requireNonNull(Objects.requireNonNull(confirmPasswordEd.getText()).toString()));
                password = editable.toString();
                setSubmitBtnProps();
                // The pattern error is only updated while this field has text; clearing the field
                // leaves the label as it was, though the flag still updates.
                if(!TextUtils.isEmpty(editable)){
                    if(validated_pwdSetting){
                        errorMsg_pwdSetting.setVisibility(View.GONE);
                    }else{
                        errorMsg_pwdSetting.setVisibility(View.VISIBLE);
                    }
                }
                // The mismatch error is refreshed only once the confirm field has text, so an
                // untouched confirm field shows no mismatch.
                if(!TextUtils.isEmpty(confirmPasswordEd.getText().toString())){
                    if(validated_pwdConfirm){
                        errorMsg_pwdConfirm.setVisibility(View.GONE);
                    }else{
                        errorMsg_pwdConfirm.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Listener on password confirm.
        confirmPasswordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the password watcher, this check requires the confirm text to match the
                // password pattern as well as equal the password field.
                validated_pwdConfirm = BasicUtils.isValidated(BasicUtils.passwordPattern, editable.toString()) && editable.toString().contentEquals(Objects.requireNonNull(Objects.requireNonNull(passwordEd.getText()).toString()));
                confirmPassword = editable.toString();
                setSubmitBtnProps();
                if(!TextUtils.isEmpty(editable)){
                    if(validated_pwdConfirm){
                        errorMsg_pwdConfirm.setVisibility(View.GONE);
                    }else{
                        errorMsg_pwdConfirm.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Listener on checkbox states.
        checkBox.setOnCheckedChangeListener((buttonView, isChk) -> {
            validated_checkbox = isChk;
            setSubmitBtnProps();
        });

        // Listener on submit button clicked.
        submitBtn.setEnabled(false);
        // Hides the keyboard, clears focus and shows the progress bar before any request; each
        // callback outcome below dismisses it again.
        submitBtn.setOnClickListener(v -> {
            BasicUtils.setHideKeyboard(this);
            mobileEd.clearFocus();
            passwordEd.clearFocus();
            confirmPasswordEd.clearFocus();
            progressbar.show(this);

            // Only LOGIN_ACCOUNT_NOT_VERIFY and LINKING_NOT_MEMBER send a request; any other
            // Sender value matches neither case, so nothing is sent.
            switch (sender){
                // Register by an account who hasn't finished phone verification.
                case LOGIN_ACCOUNT_NOT_VERIFY:{
                    // Plain registration sends the values collected by the watchers plus the
                    // selected country's apiValue.
                    register_account("onCreate", new RequestRegisterAccount(mobile, password, confirmPassword, apiValue));
                    break;
                }
                case LINKING_NOT_MEMBER:{
                    HashMap<String, String> map = new HashMap<>();
                    String idKeyName = null;
                    // The third-party id is sent under a key that depends on the provider: "UID"
                    // for LINE, "OpenID" for Facebook. For any other LoginType idKeyName stays
                    // null, which HashMap accepts as a key.
                    switch (LoginType.valueOf(loginTypeOfThreeParty)){
                        case LINE:
                            idKeyName = "UID";
                            break;
                        case FACEBOOK:
                            idKeyName = "OpenID";
                            break;
                    }
                    map.put(idKeyName, idOfThreeParty);
                    register_threeParty("onCreate", new RequestRegisterThreeParty(mobile, password, confirmPassword, apiValue, map));
                    break;
                }
            }
        });

        // Privacy
        String serviceTerms = getResources().getString(R.string.activity_account_register_service_terms);
        String privacyPolicy = getResources().getString(R.string.activity_account_register_privacy_policy);
        // The label embeds the terms and privacy phrases so that the two Linkify calls below can
        // find them in the checkbox text.
        String content = String.format("我已詳閱並同意示範商城%s暨%s", serviceTerms, privacyPolicy);
        checkBox.setText(content);
        // LinkMovementMethod is what lets the link spans inside the checkbox label receive taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        // Each phrase is compiled as a regular expression and matched in the label. Linkify turns
        // each match into a link whose URL is the given scheme followed by the matched text, such
        // as "terms:" plus the terms phrase.
        Pattern termsPattern = Pattern.compile(serviceTerms);
        Pattern privacyPattern = Pattern.compile(privacyPolicy);
        Linkify.addLinks(checkBox, termsPattern, "terms:");
        Linkify.addLinks(checkBox, privacyPattern, "privacy:");

        // Intent to service center activity.
        findViewById(R.id.action_view_img).setOnClickListener(view -> {
            Intent intent = new Intent(this, ServiceCenterActivity.class);
            intent.putExtra("ACCOUNT_STATUS", AccountStatus.LOGOUT.getValue());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(_TAG, "onStart");

        // Set up the toolbar with the title.
        MaterialToolbar myTitleToolBar = findViewById(R.id.actionbar);
        // The toolbar is set up on every start and shows the up arrow, which onSupportNavigateUp
        // routes into onBackPressed.
        myTitleToolBar.setTitle(getString(R.string.appbar_title_activity_account_register));
        setSupportActionBar(myTitleToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(_TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(_TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.", getApplication().getPackageName()));
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; the override then plays the
        // slide-right exit in place of the default transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up navigation as handled once the same back path has run.
        onBackPressed();
        return true;
    }

    /**
     * Recomputes the enabled state from all four flags and recolours the button: black with white
     * text when enabled, very light gray with light gray text when disabled. Every watcher and the
     * checkbox listener call this after updating their flag.
     */
    private void setSubmitBtnProps() {
        submitBtn.setEnabled(validated_phoneNum && validated_pwdSetting && validated_pwdConfirm && validated_checkbox);
        if(submitBtn.isEnabled()){
            submitBtn.setBackgroundColor(getResources().getColor(R.color.black, null));
            submitBtn.setTextColor(getResources().getColor(R.color.white, null));
        }else{
            submitBtn.setBackgroundColor(getResources().getColor(R.color.gray_very_light, null));
            submitBtn.setTextColor(getResources().getColor(R.color.gray_light, null));
        }
    }

    /**
     * Shows a server-provided failure message in a one-button dialog. The transparent window
     * background lets the inflated layout's own shape show, and touching outside does not close
     * it.
     */
    private void showRegisterFailedAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView title = view.findViewById(R.id.dialog_title);
        MaterialButton dialogButton = view.findViewById(R.id.dialog_confirm_btn);

        title.setText(message);
        dialogButton.setText(getResources().getString(R.string.alert_confirm));
        dialogButton.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Same dialog as showRegisterFailedAlert, used when the SMS call returns a failure code or
     * reports that no code was sent.
     */
    private void showSendFailedAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView title = view.findViewById(R.id.dialog_title);
        MaterialButton dialogButton = view.findViewById(R.id.dialog_confirm_btn);

        title.setText(message);
        dialogButton.setText(getResources().getString(R.string.alert_confirm));
        dialogButton.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    /**
     * Asks the user to confirm before any SMS is requested. The request built by a register
     * callback is held in the button listener and sent only when confirm is tapped.
     */
    private void showVerificationAlert(String tag, RequestSendVerificationCode requestSendVerificationCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_alert_no_content, findViewById(R.id.dialog_container), false);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView title = view.findViewById(R.id.dialog_title);
        MaterialButton dialogButton = view.findViewById(R.id.dialog_confirm_btn);

        dialogButton.setText(getResources().getString(R.string.alert_confirm));
        // The first sentence is eleven characters long, so the span from 0 to 11 colours exactly
        // that sentence red. The appended country code and number keep the default colour.
        SpannableStringBuilder content = new SpannableStringBuilder("此帳號尚未完成手機驗證");
        content.append(String.format("\n系統將發送驗證碼至\n%s %s", countryCode, mobile));
        int success = getResources().getColor(R.color.red, null);
        content.setSpan(new ForegroundColorSpan(success), 0, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(content);

        dialogButton.setText(getResources().getString(R.string.alert_confirm));
        // Dismisses the dialog and the progress bar, then sends the code with the current
        // countryCode field.
        dialogButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            progressbar.dismiss(this);
            sendVerificationCode(tag, requestSendVerificationCode, countryCode);
        });
        alertDialog.show();
        Log.v(_TAG, "showDialog -> show a dialog.");
    }

    // Loading the countries Json file.
    private void getCountriesModel(){
        // Parses the countries.json file into modelCountries through LocalJsonResolutionUtils;
        // this must run before anything reads modelCountries.
        Type listType = new TypeToken<Collection<ModelCountry>>(){}.getType();
        this.modelCountries = LocalJsonResolutionUtils.JsonToObject(
                LocalJsonResolutionUtils.getJson("countries.json", this),
                listType
        );
    }
    /**
     * Builds one "CountryName PhoneCountryCode" label per country, in the same order as
     * modelCountries, so list and model indexes agree. Example: an entry with name N and code C
     * becomes the label "N C".
     */
    private List<String> getCountries(){
        getCountriesModel();
        List<String> list = new ArrayList<>();
        for(int i=0; i<this.modelCountries.size(); i++){
            list.add(String.format("%s %s", this.modelCountries.get(i).CountryName, this.modelCountries.get(i).PhoneCountryCode));
        }
        return list;
    }

    /**
     * Sends the plain account registration asynchronously; tag only prefixes log lines. On a
     * success result code the result is read as the customer id and handed to
     * showVerificationAlert inside a new SMS request.
     */
    private void register_account(String tag, RequestRegisterAccount requestRegisterAccount){
        Log.d(_TAG, String.format("registerAccount -> request: mobile = %s", requestRegisterAccount.getMobile()));
        RetrofitManager.getInstance(this).getHttpService().registerAccount(
                requestRegisterAccount.getMobile(),
                requestRegisterAccount.getPassword(),
                requestRegisterAccount.getConfirmPassword(),
                requestRegisterAccount.getNo_recapcha(),
                requestRegisterAccount.getPlatform(),
                requestRegisterAccount.getApiValue()
        ).enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                // Covers any HTTP status outside 200–299. Reading the error body can throw
                // IOException, so both paths show the same toast and differ only in what they log.
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountRegisterActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                tag, "/api/Common/RegisterUserAccount", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(AccountRegisterActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                tag, "/api/Common/RegisterUserAccount", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(AccountRegisterActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> content-value: \nresponse = %s",
                            tag, "/api/Common/RegisterUserAccount", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                    // An HTTP success still carries an application result code; only SUCCESS moves
                    // on to the SMS step, and any other code shows the server's message.
                    if (response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                        // Stored in the field and also put into the SMS request, which the
                        // verification alert then sends.
                        customerId = (String) response.body().result;
                        RequestSendVerificationCode requestSendVerificationCode = new RequestSendVerificationCode(requestRegisterAccount.getMobile(), requestRegisterAccount.getApiValue(), customerId);
                        progressbar.dismiss(AccountRegisterActivity.this);
                        showVerificationAlert(tag, requestSendVerificationCode);
                    } else {
                        progressbar.dismiss(AccountRegisterActivity.this);
                        showRegisterFailedAlert(response.body().message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                // Failures are split by type only to choose the toast text: the connectivity
                // exception's own message, a fixed timeout message, or a fixed generic server
                // message.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/RegisterUserAccount", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/RegisterUserAccount", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/RegisterUserAccount", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }
                progressbar.dismiss(AccountRegisterActivity.this);
            }
        });
    }

    /**
     * Same flow as register_account for a third-party login, also passing the provider id map
     * built in the submit handler. Here the customer id goes straight from the result into the SMS
     * request without being stored in the customerId field.
     */
    private void register_threeParty(String tag, RequestRegisterThreeParty requestRegisterThreeParty){
        Log.d(_TAG, String.format("registerThreeParty -> request: mobile = %s", requestRegisterThreeParty.getMobile()));
        RetrofitManager.getInstance(this).getHttpService().registerThreeParty(
                requestRegisterThreeParty.getMobile(),
                requestRegisterThreeParty.getPassword(),
                requestRegisterThreeParty.getConfirmPassword(),
                requestRegisterThreeParty.getNo_recapcha(),
                requestRegisterThreeParty.getPlatform(),
                requestRegisterThreeParty.getDynamicUId(),
                requestRegisterThreeParty.getApiValue()
        ).enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountRegisterActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                tag, "/api/Common/RegisterUserAccount", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(AccountRegisterActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                tag, "/api/Common/RegisterUserAccount", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(AccountRegisterActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> content-value: \nresponse = %s",
                            tag, "/api/Common/RegisterUserAccount", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                    if (response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                        // When the result is null no dialog appears; the progress bar dismissal
                        // after this if-else is the only effect.
                        if(response.body().result != null){ // The result holds the customer id.
                            RequestSendVerificationCode requestSendVerificationCode = new RequestSendVerificationCode(requestRegisterThreeParty.getMobile(), requestRegisterThreeParty.getApiValue(), (String)response.body().result);
                            progressbar.dismiss(AccountRegisterActivity.this);
                            showVerificationAlert(tag, requestSendVerificationCode);
                        }
                    } else {
                        progressbar.dismiss(AccountRegisterActivity.this);
                        showRegisterFailedAlert(response.body().message);
                    }
                    progressbar.dismiss(AccountRegisterActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/RegisterUserAccount", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/RegisterUserAccount", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/RegisterUserAccount", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }
                progressbar.dismiss(AccountRegisterActivity.this);
            }
        });
    }

    /**
     * Requests an SMS code and, when one was sent, opens verification with the data that screen
     * receives. Inside, countryCode is this parameter, which shadows the field;
     * showVerificationAlert passes the field's value.
     */
    private void sendVerificationCode(String tag, RequestSendVerificationCode requestSendVerificationCode, String countryCode) {
        Log.d(_TAG, String.format("%s -> request: %s", "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(requestSendVerificationCode)));
        RetrofitManager.getInstance(this).getHttpService().sendVerificationCode(
                requestSendVerificationCode.getCustomerId(),
                requestSendVerificationCode.getMobile(),
                requestSendVerificationCode.getApiValue()
        ).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful()) {
                    try {
                        Toast.makeText(AccountRegisterActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed.\r\n-> {network status = %d}, {HTTP status message = %s}, \r\n{error body = %s}",
                                tag, "/api/Common/SendValidateSMS", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Toast.makeText(AccountRegisterActivity.this, getResources().getString(R.string.toast_api_error), Toast.LENGTH_LONG).show();
                        Log.e(_TAG, String.format("%s -> api#%s -> onResponse -> getting response failed, return an IOException: %s",
                                tag, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    progressbar.dismiss(AccountRegisterActivity.this);
                } else {
                    Log.v(_TAG, String.format("%s -> api#%s-> onResponse -> getting response successful -> content-value: \r\nresponse = %s",
                            tag, "/api/Common/SendValidateSMS", new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                    int sendCount = 0;
                    boolean hasSend = false;
                    Gson gson = new Gson();
                    // The body is declared as Object, so it is written back to JSON with Gson and
                    // parsed into ResponseBaseHasResult to read resultCode and message.
                    ResponseBaseHasResult responseBaseHasResult = gson.fromJson(gson.toJson(response.body()), ResponseBaseHasResult.class);
                    if (responseBaseHasResult.resultCode == APIResultCode.SUCCESS.getValue()) {
                        //Get user detail information.
                        try {
                            gson = new Gson();
                            // The same JSON is read again as a JSONObject to reach the nested
                            // Result fields; the keys are case-sensitive and a missing one throws
                            // JSONException.
                            JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                            // Overwrites customerId with the id returned by the SMS call, which is
                            // the id passed on to verification.
                            customerId = jsonObject.getJSONObject("Result").getString("Id");
                            hasSend = jsonObject.getJSONObject("Result").getBoolean("HasSend");
                            sendCount = jsonObject.getJSONObject("Result").getInt("SendCount");
                        } catch (JSONException e) {
                            progressbar.dismiss(AccountRegisterActivity.this);
                            Log.e(_TAG, String.format("%s -> api# %s -> onResponse -> JSONException: %s",
                                    tag, "/api/Common/SendValidateSMS", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                        // If parsing threw, hasSend is still false, so the else branch shows the
                        // send-count alert. Example: Result {Id "A", HasSend true, SendCount 1}
                        // reaches goToAccountVerification with sendCount 1, while HasSend false
                        // shows the alert_api_send_counts_is_three text.
                        if(hasSend){  // Verification code was sent.
                            HashMap<String, String> hashMap = new HashMap<>();
                            String sender = "";
                            ModelForVerifyRegister modelForVerifyRegister = null;
                            // The hand-off depends on isThreeParty from the intent extras, not on
                            // sender. A linked login passes its provider id and login type, and a
                            // plain registration passes mobile and password under ACCOUNT and
                            // PASSWORD.
                            if(isThreeParty){
                                sender = Sender.LINKING_NOT_MEMBER.name();
                                hashMap.put(AccountVerificationActivity.Key.THREE_PARTY_ID, idOfThreeParty);
                                // LoginType.valueOf(...).name() gives back the same string, but
                                // throws if the stored login type names no constant.
                                modelForVerifyRegister = new ModelForVerifyRegister(customerId, mobile, sendCount, countryCode, apiValue, LoginType.valueOf(loginTypeOfThreeParty).name(), hashMap);
                            }else{
                                sender = Sender.REGISTRATION.name();
                                hashMap.put(AccountVerificationActivity.Key.ACCOUNT, mobile);
                                hashMap.put(AccountVerificationActivity.Key.PASSWORD, password);
                                modelForVerifyRegister = new ModelForVerifyRegister(customerId, mobile, sendCount, countryCode, apiValue, LoginType.ACCOUNT.name(), hashMap);
                            }
                            progressbar.dismiss(AccountRegisterActivity.this);
                            goToAccountVerification(modelForVerifyRegister, sender);
                        }else{
                            progressbar.dismiss(AccountRegisterActivity.this);
                            showSendFailedAlert(getResources().getString(R.string.alert_api_send_counts_is_three));
                        }
                    } else {
                        progressbar.dismiss(AccountRegisterActivity.this);
                        showSendFailedAlert(responseBaseHasResult.message);
                    }
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Same failure split as in the registration calls, logged under the SMS endpoint.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, "連線逾時", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(_TAG, String.format("%s -> api#%s -> onFailure -> getting response data failed.\r\n\treturn a fatal error: %s",
                            tag, "/api/Common/SendValidateSMS", t.getLocalizedMessage()));
                    Toast.makeText(AccountRegisterActivity.this, "伺服器問題，請稍候再試", Toast.LENGTH_LONG).show();
                }
                progressbar.dismiss(AccountRegisterActivity.this);
            }
        });
    }

    // Intent to the Account Verification activity.
    private void goToAccountVerification(ModelForVerifyRegister modelForVerifyRegister, String sender){
        // Packs the sender name and the parcelable model under AccountVerificationActivity's keys.
        // This activity is not finished, so going back from verification returns here.
        Intent intent = new Intent(this, AccountVerificationActivity.class);
        Log.d(_TAG, String.format("goToAccountVerification -> \nsender = %s", sender));
        Bundle bundle = new Bundle();
        bundle.putString(AccountVerificationActivity.Key.SENDER, sender);
        bundle.putParcelable(AccountVerificationActivity.Key.MODEL_VERIFICATION, modelForVerifyRegister);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }
}
