/*
 * Loads a style-user profile, either the signed-in user's own or one chosen by ID, and delivers it
 * through a single LiveData. loadProfile calls getPersonal with only a "Bearer " token built from
 * the stored access token. viewProfile calls viewPersonal with that token plus a profile ID. Both
 * enqueue on the shared RetrofitManager service and use the same callback shape: the body is
 * posted on a successful status with a parsed body, and null on an error status, a missing body or
 * a transport failure. Because both methods post to one observer, a value does not say which call
 * produced it; if both run, the one that completes last decides what observers keep.
 */
package com.solsarel.apps.storeappob.model.repository.styleuser;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StylePersonalRepo {

    private final String _TAG = BasicUtils.getClassTag(StylePersonalRepo.class);
    /**
     * Final and shared by loadProfile and viewProfile. Example: calling loadProfile and then
     * viewProfile("42") leaves observers with whichever response arrives second, not necessarily
     * the profile for "42".
     */
    private final MutableLiveData<ResponsePersonal> observer = new MutableLiveData<>();

    /**
     * Always the same holder, so observers registered once see results of both profile calls.
     */
    public LiveData<ResponsePersonal> getObserver() {
        return observer;
    }

    /**
     * Sends no profile ID; the profile returned is the one tied to the token.
     */
    public void loadProfile(Context context) {
        // The token is read at each call, so a newly stored token is used on the next load.
        String bearer = "Bearer " + AccountUtils.getAccessToken(context);
        Log.d(_TAG, String.format(" \nfunc: %s \n%s", "loadProfile", "api# /api/StyleUser/Personal"));

        // Returns before the request finishes; the result comes only through the observer.
        RetrofitManager.getInstance(context).getHttpService().getPersonal(bearer).enqueue(new Callback<ResponsePersonal>() {
            @Override
            public void onResponse(Call<ResponsePersonal> call, Response<ResponsePersonal> response) {
                // Error status: code, message and error body text are logged, with a read failure
                // logged as an IOException instead; null is posted in both cases.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: getting the response failed. \nreturn fatal error: {network"
                                + " status = %d}, {HTTP status message = %s} {error body = %s}", "loadProfile", "api# /api/StyleUser/Personal", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: getting the response faile" + "d. \nIOException: %s", "loadProfile", "api# /api/StyleUser/Personal", e.getLocalizedMessage()));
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
            public void onFailure(Call<ResponsePersonal> call, Throwable t) {
                // The failure type only changes the log text; each branch posts null.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nNoConnectivityException: %s", "loadProfile", "api# /api/StyleUser/Personal", t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nSocketTimeoutException: %s", "loadProfile", "api# /api/StyleUser/Personal", t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nonFailure \nother server error: %s", "loadProfile", "api# /api/StyleUser/Personal", t.getLocalizedMessage()));
                }
                observer.postValue(null);
            }
        });
    }

    /**
     * profileId is passed through to viewPersonal unchanged and also logged, so the log shows
     * which profile was requested.
     */
    public void viewProfile(Context context, String profileId) {
        String bearer = "Bearer " + AccountUtils.getAccessToken(context);
        Log.d(_TAG, String.format(" \nfunc: %s \n%s \npersonal id: %s", "viewProfile", "api# /api/styleuser/personalview", profileId));

        // Same token handling and asynchronous delivery as loadProfile, and the result goes to the
        // same observer.
        RetrofitManager.getInstance(context).getHttpService().viewPersonal(bearer, profileId).enqueue(new Callback<ResponsePersonal>() {
            @Override
            public void onResponse(Call<ResponsePersonal> call, Response<ResponsePersonal> response) {
                // Error status handling mirrors loadProfile: logged, then null posted whether or
                // not the error body could be read.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", "viewProfile", "api# /api/styleuser/personalview", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: getting the response faile" + "d. \nIOException: %s", "viewProfile", "api# /api/styleuser/personalview", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else if (response.body() == null) {
                    observer.postValue(null);
                } else {
                    Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully!", "api# /api/styleuser/personalview"));
                    observer.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponsePersonal> call, Throwable t) {
                // Connectivity, timeout and other errors are told apart only in the log; all post
                // null.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nNoConnectivityException: %s", "viewProfile", "api# /api/styleuser/personalview", t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nmsg: onFailure \nSocketTimeoutException: %s", "viewProfile", "api# /api/styleuser/personalview", t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nonFailure \nother server error: %s", "viewProfile", "api# /api/styleuser/personalview", t.getLocalizedMessage()));
                }
                observer.postValue(null);
            }
        });
    }
}
