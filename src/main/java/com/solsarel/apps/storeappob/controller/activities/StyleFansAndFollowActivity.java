/*
 * Shows the fans list and the follow list of one style user in two tabs, loads each list page by
 * page from its own collection repository, and lets the viewer follow or unfollow a listed user.
 * Loading runs on new threads that hold the taskQueue lock, send their requests and then wait. The
 * fans and follow observers each store the returned page in the model, rebuild that tab's item
 * list, add one taskQueue entry and notify. The waiting thread then takes its entries and calls
 * updateViews on the UI thread. Paging counters, loading flags and last-page flags are kept per
 * list, and a swipe refresh, a qualifying StyleUserEvent or a deferred onStart resets them to page
 * 1.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.OnStyleFansItemListener;
import com.solsarel.apps.storeappob.controller.extension.PaginationListener;
import com.solsarel.apps.storeappob.controller.extension.PassStyleCollectionData;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleFansAndFollowItemAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleFansAndFollowViewType;
import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.controller.extension.item.StyleFansAndFollowItem;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.event.StyleUserEvent;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestCollection;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestSetFollowPersonal;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponseViewFollowCollection;
import com.solsarel.apps.storeappob.model.model.StyleFansAndFollowModel;
import com.solsarel.apps.storeappob.model.repository.styleuser.StylePersonalRepo;
import com.solsarel.apps.storeappob.model.repository.styleuser.StyleSetFollowPersonalRepo;
import com.solsarel.apps.storeappob.model.repository.styleuser.StyleViewFollowCollectionRepo;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;
import com.solsarel.apps.storeappob.view.ComponentStyleUserTabBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StyleFansAndFollowActivity extends BaseAppCompatActivity implements OnStyleFansItemListener {

    private static final String _TAG = BasicUtils.getClassTag(StyleFansAndFollowActivity.class);
    /**
     * Page size passed as the count of every RequestCollection built here, for both the fans and
     * the follow requests.
     */
    private static final int _COUNT = 100;

    /**
     * Holds the page owner's personal id, the raw response lists and the derived item lists for
     * both tabs. Observers and loader threads write it, and updateViews and the click handlers
     * read it.
     */
    private StyleFansAndFollowModel model = null;
    /**
     * The fans and follow lists use two separate instances of the same repository class, so each
     * response reaches its own observer and the two lists never mix.
     */
    private StyleViewFollowCollectionRepo followRepo = null;
    private StyleViewFollowCollectionRepo fansRepo = null;
    private StyleSetFollowPersonalRepo updateFollowStatusRepo = null;
    private StylePersonalRepo profileRepo = null;
    // 觀察者回呼完成時加入的任務，載入執行緒等待其數量
    private final List<Integer> taskQueue = new ArrayList<>();
    /**
     * The tab now shown. It is set from the intent and by tab clicks, and it decides which list
     * paging, clicks and updateViews work on.
     */
    private StyleFansAndFollowViewType userViewType = null;

    private ComponentProgressbar progressbar = null;
    private RecyclerView recyclerView = null;
    private ProgressBar pagingProgressbar = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private StyleFansAndFollowItemAdapter adapter = null;
    private ComponentStyleUserTabBar tabBar = null;

    /**
     * Per-list paging state with 1-based pages. An isLoading flag stops PaginationListener from
     * asking again until that list's observer clears it. An isLastPage flag is set when the
     * response's current page equals its total page.
     */
    private int currentPage_fans = 1;
    private int currentPage_follow = 1;
    private boolean isLoading_fans = false;
    private boolean isLoading_follow = false;
    private boolean isLastPage_fans = false;
    private boolean isLastPage_follow = false;
    /**
     * Set in init. The first bottom-reached scroll event, or either paging loader, clears it, and
     * that first bottom-reached event does not page.
     */
    private boolean isFirst = false;
    /**
     * Set by onEvent when it defers a reload. onStart consumes it.
     */
    private boolean needToRefresh = false;
    // 游標點擊的項目位置
    private int itemPosition = -1;

    // 頁面使用者的追蹤數與粉絲數
    private int fansCount;
    private int followCount;

    /**
     * No threadMode is given, so EventBus delivers on the posting thread. This activity's own
     * FOLLOW post from the status observer also arrives here and triggers a full reload.
     */
    @Subscribe
    public void onEvent(StyleUserEvent event) {

        Log.v(_TAG, String.format(" \n==================== onEvent ==================== \nmsg: get the style event! \nevent: %s \n================================================== ",
                new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(event)));

        if (event == null) return;

        // An EDITING_PROGRESS or FOLLOW event reloads at once, and so does any event while another
        // screen is on top of this one. Otherwise it just sets needToRefresh and onStart does the
        // reload.
        if ((event.getAction() == StyleUserEvent.ACTION.EDITING_PROGRESS || event.getAction() == StyleUserEvent.ACTION.FOLLOW) ||
            !StyleFansAndFollowActivity.class.getName().equals(ScreenUtils.getTopClassName(this))) {
            // Both lists restart at page 1 and are marked loading, so the scroll listener cannot
            // request another page while the reload runs.
            currentPage_follow = 1;
            isLoading_follow = true;
            isLastPage_follow = false;
            currentPage_fans = 1;
            isLoading_fans = true;
            isLastPage_fans = false;

            // A personal id that StyleUtils.isOther reports as another user's loads that user's
            // profile. A null id, or the viewer's own id, loads the viewer's profile.
            if (model.getPersonalId() != null && StyleUtils.isOther(this, model.getPersonalId()))
                profileRepo.viewProfile(this, model.getPersonalId());
            else
                profileRepo.loadProfile(this);

            loadCollections().start();
            // Dropping the sticky copy keeps a later sticky lookup from handing over the event
            // that was just handled.
            EventBus.getDefault().removeStickyEvent(event);
            return;
        }

        // 延後到 onStart 重新整理
        needToRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_fans_and_follow);

        // init must come first: it creates the model and repositories that the registration, the
        // load and the observers below all use.
        init();
        // Registered after init because onEvent uses model and profileRepo right away.
        EventBus.getDefault().register(this);

        progressbar.show(this);
        // The first load of both lists. The thread only finishes after the fans and follow
        // observers registered below have each added a queue entry.
        loadCollections().start();

        // Bound to the activity's lifecycle, so LiveData drops this observer on destroy. The list
        // and profile observers use ProcessLifecycleOwner and are removed in onDestroy instead.
        updateFollowStatusRepo.getObserver().observe(this, result -> {
            Log.v(_TAG, String.format(" \nfunc: onChanged \nresponse of setting follow collection: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(result)));

            progressbar.dismiss(this);
            // A null result or a non-SUCCESS code leaves the item unchanged. The alert shows the
            // server message, or the default text when there is none.
            if (result == null || result.getResultCode() != APIResultCode.SUCCESS.getValue()) {
                showFailedAlert(result == null ? null : result.getMessage());
                return;
            }

            List<IStyleItem> followItemList = null;
            switch (userViewType) {
                case FANS:
                    if (model.getFansItemList() == null || model.getFansItemList().isEmpty()) return;
                    followItemList = model.getFansItemList();
                    break;
                case FOLLOW:
                    if (model.getFollowItemList() == null || model.getFollowItemList().isEmpty()) return;
                    followItemList = model.getFollowItemList();
                    break;
                default:
            }

            // itemPosition was stored by onFollowClick just before the request, so it points into
            // the list of the tab that was clicked.
            if (followItemList.get(itemPosition) == null) return;

            StyleFansAndFollowItem followItem = (StyleFansAndFollowItem) followItemList.get(itemPosition);
            // Any non-zero status becomes 0 and 0 becomes 1. For example, 1 becomes 0.
            followItem.setFollowStatus(followItem.getFollowStatus() != 0 ? 0 : 1);
            // The same item object goes back at the same index, so the list order is kept while
            // the adapter gets the changed status.
            followItemList.remove(itemPosition);
            followItemList.add(itemPosition, followItem);
            adapter.setItemList(followItemList, userViewType);

            // Other subscribers learn of the follow change, and so does this activity's own
            // onEvent, which then reloads the counts and both lists from page 1.
            EventBus.getDefault().post(new StyleUserEvent(StyleUserEvent.ACTION.FOLLOW));
        });
        // Bound to ProcessLifecycleOwner, so responses keep arriving while this activity is
        // stopped. The paging loader threads depend on that to be woken.
        fansRepo.getObserver().observe(ProcessLifecycleOwner.get(), collection -> {
            Log.v(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \nfans collection: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(collection)));

            // Cleared whatever the outcome, so scrolling can ask again after a failed page.
            isLoading_fans = false;
            List<ResponseViewFollowCollection.result.contents> collectionList = null;
            // A failed or empty response leaves collectionList null. On page 1 the fans list then
            // becomes null and the tab shows no rows; on later pages the earlier pages are kept.
            if (collection != null && APIResultCode.SUCCESS.getValue() == collection.getResultCode() && collection.getResult() != null && collection.getResult().getContents() != null) {
                collectionList = collection.getResult().getContents();
                // The page number comes from the response, not from the local counter that
                // loadMoreItems incremented.
                currentPage_fans = collection.getResult().getCurrentPage();
                // With current page 3 and total page 3, isLastPage_fans becomes true and the
                // scroll listener stops paging fans.
                if (currentPage_fans == collection.getResult().getTotalPage()) isLastPage_fans = true;
            }

            // Taking the lock here waits until a loader thread has sent its requests and released
            // the lock in wait(). Only then is the model changed and the queue entry added.
            synchronized (taskQueue) {
                // A later page is appended. For example, page 2 adds its up to 100 entries after
                // the 100 from page 1.
                if (currentPage_fans > 1 && collectionList != null && model.getFansList() != null) model.getFansList().addAll(collectionList);
                else if (currentPage_fans <= 1 || model.getFansList() == null) model.setFansList(collectionList);
                // The item list is rebuilt from the whole raw list each time, not only from the
                // new page.
                setupFansItems();

                // One entry per response. loadCollections waits for two entries and a paging
                // loader waits for one.
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        // Mirrors the fans observer for the follow list, with its own page counter and flags.
        followRepo.getObserver().observe(ProcessLifecycleOwner.get(), collection-> {
            Log.v(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \nfollow collection: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(collection)));

            isLoading_follow = false;
            List<ResponseViewFollowCollection.result.contents> collectionList = null;
            if (collection != null && APIResultCode.SUCCESS.getValue() == collection.getResultCode() && collection.getResult() != null && collection.getResult().getContents() != null) {
                collectionList = collection.getResult().getContents();
                currentPage_follow = collection.getResult().getCurrentPage();
                if (currentPage_follow == collection.getResult().getTotalPage()) isLastPage_follow = true;
            }

            synchronized (taskQueue) {
                // Same append-or-replace rule as for fans: append on later pages, otherwise
                // replace, possibly with null.
                if (currentPage_follow > 1 && collectionList != null && model.getFollowList() != null) model.getFollowList().addAll(collectionList);
                else if (currentPage_follow <= 1 || model.getFollowList() == null) model.setFollowList(collectionList);
                setupFollowItems();

                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        profileRepo.getObserver().observe(ProcessLifecycleOwner.get(), personal -> {
            Log.v(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \npersonal data: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(personal)));

            // Also dismisses the progress bar that onCreate showed for the initial load.
            progressbar.dismiss(this);
            if (personal == null || APIResultCode.SUCCESS.getValue() != personal.getResultCode() || personal.getResult() == null) return;

            // A missing count is shown as 0.
            fansCount = personal.getResult().getFansCount() == null ? 0 : personal.getResult().getFansCount().intValue();
            followCount = personal.getResult().getFollowCount() == null ? 0 : personal.getResult().getFollowCount().intValue();

            List<String> tabName = new ArrayList<>();
            // Titles are in tab order: index 0 is fans and index 1 is follow, which matches
            // getInstance(index + 1) in init.
            tabName.add(String.format("%s  粉絲", StyleUtils.convertNumberUnit(fansCount)));
            tabName.add(String.format("%s  追蹤名單", StyleUtils.convertNumberUnit(followCount)));

            // The title change is posted to the UI thread with runOnUiThread.
            runOnUiThread(() -> tabBar.setTabTitle(tabName));
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a deferred event, coming back to this screen does not reload.
        if (!needToRefresh) return;

        currentPage_follow = 1;
        isLoading_follow = true;
        isLastPage_follow = false;
        currentPage_fans = 1;
        isLoading_fans = true;
        isLastPage_fans = false;

        if (model.getPersonalId() != null && StyleUtils.isOther(this, model.getPersonalId()))
            profileRepo.viewProfile(this, model.getPersonalId());
        else
            profileRepo.loadProfile(this);
        loadCollections().start();
        // Cleared after the reload starts, so a later onStart without a new event does nothing.
        needToRefresh = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The profile, fans and follow observers use ProcessLifecycleOwner, which outlives this
        // activity, so they are removed here. Otherwise later responses would still run this
        // activity's callbacks.
        EventBus.getDefault().unregister(this);
        fansRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
        followRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
        profileRepo.getObserver().removeObservers(ProcessLifecycleOwner.get());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right-out animation runs when this screen closes.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow takes the same path as back, so it gets the same exit animation.
        onBackPressed();
        return true;
    }

    // OnStyleFansItemListener
    @Override
    public void onFollowClick(int position) {

        List<IStyleItem> itemList = null;
        switch (userViewType) {
            case FANS:
                itemList = model.getFansItemList();
                break;
            case FOLLOW:
                itemList = model.getFollowItemList();
        }

        // Stops when the current tab has no item list or the clicked entry is null.
        if (itemList == null || itemList.get(position) == null) return;

        StyleFansAndFollowItem item = (StyleFansAndFollowItem) itemList.get(position);
        if (item.getPersonalId() == null) return;
        String personalId = item.getPersonalId();
        ComponentStyleButton.Status status = ComponentStyleButton.Status.getInstance(item.getFollowStatus());
        Log.v(_TAG, String.format(" \nfunc: onFollowClick \nposition = %d \nfollow status = %s", position, status.name()));

        // The request asks for the opposite of the shown status. FOLLOWING sends the UN_FOLLOW
        // value, UN_FOLLOW sends the FOLLOWING value, and any other status sends 0.
        int followStatus = 0;
        switch (status) {
            case FOLLOWING:
                followStatus = ComponentStyleButton.Status.UN_FOLLOW.getValue();
                break;
            case UN_FOLLOW:
                followStatus = ComponentStyleButton.Status.FOLLOWING.getValue();
                break;
        }

        // 記住游標點擊的項目位置
        itemPosition = position;

        // Shown until the status observer receives the response.
        progressbar.show(this);
        updateFollowStatusRepo.uploadFollowStatus(this, new RequestSetFollowPersonal(personalId, followStatus));
    }

    @Override
    public void onAvatarClick(int position) {
        List<ResponseViewFollowCollection.result.contents> itemList = null;

        // 取得該移動的目的 itemList
        switch (userViewType) {
            case FANS:
                itemList = model.getFansList();
                break;
            case FOLLOW:
                itemList = model.getFollowList();
        }

        // Reads the raw response list, not the item list, to get the personal id to open.
        if (itemList == null || itemList.get(position) == null || itemList.get(position).getPersonalId() == null) return;

        String id = itemList.get(position).getPersonalId();
        Intent intent = new Intent(this, StyleUserActivity.class);
        intent.putExtra(StyleConst.PERSONAL_ID, id);
        startActivity(intent);
        // Opens the user's page with a slide-left-in animation, the mirror of this screen's back
        // animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);

        Log.v(_TAG, String.format(" \nfunc: onAvatarClick \nposition = %d \npersonal id = %s", position, id));
    }
    // end of OnStyleFansItemListener

    private void init() {
        // The first bottom-reached scroll event after creation is skipped until this is cleared.
        isFirst = true;
        profileRepo = new StylePersonalRepo();
        followRepo = new StyleViewFollowCollectionRepo();
        fansRepo = new StyleViewFollowCollectionRepo();
        updateFollowStatusRepo = new StyleSetFollowPersonalRepo();
        model = new StyleFansAndFollowModel();

        // When the extra is absent, the personal id, view type and counts keep their defaults and
        // the title stays unset.
        PassStyleCollectionData passData = (PassStyleCollectionData) getIntent().getSerializableExtra(StyleConst.COLLECTION);
        String nickname = null; // 主頁的暱稱
        if (passData != null) {
            nickname = passData.getNickname();
            model.setPersonalId(passData.getPersonalId());
            userViewType = passData.getViewTypeFans();
            fansCount = passData.getFansCount();
            followCount = passData.getFollowCount();
            userViewType = passData.getViewTypeFans();
        }

        progressbar = findViewById(R.id.progressbar);
        pagingProgressbar = findViewById(R.id.paging_progressbar);
        tabBar = findViewById(R.id.tab_layout);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.content_rv);
        TextView appbarTitle = findViewById(R.id.appbar_title);
        MaterialToolbar appbar = findViewById(R.id.appbar);

        appbar.setTitle("");
        setSupportActionBar(appbar);
        appbarTitle.setText(nickname);

        pagingProgressbar.setVisibility(View.GONE);

        // The adapter starts with the view type passed in the intent, and updateViews switches it
        // later.
        adapter = new StyleFansAndFollowItemAdapter(this, userViewType);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // 設置 tab bar 切換項目
        for (short i=0; i<tabBar.getTabs().size(); i++) {
            TextView tab = tabBar.getTabs().get(i);
            // A copy of the loop index, because the click lambda can only capture an effectively
            // final variable.
            short index = i;
            tab.setOnClickListener(v -> {
                tabBar.setTabSelected(this, index);
                userViewType = StyleFansAndFollowViewType.getInstance(index + 1);
                updateViews();
            });
        }

        // swipe refresh
        swipeRefresh.setOnRefreshListener(() -> {
            currentPage_follow = 1;
            currentPage_fans = 1;
            isLoading_follow = true;
            isLoading_fans = true;
            isLastPage_follow = false;
            isLastPage_fans = false;

            loadCollections().start();
            // The profile is chosen by comparing the id with the viewer's own id. A null id means
            // the viewer's own profile.
            if (model.getPersonalId() == null || model.getPersonalId().equals(StyleUtils.getPersonalId((this))))
                profileRepo.loadProfile(this);
            else
                profileRepo.viewProfile(this, model.getPersonalId());
        });

        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Checks whether the list has scrolled to its end. For example, range 3000, offset
                // 2000 and extent 1000 give 1000 ≤ 1000, so the bottom is reached.
                boolean bottom = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() <= recyclerView.computeVerticalScrollExtent();

                // Pages only when the current tab is neither loading nor on its last page.
                if (!isLoading() && !isLastPage() && bottom) {
                    // the first time the bottom is reached is skipped
                    if (isFirst)
                        isFirst = false;
                    else
                        loadMoreItems();
                }
            }

            @Override
            protected void loadMoreItems() {
                // The small paging spinner is shown above the list. updateViews hides it again.
                pagingProgressbar.bringToFront();
                pagingProgressbar.setVisibility(View.VISIBLE);

                switch (userViewType) {
                    case FANS:
                        isLoading_fans = true;
                        currentPage_fans++;
                        Log.d(_TAG, String.format(" \nloadMoreItems \nfans current page = %d", currentPage_fans));
                        loadFansCollection().start();
                        break;
                    case FOLLOW:
                        isLoading_follow = true;
                        currentPage_follow++;
                        Log.d(_TAG, String.format(" \nloadMoreItems \nfollow current page = %d", currentPage_follow));
                        loadFollowCollection().start();
                        break;
                }
            }

            @Override
            public boolean isLastPage() {
                // Reports the flag of the current tab. It is false when the view type is neither
                // FANS nor FOLLOW.
                boolean isLastPage = false;
                switch (userViewType) {
                    case FANS:
                        isLastPage = isLastPage_fans;
                        break;
                    case FOLLOW:
                        isLastPage = isLastPage_follow;
                        break;
                }

                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                // Same per-tab selection as isLastPage, using the loading flags.
                boolean isLoading = false;
                switch (userViewType) {
                    case FANS:
                        isLoading = isLoading_fans;
                        break;
                    case FOLLOW:
                        isLoading = isLoading_follow;
                        break;
                }

                return isLoading;
            }
        });
    }

    /**
     * Returns a thread that is not yet started, and every caller starts it. The thread holds the
     * taskQueue lock while it sends both requests, so no observer can add an entry before the wait
     * begins.
     */
    private Thread loadCollections() {
        return new Thread(() -> {
            synchronized (taskQueue) {
                fansRepo.viewFollowCollection(this, new RequestCollection(model.getPersonalId(), StyleFansAndFollowViewType.FANS.getValue(), _COUNT, currentPage_fans));
                followRepo.viewFollowCollection(this, new RequestCollection(model.getPersonalId(), StyleFansAndFollowViewType.FOLLOW.getValue(), _COUNT, currentPage_follow));

                while (taskQueue.size() < 2) { // 防呆：等到 onCallback 產生兩次任務才中斷
                    try {
                        Log.v(_TAG, String.format(" \n==================== task start loading... ==================== \nfunc: loadCollections \nmsg: task queue's size < 2, wait! \nsize = %d", taskQueue.size()));
                        // wait() releases the lock, so an observer can store its response, add an
                        // entry and notify. The loop checks the size again after each wake-up.
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Takes only its own two entries; a paging loader may still be waiting for one.
                taskQueue.subList(0, 2).clear();

                // updateViews posts its work to the UI thread, so it is safe to call from this
                // worker thread.
                updateViews();
            }
        });
    }

    /**
     * Loads one further fans page. It waits for a single queue entry and removes the oldest one.
     */
    private Thread loadFansCollection() {
        return new Thread(() -> {
            synchronized (taskQueue) {
                // Paging has started, so the skip-first-bottom rule in the scroll listener no
                // longer applies.
                isFirst = false;
                fansRepo.viewFollowCollection(this, new RequestCollection(model.getPersonalId(), StyleFansAndFollowViewType.FANS.getValue(), _COUNT, currentPage_fans));

                while (taskQueue.isEmpty()) {
                    try {
                        Log.v(_TAG, " \n==================== task start loading... ==================== \nfunc: loadFansCollection \nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                taskQueue.remove(0);

                // Rebuilds the item list from the model's fans list before the view is refreshed.
                setupFansItems();
                updateViews();
            }
        });
    }

    /**
     * The follow counterpart of loadFansCollection, using followRepo and currentPage_follow.
     */
    private Thread loadFollowCollection() {
        return new Thread(() -> {
            synchronized (taskQueue) {
                isFirst = false;
                followRepo.viewFollowCollection(this, new RequestCollection(model.getPersonalId(), StyleFansAndFollowViewType.FOLLOW.getValue(), _COUNT, currentPage_follow));

                while (taskQueue.isEmpty()) {
                    try {
                        Log.v(_TAG, " \n==================== task start loading... ==================== \nfunc: loadFollowCollection \nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                taskQueue.remove(0);

                setupFollowItems();
                updateViews();
            }
        });
    }

    /**
     * Turns raw fans entries into adapter items and skips null entries. A null raw list gives a
     * null item list, and updateViews then hides the tab bar.
     */
    private void setupFansItems() {
        List<IStyleItem> itemList = new ArrayList<>();
        List<ResponseViewFollowCollection.result.contents> collectionList = model.getFansList();
        if (collectionList == null) {
            model.setFansItemList(null);
            return;
        }

        for (ResponseViewFollowCollection.result.contents collection: collectionList) {
            if (collection == null) continue;
            itemList.add(new StyleFansAndFollowItem(collection.getAvatarUrl(), collection.getNickName(), collection.getFollowStatus(), collection.getPersonalId()));
        }

        model.setFansItemList(itemList);
    }

    /**
     * The same conversion for the follow list, stored in the follow item list.
     */
    private void setupFollowItems() {
        List<IStyleItem> itemList = new ArrayList<>();
        List<ResponseViewFollowCollection.result.contents> collectionList = model.getFollowList();
        if (collectionList == null) {
            model.setFollowItemList(null);
            return;
        }

        for (ResponseViewFollowCollection.result.contents collection: collectionList) {
            if (collection == null) continue;
            itemList.add(new StyleFansAndFollowItem(collection.getAvatarUrl(), collection.getNickName(), collection.getFollowStatus(), collection.getPersonalId()));
        }

        model.setFollowItemList(itemList);
    }

    /**
     * @Description: refreshes the list, progress indicators and tab bar on the UI thread.
     */
    private void updateViews() {

        runOnUiThread(() -> {
            Log.v(_TAG, " \n==================== task finish! ====================  \nfunc = updateViews \nmsg: loading finish! UPDATE VIEW");

            // One call ends every spinner this screen uses: the full-screen progress, the paging
            // progress and the swipe refresh.
            progressbar.dismiss(this);

            if (pagingProgressbar.getVisibility() == View.VISIBLE) pagingProgressbar.setVisibility(View.GONE);
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

            List<IStyleItem> itemList = null;
            // Any view type other than FOLLOW shows the fans items.
            switch (userViewType) {
                case FOLLOW:
                    itemList = model.getFollowItemList();
                    break;
                default:
                    itemList = model.getFansItemList();
            }

            adapter.setItemList(itemList, userViewType);

            // A null item list hides the tab bar completely. An empty list keeps it visible with
            // zero rows.
            if (itemList == null) {
                tabBar.setVisibility(View.GONE);
                return;
            }

            List<String> tabName = new ArrayList<>();
            tabName.add(String.format("%s  粉絲", StyleUtils.convertNumberUnit(fansCount)));
            tabName.add(String.format("%s  追蹤名單", StyleUtils.convertNumberUnit(followCount)));

            tabBar.setVisibility(View.VISIBLE);
            tabBar.setTabTitle(tabName);
            // Keeps the highlighted tab matched to userViewType, at index value − 1.
            tabBar.setTabSelected(this, (short) (userViewType.getValue() - 1));
        });
    }

    /**
     * @Description: alert when setting the follow status fails.
     */
    private void showFailedAlert(String msg) {

        // A null message falls back to the generic server-error string.
        if (msg == null) msg = getString(R.string.activity_style_fans_and_follow_alert_server_error);

        // The lambda below can only capture an effectively final variable, so the message is
        // copied here.
        String finalMsg = msg;
        // The dialog cannot be cancelled, so only the OK button closes it.
        runOnUiThread(() -> new AlertDialog.Builder(this).setMessage(finalMsg).setPositiveButton(getString(R.string.activity_style_fans_and_follow_alert_btn_ok), (dialog, which) ->  dialog.dismiss()).setCancelable(false).show());
    }
}
