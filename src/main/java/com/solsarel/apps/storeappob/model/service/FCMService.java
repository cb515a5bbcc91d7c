/*
 * Handles Firebase Cloud Messaging callbacks. New registration tokens are saved to preferences and
 * attached to crash reports. An incoming message is either handed straight to the Insider SDK or
 * unpacked into a NotificationContent. For the second kind, fields are read first from the data
 * map and then overridden by the notification payload. Receipt is then reported through
 * UpdatePusDataRepo, the raw message is passed to the Marketing Cloud push module, and the content
 * is posted as a sticky EventBus event for a subscriber to display.
 */
package com.solsarel.apps.storeappob.model.service;

import android.net.Uri;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ChecksumUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.repository.common.UpdatePusDataRepo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;
import com.useinsider.insider.Insider;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收FCM資訊的雲端服務
 * */
public class FCMService extends FirebaseMessagingService {
    private final String _TAG = BasicUtils.getClassTag(FCMService.class);

    //region public method
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(_TAG, " \nRefreshed token: " + s);

        //記錄token於preference
        PreferencesUtils.setSharedPreferencesByCommit(this, "FCM_TOKEN", s);

        //記錄token到Firebase Crash，為自訂資料
        FirebaseCrashlytics.getInstance().setCustomKey("firebase_push_token", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Messages whose data has source equal to "Insider" return here, so they skip the receipt
        // report, the Marketing Cloud hand-off and the EventBus post below.
        if(message.getData().containsKey("source") && message.getData().get("source").equals("Insider")){
            Insider.Instance.handleFCMNotification(getApplicationContext(), message);
            return;
        }

        // Each field stays null when neither the data map nor the notification supplies it, and
        // NotificationContent is then built with those nulls.
        String
                title = null,
                subTitle = null,
                contentBody = null,
                mid = null,
                od = null;

        Uri imageUrl = null;

        //若含有資料資訊
        if (message.getData().size() > 0) {
            // The data map is pretty-printed to JSON, with null values kept, only for verbose
            // logging; this has no effect on the parsed fields.
            Log.v(_TAG,
                    String.format("func: onMessageReceived \n" +
                                    "msg: get the data payload \n" +
                                    "data payload: %s",
                            new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(message.getData()))
            );
            Map<String, String> params = message.getData();

            //標題 title(data) ->title(notification)
            if (params.containsKey("title")) {
                title = params.get("title");//String
            }

            //標題 subtitle
            if (params.containsKey("subtitle")) {
                subTitle = params.get("subtitle");//String
            }

            //內文 alert(data) -> content(data) -> body(notification)
            if (params.containsKey("alert")) {
                contentBody = params.get("alert");//String
            }
            // Checked after alert, so content wins when both keys are present. For example, data
            // {alert: A, content: B} leaves contentBody as B, unless a notification body replaces
            // it later.
            if (params.containsKey("content")) {
                contentBody = params.get("content");//String
            }

            //圖片 ImageUrl(data)
            if (params.containsKey("ImageUrl")) {
                // Uri.parse does not validate its input, so any string under ImageUrl becomes a
                // Uri object.
                imageUrl = Uri.parse(params.get("ImageUrl"));//Uri
            }

            //mid
            if (params.containsKey("Mid")) {
                mid = params.get("Mid");//String
            }

            //od
            if (params.containsKey("_od")) {
                od = params.get("_od");//String
            }
        }
        else{
            Log.v(_TAG, "func: onMessageReceived \n" + "msg: no data payload");
        }

        // The notification payload overrides the data title and body only when getTitle or getBody
        // returns a value. A notification without a title therefore keeps the data title.
        if (message.getNotification() != null) {
            //標題 title(data) ->title(notification)
            if (message.getNotification().getTitle() != null) title = message.getNotification().getTitle();

            //內文 alert(data) -> content(data) -> body(notification)
            if (message.getNotification().getBody() != null) contentBody = message.getNotification().getBody();

            Log.v(_TAG, String.format("func: onMessageReceived \n" + "msg: get the notification payload. \n" +
                    "title = %s \n" +
                    "content = %s", title, contentBody));
        }
        else{
            Log.v(_TAG, "func: onMessageReceived \n" + "msg: no notification payload");
        }

        // Receipt is reported before the content is built and posted; mid is still null here when
        // the data map had no Mid key.
        new UpdatePusDataRepo().updatePushData(this, mid, ChecksumUtils.ACTION.RECEIVED);

        //組合內容, 透過activity中與EventBus綁定的Content內容取得並顯示
        NotificationContent content = new NotificationContent(title, subTitle, contentBody, imageUrl, mid, od);

        // Passes the whole RemoteMessage, not the parsed fields, to the Marketing Cloud push
        // module once the SDK supplies it.
        SFMCSdk.requestSdk(sdk -> sdk.mp(new PushModuleReadyListener() {
            // The generic ModuleInterface overload does nothing; only the push-specific overload
            // forwards the message.
            @Override
            public void ready(ModuleInterface moduleInterface) {

            }

            @Override
            public void ready(PushModuleInterface pushModuleInterface) {
                //此為了push message內含包含insider與sfsdk，需再分別處理
                pushModuleInterface.getPushMessageManager().handleMessage(message);
            }
        }));

        //以sticky event發送推播內容
        EventBus.getDefault().postSticky(content);
    }
    //endregion
}
