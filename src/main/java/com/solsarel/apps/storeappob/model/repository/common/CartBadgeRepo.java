/*
 * Fetches the number of items in the cart and publishes it through a LiveData for the badge.
 * updateCartBadge sends the access token as a Bearer header, with the store value from a new
 * RequestGetCartItemCounts. The count is posted only when the HTTP call succeeds and the body's
 * result code matches APIResultCode.SUCCESS. Every other outcome only logs, so observers keep
 * their previous count.
 */
package com.solsarel.apps.storeappob.model.repository.common;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.RequestGetCartItemCounts;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartBadgeRepo {

    private final String _TAG = BasicUtils.getClassTag(CartBadgeRepo.class);
    /**
     * Created once and never replaced. getObserver exposes it as LiveData, so only this class can
     * post to it.
     */
    private final MutableLiveData<Integer> observer = new MutableLiveData<>();

    public LiveData<Integer> getObserver() { return observer; }

    public void updateCartBadge(Context context) {

        // The store value comes from a newly constructed request object, so it is whatever that
        // class sets on construction.
        Call<ResponseBaseHasResult> call = RetrofitManager.getInstance(context).getHttpService().getCartItemCounts("Bearer " + AccountUtils.getAccessToken(context),
                new RequestGetCartItemCounts().getStore());

        call.enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {

                if (response.isSuccessful()) {
                    Log.v(_TAG, String.format(" \n%s \n%s \n" +
                            "msg: get response success, response code = %d \n" +
                            "response body: %s",
                            "updateCartCount", "api# /api/Cart/CartItemCount",
                            response.code(),
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body())));
                    // A 2xx is not enough: the body must be present and carry the success result
                    // code, or nothing is posted.
                    if (response.body() != null  &&
                            response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                        // The cast requires result to be a Double, and intValue truncates it, so
                        // 3.0 becomes 3.
                        int count = ((Double) response.body().result).intValue();
                        // postValue hands the count to the main thread. If several counts arrive
                        // before it runs, observers see only the last one.
                        observer.postValue(count);
                    }
                } else {
                    // readErrorBody gives null or an exception message rather than throwing, so
                    // this log line cannot fail while reading the body.
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "msg: get response failed, response code = %d \n" +
                            "response error body: %s",
                            "updateCartCount", "api# /api/Cart/CartItemCount",
                            response.code(),
                            AddDeviceLogRepo.readErrorBody(response)));

                }
            }
            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {

                // Every failure branch only logs and none posts, so the badge keeps its last
                // count.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "NoConnectivityException: %s",
                            "updateCartCount", "api# /api/Cart/CartItemCount",
                            t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "SocketTimeoutException: %s",
                            "updateCartCount", "api# /api/Cart/CartItemCount",
                            t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "other server error: %s",
                            "updateCartCount", "api# /api/Cart/CartItemCount",
                            t.getLocalizedMessage()));
                }
            }
        });

    }

}
