/*
 * Reads, writes and removes string values in one private SharedPreferences file. All four methods
 * use the same file name, so a value written by either setter is seen by the getter. The public
 * constants are the keys passed as tag. The plain setter uses apply, which returns at once and
 * writes in the background. The ByCommit setter and removal use commit, which writes synchronously
 * and reports success as a boolean.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.content.Context;
import android.util.Log;

/**
 * @description
 *  store and get shared preferences key-value in app data directory
 */
public final class PreferencesUtils {

    private static final String _TAG = BasicUtils.getClassTag(PreferencesUtils.class);

    /**
     * Every value stored under these keys is a string, since only putString and getString are
     * used, so flags and times come back as text.
     */
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String GET_TOKEN_TIME = "GET_TOKEN_TIME";
    public static final String HAS_TOKEN = "HAS_TOKEN";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String FIRST_INSTALL = "FIRST_INSTALL";
    public static final String CURRENT_INDEX = "CURRENT_INDEX";
    public static final String ALREADY_LOGIN = "ALREADY_LOGIN";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String NETWORK_CONNECTIVITY_STATE = "NETWORK_CONNECTIVITY_STATE";
    public static final String ENV = "ENV";

    public static boolean removeSharedPreferences(Context context, String tag){
        // Only the context and tag are logged, never the stored value.
        Log.v(_TAG, String.format("remove shared preferences using commit method -> " +
                "content-values: {context = %s}, {tag = %s}", context, tag));
        return context.getSharedPreferences("OB APP 3.0-Pref",
                Context.MODE_PRIVATE).edit().remove(tag).commit();
    }

    /**
     * Returns null when the tag has never been set or has been removed.
     */
    public static String getSharedPreferences(Context context, String tag){
        Log.v(_TAG, String.format("get shared preferences -> " +
                "content-values: {context = %s}, {tag = %s}", context, tag));
        return context.getSharedPreferences("OB APP 3.0-Pref",
                Context.MODE_PRIVATE).getString(tag, null);
    }

    public static void setSharedPreferences(Context context, String tag, String values){
        Log.v(_TAG, String.format("set shared preferences using apply method -> " +
                "content-values: {context = %s}, {tag = %s}", context, tag));
        context.getSharedPreferences("OB APP 3.0-Pref",
                Context.MODE_PRIVATE).edit().putString(tag, values).apply();
    }

    public static boolean setSharedPreferencesByCommit(Context context, String tag, String values){
        Log.v(_TAG, String.format("set shared preferences using commit method -> " +
                "content-values: {context = %s}, {tag = %s}", context, tag));
        return context.getSharedPreferences("OB APP 3.0-Pref",
                Context.MODE_PRIVATE).edit().putString(tag, values).commit();
    }
}
