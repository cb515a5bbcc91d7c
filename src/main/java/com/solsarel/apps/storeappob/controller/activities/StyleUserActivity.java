/*
 * Shows a user's style profile screen: a header with avatar, nickname, counts and personal
 * details, a profile-completion pager on the viewer's own page, and a three-column grid that shows
 * either the user's posted styles or their favorites, switched by two tabs. Four repositories
 * fetch the data, and the activity observes their LiveData results on the main thread. Background
 * threads send each request and then wait on the shared taskQueue monitor until an observer adds a
 * token and calls notify. The profile loads first; its role type then decides which collections
 * load, and the results become grid items that are pushed to the adapter on the UI thread.
 * Pull-to-refresh, scroll pagination and sticky EventBus events reset or advance the per-tab page
 * state and run these threads again.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.GridItemDecoration;
import com.solsarel.apps.storeappob.controller.extension.PaginationListener;
import com.solsarel.apps.storeappob.controller.extension.PassStyleCollectionData;
import com.solsarel.apps.storeappob.controller.extension.StyleActivityManager;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleUserItemAdapter;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleUserPagerAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.RoleType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleFansAndFollowViewType;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleWallGroupType;
import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.controller.extension.item.StyleUserItem;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.event.StyleUserEvent;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestCollection;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestSetFollowPersonal;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonalCollection;
import com.solsarel.apps.storeappob.model.model.StyleUserModel;
import com.solsarel.apps.storeappob.model.repository.styleuser.StylePersonalCollectionRepo;
import com.solsarel.apps.storeappob.model.repository.styleuser.StylePersonalRepo;
import com.solsarel.apps.storeappob.model.repository.styleuser.StyleSetFollowPersonalRepo;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;
import com.solsarel.apps.storeappob.view.ComponentStyleUserTabBar;
import com.solsarel.apps.storeappob.view.style.StyleUserInfoView;
import com.solsarel.apps.storeappob.view.style.StyleUserProgressView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the grid adapter's click listener and the completion pager's edit listener. All
 * mutable state lives in instance fields that the UI thread, the LiveData observers and the loader
 * threads all touch.
 */
public class StyleUserActivity extends BaseAppCompatActivity implements StyleUserPagerAdapter.OnEditListener, StyleUserItemAdapter.OnItemClickListener {
    /**
     * Log tag used by every Log call in this class.
     */
    private final String _TAG = BasicUtils.getClassTag(StyleUserActivity.class);
    /**
     * Passed as the count argument of every RequestCollection built here, for both the style and
     * the favorite collections.
     */
    private final static int _COUNT = 99;
    /**
     * Each value equals its tab position plus one: tab 0 maps to STYLE and tab 1 maps to FAVORITE.
     * The same value is sent as the collection type in the collection requests.
     */
    public enum UserViewType { // 切換tab項目
        STYLE(1),
        FAVORITE(2);
        private final int value; // 對應的tab號碼

        UserViewType(final int type) {
            this.value = type;
        }

        /**
         * Scans the constants one by one. Any number other than 1 or 2 gets null, so
         * getInstance(3) returns null.
         */
        public static StyleUserActivity.UserViewType getInstance(final int value) { // 傳入號碼回傳對應狀態
            for (final StyleUserActivity.UserViewType _value : StyleUserActivity.UserViewType.values()) {
                if (_value.value == value) return _value;
            }
            return null;
        }

        public int getValue() { return this.value; }
    }

    private AppBarLayout appBarLayout = null; // appbar
    private ComponentStyleUserTabBar tabBar = null; // tabbar
    private MaterialToolbar toolbar = null; // toolbar
    /**
     * Package-private, and the progress-bar helpers and the appbar offset listener read it to
     * enable, disable or stop the refresh indicator.
     */
    SwipeRefreshLayout swipeRefresh = null; // 下滑刷新
    private StyleUserProgressView editProgressView = null; // 圖補未完成進度引導視圖
    private StyleUserItemAdapter stylesItemAdapter = null; // 該使用者已放及按讚的穿搭RV的adapter
    private StyleUserPagerAdapter pagerAdapter = null; // 圖補完成VP的adapter
    /**
     * Its style button has three roles: follow or unfollow on another user's page, and edit or add
     * on the viewer's own page.
     */
    StyleUserInfoView infoView = null; // 個人資料視圖，內有avatar、暱稱、統計資料、編輯button
    private ComponentProgressbar progressbar = null; // 整個活動的效果圖
    private ConstraintLayout failedView = null; // 處理失敗時的錯誤視圖
    private TextView errorTv = null; // 錯誤視圖的提示文字
    /**
     * Shown at the bottom while a further page is requested, and hidden again by
     * updateCollectionContentsView.
     */
    private ProgressBar pagingProgressbar = null; // 分頁effect
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = null; // appbar offset listener
    private ViewPager.OnPageChangeListener pageChangeListener = null; // progress pager listener

    /**
     * Holds the profile, the raw style and favorite content lists, the grid item lists built from
     * them, and the completion pager items.
     */
    private StyleUserModel model = null; // model, 紀錄當前的使用者資訊，視圖畫面皆由此更動
    private StylePersonalRepo profileRepo = null; // 個人資訊的存取object
    private StylePersonalCollectionRepo styleCollectionRepo = null; // 穿搭資訊的存取物件
    /**
     * A second instance of the same repo type as styleCollectionRepo, so the style and favorite
     * results arrive on separate LiveData streams with separate observers.
     */
    private StylePersonalCollectionRepo favoritesCollectionRepo = null; // 收藏資訊的存取物件
    private StyleSetFollowPersonalRepo setFollowStatusRepo = null; // 追蹤設定存取物件

    /**
     * Holds no real data. Each LiveData observer appends the token 1 and notifies, and a waiting
     * loader thread counts tokens to know how many callbacks have arrived. Loaders send their
     * request while holding this monitor and give it up only inside wait(), so an observer's
     * synchronized block on the main thread runs only once the loader is waiting.
     */
    private final List<Integer> taskQueue = new ArrayList<>(); // 非同步資料存取的阻塞佇列
    // others
    Bitmap avatarBitmap = null; // 暫存avatar bitmap
    private String nickName = null; // 暫存nickname
    private RoleType roleType = null; // 角色種類
    private UserViewType userViewType = UserViewType.STYLE;

