/*
 * Manages the app's Android notifications through one lazily created instance. It checks whether
 * notifications are enabled, opens this app's system settings page, rebuilds two notification
 * channels in one group, and posts notifications that open MainActivity. sendNotification posts to
 * the channel id that setNotificationChannel creates, so on API 26 and later that channel has to
 * exist before a notification can appear.
 */
package com.solsarel.apps.storeappob.model.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Objects;

import javax.inject.Singleton;

public final class NotificationService {

    private static final String _TAG = BasicUtils.getClassTag(NotificationService.class);
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance, not a half-initialised one.
     */
    private static volatile NotificationService _INSTANCE;

    private NotificationService() {
    }

    @Singleton
    public static NotificationService getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two threads that both passed the first check from each constructing an
        // instance.
        if (_INSTANCE == null) {
            synchronized (NotificationService.class) {
                if (_INSTANCE == null)
                    _INSTANCE = new NotificationService();
            }
        }
        return _INSTANCE;
    }

    /**
     * Returns false when notifications are off for the whole app or when any single channel has
     * importance NONE. Returns true when the app setting is on and no channel is blocked,
     * including when the app has no channels at all.
     */
    public boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // app-level notification setting
        if(!manager.areNotificationsEnabled()) return false;
        // any blocked channel counts as disabled
        final List<NotificationChannel> channels = manager.getNotificationChannels();
        for (NotificationChannel channel : channels) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
        }
        return true;
    }

    public void onOpenAppSettingsIntent(Activity activity) {
        // Builds a package: URI for this app, so the system settings screen opens on this app's
        // own details page.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setNotificationChannel(@NonNull Context context) {
        final String NOTIFICATION_CHANNEL_ID = context.getString(R.string.notification_channel_id);
        final String NOTIFICATION_CHANNEL_GROUP_ID = "Notification_Service_Group";

        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both channels are deleted whenever the main one exists, so the check below is true on
        // every call and the group and channels are created again with the importances set here.
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) {
            // delete existing channels so they are recreated below
            notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
            notificationManager.deleteNotificationChannel("SystemServiceChannel");
        }

        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannelGroup group = new NotificationChannelGroup(NOTIFICATION_CHANNEL_GROUP_ID,
                    "Events");
            // The group is registered before the channels so that setGroup on each channel refers
            // to a group that exists.
            notificationManager.createNotificationChannelGroup(group);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Notification Service", NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(NOTIFICATION_CHANNEL_GROUP_ID);
            notificationManager.createNotificationChannel(channel);

            // silent system service channel
            String sttNotificationChannelId = "SystemServiceChannel";
            // IMPORTANCE_MIN keeps this second channel silent and minimised, unlike the HIGH
            // importance main channel.
            NotificationChannel sttChannel = new NotificationChannel(sttNotificationChannelId,
                    "System Service", NotificationManager.IMPORTANCE_MIN);
            sttChannel.setGroup(NOTIFICATION_CHANNEL_GROUP_ID);
            notificationManager.createNotificationChannel(sttChannel);
        }
    }

    public void sendNotification(@NonNull Context context, NotificationContent notification) {
        Log.v(_TAG, String.format("func: sendNotification \n" +
                "msg: get a notification! \nnotification: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(notification)));

        // Tapping the notification opens MainActivity. SINGLE_TOP with REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking a new one.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Extras are added only when present, so the receiving activity can tell an absent link or
        // mid from a value.
        if (notification.getLink() != null) intent.putExtra("WEB_DEEP_LINK", notification.getLink());
        if (notification.getMid() != null) intent.putExtra("MID", notification.getMid());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras, so a tap always carries the most recent link and mid.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A null subtitle or content is shown as empty text by the string concatenation
        // below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(notification.getTitle())
                .setContentText(Objects.toString(notification.getSubtitle(), "") + "\n" + Objects.toString(notification.getContent(), ""))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setSmallIcon(R.drawable.notification);

        // The same URL is loaded twice: once for the collapsed large icon and once for the
        // expanded picture. bigLargeIcon(null) hides the large icon when the notification is
        // expanded, so the image is not shown twice.
        if (notification.getImageUrl() != null) {
            builder.setLargeIcon(BasicUtils.getBitmapFromURL(notification.getImageUrl().toString())).
                    setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(BasicUtils.getBitmapFromURL(notification.getImageUrl().toString()))
                            .bigLargeIcon((android.graphics.Bitmap) null));
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Because the id never changes, each new notification replaces the one before it in the
        // shade instead of adding another.
        notificationManager.notify(0, builder.build()); // 1st parameter(0) is notification ID
    }
}
