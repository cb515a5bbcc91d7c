/*
 * Lazily builds one Retrofit client on the application context and exposes its HttpService proxy.
 * The client has a 60-second connect timeout, uses Gson that writes null fields, and has
 * RetrofitInterceptor attached. The base URL is fixed when the instance is created, but the
 * interceptor replaces the scheme and host on every request.
 */
package com.solsarel.apps.storeappob.model.service;

import android.content.Context;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    final String _TAG = BasicUtils.getClassTag(RetrofitManager.class);

    final Context context;
    private static volatile RetrofitManager instance;
    private final HttpService httpService;

    private RetrofitManager(Context context) {
        Log.v(_TAG, "RetrofitManager -> initialize.");
        // The application context is kept so the long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                //add request interceptor to rebuild request base url
                .addInterceptor(new RetrofitInterceptor(this.context));

        // The base URL gives Retrofit the root for resolving HttpService paths. The interceptor
        // later changes only its scheme and host.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(EnvManager.getInstance(context).getAPIAddress())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .client(client.build())
                .baseUrl(EnvManager.getInstance(this.context).getAPIAddress());
        this.httpService = retrofitBuilder.build().create(HttpService.class);
    }

    @Singleton
    public static RetrofitManager getInstance(Context context) {
        // The context only matters on the first call. Later calls return the existing instance and
        // ignore the context they pass.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager(context);
                }
            }
        }
        return instance;
    }

    public HttpService getHttpService() {
        return httpService;
    }
}
