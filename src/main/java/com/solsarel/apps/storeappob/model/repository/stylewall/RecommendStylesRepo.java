/*
 * Fetches recommended styles for a request string and publishes the result through one LiveData.
 * Callers subscribe with getObserver and then call loadRecommendStyles. That call attaches a
 * Bearer token built from the stored access token, enqueues the call on the shared Retrofit
 * service and returns right away. When the callback fires, it posts the parsed body on success, or
 * null for an error status, an empty 2xx body or a transport failure. Observers must treat null as
 * failed without knowing which case occurred.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendStyles;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no state besides its observer; separate instances report on separate streams.
 */
public class RecommendStylesRepo {

    // private
    private final String _TAG = BasicUtils.getClassTag(RecommendStylesRepo.class);


    /**
     * Written only from the callback below via postValue, which delivers on the main thread; posts
     * that come back-to-back before delivery collapse to the newest.
     */
    private final MutableLiveData<ResponseRecommendStyles> observer = new MutableLiveData<>();

    /**
     * Read-only view for subscribers; every call to loadRecommendStyles on this instance updates
     * this same stream.
     */
    public LiveData<ResponseRecommendStyles> getObserver() {
        return observer;
    }


    /**
     * The request string goes to the service unchanged. Nothing tracks calls in flight, so a
     * second load started before the first finishes lets whichever ends last set the value.
     */
    public void loadRecommendStyles(Context context, String request) {

        // init the header
        String authHeader = "Bearer " + AccountUtils.getAccessToken(context);

        // Logged at debug level before the call, so a log entry exists even if the request never
        // completes.
        Log.d(_TAG, String.format(" " +
                        "\nfunc: %s" +
                        "\nrequest: %s",
                "loadRecommendStyles",
                request));

        // get recommended styles
        Call<ResponseRecommendStyles> call = RetrofitManager.getInstance(context).getHttpService()
                .getRecommendStyles(authHeader, request);

        // enqueue sends the call in the background and later invokes exactly one of onResponse or
        // onFailure.
        call.enqueue(new Callback<ResponseRecommendStyles>() {
            @Override
            public void onResponse(Call<ResponseRecommendStyles> call, Response<ResponseRecommendStyles> response) {
                // An error status still arrives in onResponse; the code, message and error body
                // text go to the log before null is posted.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(
                                " \nfunc: %s" +
                                        " \n%s-> onResponse" +
                                        " \nmsg: getting the response failed." +
                                        " \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "loadRecommendStyles",
                                "api# /api/stylewall/recommendstyles",
                                response.code(),
                                response.message(),
                                response.errorBody().string()
                        ));
                    } catch (IOException e) {
                        // Reading the error body stream failed, so only this message and the stack
                        // trace are recorded.
                        Log.e(_TAG, String.format(
                                " \nfunc: %s " +
                                        "\n%s -> onResponse " +
                                        "\nmsg: getting the response failed. " +
                                        "\nIOException: %s",
                                "loadRecommendStyles",
                                "api# /api/stylewall/recommendstyles",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    // The same null as on the other failure paths, posted whichever log branch
                    // ran.
                    observer.postValue(null);
                } else {
                    // A 2xx can still carry no body, for example 204, and is then treated as a
                    // failure.
                    if (response.body() == null) {
                        observer.postValue(null);
                    } else {
                        Log.v(_TAG, String.format(" \n%s " +
                                        "\nmsg: get the response successfully!",
                                "api# /api/stylewall/recommendstyles"));
                        observer.postValue(response.body());
                    }
                }
            }

            // Only the log message differs between connectivity loss, timeout and any other
            // throwable; all three end with the null post below.
            @Override
            public void onFailure(Call<ResponseRecommendStyles> call, Throwable t) {
                // NoConnectivityException
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nNoConnectivityException: %s",
                            "loadRecommendStyles",
                            "api# /api/stylewall/recommendstyles",
                            t.getLocalizedMessage()));
                }
                else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nSocketTimeoutException: %s",
                            "loadRecommendStyles",
                            "api# /api/stylewall/recommendstyles",
                            t.getLocalizedMessage()));
                }
                else {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nonFailure " +
                                    "\nother server error: %s",
                            "loadRecommendStyles",
                            "api# /api/stylewall/recommendstyles",
                            t.getLocalizedMessage()));
                }

                observer.postValue(null);

            }
        });
    }
}
