/*
 * Sends a push-registration update for this device to the push service and reports the outcome
 * through a LiveData. A caller observes getObserver() and then calls updatePushData. That method
 * hashes a checksum string over device ID, mid and action into a CRC32 value and builds a
 * RequestPushUpdate with the same device, mid and action. It then enqueues both on the shared
 * PushRetrofitManager service. Each callback path ends in one post to the same observer: the
 * response body on HTTP success, null on an unsuccessful status or a transport failure, so
 * observers must read null as "update did not go through".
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
import com.solsarel.apps.storeappob.model.push.RequestPushUpdate;
import com.solsarel.apps.storeappob.model.push.ResponsePushBase;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePusDataRepo {

    private final String _TAG = BasicUtils.getClassTag(UpdatePusDataRepo.class);
    /**
     * One holder is shared by every call on this instance. Results are posted rather than set, so
     * a background callback thread can deliver them and observers receive them on the main thread;
     * a newer post made before delivery replaces an older one.
     */
    private MutableLiveData<ResponsePushBase> observer = new MutableLiveData<>();

    /**
     * Exposed as read-only LiveData so callers can observe while only this repository posts
     * values.
     */
    public LiveData<ResponsePushBase> getObserver() {
        if (observer == null) {
            observer = new MutableLiveData<>();
        }
        return observer;
    }

    /**
     * The action's getValue() feeds both the checksum and the request body, so header and body
     * always describe the same action.
     */
    public void updatePushData(Context context, String mid, ChecksumUtils.ACTION action) {
        String deviceID = BasicUtils.getDeviceID(context);
        // The checksum string is built from the same device ID, mid and action that go into the
        // body; its CRC32 is passed as the first argument of updatePushData next to the body.
        String checksumAPI = ChecksumUtils.getUpdateChecksumValue(deviceID, mid, action.getValue());
        String crc32 = BasicUtils.generateCRC32(checksumAPI);

        RequestPushUpdate pushUpdate = new RequestPushUpdate();
        // Project and platform are fixed for every call; only mid, device and action vary.
        pushUpdate.setProject("OBDESIGN");
        pushUpdate.setMid(mid);
        pushUpdate.setPlatform(1);
        pushUpdate.setDevice(BasicUtils.getDeviceID(context));
        pushUpdate.setAction(action.getValue());

        /* 檢查 request 的 實際數據資料 */
        Log.v(_TAG, String.format(" \n========== task start... ========== \nmsg: update the push message! \nresponse: %s \n===================================", new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(pushUpdate)));

        // enqueue returns at once and runs the request asynchronously, so this method produces no
        // result itself; the observer is updated later from the callback.
        PushRetrofitManager.getInstance().getPushService().updatePushData(crc32, pushUpdate).enqueue(new Callback<ResponsePushBase>() {
            @Override
            public void onResponse(Call<ResponsePushBase> call, Response<ResponsePushBase> response) {
                // Non-2xx status: the error body is read as text only for the log, then null is
                // posted.
                if (!response.isSuccessful()) {
                    try {
                        Log.e(_TAG, String.format(" \nfunc: %s \n%s -> onResponse \nmsg: get response is failure \nreturn fatal error: {network status = %d}, {HTTP status message = %s} {error body = %s}", "updatePushData_clicked", "api# /api/device/update, clicked", response.code(), response.message(), response.errorBody().string()));
                    } catch (IOException e) {
                        Log.e(_TAG, String.format(" \nfunc: %s \n%s -> onResponse \nmsg: get data is failure \nIOException: %s", "updatePushData_clicked", "api# /api/device/update, clicked", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                    // Reached whether or not reading the error body succeeded, so an unsuccessful
                    // status always yields null.
                    observer.postValue(null);
                } else {
                    Log.v(_TAG, String.format(" \nfunc: %s \n%s \nmsg: getting response successfully!", "updatePushData_clicked", "api# /api/device/update, clicked"));
                    // The body is forwarded without a separate null check, so a successful
                    // response with no parsed body also reaches observers as null.
                    observer.postValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponsePushBase> call, Throwable t) {
                // The exception type only changes the log text; every branch ends in the same null
                // post.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nNoConnectivityException: %s", "updatePushData_clicked", "api# /api/device/update, clicked", t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nSocketTimeoutException: %s", "updatePushData_clicked", "api# /api/device/update, clicked", t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \nfunc: %s \n%s \nother server error: %s", "updatePushData_clicked", "api# /api/device/update, clicked", t.getLocalizedMessage()));
                }
                observer.postValue(null);
            }
        });
    }
}
