// Stand-in for the LINE login SDK (not served): only the members this app calls.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

/**
 * The login intent names a screen that is not installed here. Whoever plays the login screen
 * answers with an Intent holding these extras: EXTRA_RESPONSE_CODE (a LineApiResponseCode name),
 * and for SUCCESS EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, otherwise EXTRA_ERROR_MESSAGE.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        if (params.getScopes() != null) {
            for (Scope scope : params.getScopes()) scopes.add(scope.name());
        }
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_RESPONSE_CODE) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("no login result in the intent"));
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null, new LineApiError(intent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        return new LineLoginResult(code,
                new LineProfile(intent.getStringExtra(EXTRA_USER_ID)),
                new LineCredential(new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN))),
                null);
    }
}
