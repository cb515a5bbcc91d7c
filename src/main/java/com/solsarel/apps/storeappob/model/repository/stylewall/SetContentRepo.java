/*
 * Sends one content event to the server and reports the server's reply through a LiveData.
 * updateContent takes a prepared RequestSetContentEvent and adds a Bearer header from the stored
 * access token. It then logs the request as JSON and enqueues it on the shared Retrofit service.
 * The callback posts the ResponseBaseHasResult body on success, or null for an error status, an
 * empty 2xx body or a transport failure. The TYPE and METHOD enums hold fixed integer codes, read
 * through getValue, for event kinds and for add versus remove.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestSetContentEvent;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One observer per instance; all updateContent calls made on the same instance report through it.
 */
public class SetContentRepo {


    //-----------------------------------------------------------------------------------
    // MARK: - basic/common
    //-----------------------------------------------------------------------------------

    private final String _TAG = BasicUtils.getClassTag(SetContentRepo.class);


    //-----------------------------------------------------------------------------------
    // MARK: - Observer
    //-----------------------------------------------------------------------------------
    private final MutableLiveData<ResponseBaseHasResult> observer = new MutableLiveData<>();

    /**
     * Subscribers get the read-only view; only the callback in updateContent posts to it.
     */
    public LiveData<ResponseBaseHasResult> getObserver() {
        return observer;
    }


    //-----------------------------------------------------------------------------------
    // MARK: - Type & Method values
    //-----------------------------------------------------------------------------------

    public enum TYPE {
        /**
         * Codes are passed explicitly instead of taken from ordinal(), so reordering the constants
         * keeps them stable; for example FAVORITE.getValue() returns 2, not 1.
         */
        THUMB(1), FAVORITE(2), BROWSE_COUNT(3);

        /**
         * Set once by the private constructor and final, so each constant's code cannot change at
         * runtime.
         */
        private final int value;

        public int getValue() {
            return value;
        }

        private TYPE(int value) {
            this.value = value;
        }
    }


    public enum METHOD {
        /**
         * ADD.getValue() is 1 and REMOVE.getValue() is 2; as with TYPE, the numbers come from the
         * constructor, not the declaration order.
         */
        ADD(1), REMOVE(2);

        private final int value;

        public int getValue() {
            return value;
        }

        private METHOD(int value) {
            this.value = value;
        }
    }


    //-----------------------------------------------------------------------------------
    // MARK: - Upload content event to server
    //-----------------------------------------------------------------------------------

    public void updateContent(Context context, RequestSetContentEvent request) {

        // init the header
        String authHeader = "Bearer " + AccountUtils.getAccessToken(context);

        // Gson with serializeNulls keeps null fields in the dump, so a missing field is visible; a
        // new Gson instance is built on every call. The log label here is uploadContentEvent
        // rather than the method name, so search the logs by that label.
        Log.d(_TAG, String.format(" " +
                        "\nfunc: %s" +
                        "\nrequest: %s",
                "uploadContentEvent",
                new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(request)));

        // set content event
        Call<ResponseBaseHasResult> call = RetrofitManager.getInstance(context).getHttpService()
                .setContentEvent(authHeader, request);

        // Returns before the server answers; overlapping updates are not cancelled, so the last
        // callback to finish decides what observers hold.
        call.enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                // Error statuses reach onResponse, not onFailure, so they are handled here: the
                // code, message and error body text are logged, then null is posted.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(
                                " \nfunc: %s" +
                                        " \n%s-> onResponse" +
                                        " \nmsg: getting the response failed." +
                                        " \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "uploadContentEvent",
                                "api# /api/styleuser/setcontentevent",
                                response.code(),
                                response.message(),
                                response.errorBody().string()
                        ));
                    } catch (IOException e) {
                        // Reading the error body can throw; in that case only the exception is
                        // logged, and the null post below still follows.
                        Log.e(_TAG, String.format(
                                " \nfunc: %s " +
                                        "\n%s -> onResponse " +
                                        "\nmsg: getting the response failed. " +
                                        "\nIOException: %s",
                                "uploadContentEvent",
                                "api# /api/styleuser/setcontentevent",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else {
                    // A successful status with no body, as with 204, gives a null body and is
                    // reported as a failure.
                    if (response.body() == null) {
                        observer.postValue(null);
                    } else {
                        Log.v(_TAG, String.format(" \n%s " +
                                        "\nmsg: get the response successfully!",
                                "api# /api/styleuser/setcontentevent"));
                        observer.postValue(response.body());
                    }
                }
            }

            // No reply was received; the branches only select the log text for connectivity loss,
            // timeout or anything else.
            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                // NoConnectivityException
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nNoConnectivityException: %s",
                            "uploadContentEvent",
                            "api# /api/styleuser/setcontentevent",
                            t.getLocalizedMessage()));
                }
                else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nSocketTimeoutException: %s",
                            "uploadContentEvent",
                            "api# /api/styleuser/setcontentevent",
                            t.getLocalizedMessage()));
                }
                else {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nonFailure " +
                                    "\nother server error: %s",
                            "uploadContentEvent",
                            "api# /api/styleuser/setcontentevent",
                            t.getLocalizedMessage()));
                }

                // Every transport failure ends here, so observers get null whichever branch
                // logged.
                observer.postValue(null);

            }
        });

    }

}