    /**
     * Page numbers are 1-based. Refresh and the FAVORITE event reset them to 1, and loadMoreItems
     * raises them before it sends a request.
     */
    private int currentPage_style = 1; // 穿搭分頁頁數
    private int currentPage_favorite = 1; // 收藏分頁頁數
    /**
     * Set to true before a request starts and set back to false in the matching observer. While
     * true, the scroll listener will not ask for another page.
     */
    private boolean isLoading_style = false; // 是否正在分頁loading更多穿搭
    private boolean isLoading_favorite = false; // 是否正在分頁loading更多收藏
    private boolean isLastPage_style = false; // 是否穿搭為最後一頁、作為分頁loading的判斷條件
    private boolean isLastPage_favorite = false; // 是否收藏為最後一頁、作為分頁loading的判斷條件
    /**
     * Set in init. The scroll listener swallows its first near-bottom callback while this is true,
     * and any paging thread clears it.
     */
    private boolean isFirst = false; // 第一次載入
    /**
     * While true, loadAllTask keeps waiting even with tokens in the queue. Only the profile
     * observer clears it, so collection tokens left over from an earlier load cannot stand in for
     * the new profile result.
     */
    private boolean needToRefresh = false; // 需要重新load任務
    private boolean isOther = false; // 瀏覽其他使用者資訊
    /**
     * onEvent ignores events until this is set. init sets it, and init runs before register, so
     * sticky events delivered during register pass the check.
     */
    private boolean hasCreated = false; // 已觸發onCreate
    /**
     * Lets the first updateProfile choose the starting tab from the role. updateProfile then
     * clears it, so later profile reloads keep the user's tab.
     */
    private boolean isInitial = false; // 初始化tab選取
    /**
     * Set by the EDITING_PROGRESS event and cleared by the profile observer, but only when a
     * non-null profile result comes back.
     */
    private boolean needToSendNickName = false; // 修改nn後回傳
    private CoordinatorLayout contentLayout = null; // 內容視圖

    public StyleUserActivity() {}

