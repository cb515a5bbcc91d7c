/*
 * Bridges JavaScript running in a WebView to native Android code. Each @JavascriptInterface method
 * receives a JSON string, usually shaped like {"promiseId": ..., "data": ...}, pulls out its
 * fields, and then either writes to shared preferences or hands the work to the WebCenterFragment.
 * WebView calls these methods off the main thread, so anything that touches the fragment is posted
 * through a Handler on the main looper. Replies go back to the page as a JavaScript call string
 * built from JSCmd, the promise id and a JSON result, and that string is passed to
 * promiseCallbackHandler. When a payload fails to parse, the exception is caught, printed and
 * dropped, and this class sends the page no reply.
 */
package com.solsarel.apps.storeappob.model.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.controller.fragments.MemberFragment;
import com.solsarel.apps.storeappob.controller.fragments.WebCenterFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterface {

    private final String _TAG = BasicUtils.getClassTag(WebInterface.class);

    /**
     * Function the page exposes for settling its pending promises. Every reply built here has the
     * form JSCmd('promiseId', resultJson, null). For example, promise id "p7" with result
     * {"success":1} becomes window.OB_APP_NATIVE.resolvePromise('p7', {"success":1}, null).
     */
    public static final String JSCmd = "window.OB_APP_NATIVE.resolvePromise";

    /**
     * Receives every UI action. The constructor casts the given Fragment to WebCenterFragment, so
     * passing any other fragment type throws ClassCastException at construction.
     */
    private final WebCenterFragment webCenterFragment;

    /**
     * Used for shared-preference reads and writes, device queries and starting the browser
     * activity.
     */
    private final Context context;

    /**
     * Bound to the main looper so that fragment calls made from the WebView's bridge thread run on
     * the UI thread.
     */
    private final Handler uiHandler;

    public WebInterface(Context context, Fragment fragment) {
        this.context = context;
        this.webCenterFragment = (WebCenterFragment) fragment;
        this.uiHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Expects data.url and data.title. All three fields are read before anything is posted, so a
     * payload missing any of them opens no page.
     */
    @JavascriptInterface
    public void addWebview(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call addWebview() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            String promiseId = jb.getString("promiseId");
            String url = jb.getJSONObject("data").getString("url");
            String title = jb.getJSONObject("data").getString("title");

            uiHandler.post(() -> webCenterFragment.redirectWebviewByJS(promiseId, url, title));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("addWebview -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void callWebview(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call callWebview() by JS \nparam: %s", Data));
        try {
            // The raw string is parsed twice, once for promiseId and once for data.js_cmd. Either
            // field missing lands in the catch block.
            String promiseId = new JSONObject(Data).getString("promiseId");
            String jsCmd = new JSONObject(Data).getJSONObject("data").getString("js_cmd");

            JSONObject resolve = new JSONObject();
            // The success flag is fixed at 1 before the command has run.
            resolve.put("success", 1);

            // Both steps share one runnable, so the JS command is handed to the fragment before
            // the promise is resolved.
            uiHandler.post(() -> {
                webCenterFragment.callWebviewByJS("callWebview", jsCmd);
                webCenterFragment.promiseCallbackHandler("callWebview", String.format("%s('%s', %s, null)",
                        JSCmd, promiseId, resolve));
            });
        } catch (JSONException e) {
            Log.e(_TAG, String.format("callWebview -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Unlike most bridge methods, this one stores the frame values synchronously on the calling
     * thread and sends no promise reply.
     */
    @JavascriptInterface
    public void setWebviewFrame(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call setWebviewFrame() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            JSONObject valueData = jb.getJSONObject("data");

            // Pretty-prints the data object through Gson for the info log only. The stored values
            // are read separately below.
            Log.i(_TAG, String.format("setWebviewFrame -> content-value: {json object: %s}",
                    new GsonBuilder().setPrettyPrinting().create().toJson(valueData)));

            // All four of data.left, data.top, data.width and data.height must be present. If any
            // is missing, the exception is thrown before the first write, so nothing is stored.
            String left = valueData.getString("left");
            String top = valueData.getString("top");
            String width = valueData.getString("width");
            String height = valueData.getString("height");

            PreferencesUtils.setSharedPreferences(context, "WEBVIEW_FRAM_LEFT", left);
            PreferencesUtils.setSharedPreferences(context, "WEBVIEW_FRAM_TOP", top);
            PreferencesUtils.setSharedPreferences(context, "WEBVIEW_FRAM_WIDTH", width);
            PreferencesUtils.setSharedPreferences(context, "WEBVIEW_FRAM_HEIGHT", height);

        } catch (JSONException e) {
            Log.e(_TAG, String.format("setWebviewFrame -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void leaveThirdPartyLogin(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call leaveThirdPartyLogin() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            // Only validates that a promiseId is present
            jb.getString("promiseId");

            // Reached only when promiseId parsed, yet the id itself is not passed on to the
            // fragment.
            uiHandler.post(webCenterFragment::leaveThirdPartyLogin);
        } catch (JSONException e) {
            Log.e(_TAG, String.format("leaveThirdPartyLogin -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void clearCache(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call clearCache() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            // The promise id is passed along, so the reply comes from the fragment rather than
            // from this class.
            uiHandler.post(() -> webCenterFragment.clearCacheByJS(promiseId));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("clearCache ->  JSONException:%s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void checkNotificationStatus(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call checkNotificationStatus() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            JSONObject resolve = new JSONObject();
            // The notification state is sampled now, on the bridge thread, and becomes 1 when
            // enabled or 0 when not. Only the finished reply string is posted.
            resolve.put("isOpen", (NotificationService.getInstance().areNotificationsEnabled(context)) ? 1 : 0);

            uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("checkNotificationStatus", String.format("%s('%s', %s, null)",
                    JSCmd, promiseId, resolve)));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("checkNotificationStatus -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    /**
     * The payload is ignored. requireActivity throws IllegalStateException if the fragment is not
     * attached to an activity when the runnable runs.
     */
    @JavascriptInterface
    public void redirectNotificationSettings(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call redirectNotificationSettings() by JS \nparam: %s", Data));

        uiHandler.post(() -> NotificationService.getInstance().onOpenAppSettingsIntent(webCenterFragment.requireActivity()));
    }

    /**
     * Always answers {"deviceType":"android"} for the given promise id.
     */
    @JavascriptInterface
    public void getDeviceType(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call getDeviceType() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            JSONObject resolve = new JSONObject();
            resolve.put("deviceType", "android");

            uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("getDeviceType", String.format("%s('%s', %s, null)",
                    JSCmd, promiseId, resolve)));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("getDeviceType ->  JSONException -> %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getDeviceID(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call getDeviceID() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            JSONObject resolve = new JSONObject();
            // The ID comes from BasicUtils and is read on the bridge thread before the reply is
            // posted.
            resolve.put("deviceId", BasicUtils.getDeviceID(context));

            uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("getDeviceID", String.format("%s('%s', %s, null)",
                    JSCmd, promiseId, resolve)));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("getDeviceID -> JSONException -> %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getAppVersion(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call getAppVersion() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            JSONObject resolve = new JSONObject();
            // The version comes from BasicUtils.getAppVersion and is wrapped as {"version": ...}.
            resolve.put("version", BasicUtils.getAppVersion());

            uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("getAppVersion", String.format("%s('%s', %s, null)",
                    JSCmd, promiseId, resolve)));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("getAppVersion -> JSONException -> %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getGPSLocation(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call getGPSLocation() by JS \nparam: %s", Data));

        try {
            String promiseId = new JSONObject(Data).getString("promiseId");
            // The location request and its reply are both left to the fragment, which gets the
            // promise id.
            uiHandler.post(() -> webCenterFragment.onGetLocation(promiseId));

        } catch (JSONException e) {
            Log.e(_TAG, String.format("onGetLocation -> JSONException -> %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Expects a nested object, data.key and data.data. The value is saved under that key as-is,
     * with no reply to the page.
     */
    @JavascriptInterface
    public void setDataForKey(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call setDataForKey() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            String key = jb.getJSONObject("data").getString("key");
            String data = jb.getJSONObject("data").getString("data");

            PreferencesUtils.setSharedPreferences(context, key, data);
        } catch (JSONException e) {
            Log.e(_TAG, String.format("setDataForKey -> JSONException: %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getDataForKey(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call getDataForKey() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            String promiseId = jb.getString("promiseId");
            // Here "data" is the key string itself rather than an object, unlike in setDataForKey.
            String key = jb.getString("data");

            // A stored value resolves as {"data": value}. A missing key resolves as the literal
            // string "undefined", not a JavaScript undefined, so the page must compare against
            // that text.
            if (PreferencesUtils.getSharedPreferences(context, key) != null) {
                String value = PreferencesUtils.getSharedPreferences(context, key);
                Log.v(_TAG, String.format("getDataForKey -> getSharedPreferences -> content-value: {key = %s}, {value = %s}", key, value));

                JSONObject resolve = new JSONObject();
                resolve.put("data", value);
                uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("getDataForKey", String.format("%s('%s', %s, null)",
                        JSCmd, promiseId, resolve)));
            } else {

                JSONObject resolve = new JSONObject();
                resolve.put("data", "undefined");
                uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("getDataForKey", String.format("%s('%s', %s, null)",
                        JSCmd, promiseId, resolve)));
            }
        } catch (JSONException e) {
            Log.e(_TAG, String.format("getDataForKey -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Here "data" holds the URL string. The intent is started directly on the calling thread with
     * the stored Context.
     */
    @JavascriptInterface
    public void openBrowser(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call openBrowser() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            String url = jb.getString("data");

            Intent openBrowserClick = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(openBrowserClick);
        } catch (JSONException e) {
            Log.e(_TAG, String.format("openBrowser -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Log.e(_TAG, String.format("openBrowser -> ActivityNotFoundException: %s", e.getLocalizedMessage()));
        }
    }

    /**
     * The payload is neither parsed nor required. Shake detection is simply switched on through
     * the fragment.
     */
    @JavascriptInterface
    public void startMotionEvent(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call startShakeDetection() by JS \nparam: %s", Data));

        uiHandler.post(webCenterFragment::startShakeDetectionByJS);
    }

    /**
     * Mirror of startMotionEvent. It ignores the payload and switches shake detection off through
     * the fragment.
     */
    @JavascriptInterface
    public void stopMotionEvent(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call stopShakeDetection() by JS \nparam: %s", Data));
        uiHandler.post(webCenterFragment::stopShakeDetectionByJS);
    }

    @JavascriptInterface
    public void scanQrcode(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call scanQrcode() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            // The fragment owns the scan and resolves the promise with the result later.
            uiHandler.post(() -> webCenterFragment.scanByJS(promiseId));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("scanQrcode -> JSONException: %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * The payload is ignored, and the fragment shares its current page.
     */
    @JavascriptInterface
    public void share(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call share() by JS \nparam: %s", Data));
        uiHandler.post(webCenterFragment::shareWebPageByJS);
    }

    @JavascriptInterface
    public void getPushToken(String Data) {
        Log.v(_TAG, String.format(" \nfunc: getPushToken() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            JSONObject resolve = new JSONObject();
            // When no FCM_TOKEN is stored, the reply is an empty object {}, so the page sees no
            // token field at all.
            if (PreferencesUtils.getSharedPreferences(context, "FCM_TOKEN") != null) {
                resolve.put("token", PreferencesUtils.getSharedPreferences(context, "FCM_TOKEN"));
            }
            uiHandler.post(() -> webCenterFragment.promiseCallbackHandler("getPushToken", String.format("%s('%s', %s, null)",
                    JSCmd, promiseId, resolve)));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("getPushToken -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void userLoginFromNative(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call userLoginFromNative() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            // Login is driven by the fragment, which resolves the promise once it finishes.
            uiHandler.post(() -> webCenterFragment.userLoginFromNativeByJS(promiseId));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("userLoginFromNative -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void logout(String Data) {
        Log.v(_TAG, String.format(" \nfunc:call logout() by JS \nparam: %s", Data));
        try {
            String promiseId = new JSONObject(Data).getString("promiseId");

            // Both logout and changeAppEnv end in this same fragment call.
            uiHandler.post(() -> webCenterFragment.logoutByJS(promiseId));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("logout -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void changeAppEnv(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call changeAppEnv() by JS \nparam: %s", Data));

        try {
            JSONObject jb = new JSONObject(Data);
            String promiseId = jb.getString("promiseId");
            String env = jb.getJSONObject("data").getString("env");

            // The new environment is saved before the logout is posted. The logout that follows
            // therefore already sees the changed environment.
            EnvManager.getInstance(context).saveCurrentEnv(env);
            uiHandler.post(() -> webCenterFragment.logoutByJS(promiseId));
        } catch (JSONException e) {
            Log.e(_TAG, String.format("changeAppEnv -> JSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showNativeTerms(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call showNativeTerms() by JS \nparam: %s", Data));
        // The cast requires the fragment behind this interface to be a MemberFragment. With any
        // other WebCenterFragment, the call throws ClassCastException when the runnable runs on
        // the UI thread.
        uiHandler.post(((MemberFragment) webCenterFragment)::showNativeTermsByJS);
    }

    @JavascriptInterface
    public void showShoppingNotes(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call showShoppingNotes() by JS \nparam: %s", Data));
        // Also needs a MemberFragment. Despite this method's name, it opens the fragment's
        // service-center view.
        uiHandler.post(((MemberFragment) webCenterFragment)::showServiceCenterByJS);
    }

    @JavascriptInterface
    public void nativeUpdateNotification(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call nativeUpdateNotification() by JS \nparam: %s", Data));
        try {
            JSONObject jb = new JSONObject(Data);
            String promiseId = jb.getString("promiseId");
            // data.type must be an int or a numeric string. Anything else throws and is only
            // printed, with no log line.
            int type = jb.getJSONObject("data").getInt("type");

            uiHandler.post(() -> webCenterFragment.updateBadgeByJS(promiseId, type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setMcContactUser(String Data) {
        Log.v(_TAG, String.format(" \nfunc: call setMcContactUser() by JS \nparams: %s", Data));
        try {
            // Here "data" is the contact key string. The key is used for both the Crashlytics user
            // ID and the SDK profile ID.
            String mc_ContactKey = new JSONObject(Data).getString("data");
            Log.d(_TAG, String.format("\nmsg: call setMcContactUser() by JS \nMC contact key = %s", mc_ContactKey));

            // Set synchronously, before the SDK callback runs, so crash reports are tagged even if
            // the SDK never becomes ready.
            FirebaseCrashlytics.getInstance().setUserId(mc_ContactKey);

            // requestSdk calls back with the SDK instance. The identity profile ID is set first,
            // and then a listener sets the same ID on the module identity.
            SFMCSdk.requestSdk(sdk -> {
                sdk.getIdentity().setProfileId(mc_ContactKey);
                sdk.mp(new PushModuleReadyListener() {
                    @Override public void ready(@NonNull ModuleInterface mi) {
                        mi.getModuleIdentity().setProfileId(mc_ContactKey);
                    }

                    // The push-specific ready callback is left empty. Only the generic module
                    // callback applies the profile ID.
                    @Override public void ready(@NonNull PushModuleInterface pmi) { }
                });
                // Logs the registration ID that the SDK holds at the moment the callback runs.
                Log.d(_TAG, String.format("\nmsg: call setMcContactUser() by JS \nMC register id = %s", sdk.getIdentity().getRegistrationId()));
            });
        } catch (JSONException e) {
            Log.e(_TAG, String.format("setMcContactUser -> JSONException -> %s", e.getMessage()));
            e.printStackTrace();
        }
    }

}
