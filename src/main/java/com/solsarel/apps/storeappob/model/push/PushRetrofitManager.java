/*
 * Builds the Retrofit client for the push server once per process and hands out its PushService. A
 * nested holder class creates the instance on the first getInstance call, relying on the JVM's
 * thread-safe class initialisation with no explicit locking. Requests use Gson with null
 * serialisation and a 60-second connect timeout.
 */
package com.solsarel.apps.storeappob.model.push;

import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushRetrofitManager {
    /**
     * Logging tag taken from the class.
     */
    final String _TAG = BasicUtils.getClassTag(PushRetrofitManager.class);

    private final PushService pushService;

    @Singleton
    public static PushRetrofitManager getInstance() {
        return RetrofitManagerHolder.instance;
    }

    public PushService getPushService() {
        return pushService;
    }

    /**
     * Loaded only when getInstance first reads it, so the network setup in the constructor runs
     * lazily and only once.
     */
    private static class RetrofitManagerHolder {
        private static final PushRetrofitManager instance = new PushRetrofitManager();
    }

    /**
     * Runs once, from the holder's static initialiser.
     */
    private PushRetrofitManager() {

        Log.d(_TAG, "Push RetrofitManager -> initialize.");

        // OkHttpClient
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                //設置 Time Out 時間
                .connectTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Log.i(_TAG, "push interceptor: returns the connection the request will be executed on");
                    //返回值是該次請求的 response
                    return chain.proceed(chain.request().newBuilder().build());
                });

        // create Push Service
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://push.store.example")
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .client(okHttpClient.build())
                .build();

        // Every caller shares this one proxy, so all push calls use the same OkHttp client and
        // timeout.
        pushService = retrofit.create(PushService.class);
    }
}
