/*
 * Asks a user arriving from a third-party sign-in whether to register a new account or link an
 * existing one. onCreate reads the login type and third-party id from the intent extras. The
 * hasData flag is set only when both keys are present. Each button forwards the two values to its
 * screen, AccountRegisterActivity or AccountLinkLinkingActivity, and does nothing when hasData is
 * false.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.Sender;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public class AccountLinkQuestionActivity extends AppCompatActivity
{
    private       final String          _TAG                     =BasicUtils.getClassTag(AccountLinkQuestionActivity.class);

    /**
     * Values read from the launching intent and forwarded unchanged to the next screen.
     */
    private       String                threePartyLoginType      =null,
                                        uid                      =null;

    /**
     * True only when both LOGIN_TYPE and THREE_PARTY_ID were found. Both button handlers check it
     * before starting an activity.
     */
    private       boolean               hasData                  =false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_link_question);
        Log.d(_TAG, "onCreate");

        if (getIntent().getExtras()!=null)
        {
            Bundle passedData=getIntent().getExtras();
            // Both keys must be present. If the extras bundle is missing entirely, no error is
            // logged and hasData simply stays false.
            if (passedData.containsKey(AccountVerificationActivity.Key.LOGIN_TYPE) && passedData.containsKey(AccountVerificationActivity.Key.THREE_PARTY_ID))
            {
                threePartyLoginType =passedData.getString(AccountVerificationActivity.Key.LOGIN_TYPE);
                uid =passedData.getString(AccountVerificationActivity.Key.THREE_PARTY_ID);
                hasData=true;
            }
            else
            {
                Log.e(_TAG, "onCreate -> linkAccount.setOnClickListener -> there is no data from the intent!");
            }
        }


        ((MaterialButton)findViewById(R.id.account_link_question_register)).setOnClickListener(v->{
            if (hasData)
            {
                Intent intent=new Intent(this,AccountRegisterActivity.class);

                Bundle bundle=new Bundle();
                bundle.putString(AccountVerificationActivity.Key.LOGIN_TYPE, threePartyLoginType);
                bundle.putString(AccountVerificationActivity.Key.THREE_PARTY_ID, uid);
                // Only the register path adds a SENDER value, LINKING_NOT_MEMBER, so the register
                // screen can tell this entry path apart.
                bundle.putString(AccountVerificationActivity.Key.SENDER, Sender.LINKING_NOT_MEMBER.name());

                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,R.anim.animation_none);
            }

        });

        ((MaterialButton)findViewById(R.id.account_link_question_link)).setOnClickListener(v->{
            if (hasData)
            {
                // The link path forwards just the login type and third-party id.
                Intent intent=new Intent(this,AccountLinkLinkingActivity.class);

                Bundle bundle=new Bundle();
                bundle.putString(AccountVerificationActivity.Key.LOGIN_TYPE, threePartyLoginType);
                bundle.putString(AccountVerificationActivity.Key.THREE_PARTY_ID, uid);

                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,R.anim.animation_none);
            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(_TAG, "onStart");

        // The toolbar is configured in onStart, so it is set again each time the screen becomes
        // visible.
        MaterialToolbar toolbar=findViewById(R.id.actionbar);
        toolbar.setTitle(getString(R.string.appbar_title_activity_account_link));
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
        Log.d(_TAG, "onResume");

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(_TAG, "onPause");

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(_TAG, "onStop");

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
        // The toolbar's up arrow runs the same back handling and animation.
        onBackPressed();
        return true;
    }



}
