/*
 * Checks whether the store lists a newer Android version than the running app and publishes the
 * answer as a Boolean LiveData. getAppVersion builds the version call from the shared Retrofit
 * service and enqueues it. The callback posts true only when the reply is 2xx, its result code is
 * SUCCESS and its Android version compares above the local one. A non-2xx reply, a failed call,
 * another result code or a missing Android field posts false, and a 2xx reply with no body posts
 * nothing.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseCustomizedAppVersion;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OBApplicationModel {
    final String _TAG = BasicUtils.getClassTag(OBApplicationModel.class);

    /**
     * the MutableLiveData is used as the observer of the app version check.
     */
    final MutableLiveData<Boolean> appVersionObserver = new MutableLiveData<>();


    public OBApplicationModel() {
    }

    /**
     * LiveData keeps only the last posted value, so an observer attached after the check still
     * receives its result.
     */
    public MutableLiveData<Boolean> getAppVersionObserver(){ return this.appVersionObserver; }

    public void getAppVersion(Context context){
        // Used only to label log lines.
        final String api = "api# /api/system/version";
        Call<ResponseCustomizedAppVersion> getAppVersionApi = RetrofitManager.getInstance(context)
                .getHttpService()
                .getAppVersion();

        // enqueue returns at once, so the new thread does little more than start the call; results
        // reach the observer through postValue, which may be called from any thread.
        new Thread(() -> getAppVersionApi.enqueue(new Callback<ResponseCustomizedAppVersion>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseCustomizedAppVersion> call, @NotNull Response<ResponseCustomizedAppVersion> response) {
                        // A non-2xx reply arrives here rather than in onFailure; the error body is
                        // read only for the log before false is posted.
                        if(!response.isSuccessful()){
                            try{
                                Log.e(_TAG, String.format(" \n%s-> onResponse \nmsg: getting the response failed. \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                        api,
                                        response.code(),
                                        response.message(),
                                        response.errorBody().string()));
                            }catch(IOException ex1){
                                Log.e(_TAG, String.format(" \n%s -> onResponse \nmsg: getting the response failed. \nIOException: %s",
                                        api,
                                        ex1.getLocalizedMessage()));
                                ex1.printStackTrace();
                            }
                            // Returning here keeps the body checks below from running on an error
                            // reply.
                            getAppVersionObserver().postValue(false);
                            return;
                        }
                        // With a 2xx reply but no body no value is posted, so the observer keeps
                        // whatever it held before.
                        if(response.body() != null){
                            Log.v(_TAG, String.format(" \n%s \nmsg: get the response successfully! \nresponse: %s",
                                    api,
                                    new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));

                            // Any result code other than SUCCESS posts false without looking at
                            // the version string.
                            if(response.body().getResultCode() == APIResultCode.SUCCESS.getValue()) {
                                // Versions are compared part by part as integers, so a store
                                // "5.3.0" or "5.10.0" is above the app's "5.2.11". The store
                                // string must contain only digits and dots, or parseInt throws.
                                if(response.body().getResult().getAndroid() != null){
                                    // split takes a regex, so the dot is escaped; an unescaped dot
                                    // would match every character.
                                    final String[] currentV = BasicUtils.getAppVersion().split("\\.");
                                    final String[] storeV = response.body().getResult().getAndroid().split("\\.");
                                    // Stays 0 while the parts are equal; the first differing part
                                    // sets it to 1 (store newer) or -1 (app newer).
                                    int compared = 0;
                                    // A missing part counts as 0, so store "5.2" and app "5.2.0"
                                    // end equal and no update is reported; store "5.2.10" against
                                    // app "5.2.9" stops at the third part with 10 > 9.
                                    for (int i = 0; compared == 0 && i < Math.max(currentV.length, storeV.length); i++)
                                        compared = Integer.compare(i < storeV.length ? Integer.parseInt(storeV[i]) : 0, i < currentV.length ? Integer.parseInt(currentV[i]) : 0);
                                    Log.d(_TAG, String.format(" \nfunc: getAppVersion \ncurrent version = %s \nstore version = %s",
                                            BasicUtils.getAppVersion(),
                                            response.body().getResult().getAndroid()
                                    ));

                                    // True only when the store version is strictly greater than the
                                    // current one. Equal versions mean no update.
                                    getAppVersionObserver().postValue(compared > 0);
                                }else getAppVersionObserver().postValue(false);
                            }else getAppVersionObserver().postValue(false);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<ResponseCustomizedAppVersion> call, @NotNull Throwable t) {
                        if (t instanceof NoConnectivityException) {
                            Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nNoConnectivityException: %s",
                                            api,
                                            t.getLocalizedMessage()));
                        } else if (t instanceof SocketTimeoutException) {
                            Log.e(_TAG, String.format(" \n%s \nmsg: onFailure \nSocketTimeoutException: %s",
                                            api,
                                            t.getLocalizedMessage()));
                        } else {
                            // unexpected error:
                            Log.e(_TAG, String.format(" \n%s \nonFailure \nother server error: %s",
                                            api,
                                            t.getLocalizedMessage()));
                        }
                        // Whatever the exception type, a failed call ends in false; the type only
                        // changes the log line.
                        getAppVersionObserver().postValue(false);
                    }
                }))
                .start();
    }
}
