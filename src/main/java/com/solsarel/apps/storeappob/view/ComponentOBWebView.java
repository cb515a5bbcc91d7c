/*
 * A WebView that turns on JavaScript, storage and zoom, exposes a WebInterface bridge to pages,
 * and loads fixed sections of the store site. Each load method stores a base address built from
 * EnvManager in baseUrl before or instead of loading, and getBaseUrl returns the last one stored.
 * saveScrollPosition and scrollToPrevPosition share a stack of vertical offsets so a page can be
 * scrolled back to where it was.
 */
package com.solsarel.apps.storeappob.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.service.EnvManager;
import com.solsarel.apps.storeappob.model.service.WebInterface;

import java.util.Stack;

public class ComponentOBWebView extends WebView {
    private String baseUrl;
    private final Stack<Float> progressToRestoreStack = new Stack<>();
    public boolean hasToRestoreState = false;

    /**
     * This constructor skips every setting and the JavaScript bridge; only the Fragment overload
     * sets them up.
     */
    public ComponentOBWebView(@NonNull Context context) {
        super(context);
    }

    public ComponentOBWebView(@NonNull Context context, Fragment fragment){
        super(context);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends an app marker and the device ID to the platform's default user agent string.
        settings.setUserAgentString(settings.getUserAgentString() + "/ob_app3.0/" + BasicUtils.getDeviceID(getContext()));
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);

        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Pages reach the WebInterface object through a JavaScript global of the same name, which
        // relies on JavaScript being enabled above.
        addJavascriptInterface(new WebInterface(getContext(), fragment), "WebInterface");
    }

    /**
     * baseUrl becomes the market root with a trailing slash, while the page actually loaded is the
     * given url, which may differ from it.
     */
    public void loadMarket(@NonNull String url){
        this.baseUrl = EnvManager.getInstance(getContext()).getMarketWebAddress() + "/";
        this.loadUrl(url);
    }

    public void loadStore(){
        this.baseUrl = EnvManager.getInstance(getContext()).getWebAddress() + "/Brush";
        this.loadUrl(baseUrl);
    }

    public void loadMember(){
        this.baseUrl = EnvManager.getInstance(getContext()).getWebAddress() + "/MemberCenter";
        this.loadUrl(baseUrl);
    }

    public void loadChoice(){
        this.baseUrl = EnvManager.getInstance(getContext()).getWebAddress() + "/My";
        this.loadUrl(baseUrl);
    }

    public void loadChoice(@NonNull String url){
        this.baseUrl = EnvManager.getInstance(getContext()).getWebAddress() + "/My";
        this.loadUrl(url);
    }

    /**
     * Only stores and returns the address; nothing is loaded, so the caller must load it.
     */
    public String loadCustomerContactServiceBaseUrl(){
        String url_mes = EnvManager.getInstance(getContext()).getMarketWebAddress() + "/common/_mobilememberservice";
        this.baseUrl = url_mes;
        return url_mes;
    }

    public void loadChatBotBaseUrl(@NonNull String area){
        String url_chat = "https://chatbot.example/Webhook/?area=" + area;
        this.baseUrl = url_chat;
        this.loadUrl(url_chat);
    }

    public String getBaseUrl(){
        return this.baseUrl;
    }

    /**
     * Only positive offsets are pushed, so saving at the top of the page leaves the stack
     * unchanged; repeated saves pile up and are restored last-in first-out.
     */
    public void saveScrollPosition(){
        float progress = this.getScrollY();
        if(progress > 0)
            this.progressToRestoreStack.push(progress);
    }

    public void scrollToPrevPosition(){
        if(!progressToRestoreStack.empty()) {
            // The restore runs 500 ms later, and the stack is checked again inside because another
            // call may have emptied it in the meantime. scrollBy is relative: with 1200 saved and
            // a top of 0, the page moves 1200px down from its current position.
            this.postDelayed(() -> {
                if (!progressToRestoreStack.empty())
                    this.scrollBy(0, Math.round(this.getTop() + progressToRestoreStack.pop()));
            }, 500);
        }
    }
}
