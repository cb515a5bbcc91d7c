/*
 * Runs the password-recovery screen, which asks for a country, a mobile number and a name and then
 * requests a verification code. onCreate builds the single-account form with initView and sets up
 * the submit click and both observers of AccountForgotPasswordModel. Text watchers keep the
 * mobile, name and email fields and the validation flags current, and they refresh the button
 * through setSubmitBtnProps. A success with hasSend opens AccountVerificationActivity through
 * goToNext, and any other answer goes to showFailedAlert. A MULTIPLE_ACCOUNTS code rebuilds the
 * view for the multi-account form, which adds an email field.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.enumeration.Sender;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.LocalJsonResolutionUtils;
import com.solsarel.apps.storeappob.model.api.account.RequestForgotPassword;
import com.solsarel.apps.storeappob.model.api.account.ResponseCustomizedSendForgotPassword;
import com.solsarel.apps.storeappob.model.api.common.ModelCountry;
import com.solsarel.apps.storeappob.model.api.common.ModelForVerifyForgot;
import com.solsarel.apps.storeappob.model.model.AccountForgotPasswordModel;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountForgotPasswordActivity extends AppCompatActivity
{
    /**
     * Log tag taken from this class; every Log call in the file uses it.
     */
    private       final String          _TAG                     =BasicUtils.getClassTag(AccountForgotPasswordActivity.class);
    private       AutoCompleteTextView  countrySelector          =null;
    private       ConstraintLayout      parentLayout             =null;
    private       TextInputEditText     mobileEd                 =null,nameEd=null;
    // btn
    private       MaterialButton        submitBtn                =null;

    /**
     * validated_mobile only means the trimmed mobile text is non-empty, while validated_email
     * means the text matched BasicUtils.emailPattern.
     */
    private       boolean               validated_mobile         =false,
                                        validated_email          =false;

    private       LinearLayout          multipleAccountsLayout   =null,singleAccountLayout=null;

    /**
     * Trimmed copies of the inputs plus the chosen country's phone code. The submit handler and
     * goToNext read these fields, not the edit texts.
     */
    private       String                mobile                   =null,
                                        email                    =null,
                                        name                     =null,
                                        countryCode              =null;

    /**
     * Filled from countries.json by getCountriesModel. Its order matches the dropdown items, so a
     * dropdown position indexes straight into this list.
     */
    private List<ModelCountry>          modelCountries           =null;

    /**
     * NO_ACCOUNT, NO_MOBILE and MULTIPLE_ACCOUNTS are compared with the API result code in
     * showFailedAlert. REACH_THREE is negative and is only passed locally when a successful
     * response reports that no message was sent.
     */
    private final int                   NO_ACCOUNT               =0,
                                        NO_MOBILE                =2,
                                        MULTIPLE_ACCOUNTS        =3,
                                        REACH_THREE              =-1;

    /**
     * Selects which form is active; the submit handler, onResume and setSubmitBtnProps all branch
     * on it.
     */
    private AccountNumber               accountNumber            =null;

    /**
     * Country value sent in RequestForgotPassword, kept in step with countryCode by the dropdown
     * click listener.
     */
    private Integer                     apiValue                 =null;

    // mvvm
    private AccountForgotPasswordModel  model                    =null;

    protected ComponentProgressbar      progressbar              =null;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_forgot_password);

        accountNumber=AccountNumber.SINGLE;

        // initView must run before the next two lines, because it loads modelCountries and binds
        // the views they and setSubmitBtnProps use.
        initView("onCreate",accountNumber);
        apiValue=modelCountries.get(0).ApiValue;
        countryCode=modelCountries.get(0).PhoneCountryCode;
        // Starts with the button disabled and grey, since both the mobile and name flags begin
        // empty.
        setSubmitBtnProps(accountNumber);

        parentLayout.setOnFocusChangeListener((v, hasFocus)->{
            if (hasFocus)
            {
                BasicUtils.setHideKeyboard(this);
            }
        });



        submitBtn.setOnClickListener(v->{
            mobileEd.clearFocus();
            BasicUtils.setHideKeyboard(this);
            progressbar.show(this);

            // Branches on the field, which showFailedAlert switches to MULTIPLE, so the same
            // button sends whichever request matches the form on screen. The progress bar shown
            // above is only dismissed by the observers or by onStop.
            switch (accountNumber)
            {
                case SINGLE:
                    // model is only assigned further down in onCreate, so the click handler checks
                    // it for null before sending.
                    if (model!=null)
                    {
                        model.sendVerificationCode_singleAccount(this,
                                new RequestForgotPassword(mobile,apiValue,name));
                    }
                    break;
                case MULTIPLE:
                    if (model!=null)
                    {
                        // Same request as the single case, plus the email the user typed to pick
                        // one of several accounts.
                        model.sendVerificationCode_multipleAccount(this,
                                new RequestForgotPassword(mobile,apiValue,email,name));
                    }
                    break;
            }
        });

        // mvvm + observer pattern
        // a. model
        model=new AccountForgotPasswordModel();
        // b. view
        model.getSuccessfulObserver().observe(this, response ->{
            // Logs the whole response as pretty-printed JSON before it is handled.
            Log.d(_TAG, String.format(" \nfunc: onChanged \nresult: %s",
                    (new GsonBuilder().setPrettyPrinting()).create().toJson(response)));

            progressbar.dismiss(this);

            // Only a SUCCESS code reaches the hasSend check; every other code, including 0, 2 and
            // 3, goes to showFailedAlert.
            if (APIResultCode.SUCCESS.getValue()==response.getResultCode())
            {
                ResponseCustomizedSendForgotPassword.result result=response.getSendResult();

                if (result.isHasSend())
                {
                    // This local variable shadows the view-model field inside this block. It
                    // carries the customer id and send count from the server, together with the
                    // mobile, apiValue and countryCode the user submitted.
                    ModelForVerifyForgot model=new ModelForVerifyForgot(
                            result.getCustomerId(),
                            this.mobile,
                            result.getSendCount(),
                            this.apiValue,
                            this.countryCode
                    );
                    // Opens the verification screen 300 ms later on the main thread rather than in
                    // this callback.
                    new Handler(Looper.getMainLooper()).postDelayed(()->{
                        goToNext(model);
                    },300);
                }
                else
                {
                    // Success without a sent message is shown with the REACH_THREE message instead
                    // of a server code.
                    showFailedAlert(REACH_THREE);
                }

            }
            else
            {
                // 使用者輸入相關
                // 手機號碼, 密碼...
                showFailedAlert(response.getResultCode());
            }

        });

        // On a failed call the error is only logged and the spinner is hidden; no alert is shown.
        model.getFailedObserver().observe(this, message ->{
            Log.e(_TAG, String.format(" \nfunc: onChanged \nmsg: send the verification code failed: \nmessage: %s"
                    ,message));
            progressbar.dismiss(this);
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The toolbar is set up in onStart, so it is applied again every time the activity becomes
        // visible.
        MaterialToolbar toolbar=findViewById(R.id.actionbar);
        toolbar.setTitle(getString(R.string.appbar_title_activity_account_forgot_password));
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only the single-account form gets automatic focus when the screen resumes.
        if (accountNumber.equals(AccountNumber.SINGLE))
        {
            mobileEd.requestFocus();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Hides a spinner left open by a pending request, for example after goToNext has moved on
        // to the verification screen.
        progressbar.dismiss(this);

    }

    @Override
    protected void onDestroy()
    {

        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.",
                getApplication().getPackageName()));;
        super.onDestroy();
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Uses a slide-right exit animation in place of the default transition when leaving this
        // screen.
        overridePendingTransition(R.anim.animation_none,R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's up arrow behaves like back, including the custom exit animation.
        onBackPressed();
        return true;
    }




    /** ========================================================================== */
    /**                                    view                                    */
    /** ========================================================================== */


    /**
     * initialize the view
     * @param caller
     */
    private void initView(String caller,AccountNumber accountNumber)
    {

        progressbar=findViewById(R.id.progressbar);
        parentLayout=findViewById(R.id.parent);
        submitBtn=findViewById(R.id.account_forgot_pwd_btn_submit);

        // Starts with the spinner hidden; onCreate and the MULTIPLE_ACCOUNTS switch both pass
        // through here.
        progressbar.dismiss(this);

        switch (accountNumber)
        {
            case SINGLE:
                // single
                // layout
                singleAccountLayout=findViewById(R.id.account_forgot_single_layout);

                // country selector
                countrySelector=findViewById(R.id.account_forgot_country_selector_single);

                // mobile province editText
                mobileEd=findViewById(R.id.account_forgot_mobile_ed_single);

                // name edit text
                nameEd=findViewById(R.id.account_forgot_name_single_ed);
                break;
            case MULTIPLE:
                // 多個 recover and multiple
                // layout
                multipleAccountsLayout=findViewById(R.id.account_forgot_multiple_layout);

                // country selector
                countrySelector=findViewById(R.id.account_forgot_country_selector_multiple);

                // mobile province editText
                mobileEd=findViewById(R.id.account_forgot_mobile_ed_multiple);

                // name edit text
                nameEd=findViewById(R.id.account_forgot_name_multiple_ed);

                // Copies the values typed in the single form into the new fields before their
                // watchers are attached. This does not fire those watchers, so validated_mobile
                // keeps its earlier value.
                mobileEd.setText(this.mobile);
                nameEd.setText(this.name);


                // email edit text
                TextInputEditText emailEd=findViewById(R.id.account_forgot_email_ed_multiple);
                emailEd.setHint("ex.user@mail.example");
                emailEd.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // The pattern is checked against the untrimmed text, but the stored email
                        // is trimmed.
                        validated_email  =BasicUtils.isValidated(BasicUtils.emailPattern, s.toString());

                        email=s.toString().trim();

                        // Always refreshes in MULTIPLE mode, because the email field only exists
                        // in that form.
                        setSubmitBtnProps(AccountNumber.MULTIPLE);
                    }
                });

                break;
        }

        {// mobile province editText
            // Shared by both forms: after the switch, mobileEd and nameEd point to the fields of
            // the active form.
            mobileEd.setHint("ex.0900000000");

            mobileEd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    mobile = s.toString().trim();

                    // Only checks that the trimmed text is non-empty; for example, "   " gives
                    // false and "0912" gives true.
                    validated_mobile = (mobile.length() > 0);

                    setSubmitBtnProps(accountNumber);
                }
            });
        }

        {// name editText
            nameEd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // The name has no flag of its own; setSubmitBtnProps checks it directly with
                    // TextUtils.isEmpty.
                    name = s.toString().trim();

                    setSubmitBtnProps(accountNumber);
                }
            });
        }

        { // country selector
            // An empty list means countries.json yielded no entries, and then the dropdown is left
            // without an adapter.
            List<String> country_items=getCountries();
            if (country_items.size()!=0)
            {
                ArrayAdapter countryAdapter=new ArrayAdapter(
                        this,
                        R.layout.support_simple_spinner_dropdown_item,
                        country_items);
                countrySelector.setAdapter(countryAdapter);
                // filter=false shows the first country without opening the dropdown. apiValue and
                // countryCode follow it, so each form sends the country it shows.
                countrySelector.setText((String)countryAdapter.getItem(0),false);
                apiValue=modelCountries.get(0).ApiValue;
                countryCode=modelCountries.get(0).PhoneCountryCode;
                // onItemSelected and onNothingSelected are registered here, but the country value
                // itself is updated only by the item-click listener below.
                countrySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        countrySelector.setThreshold(position);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                countrySelector.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {
                    Log.v(_TAG, String.format("country of position -> %s", parent.getItemAtPosition(position)));
                    // Uses the click position as an index into modelCountries, which works because
                    // getCountries builds the items in the same order.
                    countryCode=modelCountries.get(position).PhoneCountryCode;
                    apiValue=modelCountries.get(position).ApiValue;
                });
            }
            else
            {
                Log.e(_TAG, String.format("%s -> Loading the countries json file failed!",caller));
            }
        }

        // Opens the service center and passes the logged-out account status under
        // "ACCOUNT_STATUS".
        findViewById(R.id.action_view_img).setOnClickListener(view ->{
            Intent intent=new Intent(this,ServiceCenterActivity.class);
            intent.putExtra("ACCOUNT_STATUS", AccountStatus.LOGOUT.getValue());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in,R.anim.animation_none);
        });

    }



    /**
     * Enables submit only when every input of the current form is filled. SINGLE needs a mobile
     * and a name, and MULTIPLE also needs a valid email. For example, a mobile and name with an
     * invalid email leave the MULTIPLE button disabled.
     */
    private void setSubmitBtnProps(AccountNumber accountNumber)
    {
        switch (accountNumber)
        {
            case SINGLE:
                submitBtn.setEnabled(validated_mobile && !TextUtils.isEmpty(name));
                break;
            case MULTIPLE:
                submitBtn.setEnabled(validated_mobile && validated_email && !TextUtils.isEmpty(name));
                break;
        }

        // Colors follow the enabled state: black with white text when enabled, light grey when
        // disabled.
        if (submitBtn.isEnabled())
        {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.black,null));
            submitBtn.setTextColor(getResources().getColor(R.color.white,null));
        }
        else
        {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.gray_very_light,null));
            submitBtn.setTextColor(getResources().getColor(R.color.gray_light,null));
        }
    }


    /**
     * show the failed msg alert view
     * @param resultCode
     */
    private void showFailedAlert(int resultCode)
    {
        /// view
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // The container is passed only for layout parameters; attachToRoot is false, so the view
        // is added through builder.setView.
        View dialogContainer= LayoutInflater.from(this).inflate(
                R.layout.view_alert_no_content,
                findViewById(R.id.dialog_container),
                false
        );
        builder.setView(dialogContainer);
        AlertDialog dialog=builder.create();
        // Touching outside does not close the dialog, so the confirm button is how the form swap
        // gets triggered.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow()!=null)
        {
            // Transparent window background, so only the inflated layout's own look is shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView title=dialogContainer.findViewById(R.id.dialog_title);
        MaterialButton confirm=dialogContainer.findViewById(R.id.dialog_confirm_btn);

        String msg;
        // Unknown codes fall to the default message, so new server codes still show a generic
        // alert.
        switch (resultCode)
        {
            case NO_ACCOUNT:
                // 查無此帳戶，請洽客服。
                msg="查無此帳戶，請洽客服。";
                break;
            case NO_MOBILE:
                // 帳戶無電話號碼: ....
                msg="帳戶無電話號碼";
                break;
            case MULTIPLE_ACCOUNTS:
                // 需要多個帳號資料: email and name
                msg="此手機號碼有多個電子信箱，請輸入您欲登入email帳號及手機號碼，以核發簡訊驗證會員身份。";
                // Rebinds every field to the multi-account form and disables submit until a valid
                // email is entered.
                accountNumber=AccountNumber.MULTIPLE;
                initView("MULTIPLE_ACCOUNTS",accountNumber);
                setSubmitBtnProps(accountNumber);
                break;
            case REACH_THREE:
                // 簡訊發送三次以上
                msg=getResources().getString(R.string.alert_api_send_counts_is_three);
                break;
            default:
                // 其他
                msg=getResources().getString(R.string.alert_api_send_fail_default);
                break;
        }

        title.setText(msg);

        confirm.setText(getResources().getString(R.string.alert_confirm));
        confirm.setOnClickListener(click ->{

            if (resultCode==MULTIPLE_ACCOUNTS)
            {
                // Waits 500 ms on the main thread, then hides the single form and shows the
                // multi-account form.
                new Handler(Looper.getMainLooper()).postDelayed(()->{
                    singleAccountLayout.setVisibility(View.GONE);
                    multipleAccountsLayout.setVisibility(View.VISIBLE);
                },500);
            }

            dialog.dismiss();
        });

        dialog.show();

        Log.v(_TAG, "showDialog -> show a dialog.");
    }





    /**
     * Which recovery form is active. MULTIPLE is only reached through a MULTIPLE_ACCOUNTS result.
     */
    private enum AccountNumber
    {
        SINGLE,
        MULTIPLE
    }


    /** ========================================================================== */
    /**                                json related                                */
    /** ========================================================================== */

    private void getCountriesModel()
    {
        /// get : countries.json
        Type modelType=new TypeToken<Collection<ModelCountry>>(){}.getType();
        // Reads countries.json through LocalJsonResolutionUtils and converts it with a Gson
        // TypeToken into ModelCountry objects.
        modelCountries= LocalJsonResolutionUtils.JsonToObject(
                LocalJsonResolutionUtils.getJson("countries.json",this),
                modelType);
    }

    /**
     * Reloads modelCountries and returns one label per country in the same order. For example,
     * CountryName "A" with PhoneCountryCode "+1" gives "A +1".
     */
    private List<String> getCountries()
    {

        getCountriesModel();

        List<String> items=new ArrayList<>();
        for (int i=0;i<modelCountries.size();i++)
        {
            String item=String.format("%s %s", modelCountries.get(i).CountryName,modelCountries.get(i).PhoneCountryCode);
            items.add(item);
        }
        return items;
    }


    /**
     * Starts AccountVerificationActivity without finishing this one, so back returns to the filled
     * form.
     */
    private void goToNext(ModelForVerifyForgot model)
    {
        Log.d(_TAG, String.format("goToNext -> \nmodel: %s",
                (new GsonBuilder().setPrettyPrinting()).create().toJson(model)));

        Bundle bundle=new Bundle();
        // Marks the sender as FORGOT_PASSWORD by the enum name and attaches the verification model
        // as a Parcelable, under keys declared in AccountVerificationActivity.Key.
        bundle.putString(AccountVerificationActivity.Key.SENDER, Sender.FORGOT_PASSWORD.name());
        bundle.putParcelable(AccountVerificationActivity.Key.MODEL_VERIFICATION,model);

        Intent intent=new Intent(this,AccountVerificationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in,R.anim.animation_none);
    }


}
