/*
 * Handles the Retrofit response for a product-score request sent by GuessLikeActivity. A
 * successful HTTP response whose result code equals SUCCESS clears and resets the rated-product
 * table on the database write executor; any other outcome is only logged. Every path ends by
 * dismissing the activity's progress bar. The callback reads the activity's dao, _TAG and
 * progressbar fields directly, so it must be built with the activity that issued the call.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GuessLikeResponseCallback implements Callback<ResponseBase> {

    final GuessLikeActivity activity;
    final String tag;
    final String api;

    /**
     * @param activity  A guess-like activity.
     * @param tag A function name.
     * @param api A web-api name.
     */
    GuessLikeResponseCallback(GuessLikeActivity activity, String tag, String api) {
        this.activity = activity;
        this.tag = tag;
        this.api = api;
    }

    /**
     * Invoked when an HTTP response is received; on success the rated product is removed from the db.
     */
    @Override
    public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response) {
        if(response.isSuccessful()) {
            // Result codes are read only for HTTP-successful responses; a non-2xx response skips
            // logging and goes straight to dismissing the progress bar.
            if(response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                // delete the product:
                OBDatabase.databaseWriteExecutor.execute(() -> {
                    // The delete runs before the reset, both off the main thread, and the log line
                    // only runs after both have returned.
                    activity.dao.deleteRatedProdTable();
                    activity.dao.resetRatedProdTable();
                    Log.v(activity._TAG, String.format(" \n%s \n%s \nresult code = %d \nmsg: set the product's score successful, delete the product from the db.", tag, api, response.body().resultCode));
                });
            }
            else {
                Log.e(activity._TAG, String.format(" \n%s \n%s \nresult code = %d \nreason code = %s \nmsg: set the product's score failure, do nothing.", tag, api, response.body().resultCode, response.body().reasonCode));
            }
        }

        // The progress bar is dismissed without waiting for the queued database work, so it can
        // close before the table is cleared.
        activity.progressbar.dismiss(activity);
    }

    @Override
    public void onFailure(Call<ResponseBase> call, Throwable t) {
        // Failures are only logged by kind, with no retry and no message shown to the user.
        if (t instanceof NoConnectivityException) {
            Log.e(activity._TAG, String.format(" \n%s \n%s \nNoConnectivityException: %s", tag, api, t.getLocalizedMessage()));
        }
        else {
            if (t instanceof SocketTimeoutException) {
                Log.e(activity._TAG, String.format(" \n%s \n%s \nSocketTimeoutException: %s", tag, api, t.getLocalizedMessage()));
            } else {
                Log.e(activity._TAG, String.format(" \n%s \n%s \nserver error: %s", tag, api, t.getLocalizedMessage()));
            }
        }

        activity.progressbar.dismiss(activity);
    }
}
