/*
 * Calls the KwWeb endpoint with the stored access token and a return URL, and publishes the raw
 * response body through a LiveData. getKwWeb logs the return URL and enqueues the call. Every
 * outcome ends in a post: the body when a successful response has one, and null in all other
 * cases, including network failures. Observers get a value for each call and must treat null as
 * failure.
 */
package com.solsarel.apps.storeappob.model.repository.common;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.RequestKwWeb;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetKwWebRepo {

    private final String _TAG = BasicUtils.getClassTag(GetKwWebRepo.class);
    private MutableLiveData<ResponseBaseHasResult> observer = new MutableLiveData<>();

    public LiveData<ResponseBaseHasResult> getObserver() {
        if (observer == null) {
            observer = new MutableLiveData<>();
        }
        return observer;
    }

    public void getKwWeb(Context context, final RequestKwWeb requestKwWeb) {

        // The Bearer prefix is added here, in front of whatever getAccessToken returns.
        String accessToken = "Bearer " + AccountUtils.getAccessToken(context);

        Log.d(_TAG, String.format(" \n" +
                        "func: %s \n" +
                        "%s \n" +
                        "return url: %s",
                "getKwWeb","api# /api/Account/KwWeb",
                requestKwWeb.getReturnurl()));

        // Only the return URL is taken from the request object, and it is passed to the service as
        // a plain argument.
        Call<ResponseBaseHasResult> call = RetrofitManager.getInstance(context).getHttpService().kwWeb(accessToken, requestKwWeb.getReturnurl());

        call.enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {

                // A non-2xx status and an empty body both post null, the same signal as a network
                // failure.
                if (response.isSuccessful() && response != null && response.body() != null){
                    observer.postValue(response.body());
                } else {
                    observer.postValue(null);
                }
            }
            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {

                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format("%s ->%s -> onFailure -> NoConnectivityException: %s",
                            "getKwWeb","api# /api/Account/KwWeb",
                            t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format("%s ->%s -> onFailure -> SocketTimeoutException: %s",
                            "getKwWeb","api# /api/Account/KwWeb",
                            t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format("%s ->%s -> onFailure -> other server error: %s",
                            "getKwWeb","api# /api/Account/KwWeb",
                            t.getLocalizedMessage()));
                }
                // This post runs after every failure type is logged, so observers are never left
                // without a value.
                observer.postValue(null);

            }
        });

    }
}
