/*
 * Runs once when the process starts. It sets up the notification channel, starts the app-version
 * check and forwards each answer to EventBus as a sticky AppVersionEvent. When a refresh token is
 * stored, it also exchanges that token for new ones. Finally it records an OPEN_APP device log.
 * The version check and the token refresh both finish asynchronously, so their results reach other
 * screens only through the sticky event, TokenModel.postToken and the saved log-in data. onCreate
 * does not wait for either of them before sending the device log.
 */
package com.solsarel.apps.storeappob;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solsarel.apps.storeappob.controller.extension.enumeration.DeviceIDEvent;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.event.AppVersionEvent;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.api.common.RequestLoginBase;
import com.solsarel.apps.storeappob.model.api.common.ResponseLoginSuccess;
import com.solsarel.apps.storeappob.model.model.OBApplicationModel;
import com.solsarel.apps.storeappob.model.model.TokenModel;
import com.solsarel.apps.storeappob.model.repository.common.AddDeviceLogRepo;
import com.solsarel.apps.storeappob.model.service.NotificationService;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: creates the notification channel, checks the store's app version, refreshes a
 * stored log-in's tokens and logs the app's opening.
 */
public class OBApplication extends Application {

    /**
     * Tag for the Log calls in the refresh callbacks below.
     */
    private final String _TAG = BasicUtils.getClassTag(OBApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationService.getInstance().setNotificationChannel(this);

        OBApplicationModel applicationModel = new OBApplicationModel();
        // observeForever keeps the observer attached for as long as the process lives, because the
        // Application has no lifecycle owner to bind it to. postSticky keeps the latest
        // AppVersionEvent, so a subscriber that registers later still receives it.
        applicationModel.getAppVersionObserver().observeForever(needToUpdate -> EventBus.getDefault().postSticky(new AppVersionEvent(needToUpdate)));
        applicationModel.getAppVersion(this);

        // With no stored refresh token, nothing is sent and no token outcome is posted.
        if (AccountUtils.getRefreshToken(this) != null)
            refreshToken();
        // Sent straight away, without waiting for the refresh started above to finish.
        new AddDeviceLogRepo().addDeviceLog(this, DeviceIDEvent.OPEN_APP);
    }

    /**
     * Trades the stored refresh token for new tokens, stores them as a log-in does and posts the
     * outcome: true, or false when the server refuses or can't be reached.
     */
    private void refreshToken() {
        // The device id and the FCM token saved under FCM_TOKEN go into the request. The client
        // id, client secret, captcha flag and platform are then read back from RequestLoginBase.
        RequestLoginBase model = new RequestLoginBase(BasicUtils.getDeviceID(this), PreferencesUtils.getSharedPreferences(this, "FCM_TOKEN"));
        // The grant type is the literal "refresh_token", and the stored refresh token is read
        // again as the last argument.
        RetrofitManager.getInstance(this).getHttpService().getNewAccessToken("refresh_token", model.getClientId(), model.getClientSecret(), model.getNoRecaptcha(),
                model.getDeviceId(), model.getDeviceToken(), model.getDevicePlatform(), AccountUtils.getRefreshToken(this)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                // The call is typed as Object, so the parsed body is turned back into JSON. That
                // text is checked for an error key and then mapped onto ResponseLoginSuccess.
                String jsonStr = new Gson().toJson(response.body());
                // The null check must come before the parse: Gson renders a null body as the text
                // null, which getAsJsonObject cannot read as an object. A body that contains a
                // ResultCode key counts as a refusal, even with a successful HTTP status.
                if (!response.isSuccessful() || response.body() == null || JsonParser.parseString(jsonStr).getAsJsonObject().has("ResultCode")) {
                    Log.e(_TAG, String.format(" \napi# /query/token \nmsg: refreshing the token failed \nnetwork status = %d, body = %s", response.code(), jsonStr));
                    new TokenModel().postToken(OBApplication.this, false);
                    return;
                }
                // Maps the same JSON text onto the typed response.
                ResponseLoginSuccess responseModel = new Gson().fromJson(jsonStr, ResponseLoginSuccess.class);
                // The three-argument ModelLoginLocalData is used, so the saved data leaves the
                // account null.
                AccountUtils.saveLoginData(OBApplication.this, new ModelLoginLocalData(responseModel.customerId, responseModel.accessToken, responseModel.refreshToken));
                new TokenModel().postToken(OBApplication.this, true);
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // A failed network call posts false, the same outcome as a refused refresh.
                Log.e(_TAG, String.format(" \napi# /query/token \nmsg: onFailure \nerror: %s", t.getLocalizedMessage()));
                new TokenModel().postToken(OBApplication.this, false);
            }
        });
    }
}
