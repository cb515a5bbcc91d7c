/*
 * Shows a web page, whose address comes from the launching intent's "LINK" extra, inside a WebView
 * built in code and placed in a layout container below the toolbar. onCreate inflates the layout
 * and calls init, which shows a progress bar, configures the WebView, attaches its clients and
 * starts loading the decoded address. Page titles are copied to the action bar. When each page
 * finishes, the progress bar is dismissed, a browser event is dispatched and the Facebook app
 * events logger is hooked into the WebView. onDestroy posts removeWebiew to the main looper, which
 * detaches and releases the WebView and clears the field.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.Objects;

public class HyperLinkActivity extends BaseAppCompatActivity {

    private final String _TAG = BasicUtils.getClassTag(HyperLinkActivity.class);

    /**
     * Created in init and set back to null by removeWebiew; the null checks in onPageFinished and
     * removeWebiew depend on this.
     */
    private WebView webview = null;
    private ComponentProgressbar progressbar = null;
    private FrameLayout parent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hyperlink);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Tear down the WebView on a later main-loop pass
        new Handler(Looper.getMainLooper()).post(this::removeWebiew);
        // super.onDestroy runs before the posted removeWebiew, which still reads the parent and
        // webview fields afterwards.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays no enter animation and slides the closing screen out to the right.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back, exit animation included; returning
        // true marks the event handled.
        onBackPressed();
        return true;
    }

    private String getHyperlink() {
        // Returns the "LINK" extra, or null when the extras lack that key.
        if (getIntent().getExtras().containsKey("LINK")) {
            return getIntent()
                    .getStringExtra("LINK");
        }
        return null;
    }

    private void init() {
        parent = findViewById(R.id.activity_hyperlink_parent);
        MaterialToolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        /**
         * Show progressbar
         */
        progressbar = findViewById(R.id.progressbar);
        progressbar.show(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );

        /**
         * This layout attribute avoid hyperlink rendering hide on status bar or toolbar
         */
        TypedValue typedValue = new TypedValue();

        // For example, an actionBarSize of 56dp on a density-3 screen gives a 168 px top margin;
        // if the attribute does not resolve, the margin stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            params.topMargin = TypedValue.complexToDimensionPixelSize(
                    typedValue.data, getResources().getDisplayMetrics());
        }

        webview = new WebView(this);

        WebSettings webSettings = webview.getSettings();
        // Compatibility mode lets an https page load some http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Wide viewport together with overview mode zooms the page out so its full width fits the
        // screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays enabled, but no on-screen zoom buttons are drawn.
        webSettings.setDisplayZoomControls(false);

        webview.setLayoutParams(params);
        /**
         * update web title
         */
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Relies on init having installed the toolbar as the action bar.
                Objects.requireNonNull(getSupportActionBar()).setTitle(title);
            }
        });
        /**
         * Hide the progressbar once the page has finished loading
         */
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.dismiss(HyperLinkActivity.this);
                // evaluate js: start FB pixel tracking service for the loaded page
                if (webview != null) {
                    // Skipped once removeWebiew has cleared the field.
                    augmentWebview();
                }
                super.onPageFinished(view, url);
            }
        });

        /**
         * Start loading
         */
        webview.loadUrl(Uri.decode(getHyperlink()));
        parent.addView(webview);
    }

    /**
     * Release the cache occupied by the WebView itself
     * */
    protected void removeWebiew() {
        Log.v(_TAG, "WebView is destroying");
        // Dismissed here as well, in case the page never finished loading.
        progressbar.dismiss(this);
        if (webview == null) {
            return;
        }
        parent.removeView(webview);
        webview.clearHistory();
        webview.clearCache(true);
        // Loading about:blank replaces the current page content before the view is destroyed.
        webview.loadUrl("about:blank");
        webview.onPause();
        webview.removeAllViews();
        webview.destroyDrawingCache();
        webview.destroy();
        // Once the field is null, any later call returns early.
        webview = null;
    }

    private void augmentWebview() {
        // Builds a window CustomEvent named StartFacebookPixelTracker with detail '1' for page
        // scripts listening for it.
        String jsCode = "var ob_event_start_fb_pixel = new CustomEvent('StartFacebookPixelTracker',{'detail': '1'});" +
                        "window.dispatchEvent(ob_event_start_fb_pixel);";

        webview.evaluateJavascript(jsCode, s -> {
            // call back when js script has been executed
            Log.v(_TAG, "\nfunc: augmentWebview \nmsg: receive js callback: " + s);
            // start FB pixel tracker
            AppEventsLogger.augmentWebView(webview, this);
        });
    }

}
