package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * Test helper in the SDK's package (LoginClient is package-private): the result Intent that
 * FacebookActivity returns to the screen that started the log-in.
 */
public final class TestLoginResults {
    private TestLoginResults() {
    }

    public static Intent success(Intent facebookActivityIntent, AccessToken token) {
        LoginClient.Request request = facebookActivityIntent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
    }
}
