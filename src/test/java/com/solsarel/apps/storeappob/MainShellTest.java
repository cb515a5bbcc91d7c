/*
 * Drives MainActivity, the app's tabbed shell, end to end in Robolectric against the server that
 * AppProcess exposes. Shared helpers do several jobs: restart the process with a stored log-in, go
 * from the launcher to a ready MainActivity, find fragments, and read what each tab's web view
 * loaded or was sent as JavaScript. They also call the page's JavaScript bridge from a separate
 * thread. Other helpers idle the main looper or move its clock so posted and delayed work runs.
 * holdTokenAnswers swaps the server's dispatcher and keeps the original in a static field, which
 * the @After method puts back after every test, so a held token refresh never carries into the
 * next test.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.gson.JsonElement;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.ActionViewActivity;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallContentEventActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallContentStyleActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.fragments.CartFragment;
import com.solsarel.apps.storeappob.controller.fragments.DeepLinkFragment;
import com.solsarel.apps.storeappob.controller.fragments.FindFragment;
import com.solsarel.apps.storeappob.controller.fragments.MemberFragment;
import com.solsarel.apps.storeappob.controller.fragments.NetworkFailedFragment;
import com.solsarel.apps.storeappob.controller.fragments.ProductFragment;
import com.solsarel.apps.storeappob.controller.fragments.StoreFragment;
import com.solsarel.apps.storeappob.controller.fragments.StyleFragment;
import com.solsarel.apps.storeappob.controller.fragments.WebCenterFragment;
import com.solsarel.apps.storeappob.event.TokenEvent;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.service.WebInterface;
import com.solsarel.apps.storeappob.view.ComponentAppbar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class MainShellTest {
    /**
     * Customer id of the seeded account the tests log in as; restartLoggedIn stores it,
     * setCartCount looks it up, and the Crashlytics test expects it back.
     */
    static final String CHEN = "C1003";
    /**
     * The server's own dispatcher while holdTokenAnswers has replaced it; null when nothing is
     * held, which answerAgain checks before restoring.
     */
    private static Dispatcher heldDispatcher;

    // region the host's part and what the user sees
    /** A restart of the app's process with Chen's stored log-in (the Application refreshes its tokens). */
    static Application restartLoggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The log-in has to be saved before onCreate runs, since onCreate is where the Application
        // picks it up and starts refreshing its tokens.
        AccountUtils.saveLoginData(app, new ModelLoginLocalData(CHEN, "seed-access-chen", "seed-refresh-chen"));
        // Calling onCreate again on the already created Application plays the part of a fresh
        // process start, rerunning its start-up work with the stored log-in.
        app.onCreate();
        return app;
    }

    /** From the launcher to MainActivity, logged in, once the token has come and Find has its page. */
    static MainActivity mainLoggedIn() throws Exception {
        restartLoggedIn();
        // the user taps the launcher icon once the process has refreshed its tokens
        assertTrue(Screens.await(() -> EventBus.getDefault().getStickyEvent(TokenEvent.class) != null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Screens.follow takes the activity the splash started; with a stored log-in that is
        // MainActivity, so the cast holds, while with none it would be the log-in form and the
        // cast would fail.
        MainActivity main = (MainActivity) Screens.follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        // Ready means the loading bar has gone and the Find tab's web view has loaded its KwLogin
        // address; returnUrl stays null until then, so this also covers a fragment or web view
        // that does not exist yet.
        assertTrue(Screens.await(() -> main.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE
                && returnUrl(fragment(main, FindFragment.class)) != null));
        return main;
    }

    /**
     * Returns the first fragment in the support fragment manager's current list that is of this
     * type or a subtype, or null when there is none; child fragments are not searched, and the
     * activity must be a FragmentActivity or the cast throws.
     */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Null-safe read of the URL Robolectric recorded as last loaded, so callers can poll it before
     * the tab's fragment or web view exists.
     */
    static String loaded(WebCenterFragment page) {
        return page == null || page.getWebView() == null ? null : shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    /** The page the tokenised KwWeb address leads to, or null while the web view has none. */
    static String returnUrl(WebCenterFragment page) {
        String url = loaded(page);
        // Only KwLogin addresses count: the page itself rides in the returnurl query parameter,
        // which Uri decodes. Any other loaded URL gives null here, which is why the Store and
        // Member tabs are checked with loaded instead.
        return url == null || !url.contains("/Account/KwLogin") ? null : Uri.parse(url).getQueryParameter("returnurl");
    }

    /** What the app last handed the page's JavaScript. */
    static String toPage(WebCenterFragment page) {
        // Robolectric keeps only the latest script, so an earlier message is no longer visible
        // once another evaluateJavascript call follows.
        return shadowOf(page.getWebView()).getLastEvaluatedJavascript();
    }

    /** The page's script calling the bridge (the call comes on the web view's own thread). */
    static WebInterface bridge(WebCenterFragment page) {
        // Null when the page registered no interface under the name WebInterface.
        return (WebInterface) shadowOf(page.getWebView()).getJavascriptInterface("WebInterface");
    }

    /**
     * Runs the call on its own thread named JavaBridge and joins it, so the app sees a caller off
     * the main thread as it would from page script. The join waits only for the call itself;
     * anything the call posts to the main thread is checked afterwards with Screens.await.
     */
    static void fromPage(Runnable call) throws InterruptedException {
        Thread javaBridge = new Thread(call, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
    }

    /** Lets this much time pass on the main looper's clock. */
    static void later(long millis) {
        // Tasks posted with delays that fall inside this span run in order of their due time;
        // later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Screens.await with the clock moved 100 ms before each check, for results that depend on
     * delayed main-thread work such as the deep-link page.
     */
    static boolean awaitLater(BooleanSupplier condition) {
        return Screens.await(() -> {
            later(100);
            return condition.getAsBoolean();
        });
    }

    /**
     * Clicks the bottom-navigation item, then runs everything the click posted to the main looper,
     * so the tab's fragment transaction has been committed before the caller looks for the
     * fragment.
     */
    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ComponentAppbar appbar(MainActivity main) {
        return main.findViewById(R.id.component_appbar);
    }

    /**
     * Returns an empty string unless the badge is VISIBLE, so INVISIBLE and GONE both read as ""
     * and a check for a number never matches a hidden badge.
     */
    static String badge(MainActivity main) {
        TextView badge = appbar(main).getCartBadgeTv();
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * Changes CartCount in the server's account data in place, for each account with this
     * CustomerId. The app only sees the new number the next time it asks, so callers follow this
     * with something that makes it ask, such as a tab change or a notification call from the page.
     */
    static void setCartCount(String customerId, int count) {
        for (JsonElement a : AppProcess.server().data().getAsJsonArray("accounts"))
            if (customerId.equals(a.getAsJsonObject().get("CustomerId").getAsString()))
                a.getAsJsonObject().addProperty("CartCount", count);
    }

    /** The device-log events the stand-in received, in order. */
    static List<Integer> deviceEvents() {
        List<Integer> events = new ArrayList<>();
        for (JsonElement log : AppProcess.server().deviceLogs()) events.add(log.getAsJsonObject().get("Event").getAsInt());
        return events;
    }

    /**
     * How many stored device logs carry this event number; logs reach the server asynchronously,
     * so callers poll this through Screens.await.
     */
    static long count(int event) {
        return deviceEvents().stream().filter(e -> e == event).count();
    }

    /** The next screen of this class that the app started (others passed over), or null within 20 s. */
    static Intent started(Activity from, Class<?> screen) {
        // A one-element array lets the lambda hand its match out, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        Screens.await(() -> {
            // Each getNextStartedActivity call removes that intent from Robolectric's queue, so
            // intents for other screens skipped here are gone for later calls too.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity())
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            return false;
        });
        // Null when the await timed out; the await's own result is not checked here.
        return found[0];
    }

    /**
     * Reads the user id Crashlytics attaches to reports by walking its private core and controller
     * fields and calling getUserMetadata through reflection. It relies on those member names in
     * the Crashlytics on the classpath and throws NoSuchFieldException or NoSuchMethodException if
     * they differ.
     */
    static String crashlyticsUserId() throws Exception {
        Object core = field(FirebaseCrashlytics.getInstance(), "core");
        Object controller = field(core, "controller");
        java.lang.reflect.Method getUserMetadata = controller.getClass().getDeclaredMethod("getUserMetadata");
        getUserMetadata.setAccessible(true);
        Object metadata = getUserMetadata.invoke(controller);
        return (String) metadata.getClass().getMethod("getUserId").invoke(metadata);
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A slow store server: its answers to token refreshes wait until the returned gate opens. */
    static CountDownLatch holdTokenAnswers() {
        MockWebServer web = AppProcess.server().server();
        Dispatcher real = web.getDispatcher();
        // Saved in the static field so answerAgain can put it back after the test, even if the
        // test fails before opening the gate.
        heldDispatcher = real;
        CountDownLatch gate = new CountDownLatch(1);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only token requests wait, matched on a lower-cased path prefix, and
                // String.valueOf turns a missing path into "null" instead of throwing. The wait
                // happens on the mock server's thread, and after 20 s the request goes through
                // even if the gate never opened.
                if (String.valueOf(request.getPath()).toLowerCase().startsWith("/query/token")) gate.await(20, TimeUnit.SECONDS);
                return real.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                // peek is passed to the real dispatcher as well, so only dispatch of token
                // requests behaves differently.
                return real.peek();
            }
        });
        // One countDown opens the gate for good: every token request waiting now is released, and
        // later ones pass at once.
        return gate;
    }

    @After
    public void answerAgain() throws Exception {
        // Runs after every test; clearing the field means a test that never held answers leaves
        // the server's dispatcher untouched.
        if (heldDispatcher != null) AppProcess.server().server().setDispatcher(heldDispatcher);
        heldDispatcher = null;
    }
    // endregion

    @Test
    public void bottomTabsShowEachPageOnceWithItsAppbarLogAndBadge() throws Exception {
        MainActivity main = mainLoggedIn();
        FindFragment find = fragment(main, FindFragment.class);
        // Find is the tab the shell opens on, so its page and appbar title are already in place
        // when mainLoggedIn returns.
        assertEquals("https://app.shop.example/My", returnUrl(find));
        assertEquals("發現", appbar(main).getTitle().toString());

        tab(main, R.id.nav_product);
        // Product's page arrives asynchronously after the tab change, so it is polled. Store and
        // Member are read straight after tab because their URLs are loaded directly rather than
        // through KwLogin.
        assertTrue(Screens.await(() -> returnUrl(fragment(main, ProductFragment.class)) != null));
        assertEquals("https://www.shop.example", returnUrl(fragment(main, ProductFragment.class)));
        assertEquals("商品", appbar(main).getTitle().toString());
        // The search icon shows on the Product tab, and the Store tab hides it again.
        assertEquals(View.VISIBLE, appbar(main).getSearchImg().getVisibility());
        assertFalse(find.isVisible());

        tab(main, R.id.nav_store);
        assertEquals("https://app.shop.example/Brush", loaded(fragment(main, StoreFragment.class)));
        assertEquals("門市", appbar(main).getTitle().toString());
        assertEquals(View.GONE, appbar(main).getSearchImg().getVisibility());

        tab(main, R.id.nav_member);
        assertEquals("https://app.shop.example/MemberCenter", loaded(fragment(main, MemberFragment.class)));
        assertEquals("會員", appbar(main).getTitle().toString());
        // Kept to check later that returning to Product reuses this instance instead of creating a
        // new one.
        ProductFragment product = fragment(main, ProductFragment.class);
        tab(main, R.id.nav_find);
        // CLICK_FIND at the start, then CLICK_PRODUCT, CLICK_STORE, CLICK_MEMBER, CLICK_FIND
        assertTrue(Screens.await(() -> count(1) == 2 && count(2) == 1 && count(4) == 1 && count(5) == 1));

        // the counts asked on the earlier tabs are answered first, so that none lands after the new one
        AppProcess.callsAnswered();
        // Set only after the earlier counts are answered, so it is the tab change below that
        // fetches 8 and makes the badge read "8".
        setCartCount(CHEN, 8);
        tab(main, R.id.nav_product);
        assertTrue(Screens.await(() -> badge(main).equals("8")));
        // Tabs are shown and hidden rather than replaced: the same Find and Product instances are
        // still present, and the four tabs visited leave four fragments in all.
        assertSame(find, fragment(main, FindFragment.class));
        assertSame(product, fragment(main, ProductFragment.class));
        assertTrue(product.isVisible());
        assertFalse(find.isVisible());
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void styleTabIsOneMoreTabWithoutTheAppbar() throws Exception {
        MainActivity main = mainLoggedIn();
        tab(main, R.id.nav_style);
        StyleFragment style = fragment(main, StyleFragment.class);
        assertNotNull(style);
        assertTrue(style.isVisible());
        // The Style tab fills the screen without the appbar, which comes back when Find is chosen
        // again.
        assertEquals(View.GONE, appbar(main).getVisibility());

        tab(main, R.id.nav_find);
        assertFalse(style.isVisible());
        assertTrue(fragment(main, FindFragment.class).isVisible());
        assertEquals(View.VISIBLE, appbar(main).getVisibility());
    }

    @Test
    public void kwWebFailureShowsTheRetryAlertWhoseRetryAsksAgain() throws Exception {
        MainActivity main = mainLoggedIn();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored; clearing the active network info makes asking for
        // the Product tab's address fail.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tab(main, R.id.nav_product);
        assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's title is the message for failing to get a valid address.
        assertEquals("取得有效網址失敗", shadowOf(alert).getTitle().toString());
        // Nothing was loaded into the web view while the address was missing.
        assertNull(loaded(fragment(main, ProductFragment.class)));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the positive button asks for the address again; the page then
        // loads and the alert is dismissed.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> "https://www.shop.example".equals(returnUrl(fragment(main, ProductFragment.class)))));
        assertFalse(alert.isShowing());
    }

    @Test
    public void cartBadgeFollowsTheStandInAndTheCartIconOpensTheCartPage() throws Exception {
        MainActivity main = mainLoggedIn();
        // No count has been set yet, so 5 is what the server's data holds for this account at the
        // start.
        assertTrue(Screens.await(() -> badge(main).equals("5")));

        FindFragment find = fragment(main, FindFragment.class);
        setCartCount(CHEN, 120);
        // A type 1 notification update from the page's script makes the app ask for the cart count
        // again; 120 is shown capped as 99+.
        fromPage(() -> bridge(find).nativeUpdateNotification("{\"promiseId\":\"n1\",\"data\":{\"type\":1}}"));
        assertTrue(Screens.await(() -> badge(main).equals("99+")));
        setCartCount(CHEN, 0);
        fromPage(() -> bridge(find).nativeUpdateNotification("{\"promiseId\":\"n2\",\"data\":{\"type\":1}}"));
        // A count of 0 hides the badge as INVISIBLE rather than GONE, so it keeps its place in the
        // appbar.
        assertTrue(Screens.await(() -> appbar(main).getCartBadgeTv().getVisibility() == View.INVISIBLE));

        appbar(main).getCartLayout().performClick();
        // Robolectric records the start without creating the activity, so the test builds
        // ActionViewActivity from that intent itself.
        Intent opened = Screens.nextStarted(main);
        assertEquals(ActionViewActivity.class.getName(), opened.getComponent().getClassName());
        ActionViewActivity cart = Robolectric.buildActivity(ActionViewActivity.class, opened).setup().get();
        // The cart screen's toolbar title is the word for shopping cart, and its page comes
        // through KwLogin like the tabs.
        assertEquals("購物車", ((MaterialToolbar) cart.findViewById(R.id.appbar_no_badge)).getTitle().toString());
        assertTrue(Screens.await(() -> returnUrl(fragment(cart, CartFragment.class)) != null));
        assertEquals("https://www.shop.example/cart01.aspx?m=1", returnUrl(fragment(cart, CartFragment.class)));
        // Opening the cart page is followed by a device log with event 6.
        assertTrue(Screens.await(() -> deviceEvents().contains(6)));

        // a token that the server no longer takes: the count is refused and the badge stays as it was
        AccountUtils.saveLoginData(main, new ModelLoginLocalData(CHEN, "expired-access-chen", "seed-refresh-chen"));
        fromPage(() -> bridge(find).nativeUpdateNotification("{\"promiseId\":\"n3\",\"data\":{\"type\":1}}"));
        // Waits until the app's calls have been answered, so the assertion below sees the outcome
        // of the refused count rather than the state before the request.
        AppProcess.callsAnswered();
        assertEquals(View.INVISIBLE, appbar(main).getCartBadgeTv().getVisibility());
    }

    @Test
    public void searchHandsTheProductTabATypedWordOrAHotWordsPage() throws Exception {
        MainActivity main = mainLoggedIn();
        tab(main, R.id.nav_product);
        ProductFragment product = fragment(main, ProductFragment.class);
        assertTrue(Screens.await(() -> returnUrl(product) != null));

        appbar(main).getSearchImg().performClick();
        Activity search = Screens.follow(main);
        ChipGroup chips = search.findViewById(R.id.search_chip_group);
        // Chips are added once the hot words arrive, so their count is polled.
        assertTrue(Screens.await(() -> chips.getChildCount() == 4));
        assertEquals("洋裝", ((Chip) chips.getChildAt(0)).getText().toString());
        EditText input = search.findViewById(R.id.search_input_ed);
        input.setText("亞麻襯衫");
        // A typed word goes to the Product page as a KeywordSearchFromNative JavaScript event,
        // with no new URL loaded, and the search screen closes.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isFinishing());
        assertTrue(toPage(product).contains("'KeywordSearchFromNative',{'detail': \"亞麻襯衫\"}"));

        appbar(main).getSearchImg().performClick();
        Activity again = Screens.follow(main);
        ChipGroup hot = again.findViewById(R.id.search_chip_group);
        assertTrue(Screens.await(() -> hot.getChildCount() == 4));
        // Tapping a hot word instead reloads the Product page through KwLogin, with the word as
        // the q parameter of the search address.
        hot.getChildAt(1).performClick();
        assertTrue(again.isFinishing());
        assertTrue(Screens.await(() -> "https://www.shop.example/search?q=%E7%89%9B%E4%BB%94%E8%A4%B2".equals(returnUrl(product))));
        // Two device logs with event 3, one for each round through the search screen.
        assertTrue(Screens.await(() -> count(3) == 2));
    }

    @Test
    public void webDeepLinkWaitsForTheTokenOpensOnTopAndBackClosesIt() throws Exception {
        // Holds the token refresh that restartLoggedIn starts, so MainActivity is created before
        // any token exists.
        CountDownLatch tokenAnswer = holdTokenAnswers();
        restartLoggedIn();
        // a tap on a notification that carries a web link
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("WEB_DEEP_LINK", Uri.encode("https://www.shop.example/event/summer-sale"));
        // The link is URL-encoded in the extra and is expected back decoded as the page's
        // returnurl.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        later(1000);
        // A full second passes without the deep-link page, so the page waits for the token rather
        // than for a fixed delay.
        assertNull(fragment(main, DeepLinkFragment.class));

        tokenAnswer.countDown();
        // awaitLater moves the clock while polling, because the page is added with a delay once
        // the token has come.
        assertTrue(awaitLater(() -> returnUrl(fragment(main, DeepLinkFragment.class)) != null));
        DeepLinkFragment page = fragment(main, DeepLinkFragment.class);
        assertEquals("https://www.shop.example/event/summer-sale", returnUrl(page));
        assertTrue(page.isVisible());
        // On the deep-link page the appbar shows a navigation icon and hides search.
        assertNotNull(appbar(main).getNavigationIcon());
        assertEquals(View.GONE, appbar(main).getSearchImg().getVisibility());

        // Back removes the deep-link page and returns to the Find tab instead of closing
        // MainActivity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(main, DeepLinkFragment.class));
        assertEquals("發現", appbar(main).getTitle().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void nativeLinksOpenTheStyleOrEventPost() throws Exception {
        MainActivity main = mainLoggedIn();
        for (String[] link : new String[][] {{"style", "S3002", StyleWallContentStyleActivity.class.getName()},
                {"event", "E4001", StyleWallContentEventActivity.class.getName()}}) {
            Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.shop.example/abc"));
            // The DynamicLinkData is packed under the extra key the Firebase Dynamic Links reader
            // looks for, so the app reads the deep link as if the link had been clicked; that deep
            // link carries the type and id as query parameters.
            SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://link.shop.example/abc",
                    "https://www.shop.example/app?type=" + link[0] + "&id=" + link[1], 0, 0L, null, null),
                    click, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            // A fresh SplashActivity takes the click while MainActivity is already open, and
            // started skips any other starts on the way to the post screen.
            Robolectric.buildActivity(SplashActivity.class, click).setup();
            Intent opened = started(main, Class.forName(link[2]));
            // The content id reaches the post screen in the StyleConst.CONTENT_ID extra.
            assertEquals(link[1], opened.getStringExtra(StyleConst.CONTENT_ID));
        }
    }

    @Test
    public void aStoreLinkThatAndroidHandsTheAppOpensOnTop() throws Exception {
        MainActivity main = mainLoggedIn();
        String link = "https://www.shop.example/event/summer-sale";
        // a tap on the store's link in another app: Android picks the activity that takes it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY keeps to activities whose filters include the default category, as
        // when Android picks a target for a browsable link.
        ResolveInfo taker = main.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), taker.activityInfo.name);
        // Play services hands the link to the app's dynamic-link reader
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0L, null, null),
                view, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        Robolectric.buildActivity(SplashActivity.class, view).setup();
        // The page opens on top of the MainActivity that is already running, after a delay, hence
        // awaitLater.
        assertTrue(awaitLater(() -> returnUrl(fragment(main, DeepLinkFragment.class)) != null));
        assertEquals(link, returnUrl(fragment(main, DeepLinkFragment.class)));
    }

    @Test
    public void losingTheNetworkShowsTheNetworkFailedScreenUntilItReturns() throws Exception {
        MainActivity main = mainLoggedIn();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Both are read while online, so the same network can be passed to the callbacks and its
        // info restored later.
        Network network = cm.getActiveNetwork();
        NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        // The callback list is copied first, so callbacks that register or unregister while being
        // called cannot disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) callback.onLost(network);
        assertTrue(Screens.await(() -> fragment(main, NetworkFailedFragment.class) != null));
        DialogFragment failed = fragment(main, NetworkFailedFragment.class);
        assertTrue(failed.getDialog().isShowing());
        // The failure screen is a dialog fragment the user cannot dismiss; only the network
        // returning removes it.
        assertFalse(failed.isCancelable());

        shadowOf(cm).setActiveNetworkInfo(online);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) callback.onAvailable(network);
        assertTrue(Screens.await(() -> fragment(main, NetworkFailedFragment.class) == null));
    }

    @Test
    public void refusedTokenWithTheNetworkUpAsksToLogInAgain() throws Exception {
        CountDownLatch tokenAnswer = holdTokenAnswers();
        Application app = RuntimeEnvironment.getApplication();
        // The refresh token is one the server refuses, while the access token is the usual seed
        // one.
        AccountUtils.saveLoginData(app, new ModelLoginLocalData(CHEN, "seed-access-chen", "revoked-refresh"));
        app.onCreate();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = (MainActivity) Screens.follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // The network is reported available before the refusal is released, so the app meets the
        // refused token with the network up rather than as a network failure.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks()))
            callback.onAvailable(cm.getActiveNetwork());

        tokenAnswer.countDown();
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null));
        // This is an AppCompat dialog, so it is found through ShadowDialog and its title read from
        // the alertTitle view.
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The title tells of a server error and asks the user to log in again.
        assertEquals("伺服器發生錯誤，請重新登入", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later(300);
        // After the confirm and 300 ms on the clock, the log-in screen has been started and the
        // stored access token has been cleared.
        assertNotNull(started(main, AccountLoginActivity.class));
        assertNull(AccountUtils.getAccessToken(main));
    }

    @Test
    public void crashReportsCarryTheStoredCustomerId() throws Exception {
        mainLoggedIn();
        // The stored customer id is what Crashlytics carries as the user id.
        assertEquals(CHEN, crashlyticsUserId());
    }
}
