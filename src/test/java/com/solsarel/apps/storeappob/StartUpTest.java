/*
 * Checks what the app does on a cold start: restart seeds the server's store version and, given a
 * customer id, a saved login, then runs Application.onCreate again, and each test checks the first
 * screen loginScreen reaches. restart must come first, since that screen depends on what it seeds.
 */
package com.solsarel.apps.storeappob;

import static com.solsarel.apps.storeappob.AccountLoginTest.confirm;
import static com.solsarel.apps.storeappob.AccountLoginTest.loginScreen;
import static com.solsarel.apps.storeappob.AccountLoginTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.gson.JsonElement;
import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.MainActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.event.AppVersionEvent;
import com.solsarel.apps.storeappob.event.TokenEvent;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

@RunWith(AndroidHost.class)
public class StartUpTest {

    /** The app's process starts again (the Application's onCreate), with this log-in stored and this store version. */
    static void restart(String storeVersion, String customerId, String refreshToken) {
        Application app = RuntimeEnvironment.getApplication();
        // The first start's version check must have posted its sticky AppVersionEvent before the
        // version changes below, so only the second onCreate sees the new value.
        Screens.await(() -> EventBus.getDefault().getStickyEvent(AppVersionEvent.class) != null);   // the first start's check
        // newerStoreVersionPromptsOnTheLoginScreen expects 5.10.0 to prompt, although as plain
        // text it sorts below 5.2.11.
        AppProcess.server().data().getAsJsonObject("appVersion").addProperty("Android", storeVersion);
        // A null customer id saves nothing, so the restart runs logged out; otherwise the fixed
        // access token lets the first test check that it was replaced.
        if (customerId != null) AccountUtils.saveLoginData(app, new ModelLoginLocalData(customerId, "seed-access-chen", refreshToken));
        // Runs onCreate a second time on the same Application object, so the second start works
        // from the state seeded above.
        app.onCreate();
    }

    /**
     * True once the loading progress bar is GONE; the result of Screens.await is handed back, so
     * false means the cover stayed.
     */
    static boolean uncovered(Activity main) {
        return Screens.await(() -> main.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE);
    }

    @Test
    public void loggedInStartRefreshesTheTokenAndUncoversMain() throws Exception {
        restart("5.2.11", "C1003", "seed-refresh-chen");
        Activity main = loginScreen();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(uncovered(main));
        // The seeded access token must be gone, which shows the refresh ran during the restart.
        assertNotEquals("seed-access-chen", AccountUtils.getAccessToken(main));
        assertNull(EventBus.getDefault().getStickyEvent(TokenEvent.class));
        boolean opened = false;
        // With |=, one matching entry is enough: an Event of 0 for this customer.
        for (JsonElement log : AppProcess.server().deviceLogs())
            opened |= log.getAsJsonObject().get("Event").getAsInt() == 0 && "C1003".equals(log.getAsJsonObject().get("CustomerId").getAsString());
        assertTrue(opened);
    }

    @Test
    public void refusedRefreshTokenAsksToLogInAgain() throws Exception {
        // the network state as BasicUtils.NetworkMonitor stores it
        PreferencesUtils.setSharedPreferences(RuntimeEnvironment.getApplication(), "NETWORK_CONNECTIVITY_STATE", "AVAILABLE");
        restart("5.2.11", "C1003", "expired-refresh");
        Activity main = loginScreen();
        assertEquals(MainActivity.class, main.getClass());
        // After the sign-in-again dialog is confirmed, the next screen is the login form and no
        // access token is left.
        confirm(main.getString(R.string.fragment_web_center_alert_msg_server_error_resign));
        next(main, AccountLoginActivity.class);
        assertNull(AccountUtils.getAccessToken(main));
    }

    @Test
    public void newerStoreVersionPromptsOnTheLoginScreen() throws Exception {
        restart("5.10.0", null, null);
        Activity login = loginScreen();
        confirm(login.getString(R.string.common_alert_app_update_title));
        // Confirming the update opens the link from the server's data as the next started
        // activity's data.
        assertEquals("https://link.example/569dx4", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void newerStoreVersionPromptsOnMain() throws Exception {
        restart("5.3.0", "C1003", "seed-refresh-chen");
        Activity main = loginScreen();
        assertEquals(MainActivity.class, main.getClass());
        confirm(main.getString(R.string.common_alert_app_update_title));
        assertTrue(uncovered(main));
    }
}
