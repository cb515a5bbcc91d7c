/*
 * Keeps the signed-in session in shared preferences under the keys CUSTOMER_ID, ACCESS_TOKEN,
 * REFRESH_TOKEN and ALREADY_LOGIN, with the entered account name kept apart under ACCOUNT.
 * saveLoginData writes the session, passes the upper-cased customer id to SFMCSdk as the profile
 * id and requests a LOGIN device log. removeLoginData requests a LOGOUT log first and then clears
 * the session keys and CURRENT_INDEX. The getters read the same keys back, so they return whatever
 * the last save or removal left.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.content.Context;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.enumeration.DeviceIDEvent;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.repository.common.AddDeviceLogRepo;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

public class AccountUtils {

    private static final String _TAG = BasicUtils.getClassTag(AccountUtils.class);

    /**
     * Each key is removed before it is written again by commit, so the stored session comes only
     * from this loginData. loginData must be non-null, because the log line already dereferences
     * it.
     */
    public static void saveLoginData(final Context context, ModelLoginLocalData loginData) {
        Log.v(_TAG, String.format(" \nfunc: saveLoginData \nmsg: save user login info in the local \nlogin data: %s",
                loginData.getCustomerId()));
        if (PreferencesUtils.getSharedPreferences(context, "CUSTOMER_ID") != null) { PreferencesUtils.removeSharedPreferences(context, "CUSTOMER_ID"); }
        if (PreferencesUtils.getSharedPreferences(context, "ACCESS_TOKEN") != null) { PreferencesUtils.removeSharedPreferences(context, "ACCESS_TOKEN"); }
        if (PreferencesUtils.getSharedPreferences(context, "REFRESH_TOKEN") != null) { PreferencesUtils.removeSharedPreferences(context, "REFRESH_TOKEN"); }
        if (PreferencesUtils.getSharedPreferences(context, "ALREADY_LOGIN") != null) { PreferencesUtils.removeSharedPreferences(context, "ALREADY_LOGIN"); }
        PreferencesUtils.setSharedPreferencesByCommit(context, "CUSTOMER_ID", loginData.getCustomerId());
        PreferencesUtils.setSharedPreferencesByCommit(context, "ACCESS_TOKEN", loginData.getAccessToken());
        PreferencesUtils.setSharedPreferencesByCommit(context, "REFRESH_TOKEN", loginData.getRefreshToken());
        // ALREADY_LOGIN holds the string "1" as the signed-in flag; removeLoginData deletes this
        // key rather than resetting its value.
        PreferencesUtils.setSharedPreferencesByCommit(context, "ALREADY_LOGIN", "1");
        // The profile id is set inside a callback given to SFMCSdk.requestSdk, not in line with
        // the preference writes, and it is upper-cased: a customer id of "ab12" is registered as
        // "AB12".
        SFMCSdk.requestSdk(sfmcSdk -> {
            sfmcSdk.getIdentity().setProfileId(loginData.getCustomerId().toUpperCase());
            Log.v(_TAG, String.format(" \nfunc: saveLoginData \nmsg: set MC contact key(profiled id) \ncontact ket = %s", sfmcSdk.getIdentity().getRegistrationId()));
        });
        SFMCSdk.requestSdk(sfmcSdk -> {
            sfmcSdk.getIdentity().setProfileId(loginData.getCustomerId().toUpperCase());
            Log.v(_TAG, String.format(" \nfunc: saveLoginData \nmsg: set MC contact key(profiled id) \ncontact ket = %s", sfmcSdk.getIdentity().getRegistrationId()));
        });
        // The LOGIN device log is requested only after all four session keys have been committed.
        new AddDeviceLogRepo().addDeviceLog(context, DeviceIDEvent.LOGIN);
    }

    public static void removeLoginData(Context context) {
        Log.v(_TAG, " \nfunc: removeLoginData msg: clear user login information, user logout!");
        // The LOGOUT log is requested before any key is cleared, so the session values are still
        // stored when it is made.
        new AddDeviceLogRepo().addDeviceLog(context, DeviceIDEvent.LOGOUT);
        if (PreferencesUtils.getSharedPreferences(context, "REFRESH_TOKEN") != null) { PreferencesUtils.removeSharedPreferences(context, "REFRESH_TOKEN"); }
        if (PreferencesUtils.getSharedPreferences(context, "ALREADY_LOGIN")!= null) { PreferencesUtils.removeSharedPreferences(context, "ALREADY_LOGIN"); }
        // CURRENT_INDEX is not written in this class, but it is cleared with the session so that
        // it does not outlive a logout.
        if (PreferencesUtils.getSharedPreferences(context, "CURRENT_INDEX") != null) { PreferencesUtils.removeSharedPreferences(context, "CURRENT_INDEX"); }
        if (PreferencesUtils.getSharedPreferences(context, "ACCESS_TOKEN") != null) { PreferencesUtils.removeSharedPreferences(context, "ACCESS_TOKEN"); }
        if (PreferencesUtils.getSharedPreferences(context, "CUSTOMER_ID") != null) { PreferencesUtils.removeSharedPreferences(context, "CUSTOMER_ID"); }
    }

    /**
     * ACCOUNT is kept apart from the session keys, and removeLoginData leaves it in place, so the
     * account name survives a logout.
     */
    public static void saveUserAccount(Context context, String account) {
        if (PreferencesUtils.getSharedPreferences(context, "ACCOUNT") != null) { PreferencesUtils.removeSharedPreferences(context, "ACCOUNT"); }
        PreferencesUtils.setSharedPreferencesByCommit(context, "ACCOUNT", account);
        Log.v(_TAG, String.format("save user account in the local -> content-value: {account = %s}", account));
    }

    /**
     * These getters read the keys written by saveLoginData; after removeLoginData they return
     * whatever PreferencesUtils gives for an absent key.
     */
    public static String getCustomerId(Context context) { return PreferencesUtils.getSharedPreferences(context, "CUSTOMER_ID"); }
    public static String getAccessToken(Context context) { return PreferencesUtils.getSharedPreferences(context, "ACCESS_TOKEN"); }
    public static String getRefreshToken(Context context) { return PreferencesUtils.getSharedPreferences(context, "REFRESH_TOKEN"); }

}