    /**
     * Sticky, so an event posted before this activity registered is still delivered once register
     * is called in onCreate.
     */
    @Subscribe(sticky = true)
    public void onEvent(StyleUserEvent event) {
        Log.v(this._TAG, String.format(" \n==================== onEvent ==================== \n" +
                "msg: get the style user event! \n" +
                "event: %s \n" +
                "================================================== ",new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(event)));

        // Null events are dropped. So is anything that arrives before init has built the views,
        // since progressbar would still be null at that point.
        if (event == null || !this.hasCreated) return;

        switch (event.getAction()) { // 根據事件觸發執行
            // Only the viewer's own profile is reloaded here; the collections are left as they
            // are.
            case EDITING_PROGRESS: // 返回自己的資訊
                if (this.isOther) return;
                this.needToSendNickName = true;
                this.progressbar.show(this);
                this.loadProfileTask().start();
                break;

            // Resets both tabs' paging state and reloads everything. The loading flags block
            // scroll paging until the new results arrive. needToRefresh makes loadAllTask wait for
            // the fresh profile callback rather than any token already queued.
            case FAVORITE: // 收藏穿搭
                this.currentPage_favorite = 1;
                this.isLoading_favorite = true;
                this.isLastPage_favorite = false;
                this.currentPage_style = 1;
                this.isLoading_style = true;
                this.isLastPage_style = false;
                this.needToRefresh = true;
                this.progressbar.show(this);
                this.loadAllTask().start();
                break;

            // The reload follows whose page this is: viewProfileTask fetches the shown user's
            // profile by id, and loadProfileTask fetches the viewer's own.
            case FOLLOW: // 追蹤
                this.progressbar.show(this);
                if (this.isOther) {
                    this.viewProfileTask().start();
                    return;
                }
                this.loadProfileTask().start();
                break;

            default:
                break;
        }
        // Removing the sticky event stops it from being delivered again to a later registration of
        // this or another subscriber.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_user);

        init();
        StyleActivityManager.getInstance().addActivity(this);

        EventBus.getDefault().register(this);

        // With no id in the intent, nothing is requested. The failed view is shown with its error
        // text, but the observers below are still attached.
        if (this.model.getPersonalId() == null) { // 沒有使用者id，跳出錯誤視圖
            this.showDefaultView(View.VISIBLE);
        } else {
            this.loadAllTask().start(); // 開始載入資料
        }

        // The observers are tied to ProcessLifecycleOwner, not to this activity, so they stay
        // active after the activity stops. That is why onDestroy removes each of them by hand.
        this.profileRepo.getObserver().observe(ProcessLifecycleOwner.get(), response -> {

            Log.v(this._TAG, String.format(" \n==================== task callback ====================  \n" +
                    "func: onChanged \n" +
                    "personal data: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));

            this.progressbar.dismiss(this); // 移除回傳後的效果圖

            ResponsePersonal.result result = null;
            // result stays null when the response is null, when the code is not SUCCESS, or when
            // there is no result. A null profile then makes the waiting loader thread show the
            // error view.
            if (response != null && APIResultCode.SUCCESS.getValue() == response.getResultCode() && response.getResult() != null) { // 回傳資料成功，放到model
                result = response.getResult();
            }
            this.model.setProfile(result);

            // needToRefresh is cleared before the token is added, so a loadAllTask woken by this
            // notify can leave its wait loop.
            synchronized (this.taskQueue) { // 推入佇列
                this.needToRefresh = false;
                this.taskQueue.add(1);
                this.taskQueue.notify();
            }
            if (this.needToSendNickName) { // 回傳變更後的nn
                if (result == null) return;
                this.needToSendNickName = false;
            }
        });

        this.setFollowStatusRepo.getObserver().observe(ProcessLifecycleOwner.get(), response -> {
            Log.v(this._TAG, String.format(" \n" +
                    "func: onChanged \n" +
                    "response of setting follow collection: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            this.progressbar.dismiss(this);
            // A null response or a non-SUCCESS code shows an alert. The server's message is used
            // when there is one, and otherwise the default server-error text.
            if (response == null || APIResultCode.SUCCESS.getValue() != response.getResultCode()) { // 追蹤失敗
                this.showFailedAlert(response == null || response.getMessage() == null ? null : response.getMessage());
                return;
            }
            Log.v(this._TAG, " \n" +
                    "func: onChanged \n" +
                    "msg: set the follow status successful!");

            // This activity is also subscribed, so the FOLLOW event comes back to onEvent here.
            // For another user's page that reloads the profile through viewProfileTask.
            EventBus.getDefault().post(new StyleUserEvent(StyleUserEvent.ACTION.FOLLOW)); // 通知穿搭二視圖追蹤
            if (this.model.getProfile() == null) return;
            // The profile still holds the status from before the toggle, so the button shows the
            // opposite. Before: following, so the button becomes UN_FOLLOW. Before: not following,
            // so it becomes FOLLOWING.
            ComponentStyleButton.Status styleButtonStatus = this.model.getProfile().isFollowStatus() ?
                    ComponentStyleButton.Status.UN_FOLLOW : ComponentStyleButton.Status.FOLLOWING;
            // FOLLOWING uses the light pink color, and every other status uses brown.
            // updateProfile uses the same pairing.
            int color = styleButtonStatus == ComponentStyleButton.Status.FOLLOWING ? R.color.style_pink_lighter : R.color.style_brown;
            this.infoView.getStyleButton().setStatus(styleButtonStatus, color); // 更改追蹤按鈕狀態顏色
        });

        this.styleCollectionRepo.getObserver().observe(ProcessLifecycleOwner.get(), response -> {
            Log.v(this._TAG, String.format(" \n" +
                    "==================== task callback ====================  \n" +
                    "func: onChanged \n" +
                    "style collection: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            List<ResponsePersonalCollection.result.contents> content = null; // 從回呼物件取得穿搭資料
            this.isLoading_style = false;
            // On success the page counters come from the server. For example, if the response
            // reports page 3 of totalPage 3, isLastPage_style becomes true and scroll paging stops
            // for this tab.
            if (response != null && APIResultCode.SUCCESS.getValue() == response.getResultCode() && response.getResult() != null) {
                content = response.getResult().getContents();
                this.currentPage_style = response.getResult().getCurrentPage();
                if (this.currentPage_style == response.getResult().getTotalPage())
                    this.isLastPage_style = true;
            }
            // Page 2 or later with content appends to the existing list. Anything else replaces
            // the list, including with null when the request failed.
            if (this.currentPage_style > 1 && content != null) { // 第二次以上的載入（更多）
                this.model.getStyles().addAll(content);
            } else { // 第一次載入
                this.model.setStyles(content);
            }
            // Rebuilds the whole style item list from the full content list, not only from the
            // page that just arrived.
            this.setupStyleItems(); // 將user item 放到 model
            // One token per style response. loadCollectionsTask waits for two tokens, and the
            // single-page loaders wait for one.
            synchronized (this.taskQueue) {
                this.taskQueue.add(1);
                this.taskQueue.notify();
            }
        });

        this.favoritesCollectionRepo.getObserver().observe(ProcessLifecycleOwner.get(), response -> {
            Log.v(this._TAG, String.format(" \n" +
                    "==================== task callback ====================  \n" +
                    "func: onChanged \n" +
                    "favorite collection: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            List<ResponsePersonalCollection.result.contents> content = null; // 從回呼物件取得收藏資料
            this.isLoading_favorite = false;
            if (response != null && APIResultCode.SUCCESS.getValue() == response.getResultCode() && response.getResult() != null) {
                content = response.getResult().getContents();
                this.currentPage_favorite = response.getResult().getCurrentPage();
                // Same last-page rule as the style observer: if the current page equals the total
                // page count, favorites stop paging.
                if (this.currentPage_favorite == response.getResult().getTotalPage()) this.isLastPage_favorite = true;
            }
            // Pages after the first are appended. A first page or a failed response replaces the
            // favorites list.
            if (this.currentPage_favorite > 1 && content != null) { // 第二次以上的載入（更多）
                this.model.getFavorites().addAll(content);
            } else { // 第一次載入
                this.model.setFavorites(content);
            }
            this.setupFavoriteItems(); // 將user item 放到 model

            synchronized (this.taskQueue) {
                this.taskQueue.add(1);
                this.taskQueue.notify();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.profileRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
        this.setFollowStatusRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
        this.styleCollectionRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
        this.favoritesCollectionRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
        // Gives the activity back to StyleActivityManager, which it joined in onCreate.
        StyleActivityManager.getInstance().finishActivity(this);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. The following call then swaps in the slide-right exit
        // animation.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out); //關閉Activity
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() { // toolbar back button
        this.onBackPressed();
        return true;
    }

    @Override
    public void onEdit(int position) { // RV的pager action (去編輯)
        Log.v(this._TAG, String.format(" \n" +
                "func: onEdit \n" +
                "position of the pager item %s", position));
        this.goToEditPage();
    }

    @Override
    public void onItemClick(int position) {
        Log.v(this._TAG, String.format(" \n" +
                "============= onItemClick =============\n" +
                "item position = %d", position));
        List<ResponsePersonalCollection.result.contents> list = null;
        switch (this.userViewType) { // 拿到穿搭或收藏的data物件
            case STYLE:
                list = this.model.getStyles();
                break;
            case FAVORITE:
                list = this.model.getFavorites();
                break;
        }
        // Items without a content id are ignored, and nothing is started.
        if (list == null || list.get(position) == null || list.get(position).getContentId() == null) return;
        String contentId = list.get(position).getContentId(); // 取得貼文id
        int viewType = list.get(position).getViewType(); // 取得交互動作類別
        Intent intent = new Intent().putExtra(StyleConst.CONTENT_ID, contentId); // 放入意圖物件
        // The item's view type decides the target screen: STYLE opens the style content screen and
        // EVENT opens the event content screen.
        StyleWallGroupType groupType = StyleWallGroupType.getInstance(viewType);
        switch (groupType) { // 啟動正確的類別頁（互動動作一 or 二）
            case STYLE:
                intent.setClass(this, StyleWallContentStyleActivity.class);
                break;
            case EVENT:
                intent.setClass(this, StyleWallContentEventActivity.class);
                break;
        }
        Log.v(this._TAG, String.format(" \n" +
                "============= onItemClick =============\n" +
                "item position = %d \n" +
                "content id = %s \n" +
                "content type = %s", position, contentId, groupType.name()));
        this.startActivity(intent); // 啟動頁面後
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none); // 交互動畫
    }

    /**
     * Runs once from onCreate. It creates the model and repos, reads the user id and role from the
     * intent, wires every view listener, and then branches: another user's page gets a follow
     * button, and the viewer's own page gets the edit button and the completion pager.
     */
    public void init() {
        this.isFirst = true;
        this.hasCreated = true;
        this.model = new StyleUserModel(); // 推出正在編輯的資訊
        this.profileRepo = new StylePersonalRepo(); // 資料存取物件，通知UI對應的資料
        this.styleCollectionRepo = new StylePersonalCollectionRepo(); // 穿搭集合
        this.favoritesCollectionRepo = new StylePersonalCollectionRepo(); // 收藏集合
        this.setFollowStatusRepo = new StyleSetFollowPersonalRepo(); // 追蹤狀態設定

        this.model.setPersonalId(this.getIntent().getStringExtra(StyleConst.PERSONAL_ID));
        // A missing ROLE_TYPE extra, or a negative one, falls back to BASIC_MEMBER. Any other
        // number is passed on to RoleType.getInstance.
        this.roleType = RoleType.getInstance((this.getIntent().getIntExtra(StyleConst.ROLE_TYPE, RoleType.BASIC_MEMBER.getValue()) < 0) ?
                RoleType.BASIC_MEMBER.getValue() : this.getIntent().getIntExtra(StyleConst.ROLE_TYPE, RoleType.BASIC_MEMBER.getValue())); // 拿到角色
        // This decides whether viewProfile or loadProfile is used, and which of the two branches
        // at the end of init runs.
        this.isOther = StyleUtils.isOther(this, this.model.getPersonalId());

        this.contentLayout = this.findViewById(R.id.style_user_coordinator_layout);
        this.toolbar = this.findViewById(R.id.appbar); // toolbar
        this.swipeRefresh = this.findViewById(R.id.swipe_refresh);
        this.progressbar = this.findViewById(R.id.progressbar);
        this.pagingProgressbar = this.findViewById(R.id.paging_progressbar);
        this.appBarLayout = this.findViewById(R.id.appbar_layout);
        this.tabBar = this.findViewById(R.id.style_user_tab);
        this.failedView = this.findViewById(R.id.style_failed_view);
        this.errorTv = this.failedView.findViewById(R.id.style_error_tv);
        LinearLayout headerLayout = this.findViewById(R.id.style_user_header_layout);
        RecyclerView contentRV = this.findViewById(R.id.style_user_content_rv);

        this.setSupportActionBar(this.toolbar); // set up toolbar
        this.pagingProgressbar.setVisibility(View.GONE); // default, invisible
        // Shows the failed view without its error text and hides the content, as a blank screen
        // until updateProfile calls hideErrorView.
        this.showDefaultView(View.INVISIBLE); // 預設invisible view
        // user info view
        this.infoView = new StyleUserInfoView();
        this.infoView.init(this, headerLayout); // 初始化info視圖，從一般用戶的視圖狀態 開始
        // setup mode
        this.infoView.getUserAvatar().setOnClickListener(v -> this.goToAvatarPage()); // 前往個人純頭像頁
        this.infoView.getFansLayout().setOnClickListener(v -> this.goToFansPage(StyleFansAndFollowViewType.FANS)); // 前往粉絲頁
        this.infoView.getFollowLayout().setOnClickListener(v -> this.goToFansPage(StyleFansAndFollowViewType.FOLLOW)); // 前往追蹤頁
        // recycler view manager
        this.stylesItemAdapter = new StyleUserItemAdapter(this.roleType == null ? RoleType.BASIC_MEMBER : this.roleType, this.userViewType, this, this.isOther);
        contentRV.setAdapter(this.stylesItemAdapter);
        contentRV.addItemDecoration(new GridItemDecoration(
                (int)ScreenUtils.convertDpToPixel(this, 3),
                (int)ScreenUtils.convertDpToPixel(this, 3)
        ));
        contentRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A three-column grid. getSpanSize is asked for each position, so once items arrive every
        // cell takes one column. An empty adapter gets one cell across all three columns.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        contentRV.setLayoutManager(manager); // Set LayoutManager to Item's RR
        // allow 3 spans
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return stylesItemAdapter.isEmpty() ? 3 : 1;
            }
        }); // 當spans為空時塞滿
        // tabs
        for (short i = 0; i < this.tabBar.getTabs().size(); i++) {
            TextView tab = this.tabBar.getTabs().get(i);
            if (tab == null) continue;
            final short index = i;
            final int position = i + 1;
            tab.setOnClickListener(v -> {
                this.tabBar.setTabSelected(this, index); // set tab title
                this.userViewType = StyleUserActivity.UserViewType.getInstance(position); // set view type
                this.updateCollectionContentsView(); // update items
            });
        }
        // swipe refresh
        this.swipeRefresh.setOnRefreshListener(() -> {
            this.currentPage_style = 1;
            this.isLoading_style = true;
            this.isLastPage_style = false;
            this.currentPage_favorite = 1;
            this.isLoading_favorite = true;
            this.isLastPage_favorite = false;
            this.loadAllTask().start();
        });
        // recycler view listener
        contentRV.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is true once the unscrolled remainder fits in the viewport. For example,
                // range 3000 minus offset 2200 gives 800, which is at most an extent of 800, so
                // the list counts as near the bottom.
                boolean nearBottom = (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset())
                        <= recyclerView.computeVerticalScrollExtent();
                if (isLoading() || isLastPage() || !nearBottom) return;
                // RecyclerView also calls onScrolled after layout. This swallow means that first
                // near-bottom callback, for example from a grid shorter than the screen, does not
                // ask for page 2.
                if (StyleUserActivity.this.isFirst) {
                    StyleUserActivity.this.isFirst = false;
                    return;
                }
                this.loadMoreItems();
            }

            @Override
            protected void loadMoreItems() {
                // bringToFront keeps the paging spinner above the grid, which is drawn later in
                // the layout.
                StyleUserActivity.this.pagingProgressbar.bringToFront();
                StyleUserActivity.this.pagingProgressbar.setVisibility(View.VISIBLE);
                switch (StyleUserActivity.this.userViewType) {
                    case STYLE: // 穿搭集合
                        StyleUserActivity.this.isLoading_style = true;
                        // The page number goes up before the thread starts, because the request
                        // thread reads currentPage_style when it builds its RequestCollection.
                        // Page 1 becomes a request for page 2.
                        StyleUserActivity.this.currentPage_style++;
                        Log.d(_TAG, String.format(" \n" +
                                "loadMoreItems \n" +
                                "fans current page = %d", StyleUserActivity.this.currentPage_style));
                        StyleUserActivity.this.loadStyleCollection().start();
                        break;
                    case FAVORITE: // 收藏集合
                        StyleUserActivity.this.isLoading_favorite = true;
                        StyleUserActivity.this.currentPage_favorite++;
                        Log.d(_TAG, String.format(" \n" +
                                "loadMoreItems \n" +
                                "follow current page = %d", StyleUserActivity.this.currentPage_favorite));
                        StyleUserActivity.this.loadFavoriteCollection().start();
                        break;
                }
            }

            @Override
            public boolean isLastPage() {
                // Reads the flag of the tab now shown, so each tab stops paging on its own.
                boolean isLasPage = false;
                switch (StyleUserActivity.this.userViewType) {
                    case STYLE:
                        isLasPage = StyleUserActivity.this.isLastPage_style;
                        break;
                    case FAVORITE:
                        isLasPage = StyleUserActivity.this.isLastPage_favorite;
                        break;
                }
                return isLasPage;
            }

            @Override
            public boolean isLoading() {
                // Each tab's flag is separate, so a pending style page does not block paging on
                // the favorites tab.
                boolean isLoading = false;
                switch (StyleUserActivity.this.userViewType) {
                    case STYLE:
                        isLoading = StyleUserActivity.this.isLoading_style;
                        break;
                    case FAVORITE:
                        isLoading = StyleUserActivity.this.isLoading_favorite;
                        break;
                }
                return isLoading;
            }
        });
        // avatar
        this.infoView.getUserAvatar().setOnClickListener(v -> this.goToAvatarPage());
        // init finished
        this.isInitial = true;

        // Another user's page returns here, so editProgressView and pagerAdapter stay null.
        // updateProfile returns for other users before it uses them.
        if (this.isOther) { // other
            this.toolbar.setTitle(this.getString(R.string.activity_style_user_appbar_title_other));
            this.infoView.getStyleButton().setOnClickListener(v -> {
                String personalId = this.model.getPersonalId();
                int action = this.model.getProfile().isFollowStatus() ? 2 : 1; // 已追蹤則取消追蹤(2)，否則追蹤(1)
                Log.v(this._TAG, String.format(" \n" +
                        "func: onFollowClick \n" +
                        "personal id = %s \n" +
                        "action = %s", personalId, action));
                this.progressbar.show(this);
                this.setFollowStatusRepo.uploadFollowStatus(this, new RequestSetFollowPersonal(personalId, action)); // 設定追蹤狀態
            });
            return;
        }

        // self
        this.toolbar.setTitle(this.getString(R.string.activity_style_user_appbar_title_self));
        this.infoView.getStyleButton().setOnClickListener(v -> this.goToEditPage()); // 前往編輯頁面
        // editing progress view
        if (this.editProgressView == null) {
            this.editProgressView = new StyleUserProgressView(this, headerLayout);
            this.editProgressView.canShowProgressView(true); // default, visible
        }
        // pager adapter
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new StyleUserPagerAdapter(this.model.getPagerItemList(), this);
            this.editProgressView.getViewPager().setAdapter(this.pagerAdapter);
        }
    }

    /**
     * Posts to the UI thread because the loader threads call this. The visibility argument only
     * controls the error text: VISIBLE for a real failure, INVISIBLE for the blank startup state.
     */
    private void showDefaultView(int visibility) { // 顯示錯誤圖像
        this.runOnUiThread(() -> {
            this.progressbar.dismiss(this);
            if (this.swipeRefresh.isRefreshing())
                this.swipeRefresh.setRefreshing(false);
            this.failedView.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.style_pink_lighter, null));
            this.contentLayout.setVisibility(View.GONE);
            if (this.failedView.getVisibility() == View.GONE)
                this.failedView.setVisibility(View.VISIBLE);
            this.errorTv.setVisibility(visibility);
        });
    }

    /**
     * Not posted to the UI thread itself; its only caller runs inside updateProfile's
     * runOnUiThread block.
     */
    private void hideErrorView() {
        this.failedView.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.white, null));
        this.contentLayout.setVisibility(View.VISIBLE);
        if (this.failedView.getVisibility() == View.VISIBLE)
            this.failedView.setVisibility(View.GONE);
    }

