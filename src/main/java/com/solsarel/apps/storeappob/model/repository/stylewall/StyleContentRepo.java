/*
 * Loads the detail of one style content item by id and publishes it through a LiveData. Callers
 * subscribe with getObserver and then call loadStyleContent. That call adds a Bearer header built
 * from the stored access token and enqueues the call on the shared Retrofit service before
 * returning. The callback posts the ResponseStyleContent body on success. On an error status, an
 * empty 2xx body or a transport failure it posts null, and only the log says which case occurred.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps only its observer as state, so each instance reports on its own stream.
 */
public class StyleContentRepo {


    // private
    private final String _TAG = BasicUtils.getClassTag(StyleContentRepo.class);


    /**
     * Fed through postValue, which moves delivery to the main thread; values posted faster than
     * the main thread runs are merged into the latest.
     */
    private final MutableLiveData<ResponseStyleContent> observer = new MutableLiveData<>();

    /**
     * Read-only view; each load on this instance writes to this same stream.
     */
    public LiveData<ResponseStyleContent> getObserver() {
        return observer;
    }


    /**
     * Returns right away. Nothing cancels an earlier load for a different id, so if both are in
     * flight, the one that finishes last is what observers end up with.
     */
    public void loadStyleContent(Context context, String contentId) {

        // init the header
        String authHeader = "Bearer " + AccountUtils.getAccessToken(context);

        // A null content id is printed as the text null here.
        Log.d(_TAG, String.format(" " +
                        "\nfunc: %s" +
                        "\ncontent id: %s",
                "loadStyleContent",
                contentId));

        // get content detail
        Call<ResponseStyleContent> call = RetrofitManager.getInstance(context).getHttpService()
                .getStyleContent(authHeader, contentId);

        call.enqueue(new Callback<ResponseStyleContent>() {
            @Override
            public void onResponse(Call<ResponseStyleContent> call, Response<ResponseStyleContent> response) {
                // Error statuses arrive here rather than in onFailure; the error body is read as a
                // string once, for the log.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(
                                " \nfunc: %s" +
                                        " \n%s-> onResponse" +
                                        " \nmsg: getting the response failed." +
                                        " \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "loadStyleContent",
                                "api# /api/stylewall/stylecontent",
                                response.code(),
                                response.message(),
                                response.errorBody().string()
                        ));
                    } catch (IOException e) {
                        // Reached only when reading that error body throws; the null post below
                        // still follows.
                        Log.e(_TAG, String.format(
                                " \nfunc: %s " +
                                        "\n%s -> onResponse " +
                                        "\nmsg: getting the response failed. " +
                                        "\nIOException: %s",
                                "loadStyleContent",
                                "api# /api/stylewall/stylecontent",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else {
                    // A 2xx reply may carry no body, such as 204, and is then reported as null.
                    if (response.body() == null) {
                        observer.postValue(null);
                    } else {
                        Log.v(_TAG, String.format(" \n%s " +
                                        "\nmsg: get the response successfully!",
                                "api# /api/stylewall/stylecontent"));
                        observer.postValue(response.body());
                    }
                }
            }

            // Runs when no HTTP reply came back; the three branches choose only the log message
            // and share the final null post.
            @Override
            public void onFailure(Call<ResponseStyleContent> call, Throwable t) {
                // NoConnectivityException
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nNoConnectivityException: %s",
                            "loadStyleContent",
                            "api# /api/stylewall/stylecontent",
                            t.getLocalizedMessage()));
                }
                else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nSocketTimeoutException: %s",
                            "loadStyleContent",
                            "api# /api/stylewall/stylecontent",
                            t.getLocalizedMessage()));
                }
                else {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nonFailure " +
                                    "\nother server error: %s",
                            "loadStyleContent",
                            "api# /api/stylewall/stylecontent",
                            t.getLocalizedMessage()));
                }

                observer.postValue(null);

            }
        });
    }
}
