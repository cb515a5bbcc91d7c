/*
 * Drives one shared app bar through a singleton. init binds to an activity's ComponentAppbar,
 * wires its cart and search buttons to open ActionViewActivity, then applies an AppbarMode.
 * setMode picks the layout, title, centering, search-icon and navigation-icon settings for that
 * mode. Titles for FIND, STORE and MEMBER can be overridden, and the deep-link title is stored and
 * also published through LiveData. Badge counts live in shared preferences keyed by the BadgeType
 * name. updateBadges compares a new count with the stored one to decide whether to animate.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.ActionViewActivity;
import com.solsarel.apps.storeappob.controller.extension.enumeration.DeviceIDEvent;
import com.solsarel.apps.storeappob.controller.extension.utils.AnimationUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.repository.common.AddDeviceLogRepo;
import com.solsarel.apps.storeappob.view.ComponentAppbar;

import javax.inject.Singleton;

public class AppbarManager {

    // Appbar Mode.
    public enum AppbarMode {DEEP_LINK, FIND, STYLE, PRODUCT, STORE, MEMBER}
    public enum BadgeType {
        NOTIFICATION(0),
        CART(1)
        ;

        private final int value;

        BadgeType(int value) {
            this.value = value;
        }

        /**
         * Linear search by the int value; any value other than 0 or 1 returns null.
         */
        public static BadgeType getInstance(int value) {
            for (BadgeType type : BadgeType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    // Appbar.
    private ComponentAppbar appbar;

    // 深層連結標題.
    private String deepLinkTitle;
    /**
     * Per-mode title overrides written by setRedirectedTitle. When one is null or empty, setMode
     * falls back to that mode's string resource.
     */
    private String redirectedTitle_store;
    private String redirectedTitle_find;
    private String redirectedTitle_member;

    // AppbarManager.
    private volatile static AppbarManager _instance;
    private AppbarManager() {}

    @Singleton
    public static AppbarManager getInstance() {
        if (_instance == null) {
            synchronized (AppbarManager.class) {
                if (_instance == null) {
                    _instance = new AppbarManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Makes the bar the support action bar and blanks both titles, so setMode alone decides what
     * is shown. One AddDeviceLogRepo is shared by both click listeners. Each listener logs its
     * event, then starts ActionViewActivity with KEY_CONTENT_TYPE set to CART or SEARCH and a
     * slide-in transition.
     */
    public void init(AppCompatActivity activity, AppbarMode mode) {
        // 初始化 Appbar.
        appbar = activity.findViewById(R.id.component_appbar);
        activity.setSupportActionBar(appbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle("");
        }
        appbar.setTitle("");

        final AddDeviceLogRepo repo = new AddDeviceLogRepo();

        // The cart layout and search icon are null-checked, so a listener is attached only when
        // the view exists.
        if (null != appbar.getCartLayout()) {
            appbar.getCartLayout().setOnClickListener(view -> {
                repo.addDeviceLog(activity, DeviceIDEvent.CLICK_SHOPPING_CART);
                Intent intent = new Intent(activity, ActionViewActivity.class);
                intent.putExtra("KEY_CONTENT_TYPE", "CART");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
            });
        }

        if (null != appbar.getSearchImg()) {
            appbar.getSearchImg().setOnClickListener(view -> {
                repo.addDeviceLog(activity, DeviceIDEvent.CLICK_SEARCH);
                final Intent intent = new Intent(activity, ActionViewActivity.class);
                intent.putExtra("KEY_CONTENT_TYPE", "SEARCH");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
            });
        }

        // Runs last, so the mode's title and visibility replace the blank titles set above.
        setMode(activity, mode);
    }

    /**
     * After this, setMode returns before touching any view until init binds a bar again.
     */
    public void releaseAppbar() {
        appbar = null;
    }

    public void setMode(Context context, AppbarMode mode) {
        // Defaults are: bar visible, search icon visible, no navigation icon, and an empty title
        // aligned left. Each case overrides only what differs. For example, STYLE hides the whole
        // bar and leaves the title empty, while PRODUCT keeps the search icon visible.
        int visibility = View.VISIBLE;
        ComponentAppbar.MODE appbarMode = null;

        String title = "";
        boolean centerTitle = false;

        boolean nav_icon = false;
        int search_img_vis = View.VISIBLE;

        switch (mode) {
            case DEEP_LINK:
                appbarMode = ComponentAppbar.MODE.BASIC;
                // DEEP_LINK is the only mode that uses the BASIC layout and shows the navigation
                // icon. Its title is the last value given to setDeepLinkTitle, which may still be
                // null.
                title = deepLinkTitle;
                nav_icon = true;
                search_img_vis = View.GONE;
                break;
            case FIND:
                appbarMode = ComponentAppbar.MODE.BADGE;
                if (!TextUtils.isEmpty(redirectedTitle_find)) {
                    title = redirectedTitle_find;
                } else {
                    title = context.getString(R.string.nav_label_find);
                }
                centerTitle = true;
                search_img_vis = View.GONE;
                break;
            case STYLE:
                appbarMode = ComponentAppbar.MODE.BADGE;
                visibility = View.GONE;
                centerTitle = true;
                break;
            case STORE:
                appbarMode = ComponentAppbar.MODE.BADGE;
                if (!TextUtils.isEmpty(redirectedTitle_store)) {
                    title = redirectedTitle_store;
                } else {
                    title = context.getString(R.string.nav_label_store);
                }
                centerTitle = true;
                search_img_vis = View.GONE;
                break;
            case PRODUCT:
                appbarMode = ComponentAppbar.MODE.BADGE;
                title = context.getString(R.string.nav_label_product);
                centerTitle = true;
                break;
            case MEMBER:
                appbarMode = ComponentAppbar.MODE.BADGE;
                if (!TextUtils.isEmpty(redirectedTitle_member)) {
                    title = redirectedTitle_member;
                } else {
                    title = context.getString(R.string.nav_label_member);
                }
                centerTitle = true;
                search_img_vis = View.GONE;
                break;
        }

        // Every setting is worked out before this check, but it is applied only when a bar is
        // bound.
        if (null == appbar) return;

        appbar.setVisibility(visibility);
        appbar.setAppbarMode(context, appbarMode);
        appbar.getSearchImg().setVisibility(search_img_vis);
        appbar.setTitle(title);
        appbar.setTitleCentered(centerTitle);
        appbar.setNavigationIcon(context, nav_icon);
    }

    public ComponentAppbar getAppbar() {
        return appbar;
    }

    /**
     * A count of zero or less clears the text and sets the badge INVISIBLE, which keeps its space.
     * A count from 1 to 99 shows the number, and anything higher shows "99+", so 150 gives "99+".
     * Only CART changes a view; NOTIFICATION falls to default and does nothing.
     */
    public void updateBadges(Context context, BadgeType type, int badges) {
        String text = null;

        int visibility = View.VISIBLE;

        if (badges <= 0) {
            text = null;
            visibility = View.INVISIBLE;
        } else {
            if (badges > 99) {
                text = "99+";
            } else {
                text = String.valueOf(badges);
            }
        }

        switch (type) {
            case CART:
                appbar.getCartBadgeTv().setText(text);
                appbar.getCartBadgeTv().setVisibility(visibility);
                // Scales the badge to 1.15 over 300 ms only when the count differs from the stored
                // one. Nothing is saved here, so the last saveBadges call decides what counts as a
                // change.
                if (!isBadgeEqualToLocalBadge(context, type, badges)) {
                    AnimationUtils.scale(appbar.getCartBadgeTv(), 1, 1.15f, 300);
                }
                break;
            default:
                break;
        }
    }

    public boolean isBadgeEqualToLocalBadge(Context context, BadgeType type, int badge) {
        int local_badge = getBadges(context, type);
        return local_badge == badge;
    }

    public void saveBadges(Context context, BadgeType type, int badges) {
        // Stored as a string under the enum name, so CART with 3 is saved as key "CART" and value
        // "3".
        PreferencesUtils.setSharedPreferencesByCommit(context, type.name(), String.valueOf(badges));
    }

    public int getBadges(Context context, BadgeType type) {
        final String strBadge = PreferencesUtils.getSharedPreferences(context, type.name());
        // A missing or empty value reads as 0. A stored string that is not numeric makes parseInt
        // throw NumberFormatException.
        return TextUtils.isEmpty(strBadge) ? 0 : Integer.parseInt(strBadge);
    }

    // 深層連結標題相關.
    public String getDeepLinkTitle() {
        return deepLinkTitle;
    }

    /**
     * Expects init to have bound the bar. The title is shown at once and kept for later DEEP_LINK
     * setMode calls. It is then posted to observers, and postValue delivers it on the main thread.
     */
    public void setDeepLinkTitle(String deepLinkTitle) {
        this.appbar.setTitle(deepLinkTitle);
        this.deepLinkTitle = deepLinkTitle;
        this.deepLinkTitleObserver.postValue(deepLinkTitle);
    }

    private final MutableLiveData<String> deepLinkTitleObserver = new MutableLiveData<>();

    public LiveData<String> getDeepLinkTitleObserver() {
        return deepLinkTitleObserver;
    }

    /**
     * Only FIND, STORE and MEMBER keep an override, and other modes are ignored. Passing null or
     * empty brings the resource title back at the next setMode.
     */
    public void setRedirectedTitle(AppbarMode mode, String title) {
        switch (mode) {
            case FIND:
                this.redirectedTitle_find = title;
                break;

            // 門市
            case STORE:
                this.redirectedTitle_store = title;
                break;

            // 會員相關
            case MEMBER:
                this.redirectedTitle_member = title;
                break;
        }
    }

}
