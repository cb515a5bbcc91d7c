/*
 * Drives a three-column wall of event groups and paged style posts, with the user's nickname in
 * the app bar. Loading runs on plain threads: each loader sends repository requests while holding
 * the taskQueue monitor, then waits on it until the LiveData observers, which run on the main
 * thread, have added one token per answer and notified. loaderLock lets only one of loadAllTask
 * and loadStyles run at a time, and finished data reaches the adapter through runOnUiThread. View
 * creation, pull-to-refresh and a sticky StyleUserEvent reload everything from page 1, scrolling
 * to the bottom fetches the next page, and the sorting sheet reloads only the style list in a new
 * order. The flags isLoading and isLastPage, shared by the scroll listener and the style observer,
 * keep a page from being asked for twice or past the end.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.activities.StyleUserActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallContentEventActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallContentStyleActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallListEventActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleWallListStyleActivity;
import com.solsarel.apps.storeappob.controller.extension.GridWithStickyItemDecoration;
import com.solsarel.apps.storeappob.controller.extension.PaginationListener;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallItemAdapter;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallPagerAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleWallGroupType;
import com.solsarel.apps.storeappob.controller.extension.utils.AnimationUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.event.StyleUserEvent;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseActivityEvents;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleCollection;
import com.solsarel.apps.storeappob.model.model.StyleWallModel;
import com.solsarel.apps.storeappob.model.repository.styleuser.StylePersonalRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.ActivityEventsRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.StyleCollectionRepo;
import com.solsarel.apps.storeappob.view.ComponentFloatingButton;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives clicks from both adapter listener interfaces. The positions it gets index straight into
 * the model's event group list or style list, so they must stay in step with what the adapter was
 * last given.
 */
public class StyleFragment extends Fragment implements StyleWallPagerAdapter.OnPagerClickListener, StyleWallItemAdapter.OnRecyclerViewItemClickListener {
    private final static String _TAG = BasicUtils.getClassTag(StyleFragment.class);

    /* data Model */
    private StyleWallModel model = null;
    /* repository */
    private StylePersonalRepo profileRepo = null;
    private ActivityEventsRepo eventsRepo = null;
    private StyleCollectionRepo styleCollectionRepo = null;
    /* view/gui */
    private TextView appbar = null;
    private ImageView appbarIcon = null;
    private StyleWallItemAdapter adapter = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private ComponentFloatingButton floatingButton = null;
    /**
     * Small spinner shown only while a later page of styles is loading. updateStyles hides it
     * again.
     */
    private ProgressBar pagingProgressBar = null;
    /**
     * Overlay copy of the sorting header. The scroll listener shows it once the first visible item
     * reaches the adapter's sticky position.
     */
    private FrameLayout stickyView;
    /**
     * Full-screen spinner, shown for the first load, for a StyleUserEvent reload and for a sort.
     * Whichever loader finishes dismisses it.
     */
    private ComponentProgressbar progressbar = null;
    /* 分頁 */
    private int currentPage = 1;
    /**
     * Sort key sent with every style request, from 1 to 5. showSortingSheet sets it from the
     * chosen entry.
     */
    private int sortBy = 1;
    /**
     * Index of the chosen entry in the sorting sheet. It is handed back to the sheet so the sheet
     * opens with that entry marked.
     */
    private short sortPosition = 0;
    /**
     * Sort direction. It is reset to DESCENDING on every pick and set to ASCENDING only for the
     * last sheet entry.
     */
    private StyleCollectionRepo.SORT_METHOD sortMethod = StyleCollectionRepo.SORT_METHOD.DESCENDING;
    /**
     * Number of style posts asked for per page.
     */
    private final int _COUNT = 99;
    /**
     * True while a style request is out. It is set before requests are sent and cleared in the
     * style observer, success or not, so the scroll listener never sends a second page request in
     * between.
     */
    private boolean isLoading = false;
    /**
     * Set when the answered page equals the total page count. Every full reload and every sort
     * resets it.
     */
    private boolean isLastPage = false;
    private GridLayoutManager layoutManager = null;
    /**
     * Set after a sort. The next updateStyles then jumps to the sorting header and clears the
     * flag.
     */
    private boolean isSorting = false;
    /* task queue */
    private final List<Integer> taskQueue = new ArrayList<>();
    /**
     * Held for the whole of loadAllTask and loadStyles, so the waits of two loaders never overlap.
     * Without it, one loader could take tokens meant for another loader's requests.
     */
    private final Object loaderLock = new Object();

