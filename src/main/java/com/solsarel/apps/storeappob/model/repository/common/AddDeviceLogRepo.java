/*
 * Sends a one-way device log for the signed-in customer. The log holds the OS and app versions,
 * device ID, stored FCM token, device name and the numeric value of the given event. addDeviceLog
 * builds the request, logs it as JSON and enqueues it on the shared Retrofit service. The
 * callbacks only write log lines and hand nothing back to the caller. readErrorBody is static and
 * package-visible, so CartBadgeRepo reuses it to turn an error body into log text.
 */
package com.solsarel.apps.storeappob.model.repository.common;

import android.content.Context;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.enumeration.DeviceIDEvent;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.common.RequestAddDeviceLog;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDeviceLogRepo {

    private final static String _TAG = BasicUtils.getClassTag(AddDeviceLogRepo.class);

    /**
     * Returns at once, with no network call, when there is no customer ID. Otherwise the request
     * runs asynchronously and this method returns before any response arrives.
     */
    public void addDeviceLog(Context context, final DeviceIDEvent deviceIDEvent) {

        if (AccountUtils.getCustomerId(context) == null)
            return;

        // The FCM token is whatever shared preferences holds under FCM_TOKEN, and the event is
        // sent as its numeric value, not its name.
        RequestAddDeviceLog requestAddDeviceLog = new RequestAddDeviceLog(AccountUtils.getCustomerId(context),
                BasicUtils.getOSVersion(),
                BasicUtils.getAppVersion(),
                BasicUtils.getDeviceID(context),
                PreferencesUtils.getSharedPreferences(context, "FCM_TOKEN"),
                BasicUtils.getDeviceName(),
                deviceIDEvent.getValue());

        // serializeNulls keeps empty fields, such as a missing token, in the log as null instead
        // of dropping them.
        Log.v(_TAG, String.format(" \n========== task start... ========== \n" +
                "msg: trace the device! \n" +
                "response: %s \n" +
                "===================================", new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(requestAddDeviceLog)));

        Call<ResponseBaseHasResult> call = RetrofitManager.getInstance(context).getHttpService().addDeviceLog(requestAddDeviceLog);

        call.enqueue(new Callback<ResponseBaseHasResult>() {
            @Override
            public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {

                // A non-2xx status still arrives in onResponse, so success is decided by
                // isSuccessful, not by reaching this callback.
                if (response.isSuccessful()) {
                    Log.v(_TAG, String.format(" \n%s \n%s \n" +
                            "msg: get response success, response code = %d \n" +
                            "response body: %s \n" +
                            "event value = %d, event name = %s",
                            "addDeviceLog", "api# /api/Common/AddAppDeviceLog",
                            response.code(),
                            new GsonBuilder().setPrettyPrinting().create().toJson(response.body()),
                            deviceIDEvent.getValue(), deviceIDEvent.name()));
                } else {
                    // The event's value and name are logged so a failed entry can be traced to the
                    // event that caused it.
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "msg: get response failed, response code = %d \n" +
                            "response error body: %s \n" +
                            "event value = %d, event name = %s",
                            "addDeviceLog", "api# /api/Common/AddAppDeviceLog",
                            response.code(),
                            readErrorBody(response),
                            deviceIDEvent.getValue(), deviceIDEvent.name()));
                }

            }
            @Override
            public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {

                // Here no HTTP response was received. The instanceof chain only changes the
                // wording of the log line, and nothing is retried.
                if (t instanceof NoConnectivityException) {
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "NoConnectivityException: %s",
                            "addDeviceLog", "api# /api/Common/AddAppDeviceLog",
                            t.getLocalizedMessage()));
                } else if (t instanceof SocketTimeoutException) {
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "SocketTimeoutException: %s",
                            "addDeviceLog", "api# /api/Common/AddAppDeviceLog",
                            t.getLocalizedMessage()));
                } else {
                    Log.e(_TAG, String.format(" \n%s \n%s \n" +
                            "other server error: %s",
                            "addDeviceLog", "api# /api/Common/AddAppDeviceLog",
                            t.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Returns the error body as text, null when there is none, or the IOException message when
     * reading fails, so callers can put the result straight into a format string. Reading the body
     * with string() consumes it, so it can be read only once per response.
     */
    static String readErrorBody(Response<?> response) {
        try {
            return response.errorBody() != null ? response.errorBody().string() : null;
        } catch (IOException e) {
            return e.getLocalizedMessage();
        }
    }
}
