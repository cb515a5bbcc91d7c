/*
 * Tests push handling. FCMService receives tokens and data messages the way Firebase Messaging
 * delivers them. The tests check what the server records, which notifications the
 * NotificationManager shows, and which page a tap opens. loggedInMain logs in through the form and
 * returns the controller of the MainActivity it starts, so a test can later hand it a
 * notification's intent. Pages are checked through the DeepLinkFragment's last loaded URL, with
 * the main looper's clock moved on each check, and the Find tab's JavaScript bridge is called
 * directly from the test.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.DeepLinkFragment;
import com.solsarel.apps.storeappob.controller.fragments.FindFragment;
import com.solsarel.apps.storeappob.model.service.FCMService;
import com.solsarel.apps.storeappob.model.service.TraceDeviceIDService;
import com.solsarel.apps.storeappob.model.service.WebInterface;
import com.useinsider.insider.Insider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class PushNotificationTest {

    /** Logs chen.home in through the form and creates the MainActivity it starts. */
    static ActivityController<MainActivity> loggedInMain() throws Exception {
        Activity login = AccountLoginTest.loginScreen();
        AccountLoginTest.typeLogin(login, "chen.home@mail.example", "Chen1234");
        login.findViewById(R.id.sign_in_submit_btn).performClick();
        // The form only records the start of MainActivity, so it is built from that intent and set
        // up here.
        return Robolectric.buildActivity(MainActivity.class, Screens.nextStarted(login)).setup();
    }

    /** FCMService created as the host creates it, handed a data message as FCM hands it. */
    static void push(String messageId, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", messageId);
        // The varargs are key, value pairs, and an odd count throws ArrayIndexOutOfBoundsException
        // on the last key. For example push("g-3", "title", "新品上市", "Mid", "M5002") gives a bundle
        // with google.message_id g-3, title and Mid.
        for (int k = 0; k < data.length; k += 2) bundle.putString(data[k], data[k + 1]);
        // setupService creates and starts the service before the message is handed in, as the
        // system would.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> shown() {
        return shadowOf(notifications()).getAllNotifications();
    }

    /** The push server's records of this action for this message. */
    static int pushRecords(int action, String mid) {
        int count = 0;
        for (JsonElement e : AppProcess.server().pushRecords()) {
            JsonObject r = e.getAsJsonObject();
            // The message must be a JSON string equal to mid; a missing field does not match, and
            // neither does a number.
            if (r.get("action").getAsInt() == action && new JsonPrimitive(mid).equals(r.get("message"))) count++;
        }
        return count;
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Whether the deep-link screen loaded this page (through the log-in address KwWeb gave); the clock moves on
     * meanwhile, as that screen comes 500 ms after the link.
     */
    static boolean opened(Activity activity, String url) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DeepLinkFragment page = fragment(activity, DeepLinkFragment.class);
        // Matches the raw url at the end of the loaded address, so the returnurl value has to
        // appear unencoded; String.valueOf turns a missing URL into "null", which never matches.
        return page != null && page.getWebView() != null
                && String.valueOf(shadowOf(page.getWebView()).getLastLoadedUrl()).endsWith("returnurl=" + url);
    }

    /** The JavaScript bridge of the Find tab's page, as the page's scripts reach it. */
    static WebInterface bridge(Activity main) {
        // Throws NullPointerException if the activity has no Find fragment.
        WebView page = fragment(main, FindFragment.class).getWebView();
        return (WebInterface) shadowOf(page).getJavascriptInterface("WebInterface");
    }

    @Test
    public void newPushTokenGoesWithLoginDeviceLogAndBridge() throws Exception {
        // The token arrives before anyone is logged in, and the later log-in sends it along.
        Robolectric.setupService(FCMService.class).onNewToken("fcm-token-1");
        Activity main = loggedInMain().get();
        String deviceId = BasicUtils.getDeviceID(main);

        // Index 2 of the server's accounts is the one logged in here, as the CustomerId check
        // confirms.
        JsonObject chen = AppProcess.server().data().getAsJsonArray("accounts").get(2).getAsJsonObject();
        assertEquals("C1003", chen.get("CustomerId").getAsString());
        // The server keeps the token in that account's Devices, under the device's id.
        assertEquals("fcm-token-1", chen.getAsJsonObject("Devices").get(deviceId).getAsString());
        assertTrue(Screens.await(() -> AppProcess.server().deviceLogs().size() > 0));
        JsonObject log = AppProcess.server().deviceLogs().get(0).getAsJsonObject();
        assertEquals("fcm-token-1", log.get("FcmToken").getAsString());

        WebView page = fragment(main, FindFragment.class).getWebView();
        // The answer reaches the page as a resolvePromise call carrying the same promise id, p7,
        // and the token.
        bridge(main).getPushToken("{\"promiseId\":\"p7\"}");
        assertTrue(Screens.await(() -> "window.OB_APP_NATIVE.resolvePromise('p7', {\"token\":\"fcm-token-1\"}, null)"
                .equals(shadowOf(page).getLastEvaluatedJavascript())));
    }

    @Test
    public void receivedPushIsReportedAndShown() throws Exception {
        loggedInMain();
        // its notification part has a text and no title, so the title is the data's
        push("g-1", "title", "夏季特賣", "subtitle", "全館八折", "content", "今天開始",
                "ImageUrl", "https://img.shop.example/images/push/sale.png", "Mid", "M5001",
                "_od", "https://www.shop.example/event/summer-sale", "gcm.n.e", "1", "gcm.n.body", "今天開始");

        // A push record with action 1 for the message's Mid follows the push's arrival.
        assertTrue(Screens.await(() -> pushRecords(1, "M5001") == 1));
        Notification notification = shown().get(0);
        String channel = RuntimeEnvironment.getApplication().getString(R.string.notification_channel_id);
        // The notification uses the channel id from resources, and that channel exists on the
        // NotificationManager.
        assertEquals(channel, notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel(channel));
        assertEquals("夏季特賣", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent opens MainActivity with the _od link as WEB_DEEP_LINK and the Mid as MID.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.shop.example/event/summer-sale", tap.getStringExtra("WEB_DEEP_LINK"));
        assertEquals("M5001", tap.getStringExtra("MID"));
    }

    @Test
    public void insiderPushGoesToInsiderOnlyAndLoggedOutPushWaitsForMain() throws Exception {
        Bundle insider = new Bundle();
        insider.putString("google.message_id", "g-2");
        insider.putString("source", "Insider");
        RemoteMessage message = new RemoteMessage(insider);
        // A message whose source is Insider is passed to the Insider SDK, which keeps the very
        // same RemoteMessage object.
        Robolectric.setupService(FCMService.class).onMessageReceived(message);
        assertSame(message, Insider.Instance.getLastNotification());

        push("g-3", "title", "新品上市", "Mid", "M5002");
        assertTrue(Screens.await(() -> pushRecords(1, "M5002") == 1));
        // With no one logged in, the push is recorded but not shown.
        assertTrue(shown().isEmpty());

        loggedInMain();
        // Logging in shows the waiting push, titled from its data.
        assertEquals("新品上市", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertFalse("no subtitle or content shows no \"null\"", String.valueOf(shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("null"));
        // One record in all: the Insider message added none, and showing the waiting push after
        // log-in added none.
        assertEquals(1, AppProcess.server().pushRecords().size());
    }

    @Test
    public void tappedNotificationReportsClickAndOpensItsMessage() throws Exception {
        ActivityController<MainActivity> main = loggedInMain();
        push("g-4", "title", "新品上市", "Mid", "M5002");
        assertTrue(Screens.await(() -> !shown().isEmpty()));

        // Hands the running MainActivity the notification's tap intent, as a tap does when the
        // activity is already open.
        main.newIntent(shadowOf(shown().get(0).contentIntent).getSavedIntent());
        assertTrue(Screens.await(() -> pushRecords(2, "M5002") == 1));
        // This push carries no link, so the product page expected for M5002 is not taken from the
        // push data.
        assertTrue(Screens.await(() -> opened(main.get(), "https://www.shop.example/product/DR1001")));
    }

    @Test
    public void trayTapHandsMidFromSplashToMain() throws Exception {
        // a tray tap starts the app's process with a stored log-in
        MainShellTest.restartLoggedIn();
        // The tray tap arrives as the launcher intent, with the message id and Mid as extras.
        Intent tray = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("google.message_id", "g-5").putExtra("Mid", "M5001");
        // The splash passes the Mid on to MainActivity, which records the click and opens the
        // message's page.
        Activity main = Screens.follow(Robolectric.buildActivity(SplashActivity.class, tray).setup().get());

        assertTrue(Screens.await(() -> pushRecords(2, "M5001") == 1));
        assertTrue(Screens.await(() -> opened(main, "https://www.shop.example/event/summer-sale")));
    }

    @Test
    public void deviceLogFollowsTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // logged out: neither the app's start (done by the host before the test) nor closing its task logs anything
        Robolectric.setupService(TraceDeviceIDService.class).onTaskRemoved(null);

        // This token then goes with the device logs of the logged-in user, as the field checks at
        // the end show.
        Robolectric.setupService(FCMService.class).onNewToken("fcm-token-9");
        Activity main = loggedInMain().get();
        BottomNavigationView tabs = main.findViewById(R.id.nav_bottom_view);
        // Each tab change, the search icon and the cart icon below add a device log;
        // setSelectedItemId goes through the same selection listener a tap does.
        tabs.setSelectedItemId(R.id.nav_product);
        tabs.setSelectedItemId(R.id.nav_store);
        tabs.setSelectedItemId(R.id.nav_member);
        tabs.setSelectedItemId(R.id.nav_find);
        AppbarManager.getInstance().getAppbar().getSearchImg().performClick();
        AppbarManager.getInstance().getAppbar().getCartLayout().performClick();
        Robolectric.setupService(TraceDeviceIDService.class).onTaskRemoved(null);
        // a restart with the stored log-in: OPEN_APP, and the token refresh logs in again
        app.onCreate();
        // Eleven logs must be in before logging out, so the log-out's record is the twelfth.
        assertTrue(Screens.await(() -> AppProcess.server().deviceLogs().size() == 11));
        bridge(main).logout("{\"promiseId\":\"p9\"}");

        List<Integer> expected = Arrays.asList(0, 1, 1, 2, 3, 4, 5, 6, 7, 7, 8, 9);
        assertTrue(Screens.await(() -> AppProcess.server().deviceLogs().size() == expected.size()));
        List<Integer> events = new ArrayList<>();
        for (JsonElement e : AppProcess.server().deviceLogs()) events.add(e.getAsJsonObject().get("Event").getAsInt());
        // The logs come from separate asynchronous calls and may arrive in any order, so the
        // events are sorted before comparison; 1 and 7 each appear twice.
        events.sort(null);
        assertEquals(expected, events);
        // The first stored log carries the user's and the device's details along with the token.
        JsonObject log = AppProcess.server().deviceLogs().get(0).getAsJsonObject();
        assertEquals("C1003", log.get("CustomerId").getAsString());
        assertEquals(Build.VERSION.RELEASE, log.get("OsVersion").getAsString());
        assertEquals("5.2.11", log.get("AppVersion").getAsString());
        assertEquals(BasicUtils.getDeviceID(app), log.get("DeviceId").getAsString());
        assertEquals("fcm-token-9", log.get("FcmToken").getAsString());
        assertEquals(BasicUtils.getDeviceName(), log.get("DeviceName").getAsString());
    }
}
