/*
 * Drives the style wall: logging in and opening the style tab, the group lists and their sort
 * sheets, style and event posts with likes, collects, follows, product pages and sharing, paging,
 * and screens left while their data is still loading. The static helpers are shared with
 * StyleUserTest: row, texts, withText, clickable and find walk the view tree; answers swaps the
 * MockWebServer dispatcher to hold or fail requests on one path and hands back the action that
 * restores it; runs checks new threads for a screen's code after that screen is destroyed. The
 * ShortLinkService shadow answers Firebase short links locally and keeps the last long link it
 * built in a static field.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleProductActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallContentEventActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallContentStyleActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallListEventActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallListStyleActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.controller.fragments.StyleFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

/** The style wall (jobs 1-4 of the style part): the style tab, a group's list, a style post and an event post. */
@RunWith(AndroidHost.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = StyleWallTest.ShortLinkService.class)
public class StyleWallTest {

    /**
     * Firebase's short-link service (its servers can't be had here; Dynamic Links is shut down): answers
     * buildShortDynamicLink with a short link on the link's domain and keeps the long link it was asked for.
     */
    @Implements(DynamicLink.Builder.class)
    public static class ShortLinkService {
        /**
         * Static, so it keeps the long link of the last share, even across tests; tests read it
         * right after a share.
         */
        static Uri asked;
        @RealObject private DynamicLink.Builder builder;

        @Implementation
        protected Task<ShortDynamicLink> buildShortDynamicLink() {
            // The long link comes from the real builder, so its query, including the link
            // parameter, is the app's own.
            asked = builder.buildDynamicLink().getUri();
            // The short link's path is "s" plus the long link's hashCode in hex; a hash of 255
            // would give "/sff".
            Uri shortLink = Uri.parse("https://" + asked.getHost() + "/s" + Integer.toHexString(asked.hashCode()));
            // Tasks.forResult answers a task that is already complete.
            return Tasks.forResult(new ShortDynamicLink() {
                @Override public Uri getShortLink() { return shortLink; }
                @Override public Uri getPreviewLink() { return null; }
                @Override public List<? extends Warning> getWarnings() { return Collections.emptyList(); }
            });
        }
    }

