/*
 * Picks the backend hosts the app talks to. It does this by reading an integer environment code
 * stored as a string under the "ENV" preference key, and it hands out one shared instance built
 * from the application context. saveCurrentEnv writes that key and isProduction parses it. Each
 * address getter calls isProduction on every call, so a newly saved environment takes effect on
 * the next lookup without rebuilding the manager. A missing key counts as production.
 */
package com.solsarel.apps.storeappob.model.service;

import android.content.Context;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.enumeration.EnvironmentType;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;

import javax.inject.Singleton;

/**
 * 處理不同環境的類別
 * 含api, web不同連線位置的管理
 * 此類別使用singleton pattern設計
 * */
public class EnvManager {
    private final Context context;

    private static EnvManager instance = null;

    //在Log中作為記錄使用的TAG
    private final String _TAG = BasicUtils.getClassTag(EnvManager.class);

    //api台地址
    public static final String API_ADDRESS_SANDBOX = "https://appapi.shop.example";
    public static final String API_ADDRESS_PRODUCTION = "https://api.shop.example";

    //web台地址
    public static final String WEB_ADDRESS_SANDBOX = "https://sandboxapp.shop.example";
    public static final String WEB_ADDRESS_PRODUCTION = "https://app.shop.example";

    //buying service在不同環境下的台地址
    public static final String API_ADDRESS_BOX_SANDBOX = "https://sandboxboxapi.shop.example";

    //不做環境區分的網址
    public static final String BOXCDNADDR1 = "https://cdn2.shop.example";

    //前台網址
    public static final String WEB_ADDRESS_MARKET_SANDBOX = "https://sandbox.shop.example";
    public static final String WEB_ADDRESS_MARKET_PRODUCTION = "https://www.shop.example";

    private EnvManager(Context context) {
        // Keeps the application context instead of whatever was passed in, so the long-lived
        // shared instance does not hold on to an Activity or Service.
        this.context = context.getApplicationContext();
        Log.d(_TAG,"EnvManager initialization!");
    }

    /**
     * 確認此註冊裝置是否在正式台
     * */
    public boolean isProduction(){
        // A stored value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException, out of this method and out of every address getter that calls it.
        int env;

        //若無法從preference中取出env的資訊,以prod為主
        if(PreferencesUtils.getSharedPreferences(this.context, "ENV") == null)
            env = EnvironmentType.PRODUCTION.getValue();
        else
            env = Integer.parseInt(PreferencesUtils.getSharedPreferences(this.context, "ENV"));

        Log.d(_TAG,
                String.format("isProduction = %s; env = %s", (env == EnvironmentType.PRODUCTION.getValue()),
                        EnvironmentType.getEnvName(env).name()));

        // Any stored code other than the production value gives false, and the three address
        // getters then return their sandbox constants.
        return env == EnvironmentType.PRODUCTION.getValue();
    }

    /**
     * 儲存目前環境到preference
     * */
    public void saveCurrentEnv(String env){

        //若已有環境資訊, 則先刪除
        if(PreferencesUtils.getSharedPreferences(this.context, "ENV") != null)
            PreferencesUtils.removeSharedPreferences(this.context, "ENV");

        //儲存環境
        PreferencesUtils.setSharedPreferences(this.context, "ENV", env);

        Log.d(_TAG, String.format("saveCurrentEnv -> env = %s", env));
    }

    /**
     * 從環境資訊中取得API台連線位置
     * */
    public String getAPIAddress(){
        if(this.isProduction())
            return EnvManager.API_ADDRESS_PRODUCTION;

        return EnvManager.API_ADDRESS_SANDBOX;
    }

    /**
     * 從環境資訊中取得APP台連線位置
     * */
    public String getWebAddress(){
        if(this.isProduction())
            return EnvManager.WEB_ADDRESS_PRODUCTION;

        return EnvManager.WEB_ADDRESS_SANDBOX;
    }

    /**
     * 從環境資訊中取得Market台連線位置
     * */
    public String getMarketWebAddress(){
        if(this.isProduction())
            return EnvManager.WEB_ADDRESS_MARKET_PRODUCTION;

        return EnvManager.WEB_ADDRESS_MARKET_SANDBOX;
    }

    /**
     * 從Preference取得環境資料
     * */
    public String getUserEnv(){
        return PreferencesUtils.getSharedPreferences(this.context, "ENV");
    }

    /**
     * 此類別的 singleton getter
     * */
    @Singleton//Dagger相關的singleton設定,無關singleton設計
    public static EnvManager getInstance(Context context){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops a thread that waited on the lock from creating a second instance. Only
        // the first caller's context is used; later context arguments are ignored.
        if(instance == null){
            synchronized (EnvManager.class){
                if(instance == null){
                    instance = new EnvManager(context);
                }
            }
        }

        return instance;
    }
}
