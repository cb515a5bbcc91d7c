/*
 * Shows a paged two-column grid of posts for the group id passed in the launching intent, fetched
 * through EventGroupRepo. One observer, registered in onCreate, reads every answer from that repo,
 * whether it comes from the first load, scroll-to-bottom paging, pull-to-refresh or a new sort
 * order. The observer merges the page into the model's item list or replaces the list, then calls
 * updateUI. The request triggers and the observer share currentPage, isLoading, isLastPage, sortBy
 * and isSorting: each trigger sets them before its request and the observer settles them
 * afterwards. Tapping a post or an avatar opens the content or user activity.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.GridItemDecoration;
import com.solsarel.apps.storeappob.controller.extension.PaginationListener;
import com.solsarel.apps.storeappob.controller.extension.StyleActivityManager;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallContentListAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.enumeration.StyleWallGroupType;
import com.solsarel.apps.storeappob.controller.extension.utils.AnimationUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.fragments.BottomSheetStyleSortingFragment;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventGroup;
import com.solsarel.apps.storeappob.model.model.StyleWallContentListModel;
import com.solsarel.apps.storeappob.model.repository.stylewall.EventGroupRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.StyleCollectionRepo;
import com.solsarel.apps.storeappob.view.ComponentFloatingButton;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives item and avatar taps from the adapter as positions into model.getItemList(), so the
 * adapter and the model must hold the same list.
 */
