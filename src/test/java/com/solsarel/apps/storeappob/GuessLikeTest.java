/*
 * Exercises GuessLikeActivity, where a logged-in member rates products one at a time from the
 * server data's "guessLike" list. The tests cover rating every product, recovering from failed
 * loads by pulling to refresh, and resending a score that failed to upload. Helpers restart the
 * app logged in and wait for its tokens, toggle connectivity through the ConnectivityManager
 * shadow, rate only once the rating row is shown and no progress runs, and count the rated rows
 * still kept in OBDatabase. Glide is torn down after each test.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsarel.apps.storeappob.controller.activities.GuessLikeActivity;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.model.TokenModel;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class GuessLikeTest {

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down lets the next test start a fresh
        // one.
        Glide.tearDown();
    }

    /** The app's process restarted with chen.home's log-in stored, once it has refreshed that log-in's tokens. */
    static Application loggedIn() {
        // The app is only handed back once TokenModel reports a token, so screens opened
        // afterwards do not start without one.
        Application app = MainShellTest.restartLoggedIn();
        assertTrue(Screens.await(() -> new TokenModel().hasToken(app)));
        return app;
    }

    static GuessLikeActivity open(Application app) {
        return Robolectric.buildActivity(GuessLikeActivity.class, new Intent(app, GuessLikeActivity.class)).setup().get();
    }

    private static NetworkInfo network;

    /**
     * Going offline saves the current network before clearing it, and going online restores the
     * saved one. An offline call must come first, since online with nothing saved sets null. Two
     * offline calls in a row save null, and the later online call then stays offline.
     */
    static void setOnline(Application app, boolean online) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        if (!online) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Rates the product on screen once its picture is shown and no upload is running. */
    static void rate(GuessLikeActivity screen, int score) {
        // Rating while a previous upload still shows progress could rate the wrong product, so the
        // test waits for both conditions.
        assertTrue(Screens.await(() -> screen.findViewById(R.id.guess_like_rating_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE));
        ((RatingBar) screen.findViewById(R.id.guess_like_rating_bar)).setRating(score);
    }

    static int ratedRows(GuessLikeActivity screen) {
        try {
            // get() blocks until the count is read. Any failure is rethrown unchecked, so this can
            // be called inside the await conditions.
            return OBDatabase.databaseWriteExecutor.submit(() -> OBDatabase.getInstance(screen).getGuessLikeDAO().getRatedProdCount()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both must hold: the refresh view is visible and the message equals the given string
     * resource.
     */
    static boolean showsText(GuessLikeActivity screen, int text) {
        return screen.findViewById(R.id.guess_like_refresh_tv).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.guess_like_tv)).getText().toString().equals(screen.getString(text));
    }

    /**
     * A finger pulling the layout down from its top. The layout calls its refresh listener when the spinner's
     * animation ends, which View.draw reports at the last frame; Robolectric draws no frames, so that call is
     * made here as the frame would make it.
     */
    static void pull(View layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The finger lands at y 10 and moves through y 40, 140, … 640, a 630 px drag over seven
        // moves. It lifts at 640 after 700 ms.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 100)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // onAnimationEnd is protected on View, so it is reached through reflection. It is invoked
        // only on children that still hold an animation.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int k = 0; k < ((ViewGroup) layout).getChildCount(); k++)
            if (((ViewGroup) layout).getChildAt(k).getAnimation() != null)
                animationEnd.invoke(((ViewGroup) layout).getChildAt(k));
    }

    @Test
    public void ratesEveryProductOfEveryPageAndTheServerGetsEachScoreOnce() throws Exception {
        GuessLikeActivity screen = open(loggedIn());
        JsonArray products = AppProcess.server().data().getAsJsonArray("guessLike");
        for (int k = 0; k < products.size(); k++) {
            rate(screen, k % 5 + 1);
            int sent = k + 1;
            assertTrue(Screens.await(() -> AppProcess.server().guessLikeScores().size() == sent && ratedRows(screen) == 0));
        }
        assertTrue(Screens.await(() -> showsText(screen, R.string.activity_guess_like_no_more_products)));

        JsonArray scores = AppProcess.server().guessLikeScores();
        for (int k = 0; k < products.size(); k++) {
            JsonObject score = scores.get(k).getAsJsonObject();
            assertEquals(products.get(k).getAsJsonObject().get("SKU").getAsString(), score.get("SKU").getAsString());
            assertEquals(k % 5 + 1, score.get("Score").getAsInt());
            assertEquals("C1003", score.get("MemberID").getAsString());
        }
        // Drains every request the server recorded. takeRequest returns null after 10 ms with none
        // left, which ends the loop. String.valueOf avoids a null path, and each guesslike request
        // must carry the given Host header.
        for (RecordedRequest r; (r = AppProcess.server().server().takeRequest(10, TimeUnit.MILLISECONDS)) != null; )
            if (String.valueOf(r.getPath()).startsWith("/api/guesslike/"))
                assertEquals("sandboxapi.shop.example", r.getHeader("Host"));
    }

    @Test
    public void failedLoadsOfferAReloadAndPullingReloads() throws Exception {
        // The second product's image path is changed before login, so its load fails when that
        // product comes up.
        AppProcess.server().data().getAsJsonArray("guessLike").get(1).getAsJsonObject()
                .addProperty("ImagePath", "https://img.shop.example/product/missing");
        Application app = loggedIn();
        setOnline(app, false);
        GuessLikeActivity screen = open(app);
        // Opening offline shows the load-failed text and hides the rating row. Pulling after going
        // online brings the rating row back and hides the refresh view.
        assertTrue(Screens.await(() -> showsText(screen, R.string.activity_guess_like_load_failed)));
        assertEquals(View.GONE, screen.findViewById(R.id.guess_like_rating_layout).getVisibility());

        setOnline(app, true);
        pull(screen.findViewById(R.id.guess_like_refresh_tv));
        assertTrue(Screens.await(() -> screen.findViewById(R.id.guess_like_rating_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.guess_like_refresh_tv).getVisibility() == View.GONE));

        // Rating the first product moves on to the second, whose image fails, so the load-failed
        // text returns.
        rate(screen, 3);
        assertTrue(Screens.await(() -> showsText(screen, R.string.activity_guess_like_load_failed)));
        assertEquals(View.GONE, screen.findViewById(R.id.guess_like_rating_layout).getVisibility());
    }

    @Test
    public void aScoreThatFailedToUploadIsSentWithTheNextOne() {
        Application app = loggedIn();
        GuessLikeActivity screen = open(app);
        Screens.await(() -> screen.findViewById(R.id.guess_like_rating_layout).getVisibility() == View.VISIBLE);
        setOnline(app, false);
        rate(screen, 2);
        assertTrue(Screens.await(() -> screen.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE));
        assertEquals(1, ratedRows(screen));

        setOnline(app, true);
        rate(screen, 5);
        assertTrue(Screens.await(() -> AppProcess.server().guessLikeScores().size() == 2 && ratedRows(screen) == 0));
        JsonArray scores = AppProcess.server().guessLikeScores();
        assertEquals("DR1001", scores.get(0).getAsJsonObject().get("SKU").getAsString());
        assertEquals(2, scores.get(0).getAsJsonObject().get("Score").getAsInt());
        assertEquals("DR1002", scores.get(1).getAsJsonObject().get("SKU").getAsString());
        assertEquals(5, scores.get(1).getAsJsonObject().get("Score").getAsInt());
    }
}
