/*
 * Fetches the content of one push message, identified by its push message ID and the device ID,
 * and publishes it through a LiveData. getPushMessageByClick logs the request as JSON and enqueues
 * the call on the shared Retrofit service. Each outcome posts once: the body on a 2xx response
 * that has one, and null on any other response or on a network failure. Observers therefore treat
 * null as no message.
 */
package com.solsarel.apps.storeappob.model.repository.common;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.api.common.RequestPushMessage;
import com.solsarel.apps.storeappob.model.api.common.ResponsePushMessage;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPushMsgRepo {

    private final String _TAG = BasicUtils.getClassTag(GetPushMsgRepo.class);
    private MutableLiveData<ResponsePushMessage> observer = new MutableLiveData<>();

    public LiveData<ResponsePushMessage> getObserver() {
        if (observer == null) {
            observer = new MutableLiveData<>();
        }
        return observer;
    }

    public void getPushMessageByClick(Context context, RequestPushMessage requestPushMessage) {

        // serializeNulls makes a missing push ID or device ID show as null in this log line.
        Log.v(_TAG, String.format(" \n========== task start... ========== \n" +
                "msg: get push message! \n" +
                "response: %s \n" +
                "===================================", new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(requestPushMessage)));

        // The request object is not sent as a body. Its two fields go to the service as separate
        // arguments.
        Call<ResponsePushMessage> call = RetrofitManager.getInstance(context).getHttpService().getPushMessage(requestPushMessage.getPushMid(),
                requestPushMessage.getDeviceId());

        call.enqueue(new Callback<ResponsePushMessage>() {
            @Override
            public void onResponse(Call<ResponsePushMessage> call, Response<ResponsePushMessage> response) {
                if (response.isSuccessful() && response.body() != null) {
                    observer.postValue(response.body());
                } else { //有回應，但狀態碼非 2XX 或沒有內容

                    // Reading the error body can throw IOException, so the log call sits inside a
                    // try. The catch logs the exception instead.
                    try {
                        Log.e(_TAG, String.format(" \n%s \n%s-> onResponse \n" +
                                        "msg: getting the response failed. \n" +
                                        "return fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "getPushMessageByClick", "api# /api/MessagePool/GetMessagePoolData",
                                response.code(),
                                response.message(),
                                response.errorBody() != null ? response.errorBody().string() : null));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \n" +
                                        "func: %s \n" +
                                        " %s -> onResponse \n" +
                                        "msg: getting the response failed. \n" +
                                        "IOException: %s",
                                "getPushMessageByClick", "api# /api/MessagePool/GetMessagePoolData",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    // This post sits after the try/catch, so observers get null whether or not the
                    // error body could be read.
                    observer.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<ResponsePushMessage> call, Throwable t) {

                // The three failure branches differ only in the label they log, and all of them
                // reach the same null post below.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n" +
                                    "func: %s \n" +
                                    "%s \n" +
                                    "NoConnectivityException: %s",
                            "getPushMessageByClick", "api# /api/MessagePool/GetMessagePoolData",
                            t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n" +
                                    "func: %s \n" +
                                    "%s \n" +
                                    "SocketTimeoutException: %s",
                            "getPushMessageByClick", "api# /api/MessagePool/GetMessagePoolData",
                            t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n" +
                                    "func: %s \n" +
                                    "%s \n" +
                                    "server error: %s",
                            "getPushMessageByClick", "api# /api/MessagePool/GetMessagePoolData",
                            t.getLocalizedMessage()));
                }
                // Each failure ends with null, the same as the non-2xx path in onResponse.
                observer.postValue(null);
            }
        });

    }
}
