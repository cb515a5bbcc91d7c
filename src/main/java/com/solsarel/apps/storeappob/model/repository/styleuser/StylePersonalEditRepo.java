/*
 * Uploads edits to the signed-in user's personal profile and reports the server's reply through a
 * LiveData. uploadPersonalEditData builds a "Bearer " authorization value from the stored access
 * token and logs the request as pretty JSON with nulls. It then enqueues uploadPersonalEdit on the
 * shared RetrofitManager service. The callback posts the ResponseBaseHasResult body only for a
 * successful status with a parsed body; any other outcome posts null, so observers treat null as a
 * failed upload.
 */
package com.solsarel.apps.storeappob.model.repository.styleuser;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestPersonEdit;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StylePersonalEditRepo {

    private static final String _TAG = BasicUtils.getClassTag(StylePersonalEditRepo.class);
    /**
     * Final and created with the instance, so getObserver always returns the same holder; every
     * upload through this repository reports to it, and the latest completed upload's result is
     * the one observers end up with.
     */
    private final MutableLiveData<ResponseBaseHasResult> observer = new MutableLiveData<>();

    public LiveData<ResponseBaseHasResult> getObserver() {
        return observer;
    }

    public void uploadPersonalEditData(Context context, RequestPersonEdit request) {
        // The token is read fresh for each upload, so the header follows the account currently
        // stored.
        String accessToken = "Bearer " + AccountUtils.getAccessToken(context);

        // Logged before sending; serializeNulls shows fields the caller left unset as explicit
        // nulls.
        Log.v(_TAG, String.format(" \nfunc: uploadPersonalEditData \nrequest: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)));

        // enqueue makes the call asynchronous; callers must observe getObserver() to learn the
        // outcome.
        RetrofitManager.getInstance(context).getHttpService().uploadPersonalEdit(accessToken, request).enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                // Error status: the error body text is read only for logging, and a failure to
                // read it is logged separately; both paths fall through to posting null.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(" \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", "api# /api/StyleUser/PersonalEdit", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s", "api# /api/StyleUser/PersonalEdit", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else if (response.body() == null) {
                    observer.postValue(null);
                } else {
                    Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!", "api# /api/StyleUser/PersonalEdit"));
                    observer.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                // The failure type only selects the log message; every case posts null.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nNoConnectivityException: %s", "api# /api/StyleUser/PersonalEdit", t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nSocketTimeoutException: %s", "api# /api/StyleUser/PersonalEdit", t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n%s \nonFailure \nother server error: %s", "api# /api/StyleUser/PersonalEdit", t.getLocalizedMessage()));
                }
                observer.postValue(null);
            }
        });
    }
}
