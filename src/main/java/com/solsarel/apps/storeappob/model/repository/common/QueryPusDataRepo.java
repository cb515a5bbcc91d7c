/*
 * Asks the push service whether a message is waiting for this device, and publishes the reply
 * through a LiveData. queryPushMessage builds a checksum string from the device ID and takes its
 * CRC32. It sends that CRC32 next to a body holding a fixed project name, platform 1 and the
 * device ID. It uses PushRetrofitManager, a client separate from the RetrofitManager the other
 * repositories here use. Each outcome posts one value: the body on a 2xx with a body, and null on
 * a non-2xx, an empty body or a network failure.
 */
package com.solsarel.apps.storeappob.model.repository.common;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ChecksumUtils;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.push.PushRetrofitManager;
import com.solsarel.apps.storeappob.model.push.RequestPushBase;
import com.solsarel.apps.storeappob.model.push.ResponsePushQuery;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QueryPusDataRepo {
    private final String _TAG = BasicUtils.getClassTag(QueryPusDataRepo.class);
    private MutableLiveData<ResponsePushQuery> observer = new MutableLiveData<>();

    public LiveData<ResponsePushQuery> getObserver() {
        if (observer == null) {
            observer = new MutableLiveData<>();
        }
        return observer;
    }

    public void queryPushMessage(Context context) {

        // The checksum is built from the device ID, which is read again for the body. The CRC32
        // sent with the call is therefore derived from the same ID the body carries.
        String checksum = ChecksumUtils.getQueryChecksumValue(BasicUtils.getDeviceID(context)); //計算出檢查碼字串
        String crc32 = BasicUtils.generateCRC32(checksum); //計算 crc32
        RequestPushBase requestPushBase = new RequestPushBase(); //把裝置ID放進 request body，crc32 另外送出
        // The project name and the platform value are fixed. Only the device field differs from
        // one device to another.
        requestPushBase.setProject("OBDESIGN");
        requestPushBase.setPlatform(1);
        requestPushBase.setDevice(BasicUtils.getDeviceID(context));

        Log.v(_TAG, String.format(" \n========== task start... ========== \n" +
                "msg: query the push message! \n" +
                "response: %s \n" +
                "===================================", new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(requestPushBase)));
        // The CRC32 is passed to the service as its own argument, separate from the request body.
        Call<ResponsePushQuery> call = PushRetrofitManager.getInstance().getPushService().queryPushMessage(crc32, requestPushBase);
        call.enqueue(new Callback<ResponsePushQuery>() {
            @Override
            public void onResponse(Call<ResponsePushQuery> call, Response<ResponsePushQuery> response) {

                // Non-2xx responses are handled first and return, so the code below runs only for
                // 2xx responses.
                if (!response.isSuccessful()) { //有回應，但狀態碼非 2XX

                    // The log call is wrapped because reading the error body can throw
                    // IOException. The catch logs that exception instead, and null is posted in
                    // both cases.
                    try {
                        Log.e(_TAG, String.format(" \n" +
                                        "func: %s \n" +
                                        "%s -> onResponse \n" +
                                        "msg: getting response failed.\r\n" +
                                        "\treturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}",
                                "queryPushMessage", "api# /api/device/query, query",
                                response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \n" +
                                        "func: %s \n" +
                                        "%s -> onResponse \n" +
                                        "msg: getting response failed. \n" +
                                        "IOException: %s",
                                "queryPushMessage", "api# /api/device/query, query",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    observer.postValue(null);
                    return;
                }

                // A 2xx with an empty body posts null and returns, like the error paths.
                // Observers are still notified that the request has finished.
                if (response.body() == null) {
                    observer.postValue(null);
                    return;
                }

                // postValue is asynchronous, so the body may already reach observers before the
                // success line below is written.
                observer.postValue(response.body());
                Log.v(_TAG, String.format(" \n" +
                                "func: %s \n" +
                                "%s -> onResponse \n" +
                                "msg: get response is successful",
                        "queryPushMessage", "api# /api/device/query, query"));

            }

            @Override
            public void onFailure(Call<ResponsePushQuery> call, Throwable t) {

                // The failure type only changes the log label. Every branch ends in the null post.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n" +
                                    "func: %s \n" +
                                    "%s \n" +
                                    "NoConnectivityException: %s",
                            "queryPushMessage", "api# /api/device/query, query",
                            t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n" +
                                    "func: %s \n" +
                                    "%s \n" +
                                    "SocketTimeoutException: %s",
                            "queryPushMessage", "api# /api/device/query, query",
                            t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n" +
                                    "func: %s \n" +
                                    "%s \n" +
                                    "other server error: %s",
                            "queryPushMessage", "api# /api/device/query, query",
                            t.getLocalizedMessage()));
                }
                // Posting null lets observers leave a waiting state even when no response came
                // back.
                observer.postValue(null);
            }
        });
    }
}