    private void showFailedAlert(String msg) { // 錯誤時讓使用者知道
        // A null message falls back to the default server-error string. The dialog cannot be
        // cancelled, so only the OK button closes it.
        String message = msg == null ? this.getString(R.string.activity_style_user_alert_server_error) : msg;
        this.runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(this.getString(R.string.activity_style_user_alert_btn_ok), (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false)
                .show());
    }

    // 讓個人、粉絲、追蹤的資料串列後載入，沒有真正的前後關係
    private Thread loadAllTask() { // 載入個人資料→載入使用者集合資料
        // Holds the taskQueue monitor for the whole sequence. It sends the profile request, waits
        // for the profile token, checks the result, sets the role, updates the header and then
        // starts the collection loader.
        return new Thread(() -> {
            synchronized (this.taskQueue) {
                if (this.isOther) { // 瀏覽其他使用者的資料
                    this.profileRepo.viewProfile(this, this.model.getPersonalId());
                } else { // 開始拿取個人資料
                    this.profileRepo.loadProfile(this);
                }
                // Keeps waiting while the queue is empty, or while needToRefresh is still set
                // because the profile observer has not run yet. A spurious wake-up just loops back
                // to wait().
                while (this.taskQueue.isEmpty() || this.needToRefresh) {
                    try {
                        Log.v(this._TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "msg: task queue is empty, waiting for the personal callback!");
                        this.taskQueue.wait(); // 應該會從第一個api結束後被喚醒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the queue drops this load's token, and any extra ones, so the next
                // loader starts counting from zero.
                this.taskQueue.clear(); // 執行結束，清除佇列
                if (this.model.getProfile() == null || this.model.getPersonalId() == null) { // 拿不到使用者資料，跳出錯誤視圖
                    this.showDefaultView(View.VISIBLE);
                    return;
                }
                // A missing role in the profile means BASIC_MEMBER. This role picks both the
                // collections to load and the tab titles.
                this.roleType = this.model.getProfile().getRoleType() == null ? RoleType.BASIC_MEMBER :
                        RoleType.getInstance(this.model.getProfile().getRoleType()); // 設定職權
                this.updateProfile(); // 已拿取到個人資料，更新UI
                // During pull-to-refresh the swipe indicator already shows progress, so the
                // full-screen progress bar is not shown on top of it.
                if (!this.swipeRefresh.isRefreshing())
                    this.progressbar.show(this); // 將效果圖貽留至拿取user集合資料成功
                // The new thread blocks on the taskQueue monitor until this block exits, which
                // happens right after this line, so the two loaders never wait at the same time.
                this.loadCollectionsTask().start(); // 開始拿取角色對應的資料集
            }
        });
    }

    // update task
    private Thread loadProfileTask() { // 載入個人資料
        // Reloads only the viewer's own profile. Unlike loadAllTask it ignores needToRefresh and
        // does not reload any collections.
        return new Thread(() -> {
            synchronized (this.taskQueue) {
                this.profileRepo.loadProfile(this); // 開始拿取個人資料
                while (this.taskQueue.isEmpty()) {
                    try {
                        Log.v(this._TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "msg: task queue is empty, waiting for the personal callback!");
                        this.taskQueue.wait(); // 應該會從第一個api結束後被喚醒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.taskQueue.clear(); // 執行結束，清除佇列
                if (this.model.getProfile() == null || this.model.getPersonalId() == null) { // 拿不到使用者資料，跳出錯誤視圖
                    this.showDefaultView(View.VISIBLE);
                    return;
                }
                this.roleType = this.model.getProfile().getRoleType() == null ? RoleType.BASIC_MEMBER :
                        RoleType.getInstance(this.model.getProfile().getRoleType()); // 設定職權
                this.updateProfile(); // 已拿取到個人資料，更新UI
            }
        });
    }

    // [other]
    private Thread viewProfileTask() { // 只瀏覽拿取個人資料
        // Fetches the shown user's profile by id. A missing profile alone counts as failure, since
        // the id has already been checked at startup.
        return new Thread(() -> {
            synchronized (this.taskQueue) {
                this.profileRepo.viewProfile(this, this.model.getPersonalId()); // 開始拿取個人資料
                while (this.taskQueue.isEmpty()) {
                    try {
                        Log.v(this._TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "msg: task queue is empty, waiting for the personal callback!");
                        this.taskQueue.wait(); // 應該會從第一個api結束後被喚醒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.taskQueue.clear(); // 執行結束，清除佇列
                if (this.model.getProfile() == null) { // 拿不到使用者資料，跳出錯誤視圖
                    this.showDefaultView(View.VISIBLE);
                    return;
                }
                this.roleType = this.model.getProfile().getRoleType() == null ? RoleType.BASIC_MEMBER :
                        RoleType.getInstance(this.model.getProfile().getRoleType()); // 設定職權
                this.updateProfile(); // 已拿取到個人資料，更新UI
            }
        });
    }

    /**
     * The branch is chosen from roleType when this method is called, not when the thread runs. OB
     * and ADVANCED_MEMBER load styles and favorites; every other role loads favorites only.
     */
    private Thread loadCollectionsTask() { // 判斷角色載入對應的穿搭資料集
        Thread thread = null;
        switch (this.roleType) {
            case OB:
            case ADVANCED_MEMBER:
                thread = new Thread(() -> {
                    synchronized (this.taskQueue) {
                        this.styleCollectionRepo.loadPersonalCollection(this, new RequestCollection(this.model.getPersonalId(), UserViewType.STYLE.getValue(), _COUNT, this.currentPage_style)); // 拿取當前使用者的穿搭集合
                        this.favoritesCollectionRepo.loadPersonalCollection(this, new RequestCollection(this.model.getPersonalId(), UserViewType.FAVORITE.getValue(), _COUNT, this.currentPage_favorite)); // 拿取當前使用者的收藏穿搭集合
                        // Each collection observer adds one token. If the style result arrives
                        // first, the size is 1 and the thread waits again; the favorite result
                        // makes it 2, and the thread goes on.
                        while (this.taskQueue.size() < 2) {
                            try {
                                Log.v(this._TAG, String.format(" \n" +
                                        "==================== task start loading... ==================== \n" +
                                        "func: loadCollections \n" +
                                        "msg: task queue's size < 2, wait! \n" +
                                        "size = %d", this.taskQueue.size()));
                                this.taskQueue.wait(); // get both of data
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        this.taskQueue.clear(); // 執行結束，清除佇列
                        // Shows whichever tab is selected now, using the item lists the observers
                        // have just rebuilt.
                        this.updateCollectionContentsView();
                    }
                });
                break;

            default:
                thread = new Thread(() -> {
                    synchronized (this.taskQueue) {
                        // Only favorites are requested, so one token is enough to go on.
                        this.favoritesCollectionRepo.loadPersonalCollection(this, new RequestCollection(this.model.getPersonalId(), UserViewType.FAVORITE.getValue(), _COUNT, this.currentPage_favorite)); // 拿取當前使用者的收藏穿搭集合
                        while (this.taskQueue.isEmpty()) {
                            try {
                                Log.v(this._TAG, " \n" +
                                        "==================== task start loading... ====================  \n" +
                                        "func: loadCollections \n" +
                                        "msg: task queue is empty, waiting for the favorite collection callback!");
                                this.taskQueue.wait(); // 應該會從第一個api結束後被喚醒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        this.taskQueue.clear(); // 執行結束，清除佇列
                        this.updateCollectionContentsView();
                    }
                });
                break;
        }
        return thread;
    }

    /**
     * Loads the page currentPage_style names for the style tab. The observer then appends it and
     * sets the last-page flag.
     */
    private Thread loadStyleCollection() {
        return new Thread(() -> { // loading style collection
            synchronized (this.taskQueue) {
                // Clearing isFirst here keeps the scroll listener from swallowing any later
                // near-bottom callback.
                this.isFirst = false;
                this.styleCollectionRepo.loadPersonalCollection(this, new RequestCollection(this.model.getPersonalId(), StyleFansAndFollowViewType.FANS.getValue(), _COUNT, this.currentPage_style)); // 拿取當前使用者的穿搭集合
                while (this.taskQueue.isEmpty()) {
                    try {
                        Log.v(this._TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "func: loadFansCollection \n" +
                                "msg: task queue is empty, wait!");
                        this.taskQueue.wait(); // 應該會從第一個api結束後被喚醒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.taskQueue.remove(0); // 執行結束，只取走自己的一筆；重新載入的任務可能仍在等待
                this.updateCollectionContentsView();
            }
        });
    }

    /**
     * Same as loadStyleCollection but for favorites, using the page number loadMoreItems has just
     * raised.
     */
    private Thread loadFavoriteCollection() {
        return new Thread(() -> { // loading favorite collection
            synchronized (this.taskQueue) {
                this.isFirst = false;
                this.favoritesCollectionRepo.loadPersonalCollection(this, new RequestCollection(this.model.getPersonalId(), UserViewType.FAVORITE.getValue(), _COUNT, this.currentPage_favorite)); // 拿取當前使用者的收藏穿搭集合
                while (this.taskQueue.isEmpty()) {
                    try {
                        Log.v(this._TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "func: loadFollowCollection \n" +
                                "msg: task queue is empty, wait!");
                        this.taskQueue.wait(); // 應該會從第一個api結束後被喚醒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.taskQueue.remove(0); // 執行結束，只取走自己的一筆；重新載入的任務可能仍在等待
                this.updateCollectionContentsView();
            }
        });
    }

    /**
     * A null content list leaves the existing item list as it is. Each item keeps the image and
     * uses a height of 0 when none is given.
     */
    private void setupStyleItems() {
        List<ResponsePersonalCollection.result.contents> contentList = this.model.getStyles();
        if (contentList == null) return;
        List<IStyleItem> items = new ArrayList<>();
        for (ResponsePersonalCollection.result.contents content : contentList) {
            items.add(new StyleUserItem(content.getImage(), content.getHeight() == null ? 0 : content.getHeight()));
        }
        this.model.setStyleItemList(items);
    }

    /**
     * Built the same way as the style items, but from the favorites list into the favorite item
     * list.
     */
    private void setupFavoriteItems() {
        List<ResponsePersonalCollection.result.contents> contentList = this.model.getFavorites();
        if (contentList == null) return;
        List<IStyleItem> items = new ArrayList<>();
        for (ResponsePersonalCollection.result.contents content : contentList) {
            items.add(new StyleUserItem(content.getImage(), content.getHeight() == null ? 0 : content.getHeight()));
        }
        this.model.setFavoriteItemList(items);
    }

    /**
     * Runs on the UI thread because the loader threads call it. It is used by every profile
     * loader, so listeners added here are guarded to be added only once.
     */
    private void updateProfile() {
        this.runOnUiThread(() -> {
            Log.v(this._TAG, " \n" +
                    "==================== task finish! ====================  \n" +
                    "func = updateProfile \n" +
                    "msg: loading finish! UPDATE VIEW");
            this.progressbar.dismiss(this); // 移除效果圖
            this.hideErrorView(); // 如果錯誤view顯示中，則ivsibility

            ResponsePersonal.result profile = this.model.getProfile();
            // The id is taken from the returned profile, so later requests use the server's id.
            this.model.setPersonalId(model.getProfile().getPersonalId()); // 重新set一次personal id

            this.nickName = profile.getNickName() == null ? "" : profile.getNickName();
            // Star sign and age need both the visibility flag and a birthday. If either is
            // missing, null is passed, which leaves that detail out.
            String starSign = profile.isStarSignVisibility() && !TextUtils.isEmpty(profile.getBirthday()) // 星座公開且生日已填
                    ? StyleUtils.getStarSign(profile.getBirthday(), "yyyy-MM-dd") : null;
            String age = profile.isAgeVisibility() && !TextUtils.isEmpty(profile.getBirthday()) // 年齡公開且生日已填
                    ? String.format(Locale.getDefault(), "%d歲", StyleUtils.calculateAge(profile.getBirthday())) : null;
            String area = profile.isAreaVisibility() && !TextUtils.isEmpty(profile.getArea()) // 居住公開且居住已填
                    ? profile.getArea() : null;
            // infoView
            this.infoView.setNickName(this.nickName); // 1. nickname
            this.infoView.setFansCount((profile.getFansCount() == null) ? 0 : profile.getFansCount()); // 2. 粉絲
            this.infoView.setFollowCount((profile.getFollowCount() == null) ? 0 : profile.getFollowCount()); // 3. 追蹤
            this.infoView.setUserInfo(
                    (profile.getHeight() == null) ? 0 : profile.getHeight(),
                    starSign, age, area
            );
            this.infoView.setUserIntroduction((profile.getIntroduction() != null) ? profile.getIntroduction() : ""); // 5. 自我介紹

            final RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.style_user_default_avatar);
            // Glide loads the avatar as a bitmap and keeps a copy in avatarBitmap, which
            // goToAvatarPage hands on. The placeholder shows until the load finishes.
            Glide.with(this).asBitmap().load(profile.getAvatarUrl())
                    .apply(requestOptions)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            infoView.getUserAvatar().setImageBitmap(resource);
                            avatarBitmap = resource;
                        }
                        @Override public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });

            // One-element arrays, because a lambda may only capture effectively final locals;
            // their single entry holds the colors across offset callbacks.
            final int[] previousColor = {R.color.style_pink_lighter};
            final int[] currentColor = {R.color.white};
            // Pull-to-refresh is enabled only while the appbar is fully expanded, at offset 0.
            if (this.offsetChangedListener == null) this.appBarLayout.addOnOffsetChangedListener(this.offsetChangedListener = (AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                boolean isVisible = verticalOffset >= 0;
                this.swipeRefresh.setEnabled(isVisible);
                if (verticalOffset < 0) {
                    // Once the appbar is fully collapsed, the toolbar fades to white. Partly
                    // collapsed after being white, it fades back to light pink. For example, with
                    // a range of 400, offset -400 gives white and offset -200 gives pink.
                    if (appBarLayout.getTotalScrollRange() == Math.abs(verticalOffset)) {
                        currentColor[0] = R.color.white;
                        this.replaceAppbarColor(this, previousColor[0], currentColor[0]);
                        previousColor[0] = currentColor[0];
                    } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() && previousColor[0] == R.color.white) {
                        currentColor[0] = R.color.style_pink_lighter;
                        this.replaceAppbarColor(this, previousColor[0], currentColor[0]);
                        previousColor[0] = currentColor[0];
                    }
                }
            });
            // tab title
            int tabIndex = 0;
            switch (this.roleType) {
                case BASIC_MEMBER: // basic member
                    this.setBasicTabTitle((profile.getFavoriteCount() == null) ? 0 : profile.getFavoriteCount());
                    tabIndex = 1;
                    break;

                case OB: // ob, advanced member
                case ADVANCED_MEMBER:
                    this.setAdvancedTabTitle((profile.getStyleCount() == null) ? 0 : profile.getStyleCount(), // 穿搭數， 是否有穿搭集合
                            (profile.getFavoriteCount() == null) ? 0 : profile.getFavoriteCount()); // 收藏數, 如果0代表沒有收藏集合，但有可能錯誤
                    break;

                default:
                    break;
            }
            // Only the first profile load after init picks the tab. Later reloads keep the tab the
            // user chose.
            if (this.isInitial) { // tab position 0, position 1
                this.tabBar.setTabSelected(this, tabIndex);
                this.userViewType = UserViewType.getInstance(tabIndex + 1);
                this.isInitial = false;
            }
            // style button
            if (this.isOther) { // 其他使用者
                // Here the button shows the current status directly: following is FOLLOWING in
                // light pink, and otherwise UN_FOLLOW in brown.
                ComponentStyleButton.Status status = this.model.getProfile().isFollowStatus() ? ComponentStyleButton.Status.FOLLOWING : ComponentStyleButton.Status.UN_FOLLOW;
                int color = status == ComponentStyleButton.Status.FOLLOWING ? R.color.style_pink_lighter : R.color.style_brown;
                this.infoView.getStyleButton().setStatus(status, color);
                return;
            }
            // self
            // style button
            int progress = 0;
            if (profile.getAvatarUrl() != null) progress++; // 1. 取得頭像
            if (profile.getHeight() != null) progress++; // 2. 取得身高
            if (profile.getNickName() != null) progress++; // 3. 取得暱稱
            ComponentStyleButton.Status status = progress > 0 ? ComponentStyleButton.Status.EDIT : ComponentStyleButton.Status.ADD;

            int color = status == ComponentStyleButton.Status.EDIT ? R.color.style_pink_lighter : R.color.style_brown;
            this.infoView.getStyleButton().setStatus(status, color);
            // progress, item
            this.editProgressView.canShowProgressView(progress < 3);
            if (progress == 3) return;

            this.editProgressView.setEditProgress(progress); // 更改進度狀態
            boolean[] isFinished = new boolean[]{
                    profile.getAvatarUrl() != null, // 取得頭像
                    profile.getHeight() != null, // 取得身高
                    profile.getNickName() != null // 取得暱稱
            };
            this.model.initPagerItems(isFinished);
            this.pagerAdapter.setItemList(this.model.getPagerItemList());
            // Swipe refresh is turned off only during a drag, so a sideways swipe on the pager
            // does not also start a pull-to-refresh. Idle and settling turn it back on.
            if (this.pageChangeListener == null) this.editProgressView.getViewPager().addOnPageChangeListener(this.pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override public void onPageSelected(int position) {}

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                        case ViewPager.SCROLL_STATE_SETTLING:
                            StyleUserActivity.this.swipeRefresh.setEnabled(true);
                            break;

                        case ViewPager.SCROLL_STATE_DRAGGING:
                            StyleUserActivity.this.swipeRefresh.setEnabled(false);
                            break;
                    }
                }
            });
        });
    }

    /**
     * Stops every progress indicator, then gives the adapter the current tab's item list. A
     * BASIC_MEMBER on the style tab gets an empty list.
     */
    private void updateCollectionContentsView() {
        this.runOnUiThread(() -> {
            Log.v(this._TAG, " \n" +
                    "==================== task finish! ====================  \n" +
                    "func = updateCollectionContentsView \n" +
                    "msg: loading finish! UPDATE VIEW");
            this.progressbar.dismiss(this); // 移除效果圖
            if (this.pagingProgressbar.getVisibility() == View.VISIBLE)
                this.pagingProgressbar.setVisibility(View.GONE);
            if (this.swipeRefresh.isRefreshing())
                this.swipeRefresh.setRefreshing(false);
            List<IStyleItem> items = new ArrayList<>();
            switch (this.userViewType) { // 拿到穿搭或收藏的data物件
                // The default label falls into STYLE, so any view type without its own case shows
                // styles.
                default:
                case STYLE:
                    if (this.roleType != RoleType.BASIC_MEMBER)
                        items = this.model.getStyleItemList();
                    break;
                case FAVORITE:
                    items = this.model.getFavoriteItemList();
                    break;
            }
            this.stylesItemAdapter.setItemList(items, this.roleType, this.userViewType);
        });
    }

    /**
     * Animates the toolbar's backgroundColor property through ArgbEvaluator for 300 ms. It goes
     * from the first color resource to the second, despite the local names newColor and oldColor.
     */
    public void replaceAppbarColor(Context context, int previousColor, int currentColor) {
        final int newColor = ResourcesCompat.getColor(context.getResources(), previousColor, null);
        final int oldColor = ResourcesCompat.getColor(context.getResources(), currentColor, null);
        final String PROPERTY_NAME = "backgroundColor";
        final int DURATION = 300;
        ObjectAnimator appearColor = ObjectAnimator.ofObject(this.toolbar, PROPERTY_NAME, new ArgbEvaluator(), newColor, oldColor);
        appearColor.setDuration(DURATION); // 集體設定
        appearColor.start(); // 開始動畫
    }

    /**
     * Tab 0 gets the fixed opening-soon label; every other tab shows the favorite count formatted
     * by convertNumberUnit.
     */
    public void setBasicTabTitle(int favoriteCount) {
        final String possessFavoriteText = String.format("%s  收藏", StyleUtils.convertNumberUnit(favoriteCount));
        final String favoriteOpeningText = "近期開放";
        for (short i = 0; i < this.tabBar.getTabs().size(); i++) {
            this.tabBar.getTabs().get(i).setText((i == 0) ? favoriteOpeningText : possessFavoriteText);
        }
    }

    /**
     * Tab 0 shows the style count and every other tab shows the favorite count, both formatted by
     * convertNumberUnit.
     */
    public void setAdvancedTabTitle(int styleCount, int favoriteCount) {
        final String possessStyleText = String.format("%s  穿搭", StyleUtils.convertNumberUnit(styleCount));
        final String possessFavoriteText = String.format("%s  收藏", StyleUtils.convertNumberUnit(favoriteCount));
        for (short i = 0; i < this.tabBar.getTabs().size(); i++) {
            this.tabBar.getTabs().get(i).setText((i == 0) ? possessStyleText : possessFavoriteText);
        }
    }

    private void goToEditPage() { // 被點則前往編輯頁
        // The current profile goes along as an extra, so the edit screen starts from the loaded
        // values.
        this.startActivity(new Intent(this, StyleUserEditActivity.class).putExtra(StyleConst.PROFILE, this.model.getProfile()));
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none); // 交互動畫
    }

    private void goToAvatarPage() { // 前往大頭貼頁面
        Intent intent = new Intent(this, StyleUserAvatarActivity.class);
        intent.putExtra(StyleConst.SHOW_CAMERA, false);
        // The bitmap is handed over as a sticky EventBus event, not as an intent extra. Nothing is
        // posted until Glide has delivered the avatar.
        if (this.avatarBitmap != null) EventBus.getDefault().postSticky(this.avatarBitmap);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none); // 交互動畫
    }

    private void goToFansPage(StyleFansAndFollowViewType viewType) { // 前往粉絲或追蹤頁面
        // Without a user id nothing opens. Otherwise the id, nickname and both counts from the
        // loaded profile are passed, so the next screen can show the right list.
        if (this.model.getPersonalId() == null) return;
        Intent intent = new Intent(this, StyleFansAndFollowActivity.class);
        PassStyleCollectionData data = new PassStyleCollectionData(this.model.getPersonalId(), this.nickName, this.model.getProfile().getFansCount(), this.model.getProfile().getFollowCount(), viewType);
        intent.putExtra(StyleConst.COLLECTION, data);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none); // 交互動畫
    }
}
