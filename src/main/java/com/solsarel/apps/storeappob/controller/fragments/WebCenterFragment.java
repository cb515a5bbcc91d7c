/*
 * Hosts a web view and bridges it to native features: the page calls public methods with a promise
 * id, and each reply is sent back by evaluating a script that resolves or rejects that promise.
 * Pending ids are kept in fields while permission dialogs, the scanner or location lookups run
 * asynchronously. inflateFragment builds the container, web view, both clients and the progress
 * bar, and onDestroyView tears them down again. OBWebViewClient tracks each load with isLoading
 * and a 60-second timer that stops a stuck load and offers a reload. A network LiveData reloads
 * the page once connectivity returns after a load error.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.AccountLoginActivity;
import com.solsarel.apps.storeappob.controller.activities.ScannerActivity;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.ShakeManager;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.event.BadgeEvent;
import com.solsarel.apps.storeappob.event.ScanPromiseIdEvent;
import com.solsarel.apps.storeappob.model.api.ResponseBase;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.data.dao.GuessLikeDAO;
import com.solsarel.apps.storeappob.model.model.GuessLikeModel;
import com.solsarel.apps.storeappob.model.network.ConnectionService;
import com.solsarel.apps.storeappob.model.network.NoConnectivityException;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.solsarel.apps.storeappob.model.service.WebInterface;
import com.solsarel.apps.storeappob.view.ComponentOBWebView;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.button.MaterialButton;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebCenterFragment extends Fragment implements ShakeManager.ShakeListener
{
    final String _TAG = BasicUtils.getClassTag(WebCenterFragment.class);

    /**
     * Created lazily by startShakeDetectionByJS and closed by stopShakeDetectionByJS or
     * onDestroyView, so a non-null value means shake detection is running.
     */
    private ShakeManager shakeManager = null;
    /**
     * Holds both the web view and the progress bar; assigned in inflateFragment and required by
     * removeWebiew.
     */
    private FrameLayout webViewContainer = null;
    /**
     * Created in inflateFragment and set back to null by removeWebiew; most bridge methods check
     * for null before using it.
     */
    protected ComponentOBWebView webView = null;
    /**
     * Added to the container only when null, so one bar serves the fragment until onDestroyView
     * dismisses and clears it.
     */
    public ComponentProgressbar progressbar = null;
    protected String shareTitle = null; // to share web title
    protected String shareUrl = null; // to share web url
    /**
     * Set by the first onPageStarted of a load and cleared by onPageFinished or by the timeout
     * runnable; while true, later onPageStarted calls do not post a second timer.
     */
    public boolean isLoading = false; // flag for WebViewClient to prevent blank page.
    /**
     * Set by handleKeywordToJS so the next shouldOverrideUrlLoading loads the URL itself and
     * consumes the request, then clears the flag.
     */
    private boolean isRedirectedFromJS = false;
    /**
     * Read by onReceivedTitle and setNavIconVisibility; nothing in this class assigns it.
     */
    protected boolean isDeepLinkPage = false;
    /**
     * Kept between scanByJS and the camera permission result, because the launcher callback only
     * receives the grant flag and needs the id to reject on denial.
     */
    public String scanPromiseId = null;
    /**
     * Set by redirectWebviewByJS and resolved with closed = 1 by webCloseCallback; if no redirect
     * happened, String.format writes it as the text null.
     */
    private String webviewPromiseId = null;
    /**
     * Kept so the timeout timer can be cancelled from removeWebiew and from the timeout dialog.
     */
    protected OBWebViewClient webviewClient = null;
    /**
     * Set by onReceivedError and cleared only after the network observer in onViewCreated reloads
     * the page.
     */
    private boolean hasWebViewError = false;
    /**
     * Title passed with the last JS redirect, stored beside its promise id.
     */
    protected String redirectedTitle = null;
    protected WebChromeClient chromeClient = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Regaining the network after a clean load does nothing; only a recorded error triggers a
        // reload. If the reload fails again, onReceivedError sets the flag again.
        ConnectionService.NetworkStatusModel.getInstance().getLiveNetworkStatus().observe(getViewLifecycleOwner(), isNetworkAvailable ->{
            if (isNetworkAvailable && hasWebViewError && webView != null)
            {
                webView.reload();
                hasWebViewError = false;
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The bar is nulled here first, so the dismiss call inside removeWebiew is skipped during
        // this teardown.
        if (progressbar != null)
        {
            progressbar.dismiss(requireActivity());
            progressbar = null;
        }
        // Both are needed because removeWebiew detaches the web view from the container before
        // destroying it.
        if (webViewContainer != null && webView != null)
        {
            removeWebiew();
        }
        if (shakeManager != null)
        {
            shakeManager.close();
            shakeManager = null;
        }
    }

    /*-------------------------
            Basic Area
    -------------------------*/
    // JS call back, handle response
    public void promiseCallbackHandler(@NonNull String funcName, @NonNull String promiseStr)
    {
        Log.v(_TAG, String.format("promiseCallbackHandler -> call by %s -> send promise id to JS !\nJS command: %s", funcName, promiseStr));
        try
        {
            // The callback only logs what the script returned; a null web view throws a
            // NullPointerException here, which the catch below logs instead of crashing.
            webView.evaluateJavascript(promiseStr, result ->
                    Log.i(_TAG, String.format("promiseCallbackHandler -> result call back from JS: %s",result)));
        }
        catch (Exception e)
        {
            Log.e(_TAG, String.format("promiseCallbackHandler -> Exception: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    public void webCloseCallback()
    {
        // Tells the page that the view opened by redirectWebviewByJS was closed. With id p7 the
        // script is window.OB_APP_NATIVE.resolvePromise('p7', {"closed":1}, null).
        JSONObject body = new JSONObject();
        try
        {
            body.put("closed", 1);
            String promiseStr = String.format("window.OB_APP_NATIVE.resolvePromise('%s', %s, null)", webviewPromiseId, body);
            promiseCallbackHandler("onBackPressed", promiseStr);
        }
        catch (JSONException e)
        {
            Log.e(_TAG, String.format(" \nfunc: onBackPressed \nJSONException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    public void callWebviewByJS(@NonNull String funcName, @NonNull String promiseStr)
    {
        Log.v(_TAG, String.format("callWebviewFromJS -> call by %s, send callback data to JS !", funcName));
        // Unlike promiseCallbackHandler, checks for a null web view first; used for events that
        // answer no promise, such as shakes.
        if (webView != null)
        {
            try
            {
                webView.evaluateJavascript(promiseStr, result ->
                        Log.i(_TAG, String.format("result call back from JS: %s",result)));
            }
            catch (Exception e)
            {
                Log.e(_TAG, String.format("callWebviewFromJS -> Exception: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }
        else
        {
            Log.e(_TAG, "callWebviewFromJS -> webView is null.");
        }
    }

    /*-------------------------
        Get Location by JS
    -------------------------*/
    private String locationPromiseId = null;

    public void onGetLocation(@NonNull String promiseId)
    {
        Log.v(_TAG, String.format("onGetLocation -> promise id = %s", promiseId));
        // Stored in a field because the permission callback cannot receive it; only one pending
        // request is tracked, so a second call before the result overwrites the first id.
        locationPromiseId = promiseId;
        if (hasLocationPermission())
        {
            sendLocationToJS(promiseId);
        }
        else
        {
            requestLocationPermissionLauncher.launch(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            Log.v(_TAG, "onGetLocation -> location permission launch!");
        }
    }

    /**
     * Registered as a field initializer, during construction, because the Activity Result API
     * requires registration before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> requestLocationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            grants -> {
                Log.d(_TAG, String.format("location permission result callback -> grants = %s", grants));
                // Either grant is enough: choosing approximate location gives {FINE=false,
                // COARSE=true}, which still sends a location, from the network provider.
                if (grants.containsValue(true))
                {
                    sendLocationToJS(locationPromiseId);
                }
                else
                {
                    rejectLocationToJS(locationPromiseId, "location permission denied");
                }
            });

    private boolean hasLocationPermission()
    {
        // True when fine or coarse access is granted; matches the grant rule used in the
        // permission callback.
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void sendLocationToJS(@NonNull String promiseId)
    {
        // precise location comes from GPS; with approximate location only, from the network
        String provider = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        // The cancellation signal is never cancelled, so the request runs to completion; the
        // result arrives on the main executor, so the web view is touched on the UI thread.
        LocationManagerCompat.getCurrentLocation(locationManager, provider, new CancellationSignal(),
                ContextCompat.getMainExecutor(requireContext()), current -> {
                    // If no fresh fix arrives, falls back to the last known location of the same
                    // provider; if that is also null, the promise is rejected.
                    Location location = current != null ? current : locationManager.getLastKnownLocation(provider);
                    Log.d(_TAG, String.format(" \nfunc: sendLocationToJS \nprovider: %s \nlocation: %s", provider, location));
                    if (location == null)
                    {
                        rejectLocationToJS(promiseId, "location unavailable");
                        return;
                    }
                    try
                    {
                        JSONObject body = new JSONObject();
                        body.put("latitude", location.getLatitude());
                        body.put("longitude", location.getLongitude());
                        // Resolves with coordinates and a null error, e.g. latitude 1.5 and
                        // longitude 2.5 give JSCmd('p1', {"latitude":1.5,"longitude":2.5}, null).
                        promiseCallbackHandler("onGetLocation", String.format("%s('%s', %s, null)", WebInterface.JSCmd, promiseId, body));
                    }
                    catch (JSONException e)
                    {
                        Log.e(_TAG, String.format("sendLocationToJS -> JSONException: %s", e.getMessage()));
                        e.printStackTrace();
                    }
                });
    }

    private void rejectLocationToJS(@NonNull String promiseId, @NonNull String reason)
    {
        Log.e(_TAG, String.format(" \nfunc: rejectLocationToJS \npromise id = %s \nreason: %s", promiseId, reason));
        // Rejection form: a null result, with the reason as a quoted third argument.
        promiseCallbackHandler("onGetLocation", String.format("%s('%s', null, '%s')", WebInterface.JSCmd, promiseId, reason));
    }

    /*-------------------------
            SCAN in JS
     -------------------------*/
    private void checkPermission()
    {
        // With camera access, starts the scanner through the activity, so the scan result is
        // delivered to the activity and must be passed back through backScanResultToJS.
        if(ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            Log.d(_TAG, "checkPermission -> PERMISSION_GRANTED");
            new IntentIntegrator(requireActivity())
                    .setCaptureActivity(ScannerActivity.class)
                    .initiateScan();
        }
        else if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
        {
            Log.d(_TAG, String.format("checkPermission -> shouldShowRequestPermissionRationale = %s", shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)));
            // Both branches launch the same request; the rationale branch differs only in its log.
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
        else
        {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
            Log.v(_TAG, "checkPermission -> permission launch!");
        }
    }

    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                Log.d(_TAG, String.format("activity result callback -> isGranted = %s", isGranted));
                if (isGranted)
                {
                    new IntentIntegrator(requireActivity())
                            .setCaptureActivity(ScannerActivity.class)
                            .initiateScan();
                }
                else
                {
                    // Denial rejects the id saved by scanByJS, since the callback has no other way
                    // to know it.
                    promiseCallbackHandler("scanByJS", String.format("%s('%s', null, '%s')", WebInterface.JSCmd, scanPromiseId, "camera permission denied"));
                }
            });

    public void scanByJS(@NonNull String promiseId)
    {
        Log.v(_TAG, String.format(" \nfunc: scanByJS \nmsg: scan the QR code. \npromise id = %s", promiseId));
        // The id is posted on the default EventBus before scanning, so subscribers receive it
        // alongside the field copy kept here.
        ScanPromiseIdEvent promiseIdEvent = new ScanPromiseIdEvent(promiseId);
        EventBus.getDefault().post(promiseIdEvent);
        scanPromiseId = promiseId;
        checkPermission();
    }

    public void backScanResultToJS(@NonNull String resultStr, @NonNull String promiseId)
    {
        Log.v(_TAG, String.format("backScanResultToJS -> scan result = %s", resultStr));
        try
        {
            JSONObject body = new JSONObject();
            body.put("code", resultStr);
            // Resolves with the scanned text as code, e.g. ABC gives resolvePromise('p3',
            // {"code":"ABC"}, null).
            promiseCallbackHandler(
                    "backScanResultToJS", String.format("window.OB_APP_NATIVE.resolvePromise('%s', %s, null)", promiseId, body));
        }
        catch (JSONException e)
        {
            Log.e(_TAG, String.format("backScanResultToJS -> JSONException: %s", e.getMessage()));
            e.printStackTrace();
        }
    }

    /*-------------------------
            Shake in JS
    -------------------------*/
    public void startShakeDetectionByJS()
    {
        // Repeated start calls keep the existing manager, so a second listener is never created.
        if (shakeManager == null) shakeManager = new ShakeManager(requireContext(), this);
    }

    public void stopShakeDetectionByJS()
    {
        // Stopping without a prior start only logs an error.
        if (shakeManager == null)
        {
            Log.e(_TAG, "onStopShakeDetection -> Error, shake manager == null ");
            return;
        }
        shakeManager.close();
        shakeManager = null;
        Log.v(_TAG, "onStopShakeDetection -> close the Shake Manager");
    }

    @Override
    public void onShakeEvent()
    {
        Log.v(_TAG, "onShakeEvent");
        JSONObject body = new JSONObject();
        try
        {
            body.put("didShake", 1);
        }
        catch (JSONException e)
        {
            Log.e(_TAG, String.format("onShakeEvent -> JSONException: %s",e.getLocalizedMessage()));
            e.printStackTrace();
        }
        // Sent as an event to startMotionEvent with no promise id; if the put failed, the script
        // still runs with whatever the body holds.
        callWebviewByJS("onShakeEvent",
                String.format("window.OB_APP_NATIVE.startMotionEvent(%s)", body));
    }


    /*-------------------------
        WebView Add / Remove / Hot keyword
    -------------------------*/
    protected View inflateFragment(int layoutResId, LayoutInflater inflater, ViewGroup container)
    {
        // layout
        View view = inflater.inflate(layoutResId, container, false);
        // The layout must contain web_view_container; otherwise the container is null and the
        // addView calls below throw.
        webViewContainer = view.findViewById(R.id.web_view_container);

        // web view
        webView = new ComponentOBWebView(requireContext(), this);
        // The client is kept in a field so its timeout timer can be cancelled later.
        webviewClient = new OBWebViewClient();
        webView.setWebViewClient(webviewClient);
        chromeClient = new OBWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // The web view fills the container; the progress bar is added after it, so FrameLayout
        // draws the bar on top.
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(webView);

        // progress bar
        if (progressbar == null)
        {
            // A 100 dp square converted to pixels, e.g. 200 px on a screen with density 2.0.
            int width = (int) ScreenUtils.convertDpToPixel(requireContext(),100);
            int height = (int) ScreenUtils.convertDpToPixel(requireContext(),100);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

            progressbar = new ComponentProgressbar(requireContext());
            progressbar.setLayoutParams(params);
            // Gravity is set on the same params object the bar already holds, so it still applies
            // when the bar is laid out.
            params.gravity = Gravity.CENTER;
            webViewContainer.addView(progressbar);
        }
        // Shown on every inflate, even when the bar already existed; onProgressChanged or the
        // timeout dismisses it.
        progressbar.show(requireActivity());
        return view;
    }

    public void redirectWebviewByJS(String promiseId, String url, String title)
    {
        Log.v(_TAG, String.format(" \nfunc: redirectWebviewByJS \nmsg: redirect the web view. \npromise id = %s \nurl = %s \ntitle = %s", promiseId, url, title));
        // Loads directly without a null check, then stores the title and id that webCloseCallback
        // later answers.
        webView.loadUrl(url);
        redirectedTitle = title;
        webviewPromiseId = promiseId;
    }

    /**
     * Inner class that reads and writes the fragment's loading, error and redirect fields.
     */
    public class OBWebViewClient extends WebViewClient
    {
        /**
         * Bound to the main looper so the timeout runnable runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper()); // set handler for urls which are easy stuck.
        /**
         * Fires 60 seconds after a load starts; if the page is still loading, it stops the load
         * and shows the reload dialog. The progress bar is dismissed only while the fragment is
         * added, since requireActivity throws otherwise.
         */
        private final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (isAdded()) progressbar.dismiss(requireActivity()); // cancel the progress bar
                if (isLoading && webView != null && webviewClient != null)
                {
                    webView.stopLoading(); // cancel the loading
                    showTimeoutAlert(webviewClient);
                }
                // Drops any other pending post of the same runnable before the flag is reset.
                handler.removeCallbacks(this); // remove self
                isLoading = false; // reset the flag state
                Log.v(_TAG,"remove handler callbacks");
            }
        };

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // The scroll position is saved on every navigation, so a later page finish can restore
            // it.
            ComponentOBWebView webView = (ComponentOBWebView) view;
            webView.saveScrollPosition();
            // A navigation caused by the keyword script is loaded here and consumed; returning
            // false lets the web view load all others itself.
            if (isRedirectedFromJS)
            {
                view.loadUrl(request.getUrl().toString());
                isRedirectedFromJS = false;
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            if (!isLoading) // flag the loading status and set handler
            {
                // 60 * 1000 = 60000 ms; redirects that restart onPageStarted during one load do
                // not extend this deadline.
                handler.postDelayed(runnable, 60 * 1000);
                isLoading = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Also skips a second finish for the same load, or one arriving after the timeout, so
            // the share URL and augmentWebview run once per load.
            if (!isLoading) return; // prevent WebViewClient stuck on blank page
            if (url != null) shareUrl = url;
            if (!webView.getSettings().getLoadsImagesAutomatically())
                webView.getSettings().setLoadsImagesAutomatically(true);
            // Restores the scroll position only when the web view marks state to restore, then
            // clears the mark.
            if (webView.hasToRestoreState)
            {
                webView.hasToRestoreState = false;
                webView.scrollToPrevPosition();
            }
            // Cancels the timeout before clearing the flag, so a finished load never shows the
            // timeout dialog.
            handler.removeCallbacks(runnable);
            isLoading = false; // reset the flag state
            // the pixel start event goes to the page that has loaded, not to the blank first one
            augmentWebview(webView);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // Only records the error; the reload happens in the network observer set up in
            // onViewCreated.
            hasWebViewError = true;
        }

        /**
         * This is called when leave the web page to other pages
         * */
        public void removeHandlerCallback()
        {
            handler.removeCallbacks(runnable);
        }
    }

    public class OBWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            Log.v(_TAG, String.format(" title = %s", title));
            // Titles that match these filters are ignored, so shareTitle keeps the last accepted
            // title.
            if (title.contains("HelloKW") || title.equals("app") || TextUtils.isEmpty(title)) return;
            shareTitle = title;
            if (isDeepLinkPage) AppbarManager.getInstance().setDeepLinkTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // Guards requireActivity, which throws once the fragment is detached.
            if (!isAdded()) return;
            // Any progress below 100 shows the bar again, so each new load brings the spinner
            // back.
            if(newProgress == 100)
                progressbar.dismiss(requireActivity());
            else
                progressbar.show(requireActivity());
        }
    }

    public void leaveThirdPartyLogin()
    {
        Log.v(_TAG, "leaveThirdPartyLogin");
    }

    public void clearCacheByJS(@NonNull String promiseId)
    {
        // With no web view, returns without answering, leaving the page's promise pending.
        if (webView == null) return;
        // Passing true also removes disk cache files, not just memory.
        webView.clearCache(true);
        JSONObject body = new JSONObject();
        try
        {
            body.put("success",1);
            String promiseStr = String.format("window.OB_APP_NATIVE.resolvePromise('%s', %s, null)", promiseId, body);
            promiseCallbackHandler("clearCacheByJS", promiseStr);
        }
        catch (JSONException e)
        {
            Log.e(_TAG, String.format("clearCacheByJS -> JSONException: %s",e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    /**
     * This is to remove web view from web view container, and to destroy the web view
     * */
    protected void removeWebiew()
    {
        Log.v(_TAG, "WebView is destroying");
        // Dismissed first so the spinner does not outlive the web view.
        if (progressbar != null) progressbar.dismiss(requireActivity());
        // Cancelled before teardown so the 60-second timer cannot fire against a destroyed view.
        webviewClient.removeHandlerCallback();
        if (webView == null) return;
        // The web view is detached from the view hierarchy before destroy, as WebView requires;
        // history, cache and page are cleared and the view is paused first.
        webViewContainer.removeView(webView);
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        // Cleared so every null check in the bridge methods treats the view as gone.
        webView = null;
    }

    /*-------------------------
            Login in JS
    -------------------------*/
    public void userLoginFromNativeByJS(@NonNull String promiseId)
    {
        // Returns without answering when detached, because requireContext would throw.
        if (!isAdded()) return;
        try
        {
            JSONObject body = new JSONObject();
            // Sends the stored token, customer id and device id, so the page shares the native
            // login.
            body.put("access_token", PreferencesUtils.getSharedPreferences(requireContext(), "ACCESS_TOKEN"));
            body.put("CustomerId", PreferencesUtils.getSharedPreferences(requireContext(), "CUSTOMER_ID"));
            body.put("deviceId", BasicUtils.getDeviceID(requireContext()));
            Log.d(_TAG, "userLoginFromNativeByJS -> send the login data to JS");
            promiseCallbackHandler("userLoginFromNativeByJS",
                    String.format("window.OB_APP_NATIVE.resolvePromise('%s', %s, null)", promiseId, body));
        }
        catch (JSONException e)
        {
            Log.e(_TAG,String.format("userLoginFromNativeByJS -> JSONException:%s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    public void logoutByJS(@NonNull String promiseId)
    {
        try
        {
            JSONObject body = new JSONObject();
            body.put("success",1);
            // The promise is resolved before the login data is removed and the activity finishes.
            promiseCallbackHandler(
                    "logoutByJS",
                    String.format("window.OB_APP_NATIVE.resolvePromise('%s', %s, null)", promiseId, body));
        }
        catch (JSONException e)
        {
            Log.e(_TAG,String.format("logoutByJS -> JSONException: %s",e.getLocalizedMessage()));
            e.printStackTrace();
        }
        AccountUtils.removeLoginData(requireContext());
        // CLEAR_TOP removes activities above an existing login screen; the current activity then
        // finishes with a slide-out animation.
        Intent intent = new Intent(requireContext(), AccountLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        requireActivity().finishAfterTransition();
    }


    /*-------------------------
            App Share
    -------------------------*/
    public void shareWebPageByJS()
    {
        String sharedText = null;
        // Text is built only when both title and URL are known, e.g. Sale plus its URL gives two
        // lines; otherwise the extra is null.
        if (shareTitle != null && shareUrl != null)
            sharedText = String.format("%s\n%s", shareTitle, shareUrl);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, sharedText)
                .setType("text/plain");
        // Starts the share only when some app handles text/plain, avoiding an
        // ActivityNotFoundException.
        if(requireActivity().getPackageManager() != null && requireActivity().getPackageManager().resolveActivity(intent, 0) != null)
        {
            startActivity(intent);
        }
    }


    /*-------------------------
            Others
    -------------------------*/
    public void updateBadgeByJS(String promiseId, int type)
    {
        Log.v(_TAG, String.format(" \nfunc: updateBadgeByJS \nmsg: update the action view by JS \npromiseId = %s \ntype = %s", promiseId, type));
        // Maps the page's integer to a badge type; an unknown value yields null and posts nothing.
        // The promise id is only logged.
        AppbarManager.BadgeType badgeType = AppbarManager.BadgeType.getInstance(type);
        if (badgeType == null) return;
        BadgeEvent event = new BadgeEvent();
        // For a type other than CART or NOTIFICATION, the event is posted with its badgeType left
        // at the default.
        switch (badgeType)
        {
            case CART: // cart
                event.badgeType = BadgeEvent.Type.CART;
                break;
            case NOTIFICATION: // notification
                event.badgeType = BadgeEvent.Type.NOTIFICATION;
                break;
        }
        EventBus.getDefault().post(event);
    }

    /**
     * the dialog to ask user for reloading the web view
     * */
    private void showTimeoutAlert(OBWebViewClient webviewClient)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(
                R.layout.view_alert_no_content, webView.findViewById(R.id.dialog_container), false
        );
        builder.setView(view);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        // Tapping outside does not close the dialog; the user must press the button.
        alertDialog.setCanceledOnTouchOutside(false);
        if (alertDialog.getWindow() != null)
        {
            // Transparent so the inflated layout's own background and shape show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView textView = view.findViewById(R.id.dialog_title);
        MaterialButton materialButton = view.findViewById(R.id.dialog_confirm_btn);
        materialButton.setText(getResources().getString(R.string.alert_ok));
        textView.setText(getResources().getString(R.string.fragment_web_center_alert_title_webview_url_loading_timeout));
        // Cancels any pending timer and reloads. The runnable has already reset isLoading, so the
        // reload's onPageStarted posts a fresh 60-second timer.
        materialButton.setOnClickListener(view1 -> {
            webviewClient.removeHandlerCallback();
            requireActivity().runOnUiThread(() -> webView.reload());
            alertDialog.dismiss();
        });
        alertDialog.show();
        Log.v(_TAG, "showTimeoutAlert -> show a timeout dialog.");
    }


    /*-------------------------
            WebView & Fragment Lifecycle
    -------------------------*/
    public ComponentOBWebView getWebView()
    {
        return webView;
    }
    public void setNavIconVisibility()
    {
        if (webView == null) return;
        WebBackForwardList list = webView.copyBackForwardList();
        boolean visibility = false;
        // Deep-link pages always show the icon; otherwise it shows only when the current history
        // entry differs from getBaseUrl, and an empty history hides it.
        if (isDeepLinkPage) visibility = true;
        else if (list != null && list.getSize() > 0)
            visibility = !list.getCurrentItem().getUrl().equals(webView.getBaseUrl());
        AppbarManager.getInstance().getAppbar().setNavigationIcon(requireContext(), visibility);
    }


    /**
     * When the web view is redirecting, the hot keyword will send to JS
     * */
    public void handleKeywordToJS(@NonNull String keyword)
    {
        // the keyword is quoted as a JS string literal so quotes in it cannot break the script
        String script = String.format("var ob_event_search_by_keyword = new CustomEvent('KeywordSearchFromNative',{'detail': %s});window.dispatchEvent(ob_event_search_by_keyword);", JSONObject.quote(keyword));
        // For the keyword He said "hi", the quote step yields "He said \"hi\"" inside the event
        // detail.
        Log.v(_TAG, String.format(" \nfunc: handleKeywordToJS \nmsg: send the hot keyword to JS ! \nkeyword: %s \nscript = %s", keyword, script));
        if (webView == null)
        {
            Log.w(_TAG, " \nfunc: handleKeywordToJS \nmsg: basic webView is null, do nothing!");
        }
        else
        {
            try
            {
                // the next webview client handler calling is from JS.
                isRedirectedFromJS = true;
                // The flag is set before the script runs so the navigation it triggers reaches
                // shouldOverrideUrlLoading; if none happens, the flag stays set until the next
                // navigation check.
                webView.evaluateJavascript(script, result ->
                        Log.d(_TAG, String.format(" \nfunc: handleKeywordToJS \nmsg: result call back from JS: %s",result)));
            }
            catch (Exception e)
            {
                Log.e(_TAG, String.format(" \nfunc: handleKeywordToJS \nException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }
    }

    /*-------------------------
            GuessLike
    -------------------------*/
    /**
     * The function to upload all information of score table in SQLite, if it exists and have rated products.
     * */
    private void uploadProductScore(@NonNull Context context, @NonNull String header, @NonNull String customerId)
    {
        final String __funcName__ = "func: uploadProductScore";
        final String __api__ = "api: /api/GuessLike/Score";
        Log.d(_TAG, String.format(" \n%s \ncustomer id: %s", __funcName__, customerId));
        // All database reads run on databaseWriteExecutor, off the calling thread.
        OBDatabase.databaseWriteExecutor.execute(() -> {
            GuessLikeDAO dao = OBDatabase.getInstance(context).getGuessLikeDAO();
            if (dao.getRatedProdCount() > 0)
            {
                GuessLikeModel guessLikeModel = new GuessLikeModel(context);
                List<GuessLikeModel.RequestUploadScore> body = new ArrayList<>();
                // Reads rows 1 through the rated count inclusive, asking for the count each pass,
                // e.g. a count of 3 reads ids 1, 2 and 3.
                for (int i = 1; i <= dao.getRatedProdCount(); i++)
                {
                    final String sku = dao.getProductSKU(i);
                    final int score = dao.getProductScore(i);
                    body.add(new GuessLikeModel.RequestUploadScore(sku, score));
                }
                // Call API
                String debugStr = new GsonBuilder().setPrettyPrinting().create().toJson(body);
                Log.d(_TAG, String.format(" \n%s \n%s \nrequest: %s", __funcName__, __api__, debugStr));
                // enqueue is asynchronous; the executor task ends once the request is queued.
                RetrofitManager
                        .getInstance(context)
                        .getHttpService()
                        .setGuessLikeProductScore(header, body)
                        .enqueue(new Callback<ResponseBase>()
                        {
                            @Override
                            public void onResponse(Call<ResponseBase> call, Response<ResponseBase> response)
                            {
                                if (response.isSuccessful())
                                {
                                    // Only a success result code clears the table; any other code
                                    // keeps the rows for a later upload.
                                    if (response.body().resultCode == APIResultCode.SUCCESS.getValue())
                                    {
                                        int code = response.body().resultCode;
                                        Log.v(_TAG, String.format(" \n%s \n%s \nresult code = %d \nmsg: set the product's score successful, and will delete the product from the db.", __funcName__, __api__, code));
                                        // Delete and reset go back onto the database executor,
                                        // since the Retrofit callback runs outside it.
                                        OBDatabase.databaseWriteExecutor.execute(() -> {
                                            dao.deleteRatedProdTable();
                                            dao.resetRatedProdTable();
                                        });
                                    } else // result code
                                    {
                                        int code = response.body().resultCode;
                                        String reason = response.body().reasonCode;
                                        Log.e(_TAG, String.format(" \n%s \n%s \nresult code = %d \nreason code = %s \nmsg: set the product's score failure, save the last customer id.", __funcName__, __api__, code, reason));
                                        // Each failure path saves the customer id through
                                        // setLastCustomer.
                                        guessLikeModel.setLastCustomer(customerId);
                                    }
                                } else // response error
                                {
                                    Log.e(_TAG, String.format(" \n%s \n%s \nresponse error: %s \nmsg: set the product's score failure, save the last customer id.", __funcName__, __api__, response.errorBody()));
                                    guessLikeModel.setLastCustomer(customerId);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBase> call, Throwable t)
                            {
                                // The exception type only changes the log; every failure saves the
                                // customer id.
                                if (t instanceof NoConnectivityException)
                                    Log.e(_TAG, String.format(" \n%s \n%s \nNoConnectivityException: %s", __funcName__, __api__, t.getLocalizedMessage()));
                                else if (t instanceof SocketTimeoutException)
                                    Log.e(_TAG, String.format(" \n%s \n%s \nSocketTimeoutException: %s", __funcName__, __api__, t.getLocalizedMessage()));
                                else // server error
                                    Log.e(_TAG, String.format(" \n%s \n%s \nserver error: %s", __funcName__, __api__, t.getLocalizedMessage()));
                                guessLikeModel.setLastCustomer(customerId);
                            }
                        });

            }
            else
            {
                Log.v(_TAG, String.format(" \n%s \nmsg: There is no rated product need to be uploaded", __funcName__));
            }
        });
    }

    private void augmentWebview(ComponentOBWebView webView)
    {
        String fbPixelScript = "var ob_event_start_fb_pixel = new CustomEvent('StartFacebookPixelTracker',{'detail': '1'});window.dispatchEvent(ob_event_start_fb_pixel);";
        // evaluateJavascript returns the script's last value as JSON text, so only the text true
        // enables augmentation.
        webView.evaluateJavascript(fbPixelScript, value -> {
            Log.v(_TAG, String.format("\nfunc: augmentWebview \nmsg: receive js callback: \nvalue = %s", value));
            boolean canEnableFacebook = Boolean.parseBoolean(value);
            // Checked inside the callback because the fragment may have detached before the script
            // returned.
            if(canEnableFacebook && isAdded())
            {
                AppEventsLogger.augmentWebView(webView, requireContext());
            }
        });
    }
}
