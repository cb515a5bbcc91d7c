/*
 * Sends a follow-status change for a style-user profile and reports the server's reply through a
 * LiveData. uploadFollowStatus builds a "Bearer " value from the stored access token and logs the
 * request as pretty JSON with nulls. It then enqueues setFollowPersonal on the shared
 * RetrofitManager service. The callback posts the ResponseBaseHasResult body only for a successful
 * status with a parsed body, and null for an error status, a missing body or a transport failure,
 * so observers read null as "change not confirmed".
 */
package com.solsarel.apps.storeappob.model.repository.styleuser;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestSetFollowPersonal;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StyleSetFollowPersonalRepo {

    private static final String _TAG = BasicUtils.getClassTag(StyleSetFollowPersonalRepo.class);
    /**
     * Final and shared by every uploadFollowStatus call on this instance; when several follow
     * changes overlap, observers keep the result of whichever completes last.
     */
    private final MutableLiveData<ResponseBaseHasResult> observer = new MutableLiveData<>();

    public LiveData<ResponseBaseHasResult> getObserver() {
        return observer;
    }

    public void uploadFollowStatus(Context context, RequestSetFollowPersonal request) {
        // The token is read per call, so the current stored account is used each time.
        String accessToken = "Bearer " + AccountUtils.getAccessToken(context);

        // The logged function name differs from the method name; serializeNulls makes unset
        // request fields appear as null.
        Log.v(_TAG, String.format(" \nfunc: setFollowStatus \nrequest: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)));

        // enqueue makes the call asynchronous; the caller learns the outcome only through
        // getObserver().
        RetrofitManager.getInstance(context).getHttpService().setFollowPersonal(accessToken, request).enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                // Error status: the error body text is read for logging, a failed read is logged
                // as an IOException, and either way null is posted.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(" \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", "api# /api/StyleUser/SetFollowPersonal", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s", "api# /api/StyleUser/SetFollowPersonal", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else if (response.body() == null) {
                    observer.postValue(null);
                } else {
                    Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!", "api# /api/StyleUser/SetFollowPersonal"));
                    observer.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                // The failure type selects only the log message; every branch posts null.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nNoConnectivityException: %s", "api# /api/StyleUser/SetFollowPersonal", t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nSocketTimeoutException: %s", "api# /api/StyleUser/SetFollowPersonal", t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n%s \nonFailure \nother server error: %s", "api# /api/StyleUser/SetFollowPersonal", t.getLocalizedMessage()));
                }
                observer.postValue(null);
            }
        });
    }
}
