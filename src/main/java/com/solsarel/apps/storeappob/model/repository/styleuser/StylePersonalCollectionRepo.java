/*
 * Fetches the signed-in user's personal collection from the style-user API and delivers it through
 * a LiveData. loadPersonalCollection prefixes the stored access token with "Bearer " for the
 * authorization argument and logs the request as pretty JSON. It then enqueues
 * getPersonalCollection on the shared RetrofitManager service. The callback posts the parsed body
 * only when the HTTP status is successful and a body was parsed. An error status, a missing body
 * or a transport failure each post null instead, so observers treat null as "no collection
 * available".
 */
package com.solsarel.apps.storeappob.model.repository.styleuser;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestCollection;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonalCollection;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StylePersonalCollectionRepo {

    private final String _TAG = BasicUtils.getClassTag(StylePersonalCollectionRepo.class);
    /**
     * Shared by every loadPersonalCollection call on this instance; overlapping calls post to the
     * same holder, and whichever completes last supplies the value observers keep.
     */
    private MutableLiveData<ResponsePersonalCollection> observer = new MutableLiveData<>();

    public LiveData<ResponsePersonalCollection> getObserver() {
        if (observer == null) {
            observer = new MutableLiveData<>();
        }
        return observer;
    }

    public void loadPersonalCollection(Context context, RequestCollection request) {
        // The token is read at each call, so a token stored since the previous call is used
        // without recreating the repository.
        String accessToken = "Bearer " + AccountUtils.getAccessToken(context);

        // serializeNulls keeps unset request fields visible as null in the logged JSON, which
        // helps compare what the caller filled in.
        Log.d(_TAG, String.format(" \nfunc: loadPersonalCollection \nrequest: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(request)));

        // Asynchronous: the method returns before the response arrives, and results come only
        // through the observer.
        RetrofitManager.getInstance(context).getHttpService().getPersonalCollection(accessToken, request).enqueue(new Callback<ResponsePersonalCollection>() {
            @Override
            public void onResponse(Call<ResponsePersonalCollection> call, Response<ResponsePersonalCollection> response) {
                // A non-2xx status logs code, message and error body text; if reading that text
                // throws, the IOException is logged instead, and null is posted either way.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(" \nfunc: getPersonalCollectionData \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", "api# /api/StyleUser/Personal", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \nfunc: getPersonalCollectionData \n%s -> onResponse \nmsg: getting the response faile"
                                + "d. \nIOException: %s", "api# /api/StyleUser/Personal", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else if (response.body() == null) {
                    observer.postValue(null);
                } else {
                    Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!", "api# /api/StyleUser/Personal"));
                    observer.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponsePersonalCollection> call, Throwable t) {
                // Connectivity, timeout and other failures differ only in their log text; all
                // three post null.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: getPersonalCollectionData \n%s \nmsg: onFailure \nNoConnectivityException: %s", "api# /api/StyleUser/Personal", t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: getPersonalCollectionData \n%s \nmsg: onFailure \nSocketTimeoutException: %s", "api# /api/StyleUser/Personal", t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \nfunc: getPersonalCollectionData \n%s \nonFailure \nother server error: %s", "api# /api/StyleUser/Personal", t.getLocalizedMessage()));
                }
                observer.postValue(null);
            }
        });
    }
}