    public static StyleFragment newInstance() {
        return new StyleFragment();
    }

    /**
     * Delivered on the posting thread, and also during register when a sticky event is already
     * pending.
     */
    @Subscribe(sticky = true)
    public void onEvent(StyleUserEvent event) {
        // Paging state is reset before the reload so that styles are fetched again from page 1.
        // isLoading also blocks the scroll listener until the style answer comes.
        currentPage = 1;
        isLoading = true;
        isLastPage = false;
        progressbar.show(requireActivity());
        loadAllTask().start();
        // Removing the sticky event stops it from being delivered again when the fragment
        // registers next time.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must come first: it creates the model, the repositories and the views that the
        // observers, onEvent and the first loader use.
        init(view);
        // Registration follows init because a pending sticky StyleUserEvent is delivered inside
        // register, and onEvent uses progressbar and starts a loader. That loader and the one
        // below then run one after the other under loaderLock.
        EventBus.getDefault().register(this);

        progressbar.show(requireActivity());
        loadAllTask().start();

        // 監聽 profile response.. 使用 livedata observe
        profileRepo.getObserver().observe(getViewLifecycleOwner(), response -> {
            Log.v(_TAG, String.format(" \n" +
                            "func: onChanged \n" +
                            "response personal: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            // The profile stays null unless the result code is SUCCESS and a result is present. A
            // null is still stored, so the loader sees no profile and updateProfile hides the
            // title.
            ResponsePersonal.result profile = (response != null &&
                    (APIResultCode.SUCCESS.getValue() == response.getResultCode()) && response.getResult() != null) ? response.getResult() : null;
            model.setProfile(profile);
            if (profile != null && profile.getPersonalId() != null) {
                model.setPersonalId(profile.getPersonalId());
                // The id is also saved through StyleUtils, beyond the model, so it outlives this
                // fragment.
                StyleUtils.savePersonalId(requireContext(), profile.getPersonalId());
            }
            // One token for the profile answer. A loader waiting for an empty queue to fill wakes
            // on this notify.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });

        // 監聽 activity event response
        eventsRepo.getObserver().observe(getViewLifecycleOwner(), response -> {
            Log.v(_TAG, String.format(" \n" +
                    "func: onChanged \n" +
                    "activity events: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            // A failed or empty answer stores null as the event list, and the adapter later
            // receives that null.
            List<ResponseActivityEvents.result.eventGroup> eventItemList = (response != null &&
                    (APIResultCode.SUCCESS.getValue() == response.getResultCode()) && response.getResult() != null
                    && response.getResult().getEventGroupList() != null) ? response.getResult().getEventGroupList() : null;
            model.setEventItemList(eventItemList);
            // This token counts as one of the two that loadAllTask waits for after sending the
            // events and styles requests.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });

        // 監聽 style response
        styleCollectionRepo.getObserver().observe(getViewLifecycleOwner(), response -> {
            Log.v(_TAG, String.format(" \n" +
                            "func: onChanged \n" +
                            "style collection: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            // Cleared whether or not the request succeeded, so the next scroll to the bottom may
            // ask again.
            isLoading = false;
            ResponseStyleCollection.result result = (response != null && APIResultCode.SUCCESS.getValue() == response.getResultCode()
                    && response.getResult() != null) ? response.getResult() : null;

            if (result != null) {
                // The current page is taken from the server's answer. For example, with a total of
                // 3 pages, the answer for page 3 sets isLastPage and paging stops.
                currentPage = result.getCurrentPage();
                if (currentPage == result.getTotalPage()) {
                    isLastPage = true;
                }
            }
            // Page 1 or a missing list replaces the whole list, but the model keeps its list when
            // handed null. Only a later page that succeeded is appended; one that failed is asked
            // for again on the next scroll.
            if (currentPage > 1 && result == null) {
                // For example, if page 3 fails, currentPage falls back to 2, so the next
                // loadMoreItems asks for page 3 again.
                currentPage--;
            } else if (currentPage <= 1 || result.getContentsList() == null) {
                model.setStyleCollectionList(result != null ? result.getContentsList() : null);
            } else {
                // The new posts are appended to the model's own list. The adapter gets this list
                // again in updateStyles.
                model.getStyleCollectionList().addAll(result.getContentsList()); // 添加更多的一般內容物
            }
            // This token releases loadStyles, which waits for one token, or counts toward the two
            // that loadAllTask waits for.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observers went with the view, so no answer wakes a loader any more: each waiting
        // loader is woken here and ends.
        synchronized (taskQueue) {
            taskQueue.notifyAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with register in onViewCreated, so no event reaches the fragment while it has no
        // views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAvatarCallback(short itemViewPosition, short itemPosition) {
        Log.v(_TAG, String.format(" \n" +
                        "============= onAvatarCallback =============\n" +
                        "item view position = %d \n" +
                        "item position = %d",
                itemViewPosition, itemPosition));
        // A row index equal to the size of the event list maps to no group and is ignored, as is a
        // missing list.
        if (model.getEventItemList() == null || itemViewPosition == model.getEventItemList().size()) {
            return;
        }
        ResponseActivityEvents.result.eventGroup group = model.getEventItemList().get(itemViewPosition);
        if (group == null || group.getContentsList() == null || group.getContentsList().get(itemPosition) == null) {
            return;
        }
        // goToStyleUserPage itself ignores a null or empty id.
        String personalId = group.getContentsList().get(itemPosition).getPersonalId();
        goToStyleUserPage(personalId);
    }

    @Override
    public void onPostCallback(short itemViewPosition, short itemPosition) {
        Log.v(_TAG, String.format(" \n" +
                "============= onPostCallback ========\n" +
                "item view position = %d \n" +
                "item position = %d", itemViewPosition, itemPosition));
        // The row index picks the event group and the item index picks the post inside that group.
        ResponseActivityEvents.result.eventGroup group = model.getEventItemList().get(itemViewPosition);
        if (group.getContentsList() == null || group.getContentsList().get(itemPosition) == null ||
                group.getContentsList().get(itemPosition).getContentId() == null) {
            return;
        }
        String contentId = group.getContentsList().get(itemPosition).getContentId();
        Intent intent = new Intent().putExtra(StyleConst.CONTENT_ID, contentId);
        Log.v(_TAG, String.format(" \n" +
                "============= onPostCallback =============\n" +
                "content id = %s", contentId));
        // The group type picks the detail screen. EVENT opens the event content screen and STYLE
        // opens the style content screen, each with the content id as an extra.
        StyleWallGroupType type = StyleWallGroupType.getInstance(group.getGroupType());
        switch (type) {
            case EVENT: {
                intent.setClass(requireContext(), StyleWallContentEventActivity.class);
                break;
            }
            case STYLE: {
                intent.setClass(requireContext(), StyleWallContentStyleActivity.class);
                break;
            }
            default:
                break;
        }
        requireActivity().startActivity(intent);
        // The slide-in animation replaces the default transition of the activity just started.
        requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    @Override
    public void onStickyViewClick() {
        // The sticky header inside the list and the overlay header both open the same sorting
        // sheet.
        showSortingSheet();
    }

    @Override
    public void onSeeMoreClick(int position) {
        // The position indexes the event group list. The group id and group name go to the list
        // screen, which the group type chooses as in onPostCallback.
        ResponseActivityEvents.result.eventGroup group = model.getEventItemList().get(position);
        if (group == null || group.getGroupId() == null) {
            return;
        }
        StyleWallGroupType groupType = StyleWallGroupType.getInstance(group.getGroupType());
        Intent intent = new Intent();
        intent.putExtra(StyleConst.GROUP_ID, group.getGroupId());
        intent.putExtra(StyleConst.GROUP_NAME, group.getGroupName());
        switch (groupType) {
            case EVENT: {
                intent.setClass(requireContext(), StyleWallListEventActivity.class);
                break;
            }
            case STYLE: {
                intent.setClass(requireContext(), StyleWallListStyleActivity.class);
                break;
            }
            default:
                break;
        }
        requireActivity().startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    @Override
    public void onStyleItemClick(int itemPosition) {
        Log.v(_TAG, String.format(" \n" +
                "============= onStyleItemClick ============= \n" +
                "item position = %d", itemPosition));
        // itemPosition is used as an index into the model's style list, not into the adapter's
        // rows.
        ResponseStyleCollection.result.contents item = model.getStyleCollectionList().get(itemPosition);
        if (item == null || item.getContentId() == null) {
            return;
        }
        Log.v(_TAG, String.format(" \n" +
                "============= onStyleItemClick =============\n" +
                "content id = %s", item.getContentId()));
        Intent intent = new Intent(requireContext(), StyleWallContentStyleActivity.class)
                .putExtra(StyleConst.CONTENT_ID, item.getContentId());
        requireActivity().startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    @Override
    public void onAvatarClick(int itemPosition) {
        Log.v(_TAG, String.format(" \n" +
                "============= onAvatarClick ============= \n" +
                "item position = %d", itemPosition));
        // The same index rule as in onStyleItemClick applies. The post's author id opens that
        // author's user page.
        ResponseStyleCollection.result.contents item = model.getStyleCollectionList().get(itemPosition);
        if (item == null || item.getPersonalId() == null) {
            return;
        }
        Log.v(_TAG, String.format(" \n" +
                "============= onAvatarClick =============\n" +
                "personal id = %s", item.getPersonalId()));
        goToStyleUserPage(item.getPersonalId());
    }

    /**
     * Wires the views, listeners and repositories once per view. It runs before any loader starts.
     */
    private void init(View view) {
        model = new StyleWallModel();
        profileRepo = new StylePersonalRepo();
        eventsRepo = new ActivityEventsRepo();
        styleCollectionRepo = new StyleCollectionRepo();
        // No page request may start before the first style answer, because the scroll listener
        // checks isLoading.
        isLoading = true;

        progressbar = view.findViewById(R.id.progressbar);
        appbar = view.findViewById(R.id.appbar_title);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        stickyView = view.findViewById(R.id.sticky_view);
        floatingButton = view.findViewById(R.id.style_wall_floating_button);
        pagingProgressBar = view.findViewById(R.id.paging_progressbar);
        RecyclerView recyclerView = view.findViewById(R.id.style_wall_rv);
        TextView stickyTV = stickyView.findViewById(R.id.sticky_view_tv);
        appbarIcon = view.findViewById(R.id.style_appbar_icon);
        // The icon stays hidden until updateProfile shows it for a loaded profile.
        appbarIcon.setVisibility(View.GONE);
        // Runs on every layout pass. The title may take half the screen width minus the icon
        // width, so with a 1080 px screen and a 120 px icon it is capped at 420 px. setMaxWidth
        // asks for a new layout, so it is called only when the cap changes.
        appbarIcon.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int sideWide = appbarIcon.getWidth();
            int maxWidth = (ScreenUtils.getScreenWidth() / 2) - sideWide;
            if (appbar.getMaxWidth() != maxWidth) appbar.setMaxWidth(maxWidth);
        });
        pagingProgressBar.setVisibility(View.GONE);
        stickyTV.setText(getString(R.string.fragment_style_sorting));
        // The scroll-to-top button starts fully transparent. The scroll listener fades it in once
        // the list has left the top.
        floatingButton.setFloatingAlpha(0f);
        // The fragment serves as both the pager click listener and the item click listener of the
        // adapter.
        adapter = new StyleWallItemAdapter(this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both spacing values are converted from dp to pixels and then scaled by
        // ScreenUtils.resizeViewSize before the decoration gets them.
        int outPadding = ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 3f));
        recyclerView.addItemDecoration(new GridWithStickyItemDecoration(outPadding,
                ScreenUtils.resizeViewSize(requireContext(), ScreenUtils.convertDpToPixel(requireContext(), 16f))));
        layoutManager = new GridLayoutManager(requireContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The sticky, header and footer rows take all 3 columns, and so does the only row
                // when the adapter holds just one. Each style post takes 1 column, so three posts
                // fill a row.
                return adapter.getItemCount() == 1 ||
                        adapter.isStickyView(position) ||
                        adapter.isHeader(position) ||
                        adapter.isFooter(position) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        appbar.setOnClickListener((clickedView) -> {
            // The stored personal id opens the user's own page. Before a profile has loaded, the
            // id is empty and the click does nothing.
            goToStyleUserPage(model.getPersonalId());
        });
        stickyView.setOnClickListener(clickedView -> {
            showSortingSheet();
        });
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(requireContext()) {
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 480 dpi each pixel takes 1.5 / 480, about 0.003 ms,
                // so a long list scrolls back to the top almost at once.
                return 1.5f / (float) displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // -1 is SNAP_TO_START, so item 0 ends aligned with the top edge.
                return -1;
            }
        };
        floatingButton.setOnClickListener(clickedView -> {
            // The button first scales up for 200 ms. The scroll starts 100 ms later on the main
            // looper, so the two overlap.
            AnimationUtils.scale(floatingButton, 1f, 1.05f, 200);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
            }, 100);
        });
        /* 視圖卷動監聽 */
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Nothing fades while the style list is null or empty, so the button stays hidden.
                if (model.getStyleCollectionList() == null || model.getStyleCollectionList().isEmpty()) {
                    return;
                }
                int duration = 500;
                // Once the list is back at the top, the button fades out over 500 ms, whatever the
                // scroll state.
                if (!recyclerView.canScrollVertically(-1)) {
                    floatingButton.setFloatingAnimation(0f, 500);
                    return;
                }
                float alpha = 0.3f;
                // An idle list shows the button fully over 500 ms. Dragging or settling dims it to
                // 0.3 over 300 ms.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        alpha = 1f;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        alpha = 0.3f;
                        duration = 300;
                        break;
                    }
                }
                floatingButton.setFloatingAnimation(alpha, duration);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (model.getStyleCollectionList() == null || model.getStyleCollectionList().isEmpty()) {
                    return;
                }
                // 只顯示 sticky view 卷動過 style title 範圍
                stickyView.setVisibility(layoutManager.findFirstVisibleItemPosition() >= adapter.getStickyPosition() ? View.VISIBLE : View.GONE);
                // 處理分頁
                boolean nearBottom = (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset()) <= recyclerView.computeVerticalScrollExtent();
                // The list is near the bottom when the scroll left below the viewport is no more
                // than one screen. For example, with range 5000, offset 3200 and extent 1800, 1800
                // ≤ 1800 holds, so the next page is asked for unless a request is out or the last
                // page has been reached.
                if (isLoading() || isLastPage() || !nearBottom) {
                    return;
                }
                loadMoreItems();
            }

            @Override
            protected void loadMoreItems() {
                // The flag is set before the thread starts, so later onScrolled calls return early
                // rather than sending another page request.
                isLoading = true;
                // incrementing the current page
                currentPage++;
                pagingProgressBar.setVisibility(View.VISIBLE);
                loadStyles().start();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        /* 下滑更新 */
        swipeRefresh.setOnRefreshListener(() -> {
            // Pull-to-refresh resets paging like onEvent, but it shows no full-screen spinner. The
            // loader stops the refresh indicator when it ends.
            currentPage = 1;
            isLoading = true;
            isLastPage = false;
            loadAllTask().start();
        });
    }

    /**
     * Returns an unstarted thread, and the caller starts it. The profile is loaded first, and
     * events and styles are asked for only when the profile has a personal id.
     */
    private Thread loadAllTask() {
        return new Thread(() -> {
            // One loader at a time, so each one counts only the tokens for its own requests.
            synchronized (loaderLock) {
            synchronized (taskQueue) {
                // The request is sent while this thread holds the monitor. An observer that
                // answers early therefore blocks on synchronized(taskQueue) until wait releases
                // it, so its token cannot be added before this loop checks the queue.
                profileRepo.loadProfile(requireContext());
                // 當 taskQueue = empty, 等待回傳
                while (taskQueue.isEmpty()) {
                    // Once the view is gone, the thread returns without touching any view.
                    // onDestroy's notifyAll wakes it for this check.
                    if (getView() == null) return;
                    try {
                        Log.v(_TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "msg: task queue is empty, waiting for the personal callback!  \n" +
                                "==================== task start loading... ==================== ");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \n" +
                                "func: loadAllTask \n" +
                                "InterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                // Tokens are cleared before the next stage, so the profile token does not count
                // toward the two awaited below.
                taskQueue.clear();
                // 當 taskQueue > empty
                boolean hasProfile = (model.getProfile() != null && model.getProfile().getPersonalId() != null);
                // 2. 更新 profile view
                updateProfile(hasProfile);
                // 3. 有 profile 才 load activity events 和 style collection
                if (!hasProfile) {
                    // Without a profile, events and styles are never requested. The spinners are
                    // cleared and the adapter's error text is shown instead.
                    // These view calls run on the main thread through runOnUiThread, as on the
                    // success path.
                    requireActivity().runOnUiThread(() -> {
                        if (progressbar.getVisibility() == View.VISIBLE) {
                            progressbar.dismiss(requireActivity());
                        }
                        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                        adapter.setErrorTextVisibility(View.VISIBLE);
                    });
                    return;
                }
                // 4. 載入 activity events & style collection
                eventsRepo.loadActivityEvents(requireContext());
                // Both requests go out together, and their answers may come in either order, since
                // each adds one token.
                styleCollectionRepo.loadStyleCollection(requireContext(), currentPage, _COUNT, sortBy, sortMethod);
                // The loop waits until the events token and the styles token have both arrived,
                // for example 0, then 1, then 2.
                while (taskQueue.size() < 2) {
                    if (getView() == null) return;
                    try {
                        Log.v(_TAG, String.format(" \n" +
                                        "==================== task start loading... ==================== \n" +
                                        "func: loadAllTask \n" +
                                        "msg: task queue's size < 2, wait! \n" +
                                        "size = %d \n" +
                                        "==================== task start loading... ==================== ",
                                taskQueue.size()));
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \n" +
                                "func: loadAllTask \n" +
                                "InterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                requireActivity().runOnUiThread(() -> {
                    Log.v(_TAG, " \n" +
                            "==================== task finish! ====================  \n" +
                            "func = loadAllTask \n" +
                            "msg: loading finish! UPDATE VIEW  \n" +
                            "==================== task finish! ====================  ");
                    // Events and styles reach the adapter together, on the main thread. Either
                    // list may be null after a failed answer.
                    adapter.setEventGroupList(model.getEventItemList());
                    adapter.setStyleCollectionList(model.getStyleCollectionList());
                    if (progressbar.getVisibility() == View.VISIBLE) {
                        progressbar.dismiss(requireActivity());
                    }
                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                });
            }
            }
        });
    }

    /**
     * Repeats the profile stage of loadAllTask: it sends the request, waits for one token and
     * updates the title. It does not take loaderLock and never asks for events or styles.
     */
    private Thread loadProfile() {
        return new Thread(() -> {
            synchronized (taskQueue) {
                profileRepo.loadProfile(requireContext());
                while (taskQueue.isEmpty()) {
                    if (getView() == null) return;
                    try {
                        Log.v(_TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "msg: task queue is empty, waiting for the personal callback!  \n" +
                                "==================== task start loading... ==================== ");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \n" +
                                "func: loadAllTask \n" +
                                "InterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                boolean hasProfile = false;
                hasProfile = (model.getProfile() != null && model.getProfile().getPersonalId() != null);
                updateProfile(hasProfile);
            }
        });
    }

    /**
     * Sends one style request for the current page, sort key and direction, waits for its single
     * token and then refreshes the list. Paging and sorting both use it.
     */
    private Thread loadStyles() {
        return new Thread(() -> {
            synchronized (loaderLock) {
            synchronized (taskQueue) {
                styleCollectionRepo.loadStyleCollection(requireContext(), currentPage, _COUNT, sortBy, sortMethod);
                while (taskQueue.isEmpty()) {
                    if (getView() == null) return;
                    try {
                        Log.v(_TAG, " \n" +
                                "==================== task start loading... ==================== \n" +
                                "msg: task queue is empty, waiting for the personal callback!  \n" +
                                "==================== task start loading... ==================== ");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \n" +
                                "func: loadAllTask \n" +
                                "InterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                updateStyles();
            }
            }
        });
    }

    /**
     * Runs on the main thread. Without a profile, the title is emptied and INVISIBLE keeps its
     * space in the app bar, where GONE would not.
     */
    private void updateProfile(boolean hasProfile) {
        requireActivity().runOnUiThread(() -> {
            Log.v(_TAG, " \n" +
                    "==================== task finish! ====================  \n" +
                    "func = updateProfile \n" +
                    "msg: loading finish! UPDATE VIEW");
            // Despite the name, this holds a visibility constant, not an alpha value.
            int alpha = hasProfile ? View.VISIBLE : View.INVISIBLE;
            String title = hasProfile ? model.getProfile().getNickName() : "";
            appbar.setText(title);
            appbar.setVisibility(alpha);
            appbarIcon.setVisibility(alpha);
        });
    }

    /**
     * Clears all three spinners, since paging shows the small one, sorting the full-screen one and
     * a refresh the swipe indicator.
     */
    private void updateStyles() {
        requireActivity().runOnUiThread(() -> {
            Log.v(_TAG, " \n" +
                    "==================== task finish! ====================  \n" +
                    "func = updateStyles \n" +
                    "msg: loading finish! UPDATE VIEW");
            if (pagingProgressBar.getVisibility() == View.VISIBLE) {
                pagingProgressBar.setVisibility(View.GONE);
            }
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            if (progressbar.getVisibility() == View.VISIBLE) {
                progressbar.dismiss(requireActivity());
            }
            adapter.setStyleCollectionList(model.getStyleCollectionList());
            // After a sort, the list jumps to the sorting header so the reordered posts start just
            // below it, and the scroll-to-top button is made fully visible.
            if (isSorting && model.getStyleCollectionList().size() != 0) {
                if (layoutManager.findFirstVisibleItemPosition() != adapter.getStickyPosition()) {
                    layoutManager.scrollToPositionWithOffset(adapter.getStickyPosition(), 0);
                }
                if (floatingButton.getAlpha() != 1f) {
                    floatingButton.setFloatingAnimation(1f, 100);
                }
                isSorting = false;
            }
        });
    }

    private void goToStyleUserPage(String personalId) {
        // TextUtils.isEmpty treats null the same as an empty id, so neither opens a page.
        if (TextUtils.isEmpty(personalId)) {
            return;
        }
        Intent intent = new Intent(requireContext(), StyleUserActivity.class);
        intent.putExtra(StyleConst.PERSONAL_ID, personalId);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    private void showSortingSheet() {
        // The order of these labels is the position that the callback below maps to sortBy.
        ArrayList<String> sortingList = new ArrayList<>(Arrays.asList(
                "最新貼文",
                "最多人看",
                "最多按讚",
                "最多收藏",
                "身高 - 高到低",
                "身高 - 低到高"));
        BottomSheetStyleSortingFragment sortingBottomSheet = BottomSheetStyleSortingFragment.newInstance(sortPosition, sortingList);
        // The callback is set right after show. It is stored before the user can pick, so no pick
        // is missed.
        sortingBottomSheet.show(getParentFragmentManager(), null);
        sortingBottomSheet.setOnBottomSheetCallback((position) -> {
            sortPosition = position;
            // The direction goes back to descending on every pick. Only the last entry changes it
            // to ascending.
            sortMethod = StyleCollectionRepo.SORT_METHOD.DESCENDING;
            // Paging is reset because a new order starts again from page 1.
            currentPage = 1;
            isLoading = true;
            isLastPage = false;
            // Positions 0 to 4 map to sortBy 1 to 5, in descending order. Position 5 reuses sortBy
            // 5 in ascending order, so the last two entries differ only in direction. For example,
            // position 3 sends sortBy 4 in descending order.
            switch (position) {
                case 0: {
                    sortBy = 1;
                    break;
                }
                case 1: {
                    sortBy = 2;
                    break;
                }
                case 2: {
                    sortBy = 3;
                    break;
                }
                case 3: {
                    sortBy = 4;
                    break;
                }
                case 4: {
                    sortBy = 5;
                    break;
                }
                case 5: {
                    sortBy = 5;
                    sortMethod = StyleCollectionRepo.SORT_METHOD.ASCENDING;
                    break;
                }

            }
            progressbar.show(requireActivity());
            loadStyles().start();
            // isSorting is set after start, yet before updateStyles reads it. That read runs
            // later, as a main-thread task queued by the loader, after the style observer has also
            // run on the main thread.
            isSorting = true;
        });
    }
}
