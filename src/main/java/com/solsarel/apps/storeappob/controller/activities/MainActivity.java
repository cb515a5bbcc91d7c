/*
 * Hosts the app's main screen: a bottom navigation bar switches among five tab fragments that stay
 * added and are only hidden or shown, and an app bar follows the chosen tab. Web and native deep
 * links, from intent extras, tapped push messages or other code, are held in fields until a
 * TokenEvent reports a token, then opened as a DeepLinkFragment overlay or a style/event content
 * activity. EventBus events bring in the token, app-version, badge, scan and notification signals,
 * and LiveData observers set up in onCreate carry them to the main thread. A tapped push message
 * runs a chain: the MID extra updates push data, whose callback fetches the message, whose JSON
 * "url" is posted as a web deep link. onCreate must build the repos and fragments in initInstances
 * before registering with EventBus and replaying the launch intent, because those handlers use
 * them at once.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.AppbarManager;
import com.solsarel.apps.storeappob.controller.extension.DeepLinkManager;
import com.solsarel.apps.storeappob.controller.extension.StyleActivityManager;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.DeviceIDEvent;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ChecksumUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.controller.fragments.DeepLinkFragment;
import com.solsarel.apps.storeappob.controller.fragments.FindFragment;
import com.solsarel.apps.storeappob.controller.fragments.MemberFragment;
import com.solsarel.apps.storeappob.controller.fragments.NetworkFailedFragment;
import com.solsarel.apps.storeappob.controller.fragments.ProductFragment;
import com.solsarel.apps.storeappob.controller.fragments.StoreFragment;
import com.solsarel.apps.storeappob.controller.fragments.StyleFragment;
import com.solsarel.apps.storeappob.controller.fragments.WebCenterFragment;
import com.solsarel.apps.storeappob.event.AppVersionEvent;
import com.solsarel.apps.storeappob.event.BadgeEvent;
import com.solsarel.apps.storeappob.event.NativeDeepLinkEvent;
import com.solsarel.apps.storeappob.event.ScanPromiseIdEvent;
import com.solsarel.apps.storeappob.event.TokenEvent;
import com.solsarel.apps.storeappob.model.api.common.RequestPushMessage;
import com.solsarel.apps.storeappob.model.api.common.ResponsePushMessage;
import com.solsarel.apps.storeappob.model.model.TokenModel;
import com.solsarel.apps.storeappob.model.network.ConnectionService;
import com.solsarel.apps.storeappob.model.push.ResponsePushBase;
import com.solsarel.apps.storeappob.model.repository.common.AddDeviceLogRepo;
import com.solsarel.apps.storeappob.model.repository.common.CartBadgeRepo;
import com.solsarel.apps.storeappob.model.repository.common.GetPushMsgRepo;
import com.solsarel.apps.storeappob.model.repository.common.UpdatePusDataRepo;
import com.solsarel.apps.storeappob.model.service.EnvManager;
import com.solsarel.apps.storeappob.model.service.NotificationContent;
import com.solsarel.apps.storeappob.model.service.NotificationService;
import com.solsarel.apps.storeappob.model.service.TraceDeviceIDService;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

public class MainActivity extends BaseAppCompatActivity {
    /**
     * Log tag for every Log call in this activity.
     */
    private final String _TAG = BasicUtils.getClassTag(MainActivity.class);
    /**
     * Values of NativeDeepLinkEvent.getType() that the native link observer maps to a content
     * activity; _EVENT to the event screen and _STYLE to the style screen.
     */
    private static final String _EVENT = "event";
    private static final String _STYLE = "style";
    
    // init
    private FindFragment findFrag = null;
    /**
     * Tab fragments are all created in initInstances and then reused; switching tabs hides and
     * shows them so their state persists.
     */
    private StyleFragment styleFrag = null;
    private ProductFragment productFrag = null;
    private MemberFragment memberFrag = null;
    private StoreFragment storeFrag = null;
    /**
     * Created per web deep link and set back to null when back closes the overlay, so a null or
     * invisible value means no overlay is open.
     */
    private DeepLinkFragment deepLinkFrag = null;
    /**
     * Handed to BasicUtils.NetworkMonitor, which shows it when the network is lost and hides it
     * when the network returns.
     */
    private final NetworkFailedFragment networkFailedFrag = new NetworkFailedFragment();
    /**
     * The tab fragment on screen; starts as findFrag and is replaced on each bottom-nav selection.
     */
    private Fragment currentFrag = null;
    /**
     * The tab that was current when the last web deep link opened; the deep link overlay is shown
     * again only when the user returns to this tab.
     */
    private Fragment lastFrag = null;
    
    private BottomNavigationView bottomNavigationView = null;
    private ComponentProgressbar progressbar = null;
    /**
     * Mode the app bar is set to; DEEP_LINK while an overlay is shown, otherwise the current tab's
     * mode.
     */
    private AppbarManager.AppbarMode appbarMode = null;
    /**
     * The current tab's mode, saved so back can restore it after a deep link overlay overrode
     * appbarMode.
     */
    private AppbarManager.AppbarMode lastAppbarMode = null;
    
    // data
    private String scanPromiseId = null;
    /**
     * Web deep link waiting for a token; cleared once opened so the token replay does not open it
     * twice.
     */
    private String webDeepLink = null;

    // repo
    private CartBadgeRepo cartBadgeRepo = null;
    private AddDeviceLogRepo deviceLogRepo = null;
    private GetPushMsgRepo getPushMessageRepo = null;
    /**
     * First step of the tapped-push chain; its observer in onCreate starts the message fetch.
     */
    private UpdatePusDataRepo updatePushData_clicked = null;
    private final ConnectionService connectionService = new ConnectionService();
    /**
     * Native deep link waiting for a token, cleared once its activity starts.
     */
    private NativeDeepLinkEvent nativeDeepLink = null;

    // flag
    private boolean hasToken = false;

    // 從 intent 傳遞進來的 mid
    private String mid = null;



    /**
     * Sticky, so a notification posted before this activity registered is still delivered on
     * register; removing it afterwards keeps a later register from showing the same notification
     * again.
     */
    @Subscribe(sticky = true)
    public void onNotificationContent(NotificationContent content) {
        // 通知 device
        NotificationService.getInstance()
                        .sendNotification(getApplicationContext(), content);
        EventBus.getDefault().removeStickyEvent(content);
    }

    /**
     * postValue hands the flag to the main thread, so the observer in onCreate runs there whatever
     * thread posted the TokenEvent.
     */
    private final MutableLiveData<Boolean> tokenObserver = new MutableLiveData<>();
    /**
     * Sticky, so a token result posted before register is delivered during register; it is removed
     * after use so a stale result is not replayed.
     */
    @Subscribe(sticky = true)
    public void onTokenEvent(TokenEvent event) {
        Log.v(_TAG, String.format(" \nfunc: onEvent \nmsg: [EventBus] get event from event bus! \nhas token: %s", 
            new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(event)));
        
        if (event == null) {
            return;
        }
        
        tokenObserver.postValue(event.hasToken);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Not sticky: only ids posted while this activity is registered reach scanPromiseId.
     */
    @Subscribe
    public void onScanPromiseIdEvent(ScanPromiseIdEvent event) {
        Log.v(_TAG, String.format(" \nfunc: onEvent \nmsg: [EventBus] get event from event bus! \nscan promise id event: %s", 
            new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(event)));

        if (event == null) {
            return;
        }
        scanPromiseId = event.promiseId;
    }

    /**
     * Only CART badges trigger a refresh; other badge types are ignored, and the refreshed count
     * arrives through cartBadgeRepo's observer.
     */
    @Subscribe
    public void onUpdateBadgeEvent(BadgeEvent event) {
        Log.v(_TAG, String.format(" \nfunc: onEvent \nmsg: [EventBus] get event from event bus! \nbadge event: %s", 
            new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(event)));

        if (event == null) {
            return;
        }

        switch (event.badgeType) {
            case CART: {
                if (cartBadgeRepo != null) {
                    cartBadgeRepo.updateCartBadge(this);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Sticky so an update check that finished before register still counts; when an update is
     * needed the loading bar is dismissed and the update alert shown on the UI thread.
     */
    @Subscribe(sticky = true)
    public void onAppVersionUpdate(AppVersionEvent event) {
        Log.v(_TAG, String.format(" \nfunc: onEvent \nmsg: [EventBus] get event from event bus! \nupdate event = %s", 
            new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(event)));

        if (event == null) {
            return;
        }

        if (event.needToUpdate) {
            runOnUiThread(() -> {
                progressbar.dismiss(this);
                showUpdateAlert();
            });
        }
        EventBus.getDefault().removeStickyEvent(event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for requests that did not come from IntentIntegrator,
        // and those go to super; null contents means the scan produced no value and is only
        // logged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Log.e(_TAG, "onActivityResult -> result is null!");

            } else {
                Log.d(_TAG, String.format("onActivityResult -> result = %s", result.getContents()));
                // The scanned text is sent back to the current web fragment's JavaScript together
                // with the promise id that asked for it.
                if (scanPromiseId != null) {
                    ((WebCenterFragment) currentFrag).backScanResultToJS(result.getContents(), scanPromiseId);
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Tags crash reports with the stored customer id.
        FirebaseCrashlytics.getInstance().setUserId(AccountUtils.getCustomerId(this));
        startService(new Intent(this.getApplicationContext(), TraceDeviceIDService.class));

        // Must come first: the EventBus handlers, the launch intent replay and the observers below
        // all use the progress bar, repos and fragments built here.
        initInstances();
        // Sticky token, version and notification events already posted are delivered during this
        // call, before the observers below exist; tokenObserver keeps the value, and its observer
        // receives it once attached.
        EventBus.getDefault().register(this);
        // Registers the activity with StyleActivityManager; the next step replays the launch
        // intent so its WEB_DEEP_LINK and MID extras are handled like a later onNewIntent.
        StyleActivityManager.getInstance().addActivity(this);
        
        // 處理啟動本頁的 intent 所帶的 extras
        onNewIntent(getIntent());   

        // request notification permission for API 33 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the runtime notification permission only on API 33 and later and only if it
            // is not yet granted.
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        
        // The Find tab is the starting tab, so its click is logged at launch.
        deviceLogRepo.addDeviceLog(this, DeviceIDEvent.CLICK_FIND);
        cartBadgeRepo.updateCartBadge(this);

        // 按了 push 訊息後的 task flow
        updatePushData_clicked.getObserver().observe(this, response -> {
            Log.v(_TAG, String.format(" \n========== task callback ========== \nmsg: update push message callback! \nresponse: %s \n===================================", 
                new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(response)));

            // Second step of the tapped-push chain: after push data is updated, fetch the message
            // for the mid saved by onNewIntent and this device's ID.
            if (response == null) {
                return;
            }

            getPushMessageRepo.getPushMessageByClick(MainActivity.this, new RequestPushMessage(mid, BasicUtils.getDeviceID(MainActivity.this)));
        });
        
        // get 點擊的 push 訊息
        getPushMessageRepo.getObserver().observe(this, new Observer<ResponsePushMessage>() {
            @Override
            public void onChanged(ResponsePushMessage message) {
                Log.v(_TAG, String.format(" \n========== task callback ========== \nmsg: get push message callback! \nresponse: %s \n===================================", 
                    new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(message)));

                if (message == null) {
                    return;
                }
                // Third step: only a successful result with a push result and JSON data goes on;
                // the data must be a JSON object with a string "url", otherwise getString throws
                // and the message is only logged.
                if (message.getPushResult() == null || 
                        message.getResultCode() != APIResultCode.SUCCESS.getValue()) {
                    return;
                    
                } else {
                    ResponsePushMessage.result push_result = message.getPushResult();
                    if (push_result.getJsonData() == null) {
                        return;
                    }
                    String jsonData = push_result.getJsonData();

                    try {
                        JSONObject jObj = new JSONObject(jsonData);
                        String url = jObj.getString("url");
                        // Posting to the web link LiveData sends the push target through the same
                        // observer as other web deep links, so it opens only once a token is
                        // known.
                        DeepLinkManager.getInstance().getLiveWebUrl().postValue(url);
                        return;
                        
                    } catch (JSONException e) {
                        Log.e(_TAG, String.format(" \nJSONException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });

        // cart badge 更新
        cartBadgeRepo.getObserver().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // The count is both shown on the app bar badge and saved, so later screens can
                // read the last value.
                Log.v(_TAG, String.format(" \nfunc: onChanged \ncart badge = %d", count));
                AppbarManager.getInstance().updateBadges(MainActivity.this, AppbarManager.BadgeType.CART, count);
                AppbarManager.getInstance().saveBadges(MainActivity.this, AppbarManager.BadgeType.CART, count);
            }
        });
        
        // token 相關
        tokenObserver.observe(this, hasToken -> {
            Log.v(_TAG, String.format(" \n=================== LINK =================== %s , has token = true \nweb link = %s \nnative link = %s", 
                    "tokenObserver", webDeepLink, new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(nativeDeepLink)));

            // Stored so the deep link observers can tell whether a token exists before they open
            // links.
            this.hasToken = hasToken;
            progressbar.dismiss(MainActivity.this);
            
            // 判斷 token，取得後才將 web deep link 跟 native deep link 給送到頁面上執行。
            if (currentFrag.isAdded()) {
                // Only the Find tab takes the token; after it has, the cached TokenModel is
                // deleted so the web page does not use it again.
                if (currentFrag == findFrag) {
                    findFrag.receiveToken(hasToken);

                    // web 快取吃完 token 後刪掉
                    TokenModel obj = new TokenModel();
                    if (obj.hasToken(MainActivity.this)) {
                        obj.deleteToken(MainActivity.this);
                    }
                }
            }
            
            // Without a token the re-login alert is shown only when the stored network state is
            // "AVAILABLE", so an offline start does not log the user out; pending links stay in
            // their fields.
            if (!hasToken) {
                if ("AVAILABLE".equals(PreferencesUtils.getSharedPreferences(this, "NETWORK_CONNECTIVITY_STATE"))) {
                    runOnUiThread(() -> showLoginFailedAlert());
                }
                return;
            }

            // web 
            if (webDeepLink != null) {
                // Replays links that arrived before the token; the observers below now open them
                // because hasToken is true.
                DeepLinkManager.getInstance().getLiveWebUrl().postValue(webDeepLink);
            }
            // native
            if (nativeDeepLink != null) {
                DeepLinkManager.getInstance().getLiveNativeUrl().postValue(nativeDeepLink);
            }
        });
        
        // listen for web deep links
        DeepLinkManager.getInstance().getLiveWebUrl().observe(this, url -> {
            // Every value is stored, but a link only opens when it is non-null and a token exists;
            // otherwise it waits for tokenObserver to replay it.
            webDeepLink = url;
            if (url != null && hasToken) {
                Log.v(_TAG, String.format(" \n=================== LINK =================== SHOW WEB LINK: %s ", url));
                
                // Re-initialises the app bar in FIND mode with a back-navigation icon unless an
                // overlay already has it in DEEP_LINK mode.
                if (appbarMode != AppbarManager.AppbarMode.DEEP_LINK) {
                    appbarMode = AppbarManager.AppbarMode.FIND;
                    AppbarManager.getInstance().init(MainActivity.this, appbarMode);
                    AppbarManager
                        .getInstance()
                        .getAppbar()
                        .setNavigationOnClickListener(view -> onBackPressed());
                }

                // Web fragments
                if (deepLinkFrag != null && deepLinkFrag.isVisible()) {
                    // A visible overlay is reused: its web view loads the new URL instead of a
                    // second fragment being stacked.
                    deepLinkFrag.getWebView().loadMarket(Uri.decode(url));

                } else {
                    // A new overlay is added on the back stack after 500 ms so onBackPressed can
                    // pop it; commitAllowingStateLoss lets the delayed commit run even after state
                    // has been saved.
                    deepLinkFrag = DeepLinkFragment.newInstance(Uri.decode(url));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction
                            .addToBackStack(null)
                            .setCustomAnimations(R.anim.slide_left_in, R.anim.animation_none, R.anim.animation_none, R.anim.slide_right_out)
                            .add(R.id.nav_host_fragment_container, deepLinkFrag).commitAllowingStateLoss();
                    }, 500);
                }
                // lastFrag records the tab under the overlay, and nulling webDeepLink keeps the
                // token replay from opening it again.
                appbarMode = AppbarManager.AppbarMode.DEEP_LINK;
                AppbarManager.getInstance().setMode(MainActivity.this, appbarMode);
                lastFrag = currentFrag;
                webDeepLink = null;
            }
        });

        // Tied to this activity's lifecycle, so the observer is removed when the activity is
        // destroyed.
        DeepLinkManager.getInstance().getLiveNativeUrl().observe(this, link -> {
            // Same pattern as web links: stored first, opened only with a token, then cleared at
            // the end.
            nativeDeepLink = link;
            if (link != null && hasToken) {
                Log.v(_TAG, String.format(" \n=================== LINK =================== SHOW NATIVE LINK: %s", 
                    new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(link)));
                // Links without a content ID are not opened.
                if (link.getContentId() == null) {
                    return;
                }
                
                Intent intent = new Intent();
                // "style" opens the style content activity and "event" the event content activity,
                // each given the content ID under StyleConst.CONTENT_ID.
                switch (link.getType()) {
                    case _STYLE: {
                        intent.setClass(this, StyleWallContentStyleActivity.class);
                        break;
                    }

                    case _EVENT: {
                        intent.setClass(this, StyleWallContentEventActivity.class);
                        break;
                    }
                }
                intent.putExtra(StyleConst.CONTENT_ID, link.getContentId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
                nativeDeepLink = null;
            }
        });

        // A lost network shows the full-screen network-failed dialog; its return hides it.
        BasicUtils.NetworkMonitor(this, _TAG, connectionService, networkFailedFrag);

        // When the network drops, the loading bar is dismissed so it does not stay under the
        // network-failed dialog.
        ConnectionService.NetworkStatusModel.getInstance().getLiveNetworkStatus().observe(this, isAvailable -> {
            if(!isAvailable) {
                progressbar.dismiss(this);
            }
        });

        bottomNavigationView.setOnItemSelectedListener(item -> {
            // Selecting the tab already checked does nothing and keeps it selected.
            if (item.isChecked()) {
                return true;
            }

            // CLICK_FIND is the default logged event.
            DeviceIDEvent event = DeviceIDEvent.CLICK_FIND;
            // The old tab is only hidden, never removed, so each tab keeps its state between
            // switches.
            getSupportFragmentManager().beginTransaction().hide(currentFrag).commit();
            switch (item.getItemId()) {
                case R.id.nav_find: {
                    currentFrag = findFrag;
                    event = DeviceIDEvent.CLICK_FIND;
                    appbarMode = AppbarManager.AppbarMode.FIND;
                    break;
                }
                case R.id.nav_style: {
                    currentFrag = styleFrag;
                    appbarMode = AppbarManager.AppbarMode.STYLE;
                    break;
                }
                case R.id.nav_product: {
                    currentFrag = productFrag;
                    event = DeviceIDEvent.CLICK_PRODUCT;
                    appbarMode = AppbarManager.AppbarMode.PRODUCT;
                    break;
                }
                case R.id.nav_store: {
                    currentFrag = storeFrag;
                    event = DeviceIDEvent.CLICK_STORE;
                    appbarMode = AppbarManager.AppbarMode.STORE;
                    break;
                }
                case R.id.nav_member: {
                    currentFrag = memberFrag;
                    event = DeviceIDEvent.CLICK_MEMBER;
                    appbarMode = AppbarManager.AppbarMode.MEMBER;
                    break;
                }
            }
            // Saved before the deep link check below can override appbarMode, so back can restore
            // the tab's mode.
            lastAppbarMode = appbarMode;
            deviceLogRepo.addDeviceLog(this, event);

            // The first visit to a tab adds it to the container; later visits only show it.
            if (currentFrag.isAdded()) {
                getSupportFragmentManager().beginTransaction().show(currentFrag).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment_container, currentFrag).commit();
            }

            boolean hasDeepLink = false;
            // The overlay stays added across tab switches: it is shown again only on the tab it
            // opened over. Example: a link opened on Find sets lastFrag to findFrag; moving to
            // Store hides the overlay, and moving back to Find shows it with DEEP_LINK mode.
            if (deepLinkFrag != null && deepLinkFrag.isAdded()) {
                if (currentFrag.equals(lastFrag)) {
                    appbarMode = AppbarManager.AppbarMode.DEEP_LINK;
                    getSupportFragmentManager().beginTransaction().show(deepLinkFrag).commit();
                    hasDeepLink = true;
                } else {
                    getSupportFragmentManager().beginTransaction().hide(deepLinkFrag).commit();
                    hasDeepLink = false;
                }
            }

            cartBadgeRepo.updateCartBadge(MainActivity.this);
            AppbarManager.getInstance().setMode(MainActivity.this, appbarMode);
            
            // The web fragment's own nav icon is reset only when no overlay is on top of it.
            if (currentFrag != null && currentFrag instanceof WebCenterFragment && !hasDeepLink) {
                ((WebCenterFragment) currentFrag).setNavIconVisibility();
            }
            return true;
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Recolours the bottom bar on each start; the colour depends on the environment.
        changeBottomNavStyle();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With no extras the intent is not passed to setIntent.
        if (intent.getExtras() == null) {
            return;
        }

        String key, value = null; // extra key and its string value
        Set<String> keys = intent.getExtras().keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            // getStringExtra gives null for extras that are not strings, and those values are
            // handled as null below.
            value = intent.getStringExtra(key); //get value from key

            switch (key) {
                case "WEB_DEEP_LINK": {
                    // Decoded and posted; the web link observer opens it now if a token exists or
                    // keeps it for the token replay.
                    webDeepLink = Uri.decode(value);
                    Log.v(_TAG, String.format(" \nfunc: onNewIntent \nweb deep link = %s", webDeepLink));
                    DeepLinkManager.getInstance().getLiveWebUrl().postValue(webDeepLink);
                    // Removed so a later replay of this intent does not open the same link again.
                    intent.removeExtra("WEB_DEEP_LINK");
                    break;
                }
                case "MID": {
                    mid = value;
                    Log.v(_TAG, String.format(" \nfunc: onNewIntent \nmid = %s", value));
                    // An empty MID returns from the whole method, so any remaining keys and
                    // setIntent are skipped.
                    if (TextUtils.isEmpty(mid)) return;
                    // Starts the tapped-push chain whose later steps are wired in onCreate.
                    updatePushData_clicked.updatePushData(this, mid, ChecksumUtils.ACTION.CLICKED);
                    break;
                }
                default:
                    break;
            }
        }
        // getIntent then returns this latest intent, with WEB_DEEP_LINK already removed.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.d(_TAG, String.format("onDestroy -> close %s application. start the destroy procedure.", getApplication().getPackageName()));
        // Unregisters from EventBus, stops the network callback and releases the app bar, then
        // drops pending links and the overlay reference.
        EventBus.getDefault().unregister(this);
        connectionService.unregisterNetworkCallback();
        AppbarManager.getInstance().releaseAppbar();
        webDeepLink = null;
        nativeDeepLink = null;
        nativeDeepLink = null;
        deepLinkFrag = null;
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back is handled only when the current tab is a WebCenterFragment; super is not called,
        // so in every other case nothing happens.
        if (currentFrag instanceof WebCenterFragment) {
            WebCenterFragment frag = (WebCenterFragment) currentFrag;
            
            // A visible overlay is closed: popping the back stack removes the fragment added by
            // the web link observer, and the app bar returns to the saved tab mode with an empty
            // deep link title.
            if (deepLinkFrag != null && deepLinkFrag.isVisible()) {
                deepLinkFrag = null;
                webDeepLink = null;
                getSupportFragmentManager().popBackStack();
                appbarMode = lastAppbarMode;
                
                AppbarManager.getInstance().setDeepLinkTitle("");
                cartBadgeRepo.updateCartBadge(this);
                AppbarManager.getInstance().setMode(MainActivity.this, appbarMode);
                frag.setNavIconVisibility();
                
            } else {
                // Otherwise the tab's web view goes back one page; hasToRestoreState is set before
                // goBack.
                if (frag.getWebView() == null) {
                    return;
                }
                frag.getWebView().hasToRestoreState = true;
                frag.getWebView().goBack();
                frag.webCloseCallback();
            }
        }
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // The app bar's up button goes through the same back handling.
        onBackPressed();
        return true;
    }

    private void changeBottomNavStyle() {
        // The default colour comes from R.color.black; a non-production environment uses blue_dark
        // instead.
        int whiteColor = ResourcesCompat.getColor(getResources(), R.color.black, null);
        int color = whiteColor;

        if (!EnvManager.getInstance(this).isProduction()) {
            color = ResourcesCompat.getColor(getResources(), R.color.blue_dark, null);
        }
        bottomNavigationView.setBackgroundColor(color);
    }

    private void initInstances() {
        // Starts in FIND mode because findFrag is the first tab; the navigation icon runs the same
        // back handling as the device back key.
        appbarMode = AppbarManager.AppbarMode.FIND;
        AppbarManager.getInstance().init(this, appbarMode);
        AppbarManager
            .getInstance()
            .getAppbar()
            .setNavigationOnClickListener(view -> onBackPressed());

        lastAppbarMode = appbarMode;
        bottomNavigationView = findViewById(R.id.nav_bottom_view);

        progressbar = findViewById(R.id.loading_progressbar);
        // Stays visible until a token result, an update alert or a lost network dismisses it.
        progressbar.show(this);
        
        // A null tint list keeps the icons' own colours instead of tinting them.
        bottomNavigationView.setItemIconTintList(null);
        findFrag = FindFragment.newInstance();
        styleFrag = StyleFragment.newInstance();
        productFrag = ProductFragment.newInstance();
        storeFrag = StoreFragment.newInstance();
        memberFrag = MemberFragment.newInstance();
        currentFrag = findFrag;
        
        cartBadgeRepo = new CartBadgeRepo();
        deviceLogRepo = new AddDeviceLogRepo();
        getPushMessageRepo = new GetPushMsgRepo();
        updatePushData_clicked = new UpdatePusDataRepo();

        // Skips the add when the Find fragment is already attached, so it is not added twice.
        if (currentFrag.isAdded()) {
            return;
        }
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.nav_host_fragment_container, currentFrag)
            .commit();
    }

    /**
     * Cannot be cancelled; its button clears the stored login, then after 300 ms opens the login
     * screen and finishes this activity.
     */
    protected void showLoginFailedAlert() {
        AlertDialog.Builder alert_build_v3 = new AlertDialog.Builder(this);
        alert_build_v3
                .setTitle(getResources().getString(R.string.fragment_web_center_alert_msg_server_error_resign))
                .setPositiveButton(getResources().getString(R.string.fragment_web_center_alert_btn), (dialog, which) -> {
                    AccountUtils.removeLoginData(this);
                    dialog.dismiss();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        Intent intent = new Intent(this, AccountLoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
                        finishAfterTransition();
                    }, 300);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Cannot be cancelled, so the user can only go to the store page through
     * BasicUtils.openPlayStore.
     */
    private void showUpdateAlert() {
        AlertDialog.Builder alert_build_v3 = new AlertDialog.Builder(this);
        alert_build_v3
            .setTitle(getResources().getString(R.string.common_alert_app_update_title))
            .setMessage(getResources().getString(R.string.common_alert_app_update_content))
            .setPositiveButton(getResources().getString(R.string.common_alert_app_positive_btn), (dialog, which) -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    dialog.dismiss();
                    BasicUtils.openPlayStore(MainActivity.this);
                });
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Registered as a field initializer, so it exists before onCreate; registerForActivityResult
     * must be called before the activity reaches STARTED.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> isGranted.booleanValue());
}
