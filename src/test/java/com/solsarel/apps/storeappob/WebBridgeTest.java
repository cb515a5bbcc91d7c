/*
 * Robolectric tests call the app's JavaScript bridge methods the way a web page would, on the
 * bridge of a fragment inside a logged-in MainActivity. Each test then checks what the app sends
 * back to the page, which screens it starts and what state it stores. Most calls carry a promiseId
 * in their JSON argument, and answer() waits for the resolvePromise call with that id and parses
 * its payload. Permission flows are completed by answerPermissions, which plays the system
 * permission screen's result back to the activity. The closing tests open the service centre from
 * the Member page and walk its topics, content pages and links.
 */
package com.solsarel.apps.storeappob;

import static com.solsarel.apps.storeappob.MainShellTest.CHEN;
import static com.solsarel.apps.storeappob.MainShellTest.appbar;
import static com.solsarel.apps.storeappob.MainShellTest.bridge;
import static com.solsarel.apps.storeappob.MainShellTest.crashlyticsUserId;
import static com.solsarel.apps.storeappob.MainShellTest.deviceEvents;
import static com.solsarel.apps.storeappob.MainShellTest.fragment;
import static com.solsarel.apps.storeappob.MainShellTest.fromPage;
import static com.solsarel.apps.storeappob.MainShellTest.loaded;
import static com.solsarel.apps.storeappob.MainShellTest.mainLoggedIn;
import static com.solsarel.apps.storeappob.MainShellTest.returnUrl;
import static com.solsarel.apps.storeappob.MainShellTest.started;
import static com.solsarel.apps.storeappob.MainShellTest.tab;
import static com.solsarel.apps.storeappob.MainShellTest.toPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.HyperLinkActivity;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.ScannerActivity;
import com.solsarel.apps.storeappob.controller.activities.ServiceCenterActivity;
import com.solsarel.apps.storeappob.controller.activities.ServiceCenterContentActivity;
import com.solsarel.apps.storeappob.controller.activities.TabContainerActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.fragments.FindFragment;
import com.solsarel.apps.storeappob.controller.fragments.MemberFragment;
import com.solsarel.apps.storeappob.controller.fragments.StoreFragment;
import com.solsarel.apps.storeappob.controller.fragments.WebCenterFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.ContactServiceFragment;
import com.solsarel.apps.storeappob.model.service.FCMService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class WebBridgeTest {

    /** The value the app resolved the page's promise with. */
    static JsonObject answer(WebCenterFragment page, String promiseId) {
        // The prefix ends with the comma after the id, so the prefix for "p5" does not match a
        // reply to "p5b", whose quote comes after the b.
        String prefix = "window.OB_APP_NATIVE.resolvePromise('" + promiseId + "', ";
        // Replies can arrive after the bridge call returns, so this polls until the page text is a
        // reply for this promise.
        assertTrue(Screens.await(() -> toPage(page) != null && toPage(page).startsWith(prefix)));
        String js = toPage(page);
        // A successful reply has null as its third argument; a failed one has a null payload and
        // an error text instead, as the permission tests show.
        assertTrue(js, js.endsWith(", null)"));
        // Strips the prefix and the seven-character ", null)" suffix, so resolvePromise('p1',
        // {"deviceType":"android"}, null) yields the object {"deviceType":"android"}.
        return JsonParser.parseString(js.substring(prefix.length(), js.length() - ", null)".length())).getAsJsonObject();
    }

    static void idle() {
        // Runs the work queued on the main looper, so that posted steps such as started screens
        // and permission requests happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagePromisesAreAnsweredWithTheAppsData() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);

        // Each value is checked against an independent source: the device id and app version must
        // match the first device log that the app sent to the test server.
        fromPage(() -> bridge(find).getDeviceType("{\"promiseId\":\"p1\"}"));
        assertEquals("android", answer(find, "p1").get("deviceType").getAsString());
        fromPage(() -> bridge(find).getDeviceID("{\"promiseId\":\"p2\"}"));
        String deviceId = answer(find, "p2").get("deviceId").getAsString();
        JsonObject log = AppProcess.server().deviceLogs().get(0).getAsJsonObject();
        assertEquals(log.get("DeviceId").getAsString(), deviceId);
        fromPage(() -> bridge(find).getAppVersion("{\"promiseId\":\"p3\"}"));
        assertEquals(log.get("AppVersion").getAsString(), answer(find, "p3").get("version").getAsString());

        fromPage(() -> bridge(find).userLoginFromNative("{\"promiseId\":\"p4\"}"));
        JsonObject login = answer(find, "p4");
        // The login reply carries the stored access token, the customer id CHEN and the same
        // device id that getDeviceID returned.
        assertEquals(AccountUtils.getAccessToken(main), login.get("access_token").getAsString());
        assertEquals(CHEN, login.get("CustomerId").getAsString());
        assertEquals(deviceId, login.get("deviceId").getAsString());

        fromPage(() -> bridge(find).getPushToken("{\"promiseId\":\"p5\"}"));
        // Before any push token exists, the reply has no "token" key at all, not an empty one.
        assertFalse("no token yet", answer(find, "p5").has("token"));
        // Delivering a token through a real FCMService instance makes it available to the next
        // getPushToken call, which uses a fresh promise id so that the old p5 reply cannot satisfy
        // answer().
        Robolectric.setupService(FCMService.class).onNewToken("fcm-token-chen");
        fromPage(() -> bridge(find).getPushToken("{\"promiseId\":\"p5b\"}"));
        assertEquals("fcm-token-chen", answer(find, "p5b").get("token").getAsString());

        // setDataForKey carries no promiseId, so nothing is awaited; the key and the value sit
        // under data.key and data.data.
        fromPage(() -> bridge(find).setDataForKey("{\"data\":{\"key\":\"lastVisitedShop\",\"data\":\"台中門市\"}}"));
        fromPage(() -> bridge(find).getDataForKey("{\"promiseId\":\"p6\",\"data\":\"lastVisitedShop\"}"));
        assertEquals("台中門市", answer(find, "p6").get("data").getAsString());
        fromPage(() -> bridge(find).getDataForKey("{\"promiseId\":\"p7\",\"data\":\"neverStored\"}"));
        // A key that was never stored is answered with the string "undefined", not with a JSON
        // null.
        assertEquals("undefined", answer(find, "p7").get("data").getAsString());

        fromPage(() -> bridge(find).checkNotificationStatus("{\"promiseId\":\"p8\"}"));
        // Notifications are enabled in the shadow by default, giving isOpen 1; turning them off in
        // the NotificationManager shadow turns the next answer into 0.
        assertEquals(1, answer(find, "p8").get("isOpen").getAsInt());
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        fromPage(() -> bridge(find).checkNotificationStatus("{\"promiseId\":\"p9\"}"));
        assertEquals(0, answer(find, "p9").get("isOpen").getAsInt());
    }

    @Test
    public void pageDrivesItsWebViewAndNativeBackClosesAnAddedPage() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);

        // clearCache both answers success 1 and really clears the fragment's WebView cache.
        fromPage(() -> bridge(find).clearCache("{\"promiseId\":\"c1\"}"));
        assertEquals(1, answer(find, "c1").get("success").getAsInt());
        assertTrue(shadowOf(find.getWebView()).wasClearCacheCalled());
        // callWebview takes the script in data.js_cmd; only its success reply is checked here.
        fromPage(() -> bridge(find).callWebview("{\"promiseId\":\"c2\",\"data\":{\"js_cmd\":\"window.scrollTo(0, 0)\"}}"));
        assertEquals(1, answer(find, "c2").get("success").getAsInt());

        // The added page loads in the fragment's own WebView, and the load is posted, so idle()
        // must run before the loaded URL is checked.
        fromPage(() -> bridge(find).addWebview("{\"promiseId\":\"c3\",\"data\":{\"url\":\"https://www.shop.example/event/talk\",\"title\":\"穿搭講座\"}}"));
        idle();
        assertEquals("https://www.shop.example/event/talk", loaded(find));
        // the web view reports the page loaded, with the page before it in its history
        shadowOf(find.getWebView()).setCanGoBack(true);
        // Progress reaching 100 is what puts the added page's title into the app bar.
        shadowOf(find.getWebView()).getWebChromeClient().onProgressChanged(find.getWebView(), 100);
        assertEquals("穿搭講座", appbar(main).getTitle().toString());

        // With history available, back steps the WebView back once instead of leaving the
        // activity, and only then is c3 answered with closed 1.
        main.onBackPressed();
        assertEquals(1, shadowOf(find.getWebView()).getGoBackInvocations());
        assertEquals(1, answer(find, "c3").get("closed").getAsInt());
    }

    @Test
    public void browserSettingsAndShareOpenTheirScreens() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        // openBrowser takes the bare URL as data and starts an ACTION_VIEW intent for it.
        fromPage(() -> bridge(find).openBrowser("{\"data\":\"https://line.me/R/ti/p/@shop\"}"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://line.me/R/ti/p/@shop", browser.getDataString());

        // The settings screen is opened in posted work, so idle() runs before the next started
        // activity is read; it is the app-details screen for this package.
        fromPage(() -> bridge(find).redirectNotificationSettings("{}"));
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // a messaging app that takes shared text is installed
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.ShareActivity";
        // Registers the fake activity for ACTION_SEND with text/plain, so the package manager can
        // resolve the share intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        tab(main, R.id.nav_store);
        StoreFragment store = fragment(main, StoreFragment.class);
        // the web view loads the store page and reports its title
        WebView view = store.getWebView();
        // Page start, page finish and title are replayed in that order for the URL the store
        // fragment loaded, since share builds its text from the reported title and page.
        shadowOf(view).getWebViewClient().onPageStarted(view, loaded(store), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, loaded(store));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "門市據點");
        fromPage(() -> bridge(store).share("{}"));
        idle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the page title, a newline, then the page URL.
        assertEquals("門市據點\nhttps://app.shop.example/Brush", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scanQrcodeAsksForTheCameraOpensTheScannerAndAnswersTheCode() throws Exception {
        // notifications were allowed before, so the only permission asked here is the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        // With notifications already granted, scanQrcode requests the camera alone.
        fromPage(() -> bridge(find).scanQrcode("{\"promiseId\":\"s1\"}"));
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // the user refuses the camera, and the page is told so
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        // A denial is answered with a null payload and an error message, so answer(), which needs
        // ", null)" at the end, cannot read it.
        assertEquals("window.OB_APP_NATIVE.resolvePromise('s1', null, 'camera permission denied')", toPage(find));
        // asked again, the user allows the camera
        fromPage(() -> bridge(find).scanQrcode("{\"promiseId\":\"s2\"}"));
        idle();
        // This time the result is passed straight to onRequestPermissionsResult, using the request
        // code and names of the last request, after granting the camera in the application shadow.
        asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        Intent scan = started(main, ScannerActivity.class);
        assertNotNull(scan);
        // The scanner is built from the very intent the app started, to check that its barcode
        // view is shown.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.zxing_barcode_scanner).getVisibility());
        // the capture screen read a code and returns it
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4712345678901"));
        // The SCAN_RESULT extra of the returned intent comes back to the page as "code".
        assertEquals("4712345678901", answer(find, "s2").get("code").getAsString());
    }

    /** The system's permission screen, which the app started, answers as the user chose. */
    static void answerPermissions(Activity activity, int result) {
        // The permission request has to be the next started activity; any other screen fails this
        // assertion.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One result per requested name, all the same; for the two location names denied this is
        // {-1, -1}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Granting in the application shadow as well keeps later permission checks consistent with
        // the result the activity is given.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        // putExtras(ask) copies the requested names into the result data next to the results
        // array.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtras(ask)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void getGPSLocationAsksForTheLocationAndAnswersWhereThePhoneIs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        fromPage(() -> bridge(find).getGPSLocation("{\"promiseId\":\"g1\"}"));
        idle();
        // Location asks for fine and then coarse access, in that order, in a single request.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("window.OB_APP_NATIVE.resolvePromise('g1', null, 'location permission denied')", toPage(find));

        // asked again, the user allows it, and the GPS provider reports where the phone is
        fromPage(() -> bridge(find).getGPSLocation("{\"promiseId\":\"g2\"}"));
        idle();
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        // A GPS fix is made with the current wall-clock time and elapsed-realtime time, then
        // pushed to the location manager's listeners.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0478);
        here.setLongitude(121.517);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);
        JsonObject answered = answer(find, "g2");
        // Coordinates are compared with a 1e-9 tolerance, since they travel through JSON as
        // doubles.
        assertEquals(25.0478, answered.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.517, answered.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void shakeIsReportedToThePageUntilMotionEventsStop() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        SensorManager sensors = main.getSystemService(SensorManager.class);
        // An accelerometer is added to the sensor manager's shadow so that startMotionEvent has a
        // sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        fromPage(() -> bridge(find).startMotionEvent("{}"));
        idle();
        shake(sensors, accelerometer);
        // A shake is sent as a startMotionEvent call with didShake 1, not as a promise reply.
        assertEquals("window.OB_APP_NATIVE.startMotionEvent({\"didShake\":1})", toPage(find));

        fromPage(() -> bridge(find).stopMotionEvent("{}"));
        idle();
        // After the stop, the m1 reply becomes the latest page text; if the next shake still
        // reached the page it would replace that text, so finding 'm1' shows no shake was
        // reported.
        fromPage(() -> bridge(find).getDeviceType("{\"promiseId\":\"m1\"}"));
        answer(find, "m1");
        shake(sensors, accelerometer);
        assertTrue(toPage(find).contains("'m1'"));
    }

    /** Two accelerometer readings a little over the sampling interval apart, the phone swung hard between them. */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        // The first reading is -40 on every axis, stamped with the current elapsed-realtime clock.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-40f, -40f, -40f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        long first = System.currentTimeMillis();
        // Waits through Screens.await until more than 120 ms of wall-clock time has passed before
        // the second reading.
        assertTrue(Screens.await(() -> System.currentTimeMillis() - first > 120));
        // The second reading swings to +40 on every axis; idle() then lets the app handle the
        // readings on the main looper.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {40f, 40f, 40f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    @Test
    public void logoutFromThePageRemovesTheLogInAndOpensTheLogInScreen() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        fromPage(() -> bridge(find).logout("{\"promiseId\":\"o1\"}"));
        // Logout answers success 1, clears the access token and customer id, starts the login
        // screen and finishes the main activity.
        assertEquals(1, answer(find, "o1").get("success").getAsInt());
        assertNull(AccountUtils.getAccessToken(main));
        assertNull(AccountUtils.getCustomerId(main));
        assertNotNull(started(main, AccountLoginActivity.class));
        assertTrue(main.isFinishing());
        // The device event 8 is recorded asynchronously, so it is polled for.
        assertTrue(Screens.await(() -> deviceEvents().contains(8)));
    }

    @Test
    public void changeAppEnvStoresTheEnvironmentSoLaterCallsGoToItsHost() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        MockWebServer web = AppProcess.server().server();
        // Takes every request already recorded, with a 1 ms wait each, so that only requests made
        // after changeAppEnv are examined below.
        while (web.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
            // earlier requests passed over
        }
        // The environment is given as the string "0" under data.env; the change also logs the user
        // out and opens the login screen.
        fromPage(() -> bridge(find).changeAppEnv("{\"promiseId\":\"e1\",\"data\":{\"env\":\"0\"}}"));
        assertEquals(1, answer(find, "e1").get("success").getAsInt());
        assertNotNull(started(main, AccountLoginActivity.class));
        assertNull(AccountUtils.getAccessToken(main));
        // the log-out's device log already goes to the sandbox API host
        List<String> hosts = new ArrayList<>();
        assertTrue(Screens.await(() -> {
            try {
                // Each poll drains every pending request and keeps the Host header of device-log
                // requests; String.valueOf guards against a null path.
                for (RecordedRequest r = web.takeRequest(1, TimeUnit.MILLISECONDS); r != null; r = web.takeRequest(1, TimeUnit.MILLISECONDS))
                    if (String.valueOf(r.getPath()).equals("/api/Common/AddAppDeviceLog")) hosts.add(r.getHeader("Host"));
            } catch (InterruptedException e) {
                // The polling lambda cannot throw a checked exception, so an interruption is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return !hosts.isEmpty();
        }));
        // Exactly one device log was recorded after the change, and it went to
        // appapi.shop.example.
        assertEquals(List.of("appapi.shop.example"), hosts);
    }

    @Test
    public void memberPageOpensTheTerms() throws Exception {
        MainActivity main = mainLoggedIn();
        tab(main, R.id.nav_member);
        MemberFragment member = fragment(main, MemberFragment.class);
        // showNativeTerms starts TabContainerActivity with the TERMS extra set to "TERMS".
        fromPage(() -> bridge(member).showNativeTerms("{}"));
        Intent terms = started(main, TabContainerActivity.class);
        assertEquals("TERMS", terms.getStringExtra("TERMS"));
    }

    @Test
    public void setMcContactUserNamesTheUserForCrashReportsAndMarketing() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        // The contact id is passed as the bare data string and must become both the crash-report
        // user id and the marketing SDK's profile id.
        fromPage(() -> bridge(find).setMcContactUser("{\"data\":\"MC-0933555777\"}"));
        assertEquals("MC-0933555777", crashlyticsUserId());
        SFMCSdk.requestSdk(sdk -> assertEquals("MC-0933555777", sdk.getIdentity().getProfileId()));
    }

    // region service centre
    /** The service centre as the Member page opens it. */
    static ServiceCenterActivity serviceCentre() throws Exception {
        MainActivity main = mainLoggedIn();
        tab(main, R.id.nav_member);
        MemberFragment member = fragment(main, MemberFragment.class);
        // showShoppingNotes on the Member page's bridge starts ServiceCenterActivity, which is
        // then built and set up from that very intent.
        fromPage(() -> bridge(member).showShoppingNotes("{}"));
        return Robolectric.buildActivity(ServiceCenterActivity.class, started(main, ServiceCenterActivity.class)).setup().get();
    }

    static ServiceCenterContentActivity topic(ServiceCenterActivity centre, int row) {
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // getChildAt indexes the laid-out rows, so row matches the adapter position only while the
        // list is unscrolled and the row is on screen.
        list.getChildAt(row).performClick();
        // The click must start a content screen from the centre, and that screen is built from the
        // intent.
        Intent content = started(centre, ServiceCenterContentActivity.class);
        return Robolectric.buildActivity(ServiceCenterContentActivity.class, content).setup().get();
    }

    static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Depth-first: the root itself is included when it matches, then each child's subtree in
        // child order.
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    static TextView textContaining(Activity page, String text) {
        // Searches only inside the content container and returns the first TextView whose text
        // contains the given text, or null if none does.
        for (View v : views(page.findViewById(R.id.shipping_note_item_fragment_container), TextView.class))
            if (((TextView) v).getText().toString().contains(text)) return (TextView) v;
        return null;
    }

    /** A finger tap on the link that this text carries. */
    static void tapLink(TextView text, String linkText) {
        // The text must carry spans, and a URLSpan must cover the first character of the link
        // text.
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(linkText);
        assertTrue(spanned.getSpans(start, start, URLSpan.class).length > 0);
        Layout layout = text.getLayout();
        // The tap point is the middle of the link's second character, between the edges at offsets
        // start+1 and start+2; for a link at index 10 that is halfway between the positions of 11
        // and 12, so it lands inside the link.
        int line = layout.getLineForOffset(start + 1);
        float x = (layout.getPrimaryHorizontal(start + 1) + layout.getPrimaryHorizontal(start + 2)) / 2 + text.getTotalPaddingLeft();
        // Layout coordinates exclude padding, so the view's total left and top padding are added
        // to reach view coordinates.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which the text's touch handling takes as
        // a tap on the link.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void serviceCentreListsSixTopicsEachBuiltFromItsPage() throws Exception {
        ServiceCenterActivity centre = serviceCentre();
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // Six topics, each paired below with a text that its content page must contain.
        assertEquals(6, list.getAdapter().getItemCount());
        String[][] pages = {{"會員問題", "如何加入會員？"}, {"會員權益", "會員等級"}, {"訂單與配送", "付款方式"},
                {"退換貨與退款", "退貨申請"}, {"發票問題", "電子發票"}, {"海外服務", "海外配送"}};
        for (int row = 0; row < pages.length; row++) {
            // The first TextView inside a row holds the topic's title.
            assertEquals(pages[row][0], ((TextView) views(list.getChildAt(row), TextView.class).get(0)).getText().toString());
            ServiceCenterContentActivity page = topic(centre, row);
            // Each content page is titled with its topic and must show exactly one image whose
            // drawable is loaded.
            assertEquals(pages[row][0], page.getSupportActionBar().getTitle().toString());
            assertNotNull(pages[row][1], textContaining(page, pages[row][1]));
            List<View> images = views(page.findViewById(R.id.shipping_note_item_fragment_container), ImageView.class);
            assertEquals(1, images.size());
            assertNotNull(((ImageView) images.get(0)).getDrawable());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text's real layout, to find where the link text is drawn
    public void pageLinksOpenShopPagesInTheAppAndOthersInTheBrowser() throws Exception {
        // Row 2 is the order and delivery topic, whose text holds both links.
        ServiceCenterContentActivity orderShip = topic(serviceCentre(), 2);
        tapLink(textContaining(orderShip, "尺寸測量方式"), "尺寸測量方式");
        Intent inApp = shadowOf(orderShip).getNextStartedActivity();
        // A link to the shop's own site opens HyperLinkActivity in the app, with the address in
        // the LINK extra.
        assertEquals(HyperLinkActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://www.shop.example/Info/size.html", inApp.getStringExtra("LINK"));

        tapLink(textContaining(orderShip, "LinePay付款"), "LinePay付款");
        // A link to any other site is opened in the browser with ACTION_VIEW.
        Intent browser = shadowOf(orderShip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pay.line.me/portal/tw/business/payment-service", browser.getDataString());
    }

    @Test
    public void chatIconOpensTheContactServicePageThroughKwWeb() throws Exception {
        ServiceCenterActivity centre = serviceCentre();
        // The chat icon must be visible on the centre screen; clicking it starts a content screen
        // titled 聯絡客服.
        View chat = centre.findViewById(R.id.action_view_img);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        Intent content = started(centre, ServiceCenterContentActivity.class);
        ServiceCenterContentActivity page = Robolectric.buildActivity(ServiceCenterContentActivity.class, content).setup().get();
        assertEquals("聯絡客服", page.getSupportActionBar().getTitle().toString());
        // The contact fragment's return URL is set after the screen is built, so it is polled for
        // before its value is compared.
        assertTrue(Screens.await(() -> returnUrl(MainShellTest.fragment(page, ContactServiceFragment.class)) != null));
        assertEquals("https://www.shop.example/common/_mobilememberservice", returnUrl(MainShellTest.fragment(page, ContactServiceFragment.class)));
    }
    // endregion
}