public class StyleWallListEventActivity extends BaseAppCompatActivity implements
        StyleWallContentListAdapter.OnItemClickListener {

    /**
     * Log tag derived from the class, shared by all the Log calls below.
     */
    private static final String _TAG = BasicUtils.getClassTag(StyleWallListEventActivity.class);

    // style wall
    private StyleWallContentListAdapter adapter = null;

    // style wall event list
    private ComponentFloatingButton floatingButton = null;
    private ProgressBar pagingProgressBar = null;
    private ComponentProgressbar progressbar = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private FrameLayout sortingBar = null;

    // data repo
    private EventGroupRepo eventsRepo = null;

    // data model
    private StyleWallContentListModel model = null;

    // sorting & data paging variables
    private int sortBy = 1;
    /**
     * Index into the sorting sheet's option list; sortBy is always kept at this index plus one.
     */
    private short sortPosition = 0; // default : 最新貼文
    /**
     * Page numbers start at 1; loadMoreItems raises this before its request, and the observer then
     * corrects it from the server.
     */
    private int currentPage = 1;
    /**
     * Page size sent with every request, so each page appends up to 100 items.
     */
    private static final int _COUNT = 100;
    /**
     * isLoading blocks further paging while a request is in flight, isLastPage stops paging once
     * the server's last page arrives, and isSorting asks the next updateUI to scroll back to the
     * top.
     */
    private boolean isLoading = false, isLastPage = false, isSorting = false;

    // recycler view
    private GridLayoutManager layoutManager = null;
    /**
     * Built once in init and reused by both the floating button and the post-sort scroll.
     */
    private RecyclerView.SmoothScroller smoothScroller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_wall_event);
        // init must run first, because it creates eventsRepo, model and progressbar, which the
        // next lines use.
        init();

        // add activity to manager
        StyleActivityManager.getInstance().addActivity(this);

        // load data
        progressbar.show(this);
        // The first request sorts by sortBy 1 in descending order, the same values as the default
        // sortPosition.
        eventsRepo.loadEventGroup(this, model.getGroupId(), currentPage, _COUNT, sortBy, StyleCollectionRepo.SORT_METHOD.DESCENDING);
        eventsRepo.getObserver().observe(this, eventgroup -> {
            Log.d(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \nevent group: %s"
                    , new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(eventgroup)));

            // set loading state
            isLoading = false;

            // get result
            ResponseEventGroup.result result = null;
            // A null response and a non-success result code are treated the same way: result stays
            // null.
            if (eventgroup != null && APIResultCode.SUCCESS.getValue() == eventgroup.getResultCode()) {
                Log.v(_TAG, " \nfunc: onChanged \nmsg: get activity events successful!");
                result = eventgroup.getResult();
                // On success the page number comes from the server and overwrites the value
                // loadMoreItems guessed. On a failed answer, a page above one is rolled back so
                // it is requested again.
                currentPage = result.getCurrentPage(); // update page info
                // With totalPage 3, receiving page 3 sets isLastPage; only pull-to-refresh and a
                // new sort clear it again.
                if (currentPage == result.getTotalPage()) { // check if last page
                    isLastPage = true;
                }
            } else if (currentPage > 1) {
                // The failure branch for pages above one.
                currentPage--;
            }

            // if page > 1, add items to current list
            // , otherwise, reset current list
            if (currentPage > 1 && result != null && result.getContentsList() != null) {
                // For example, page 2 holding 100 posts is appended after page 1's 100, giving the
                // adapter 200 items.
                model.getItemList().addAll(result.getContentsList());
            } else {
                // Page 1, or any answer without a usable result, replaces the whole list, possibly
                // with null.
                model.setItemList(result != null ? result.getContentsList() : null);
            }

            // update UI
            updateUI();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default exit animation for a slide to the right before the transition-aware
        // finish.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path as the back key, including the slide-out
        // animation.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // remove activity from manager
        StyleActivityManager.getInstance().finishActivity(this);
    }

    @Override
    public void onItemClick(int position) {
        Log.v(_TAG, String.format(" \n============= onItemClick =============\n" +
                "item position = %d", position));
        // Casts the model item to the event content type; the adapter is built with
        // StyleWallGroupType.EVENT, so the list is expected to hold this type.
        ResponseEventGroup.result.contents content = (ResponseEventGroup.result.contents) model.getItemList().get(position);
        // A post without a content id is ignored instead of opening an empty detail page.
        if (content != null && content.getContentId() != null) {
            Intent intent = new Intent(this, StyleWallContentEventActivity.class);
            intent.putExtra(StyleConst.CONTENT_ID, content.getContentId());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
            Log.v(_TAG, String.format(" \n============= onItemClick =============\n" +
                    "item position = %d", position));
        }
    }

    @Override
    public void onItemAvatarCallback(int position) {
        Log.v(_TAG, String.format(" \n============= onItemAvatarCallback =============\n" +
                "item position = %d", position));
        // Same cast as onItemClick; the personal id is checked again for emptiness in
        // goToStyleUserPage.
        ResponseEventGroup.result.contents content = (ResponseEventGroup.result.contents) model.getItemList().get(position);
        if (content != null && content.getPersonalId() != null) {
            goToStyleUserPage(content.getPersonalId());
        }
    }

    /**
     * Creates the repo and model and wires the views and listeners; it runs before any request is
     * made, which is why isLoading starts as true.
     */
    private void init() {
        // set loading state
        isLoading = true;

        // init data
        eventsRepo = new EventGroupRepo();
        model = new StyleWallContentListModel();
        // The group id from the intent is sent with every request this screen makes.
        model.setGroupId(getIntent().getStringExtra(StyleConst.GROUP_ID));

        // init view
        MaterialToolbar toolbar = findViewById(R.id.event_appbar);
        TextView title = findViewById(R.id.event_appbar_title);
        RecyclerView recyclerView = findViewById(R.id.event_rv);
        sortingBar = findViewById(R.id.event_sticky_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        floatingButton = findViewById(R.id.event_floating_button);
        pagingProgressBar = findViewById(R.id.event_progressbar);
        progressbar = findViewById(R.id.loading_progressbar);

        // setup toolbar
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Falls back to an empty title when the launching intent carries no group name.
        title.setText((getIntent() != null && getIntent().getStringExtra(StyleConst.GROUP_NAME) != null ? getIntent().getStringExtra(StyleConst.GROUP_NAME) : ""));

        // setup view
        TextView sortTv = findViewById(R.id.sticky_view_tv);
        sortTv.setText(getString(R.string.activity_style_wall_list_event_sorting));
        pagingProgressBar.setVisibility(View.GONE);
        // The button starts invisible and only fades in once the list can scroll upward.
        floatingButton.setFloatingAlpha(0f);

        // setup recycler
        recyclerView.setAdapter(adapter = new StyleWallContentListAdapter(this, StyleWallGroupType.EVENT)); // setup adapter
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Spacing of 3dp and 16dp, converted to pixels and then scaled to the screen.
        recyclerView.addItemDecoration(new GridItemDecoration(
                ScreenUtils.resizeViewSize(this, ScreenUtils.convertDpToPixel(this, 3)),
                ScreenUtils.resizeViewSize(this, ScreenUtils.convertDpToPixel(this, 16))));
        // Two columns; the span lookup below decides which rows take both.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, 2)); // setup layout
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() { // config span size
            @Override
            public int getSpanSize(int i) {
                // An empty state or the footer spans both columns, while every post takes one,
                // giving a two-up grid.
                return (adapter.isEmpty() || adapter.isFooter(i) ? 2 : 1);
            }
        });

        sortingBar.setOnClickListener(v -> {
            // open sorting sheet
            showSortingSheet();
        });

        // scroller config
        smoothScroller = new LinearSmoothScroller(this) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel; at 420 dpi this is about 0.0036 ms, so 1000 px scrolls
                // in under 4 ms.
                return 1.5f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target item with the top edge, so position 0 ends flush with the top
                // of the list.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        floatingButton.setOnClickListener(v -> {
            // Plays the button's scale pulse first and starts the scroll 100 ms later.
            AnimationUtils.scale(floatingButton, 1f, (float) 1.05, 200);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
            }, 100);
        });

        // recyclerview pagination
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // At the very top there is nothing to scroll back to, so the button fades out.
                if (!recyclerView.canScrollVertically(-1)) {
                    floatingButton.setFloatingAnimation(0f, 500);
                } else {
                    // A scrolling list shows the button at 0.3 alpha; an idle one shows it at full
                    // alpha with a slower 500 ms animation.
                    float alpha = 0.3f;
                    int duration = 500;
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            alpha = 1f;
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            duration = 300;
                            break;
                    }
                    floatingButton.setFloatingAnimation(alpha, duration);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom is reached when the unscrolled remainder fits in the viewport, e.g.
                // range 5000, offset 4200 and extent 800 give 800 <= 800.
                boolean isBottom = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() <= recyclerView.computeVerticalScrollExtent();
                // Scroll events keep firing during a request, so isLoading prevents duplicate page
                // requests.
                if (!isLoading() && !isLastPage() && isBottom) {
                    loadMoreItems();
                }
            }

            @Override
            protected void loadMoreItems() {
                // set loading status
                isLoading = true;
                // The page is raised before the request; the observer overwrites it from the
                // server or lowers it again on failure.
                currentPage++;

                // show loading progressbar
                pagingProgressBar.setVisibility(View.VISIBLE);

                // request stylewall content
                eventsRepo.loadEventGroup(StyleWallListEventActivity.this, model.getGroupId()
                        , currentPage
                        , _COUNT
                        , sortBy
                        , StyleCollectionRepo.SORT_METHOD.DESCENDING);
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

        // pull to refresh
        swipeRefresh.setOnRefreshListener(() -> {
            // reset data state
            currentPage = 1;
            isLoading = true;
            isLastPage = false;

            // access api
            eventsRepo.loadEventGroup(StyleWallListEventActivity.this, model.getGroupId()
                    , currentPage
                    , _COUNT
                    , sortBy
                    , StyleCollectionRepo.SORT_METHOD.DESCENDING);
        });
    }

    /**
     * Called by the observer after each answer; it clears every loading indicator and pushes the
     * model's list to the adapter.
     */
    private void updateUI() {
        // The observer may not be on the UI thread, so view changes are posted to it.
        runOnUiThread(() -> {
            // progressbar
            progressbar.dismiss(StyleWallListEventActivity.this);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            if (pagingProgressBar.getVisibility() == View.VISIBLE) {
                pagingProgressBar.setVisibility(View.GONE);
            }

            // stylewall content list
            adapter.setContentsList(model.getItemList());

            if (model.getItemList() != null && !model.getItemList().isEmpty()) { // if exist stylewall content
                sortingBar.setVisibility(View.VISIBLE);

                // Only the answer to a sort request scrolls to the top, so paging and refresh keep
                // the user's position.
                if (isSorting) {
                    // check if already on top
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                        smoothScroller.setTargetPosition(0);
                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                    AnimationUtils.scale(floatingButton, 1f, (float) 1.05, 200);
                    // Cleared here so that later answers do not scroll again.
                    isSorting = false;
                }
            } else {
                sortingBar.setVisibility(View.GONE);
            }
        });
    }

    private void goToStyleUserPage(String personalId) {
        Log.v(_TAG, String.format(" \n============= goToStyleUserPage =============\n" +
                "personal id = %s", personalId));
        // Both null and "" are rejected by TextUtils.isEmpty.
        if (!TextUtils.isEmpty(personalId)) {
            Intent intent = new Intent(this, StyleUserActivity.class);
            intent.putExtra(StyleConst.PERSONAL_ID, personalId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        }
    }

    private void showSortingSheet() {
        // The order of these options sets sortBy: the chosen index plus one is sent to the server.
        ArrayList<String> sortingList = new ArrayList<>(Arrays.asList(
                "最新貼文", "最多人看", "最多按讚", "最多收藏"
        ));
        BottomSheetStyleSortingFragment bottomSheetFragment = BottomSheetStyleSortingFragment.newInstance(sortPosition, sortingList);
        bottomSheetFragment.show(getSupportFragmentManager(), null);
        // The callback is registered after show; it only fires on a later user choice.
        bottomSheetFragment.setOnBottomSheetCallback(index -> {
            sortPosition = (short) index;
            // Choosing the third option, index 2, sends sortBy 3.
            sortBy = sortPosition + 1;

            // update layout info
            currentPage = 1;
            isLastPage = false;
            // Resetting to page 1 means the observer replaces the list with the newly sorted
            // results.
            isLoading = true;

            // reload data with new sorting
            progressbar.show(this);
            eventsRepo.loadEventGroup(this, model.getGroupId()
                    , currentPage
                    , _COUNT
                    , sortBy
                    , StyleCollectionRepo.SORT_METHOD.DESCENDING);
            // Set after the request is started; updateUI reads it when the answer arrives.
            isSorting = true;
        });
    }

    /**
     * A null message falls back to the generic server error text.
     */
    private void showFailedAlert(String msg) {
        // create alert
        String message = (msg != null ? msg : getString(R.string.activity_style_user_alert_server_error));

        // show alert
        runOnUiThread(() -> {
            // The dialog cannot be cancelled, so only the OK button closes it.
            new AlertDialog.Builder(StyleWallListEventActivity.this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.activity_style_user_alert_btn_ok), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();
        });
    }
}
