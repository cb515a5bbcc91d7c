/*
 * Loads one page of the style wall collection and publishes it through a LiveData.
 * loadStyleCollection packs page, count, filter value and a sort code into a
 * RequestStyleCollection and logs it as JSON. It then adds a Bearer header from the stored access
 * token and enqueues the call on the shared Retrofit service. The callback posts the body on
 * success, or null for an error status, an empty 2xx body or a transport failure. SORT_METHOD
 * supplies the integer sort code placed in the request.
 */
package com.solsarel.apps.storeappob.model.repository.stylewall;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestStyleCollection;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleCollection;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance has its own observer; pages loaded on one instance all arrive on the same stream,
 * each replacing the previous one.
 */
public class StyleCollectionRepo {

    //-----------------------------------------------------------------------------------
    // MARK: - basic/common
    //-----------------------------------------------------------------------------------

    private final String _TAG = BasicUtils.getClassTag(StyleCollectionRepo.class);


    //-----------------------------------------------------------------------------------
    // MARK: - Observer
    //-----------------------------------------------------------------------------------
    private final MutableLiveData<ResponseStyleCollection> observer = new MutableLiveData<>();

    /**
     * Read-only view for subscribers; only the callback in loadStyleCollection posts to it.
     */
    public LiveData<ResponseStyleCollection> getObserver() {
        return observer;
    }


    //------------------------------------------------------------------------------
    // MARK: - Sort Method
    //------------------------------------------------------------------------------
    public enum SORT_METHOD {
        /**
         * The request carries getValue, not the enum itself, so ASCENDING is sent as 1 and
         * DESCENDING as 2.
         */
        ASCENDING(1), DESCENDING(2);

        private final int value;

        public int getValue() {
            return value;
        }

        /**
         * Codes come from these constructor arguments, not ordinal(), so reordering the constants
         * does not change what is sent.
         */
        SORT_METHOD(int value) {
            this.value = value;
        }
    }

    //-----------------------------------------------------------------------------------
    // MARK: - Load StyleCollection from server's StyleWall
    //-----------------------------------------------------------------------------------

    public void loadStyleCollection(Context context,
                                    int page,
                                    int count,
                                    int filterValue,
                                    SORT_METHOD sortMethod) {


        // init the header
        String authHeader = "Bearer " + AccountUtils.getAccessToken(context);

        // create the request
        RequestStyleCollection request = new RequestStyleCollection(page, count, filterValue, sortMethod.getValue());

        // sortMethod must be non-null, since its getValue is read while the request is built,
        // before anything is logged or sent. With page 2, count 20, filter 0 and DESCENDING, the
        // request holds 2, 20, 0 and 2.
        Log.d(_TAG, String.format(" " +
                        "\nfunc: %s" +
                        "\nrequest: %s",
                "loadStyleCollection",
                new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(request)));

        // get style collection
        Call<ResponseStyleCollection> call = RetrofitManager.getInstance(context).getHttpService()
                .getStyleCollection(authHeader, request);

        // Returns at once. A second page request started before the first finishes is not
        // cancelled, so callbacks can post out of order and the last to finish wins.
        call.enqueue(new Callback<ResponseStyleCollection>() {
            @Override
            public void onResponse(Call<ResponseStyleCollection> call, Response<ResponseStyleCollection> response) {
                // Retrofit delivers error statuses to onResponse, so they are handled here: the
                // status code, message and error body text go to the log, then null is posted.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(
                                " \nfunc: %s" +
                                        " \n%s-> onResponse" +
                                        " \nmsg: getting the response failed." +
                                        " \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "loadStyleCollection",
                                "api# /api/stylewall/stylecollection",
                                response.code(),
                                response.message(),
                                response.errorBody().string()
                        ));
                    } catch (IOException e) {
                        // Reading the error body failed; only this exception is logged, and the
                        // null post below still runs.
                        Log.e(_TAG, String.format(
                                " \nfunc: %s " +
                                        "\n%s -> onResponse " +
                                        "\nmsg: getting the response failed. " +
                                        "\nIOException: %s",
                                "loadStyleCollection",
                                "api# /api/stylewall/stylecollection",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                } else {
                    // In this repo the verbose success message is written in the null-body branch,
                    // and a non-null body is posted with no log line.
                    if (response.body() == null) {
                        Log.v(_TAG, String.format(" \n%s " +
                                        "\nmsg: get the response successfully!",
                                "api# /api/stylewall/stylecollection"));
                        // A 2xx with no body, for example 204, is reported to observers the same
                        // way as a failure.
                        observer.postValue(null);
                    } else {
                        observer.postValue(response.body());
                    }
                }
            }

            // No reply was received; connectivity loss, timeout and any other throwable differ
            // only in their log text.
            @Override
            public void onFailure(Call<ResponseStyleCollection> call, Throwable t) {
                // NoConnectivityException
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nNoConnectivityException: %s",
                            "loadStyleCollection",
                            "api# /api/stylewall/stylecollection",
                            t.getLocalizedMessage()));
                }
                else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nmsg: onFailure " +
                                    "\nSocketTimeoutException: %s",
                            "loadStyleCollection",
                            "api# /api/stylewall/stylecollection",
                            t.getLocalizedMessage()));
                }
                else {
                    Log.e(_TAG, String.format(" " +
                                    "\nfunc: %s " +
                                    "\n%s " +
                                    "\nonFailure " +
                                    "\nother server error: %s",
                            "loadStyleCollection",
                            "api# /api/stylewall/stylecollection",
                            t.getLocalizedMessage()));
                }

                // Every transport failure ends with this null, whichever branch logged.
                observer.postValue(null);

            }
        });
    }

}
