/*
 * Keeps a login flag in shared preferences and announces token changes on EventBus. The stored
 * value's text doesn't matter; only whether a non-empty entry exists under the key.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.text.TextUtils;

import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.event.TokenEvent;

import org.greenrobot.eventbus.EventBus;

public class TokenModel {

    private static final String TOKEN_KEY = "HAS_TOKEN";

    /**
     * True only when the stored string is neither null nor empty.
     */
    public boolean hasToken(Context context) {
        String token = PreferencesUtils.getSharedPreferences(context, TOKEN_KEY);
        return !TextUtils.isEmpty(token);
    }

    public void deleteToken(Context context) {
        PreferencesUtils.removeSharedPreferences(context, TOKEN_KEY);
    }

    private void saveToken(Context context) {
        // only 1 token is allowed
        if (hasToken(context)) {
            deleteToken(context);
        }
        // Commits synchronously, so a hasToken call right after this already sees the flag.
        PreferencesUtils.setSharedPreferencesByCommit(context, TOKEN_KEY, TOKEN_KEY);
    }

    /**
     * The event is posted as sticky before any save, so subscribers registering later still get
     * the latest mode; when isSaveMode is false the stored flag is left untouched.
     */
    public void postToken(Context context, boolean isSaveMode) {
        EventBus.getDefault().postSticky(new TokenEvent(isSaveMode));
        if (isSaveMode) {
            saveToken(context);
        }
    }
}