    /** Logs in through the form and taps the style tab; answers MainActivity once the wall shows its groups. */
    static AppCompatActivity styleTab(String account, String password) throws Exception {
        // A launcher intent, as a home-screen tap sends, starts SplashActivity; the next screen is
        // the login form.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = Screens.follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        ((TextView) login.findViewById(R.id.sign_in_account_ed)).setText(account);
        ((TextView) login.findViewById(R.id.sign_in_pwd_ed)).setText(password);
        login.findViewById(R.id.sign_in_submit_btn).performClick();
        AppCompatActivity main = (AppCompatActivity) Screens.follow(login);
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom_view)).setSelectedItemId(R.id.nav_style);
        // The wall counts as shown once its list holds the first group's title.
        assertTrue(Screens.await(() -> main.findViewById(R.id.style_wall_rv) != null
                && texts(main.findViewById(R.id.style_wall_rv)).contains("本週穿搭精選")));
        return main;
    }

    /** The item view at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition answers null until the row is laid out, so the list is
        // scrolled first and then waited on.
        list.scrollToPosition(position);
        Screens.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every visible text under this view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped with all its children; empty texts are left out
        // and a parent's text comes before its children's.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) out.addAll(texts(((ViewGroup) view).getChildAt(k)));
        return out;
    }

    /** The view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        // Matches the whole text exactly and answers the first hit in a depth-first search.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                View found = withText(((ViewGroup) root).getChildAt(k), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The nearest view from this one up that reacts to a tap. */
    static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /** The first view of this type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so a matching root is answered at once.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                T found = find(((ViewGroup) root).getChildAt(k), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The heights shown on the style tiles from this adapter position on. */
    static List<String> heights(RecyclerView list, int from) {
        List<String> out = new ArrayList<>();
        // Scrolls each position from the given one to the end into view; rows without post_height
        // (groups, sort row, footer) add nothing, so from 3 on the wall the result holds only
        // style heights.
        for (int k = from; k < list.getAdapter().getItemCount(); k++) {
            TextView height = row(list, k).findViewById(R.id.post_height);
            if (height != null) out.add(height.getText().toString());
        }
        return out;
    }

    /** Taps this line of the sort sheet that the activity shows. */
    static void sortBy(AppCompatActivity activity, String label) {
        // The sheet is the first DialogFragment the activity holds, and it needs its view before a
        // line can be tapped.
        assertTrue(Screens.await(() -> sheet(activity) != null && sheet(activity).getView() != null));
        withText(sheet(activity).getView(), label).performClick();
    }

    private static Fragment sheet(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) return f;
        return null;
    }

    /** What a finished pull-down of this layout does: its refresh listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener has no public getter, so it is read from its private field by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shows the spinner first as a real pull does; the refresh then runs directly on this
        // thread.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The page the store's KwWeb answer opens in the product screen. */
    static String productPage(Activity product) {
        // Waits until the product screen holds a WebView that has loaded a URL.
        assertTrue(Screens.await(() -> find(product.getWindow().getDecorView(), WebView.class) != null
                && shadowOf(find(product.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl() != null));
        return shadowOf(find(product.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** The text the share button hands to the chooser. */
    static String shared(Activity post) {
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the first non-null
        // one is kept in the array and later polls do not lose it.
        assertTrue(Screens.await(() -> chooser[0] != null || (chooser[0] = shadowOf(post).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT; its EXTRA_TEXT is what gets shared.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * The stand-in's answers to the paths that hold this part: with a gate they wait until it opens, without one they
     * fail (HTTP 500). Answers the action that brings back the plain stand-in.
     */
    static Runnable answers(String part, CountDownLatch gate) {
        // Wraps the server's current dispatcher; requests on other paths go straight through to
        // it.
        MockWebServer web = AppProcess.server().server();
        Dispatcher real = web.getDispatcher();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Matching is on the lower-cased path containing part, so part must be lower case,
                // and "content" also matches the event and style post paths.
                if (!String.valueOf(request.getPath()).toLowerCase().contains(part)) return real.dispatch(request);
                if (gate == null) return new MockResponse().setResponseCode(500);
                // Waits at most 20 seconds and then answers from the real dispatcher whether the
                // gate opened or not.
                gate.await(20, TimeUnit.SECONDS);
                return real.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return real.peek();
            }
        });
        // Callers run this in finally, so a failed test still gives later steps the usual answers.
        return () -> web.setDispatcher(real);
    }

    /** Whether a thread that was not among the earlier ones still runs this screen's code. */
    static boolean runs(Class<?> screen, Set<Thread> earlier) {
        // Only threads missing from the earlier snapshot count, and a frame matches only on the
        // exact class name, so frames of nested or anonymous classes are not counted.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !earlier.contains(thread.getKey()))
                .anyMatch(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(screen.getName())));
    }

    /**
     * Linear search of the server's contents by Id, null when none matches; the live object is
     * answered.
     */
    private static JsonObject content(String id) {
        for (var c : AppProcess.server().data().getAsJsonArray("contents"))
            if (c.getAsJsonObject().get("Id").getAsString().equals(id)) return c.getAsJsonObject();
        return null;
    }

    @Test
    public void styleWallShowsMyNicknameTheGroupsAndTheStylesInTheChosenOrder() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        RecyclerView wall = main.findViewById(R.id.style_wall_rv);
        assertEquals("怡君", ((TextView) main.findViewById(R.id.appbar_title)).getText().toString());
        assertEquals("P1003", PreferencesUtils.getSharedPreferences(main, StyleConst.PERSONAL_ID));
        // Row 0 is the first group, row 1 the event group and row 2 the sort row holding only its
        // label.
        assertEquals(List.of("本週穿搭精選", "更多"), texts(row(wall, 0)).subList(0, 2));
        assertEquals(List.of("品牌活動", "更多", "夏季特賣：全館兩件八折"), texts(row(wall, 1)).subList(0, 3));
        assertEquals(List.of("排序"), texts(row(wall, 2)));
        // page 1 of the styles, newest first: S3005, S3003, S3002, S3001, S3004
        assertEquals(List.of("168 cm", "162 cm", "170 cm", "168 cm", "170 cm"), heights(wall, 3));

        row(wall, 2).performClick();
        sortBy(main, "身高 - 低到高");
        // Sorting by height from low to high reorders the same five tiles.
        assertTrue(Screens.await(() -> heights(wall, 3).equals(List.of("162 cm", "168 cm", "168 cm", "170 cm", "170 cm"))));
    }

    @Test
    public void pullToRefreshReloadsTheWallAndTheNextPageLoadsAtTheBottom() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        RecyclerView wall = main.findViewById(R.id.style_wall_rv);
        JsonArray contents = AppProcess.server().data().getAsJsonArray("contents");
        // 100 copies of S3004, each with a new Id and a PostDate 1 ms older than the one before,
        // make 105 styles in all.
        for (int k = 0; k < 100; k++) {
            JsonObject copy = content("S3004").deepCopy();
            copy.addProperty("Id", "S9" + k);
            copy.addProperty("PostDate", 1700000000000L - k);
            contents.add(copy);
        }
        pull(main.findViewById(R.id.swipe_refresh));
        // 2 groups, the sort row, 99 styles (one page) and the footer
        assertTrue(Screens.await(() -> wall.getAdapter().getItemCount() == 2 + 1 + 99 + 1));

        // a next page that fails keeps the page shown, and the next scroll asks for it again
        View paging = main.findViewById(R.id.paging_progressbar);
        // Scrolling to the footer asks for the next page, which fails with 500; the paging bar
        // hides and the count stays at 103.
        Runnable back = answers("stylecollection", null);
        try {
            row(wall, wall.getAdapter().getItemCount() - 1);
            assertTrue(Screens.await(() -> paging.getVisibility() == View.GONE));
            assertEquals(2 + 1 + 99 + 1, wall.getAdapter().getItemCount());
        } finally {
            back.run();
        }
        // Scrolling back to the top and down again asks once more; all 105 styles then give 2 + 1
        // + 105 + 1 = 109 rows.
        row(wall, 0);
        row(wall, wall.getAdapter().getItemCount() - 1);
        assertTrue(Screens.await(() -> wall.getAdapter().getItemCount() == 2 + 1 + 105 + 1));
    }

    @Test
    public void moreListsShowAGroupsPostsInTheChosenOrder() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        RecyclerView wall = main.findViewById(R.id.style_wall_rv);
        row(wall, 0).findViewById(R.id.adapter_style_wall_item_more_tv).performClick();
        AppCompatActivity styles = (AppCompatActivity) Screens.follow(main);
        assertTrue(styles instanceof StyleWallListStyleActivity);
        assertEquals("本週穿搭精選", ((TextView) styles.findViewById(R.id.styles_appbar_title)).getText().toString());
        RecyclerView list = styles.findViewById(R.id.styles_rv);
        // newest first: S3005, S3002, S3001, S3004
        assertTrue(Screens.await(() -> heights(list, 0).equals(List.of("168 cm", "170 cm", "168 cm", "170 cm"))));
        styles.findViewById(R.id.styles_sticky_view).performClick();
        sortBy(styles, "最多人看");
        // Sorting by most views reorders the same four posts.
        assertTrue(Screens.await(() -> heights(list, 0).equals(List.of("170 cm", "170 cm", "168 cm", "168 cm"))));

        row(wall, 1).findViewById(R.id.adapter_style_wall_item_more_tv).performClick();
        AppCompatActivity events = (AppCompatActivity) Screens.follow(main);
        assertTrue(events instanceof StyleWallListEventActivity);
        RecyclerView eventList = events.findViewById(R.id.event_rv);
        // Each event row gives its title and then its author.
        assertTrue(Screens.await(() -> texts(eventList).equals(List.of("新品上市：涼感系列", "時尚小編", "夏季特賣：全館兩件八折", "時尚小編", "穿搭講座報名中", "官方穿搭師"))));
        events.findViewById(R.id.event_sticky_view).performClick();
        sortBy(events, "最多收藏");
        assertTrue(Screens.await(() -> texts(eventList).get(0).equals("夏季特賣：全館兩件八折")));
    }

    @Test
    public void stylePostLikesCollectsFollowsOpensAProductAndShares() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        // Row 5 is the third style tile.
        row(main.findViewById(R.id.style_wall_rv), 5).performClick();    // S3002 by 穿搭達人 Mia (P2003)
        AppCompatActivity post = (AppCompatActivity) Screens.follow(main);
        assertTrue(post instanceof StyleWallContentStyleActivity);
        RecyclerView page = post.findViewById(R.id.content_rv);
        View bar = post.findViewById(R.id.content_bottom_layout);
        // The bar shows the like count, the collect count and the share label.
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("88", "30", "分享"))));
        assertEquals(List.of("穿搭達人 Mia", "追蹤", "1/1", "商品", "540次瀏覽"), texts(page).subList(0, 5));
        assertTrue(texts(page).containsAll(List.of("碎花洋裝搭配短版外套，修飾比例。", "更多穿搭", "小美穿搭日記")));
        // The page shows 540 views while the server now holds 541, so the count shown is the one
        // from before this visit.
        assertEquals(541, content("S3002").get("BrowseCount").getAsInt());

        // Each tap on like toggles it: 88 to 89 and back, while the collect count stays at 31.
        post.findViewById(R.id.content_thumb_click_btn).performClick();
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("89", "30", "分享"))));
        post.findViewById(R.id.content_favorite_click_btn).performClick();
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("89", "31", "分享"))));
        assertTrue(content("S3002").getAsJsonArray("ThumbsBy").toString().contains("P1003"));
        assertTrue(content("S3002").getAsJsonArray("FavoriteBy").toString().contains("P1003"));
        post.findViewById(R.id.content_thumb_click_btn).performClick();
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("88", "31", "分享"))));

        row(page, 0).findViewById(R.id.style_follow_view_follow_btn).performClick();
        assertTrue(Screens.await(() -> "追蹤中".equals(texts(row(page, 0)).get(1))));
        // The third personal record, the logged-in user's, now follows the post's author after the
        // one already followed.
        assertTrue(AppProcess.server().data().getAsJsonArray("personals").get(2).toString().contains("\"Follows\":[\"P2001\",\"P2003\"]"));

        // The show button opens the product list, and tapping a product opens the product screen.
        row(page, 1).findViewById(R.id.style_wall_content_show_button).performClick();
        clickable(withText(row(page, 1), "碎花長洋裝")).performClick();
        Activity product = Screens.follow(post);
        assertTrue(product instanceof StyleProductActivity);
        String url = productPage(product);
        // The product page opens through the store's login with a token, and the product's address
        // travels URL-encoded in returnurl.
        assertTrue(url, url.startsWith("https://www.shop.example/Account/KwLogin?token="));
        assertTrue(url, url.endsWith("&returnurl=https%3A%2F%2Fwww.shop.example%2Fproduct%2FDR1001"));

        post.findViewById(R.id.content_share_btn).performClick();
        String text = shared(post);
        assertTrue(ShortLinkService.asked.toString(), ShortLinkService.asked.getQueryParameter("link").endsWith("?type=style&id=S3002"));
        // The shared text is the post's description, a blank line, then the short link.
        assertTrue(text, text.startsWith("碎花洋裝搭配短版外套，修飾比例。\n\nhttps://share-links.example/s"));
    }

    @Test
    public void eventPostShowsItsArticlesAndTheirPagesLikesAndShares() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        clickable(withText(row(main.findViewById(R.id.style_wall_rv), 1), "夏季特賣：全館兩件八折")).performClick();
        AppCompatActivity post = (AppCompatActivity) Screens.follow(main);
        assertTrue(post instanceof StyleWallContentEventActivity);
        RecyclerView page = post.findViewById(R.id.content_rv);
        View bar = post.findViewById(R.id.content_bottom_layout);
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("210", "70", "分享"))));
        assertEquals(List.of("時尚小編", "追蹤", "夏季特賣：全館兩件八折", "1,200次瀏覽"), texts(page).subList(0, 4));
        assertTrue(texts(page).containsAll(List.of("特賣活動辦法", "活動期間全館任選兩件享八折優惠。", "更多推薦文章", "新品上市：涼感系列")));

        post.findViewById(R.id.content_thumb_click_btn).performClick();
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("211", "70", "分享"))));
        // The server's ThumbsCount rises with the like.
        assertEquals(211, content("E4001").get("ThumbsCount").getAsInt());

        clickable(withText(page, "點此看商品")).performClick();
        Activity article = Screens.follow(post);
        assertTrue(article instanceof StyleProductActivity);
        assertTrue(productPage(article).endsWith("&returnurl=https%3A%2F%2Fwww.shop.example%2Fevent%2Fsummer-sale"));
        // a refresh that fails leaves the articles shown, and a tap on one then opens nothing
        SwipeRefreshLayout refresh = post.findViewById(R.id.swipe_refresh);
        // The refresh fails with 500: the articles stay shown, but tapping one opens nothing.
        Runnable back = answers("eventcontent", null);
        try {
            pull(refresh);
            assertTrue(Screens.await(() -> !refresh.isRefreshing()));
            clickable(withText(page, "點此看商品")).performClick();
        } finally {
            back.run();
        }
        assertNull(shadowOf(post).getNextStartedActivity());
        // A refresh with the usual answers keeps the like counted.
        pull(refresh);
        assertTrue(Screens.await(() -> texts(bar).equals(List.of("211", "70", "分享"))));

        post.findViewById(R.id.content_share_btn).performClick();
        String text = shared(post);
        assertTrue(ShortLinkService.asked.getQueryParameter("link").endsWith("?type=event&id=E4001"));
        assertTrue(text, text.startsWith("夏季特賣：全館兩件八折\n\nhttps://"));
        // Neither the title nor the link may come out as the text "null", and the link must parse
        // with a host.
        assertFalse(text.contains("null"));
        assertNotNull(Uri.parse(text.substring(text.indexOf("https://"))).getHost());
    }

    @Test
    public void postsSharedBeforeTheyLoadOrPostsAndTheWallLeftWhileLoadingDoNoHarm() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        RecyclerView wall = main.findViewById(R.id.style_wall_rv);
        // Snapshot of running threads; runs() later counts only threads started after it.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        CountDownLatch gate = new CountDownLatch(1);
        // Holds every request whose path contains "content", so neither post loads while the gate
        // is shut.
        Runnable back = answers("content", gate);
        try {
            // share tapped before the post has loaded: there is nothing to share yet
            clickable(withText(row(wall, 1), "夏季特賣：全館兩件八折")).performClick();
            Activity event = Screens.follow(main);
            // Share is tapped before the post has loaded, so there is nothing to share yet.
            event.findViewById(R.id.content_share_btn).performClick();
            row(wall, 5).performClick();
            Activity style = Screens.follow(main);
            style.findViewById(R.id.content_share_btn).performClick();
            // Runs any pending main-thread work before checking that no share intent was started.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(event).getNextStartedActivity());
            assertNull(shadowOf(style).getNextStartedActivity());

            // posts left while they load: their loaders end with them
            clickable(withText(row(wall, 1), "夏季特賣：全館兩件八折")).performClick();
            // Built from the next started intent and destroyed at once, while its request is still
            // held.
            Robolectric.buildActivity(StyleWallContentEventActivity.class, Screens.nextStarted(main)).setup().pause().stop().destroy();
            row(wall, 5).performClick();
            Robolectric.buildActivity(StyleWallContentStyleActivity.class, Screens.nextStarted(main)).setup().pause().stop().destroy();
        } finally {
            // The gate opens only after both posts are destroyed, so their loaders finish after
            // their screens are gone.
            gate.countDown();
            back.run();
        }
        // No new thread may still run code of either post screen.
        assertTrue(Screens.await(() -> !runs(StyleWallContentEventActivity.class, earlier) && !runs(StyleWallContentStyleActivity.class, earlier)));

        // the app left while its wall loads: the wall's loader ends with it
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Holds the wall's "stylecollection" request while MainActivity is destroyed.
        CountDownLatch wallGate = new CountDownLatch(1);
        Runnable wallBack = answers("stylecollection", wallGate);
        try {
            ((BottomNavigationView) app.get().findViewById(R.id.nav_bottom_view)).setSelectedItemId(R.id.nav_style);
            app.pause().stop().destroy();
        } finally {
            wallGate.countDown();
            wallBack.run();
        }
        // No new thread may still run StyleFragment's code after the app is gone.
        assertTrue(Screens.await(() -> !runs(StyleFragment.class, earlier)));
    }
}
