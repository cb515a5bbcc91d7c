/*
 * Fetches recommended events for one content id and publishes the outcome through one LiveData. A
 * caller subscribes with getObserver and then calls loadRecommendEvents. That call adds a Bearer
 * token, enqueues the request through the shared Retrofit service and returns at once. The
 * Retrofit callback later posts either the parsed body or null. Null is posted for a non-2xx
 * status, for a 2xx with no body and for a transport failure, so the value alone cannot tell these
 * apart; only the log can.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendEvents;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance owns its own observer, so two instances never see each other's results.
 */
public class RecommendEventsRepo {

    // private
    private final String _TAG = BasicUtils.getClassTag(RecommendEventsRepo.class);


    /**
     * postValue hands values to the main thread, so it works on whatever thread the callback runs;
     * if several values are posted before the main thread runs, observers get only the last one.
     */
    private final MutableLiveData<ResponseRecommendEvents> observer = new MutableLiveData<>();

    /**
     * Returned as read-only LiveData so only this class can post; every load on this instance
     * reports on this same stream.
     */
    public LiveData<ResponseRecommendEvents> getObserver() {
        return observer;
    }


    /**
     * Returns before any result exists. Overlapping calls are not cancelled, so the one whose
     * callback finishes last decides the value observers end up with.
     */
    public void loadRecommendEvents(Context context, String contentId) {

        // init the header
        String authHeader = "Bearer " + AccountUtils.getAccessToken(context);

        // String.format prints a null content id as the text null, so a missing id shows up here.
        Log.d(_TAG, String.format(" " +
                        "\nfunc: %s" +
                        "\ncontent id: %s",
                "loadRecommendEvents",
                contentId));

        // get recommended events
        Call<ResponseRecommendEvents> call = RetrofitManager.getInstance(context).getHttpService()
                .getRecommendEvents(authHeader, contentId);

        call.enqueue(new Callback<ResponseRecommendEvents>() {
            @Override
            public void onResponse(Call<ResponseRecommendEvents> call, Response<ResponseRecommendEvents> response) {
                // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx, so a failed
                // status must be caught here rather than in onFailure.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(
                                " \nfunc: %s" +
                                        " \n%s-> onResponse" +
                                        " \nmsg: getting the response failed." +
                                        " \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "loadRecommendEvents",
                                "api# /api/stylewall/recommendevents",
                                response.code(),
                                response.message(),
                                response.errorBody().string()
                        ));
                    } catch (IOException e) {
                        // Reached when reading the error body as a string throws; a response body
                        // stream can be read only once.
                        Log.e(_TAG, String.format(
                                " \nfunc: %s " +
                                        "\n%s -> onResponse " +
                                        "\nmsg: getting the response failed. " +
                                        "\nIOException: %s",
                                "loadRecommendEvents",
                                "api# /api/stylewall/recommendevents",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    // Posted after either log path, so observers still receive an end signal for
                    // this request.
                    observer.postValue(null);
                } else {
                    // A 2xx reply with no content, such as 204, gives a null body and is reported
                    // the same way as a failure.
                    if (response.body() == null) {
                        observer.postValue(null);
                    } else {
                        Log.v(_TAG, String.format(" \n%s " +
                                        "\nmsg: get the response successfully!",
                                "api# /api/stylewall/recommendevents"));
                        observer.postValue(response.body());
                    }
                }
            }

            // Runs when no HTTP reply was received; the three branches only pick the log text, and
            // all of them end in the same null post.
            @Override
            public void onFailure(Call<ResponseRecommendEvents> call, Throwable t) {
                // NoConnectivityException
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nNoConnectivityException: %s",
                            "loadRecommendEvents",
                            "api# /api/stylewall/recommendevents",
                            t.getLocalizedMessage()));
                }
                else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nSocketTimeoutException: %s",
                            "loadRecommendEvents",
                            "api# /api/stylewall/recommendevents",
                            t.getLocalizedMessage()));
                }
                else {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nonFailure " +
                                    "\nother server error: %s",
                            "loadRecommendEvents",
                            "api# /api/stylewall/recommendevents",
                            t.getLocalizedMessage()));
                }

                observer.postValue(null);

            }
        });
    }
}
