/*
 * Shows one style-wall group's posts in a three-column paged grid, loaded through EventGroupRepo
 * using a group id taken from the launching Intent. onCreate builds the views in init, requests
 * page 1 and registers a single observer. That observer merges or replaces the model's item list
 * and then calls updateUI. Scrolling, pull-to-refresh and the sorting sheet all send the same load
 * call and share currentPage, isLoading, isLastPage, sortBy and sortMethod, so each sets those
 * fields before it sends a request. isSorting carries a sort choice into the next updateUI, so the
 * grid returns to the top once the re-sorted data arrives.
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

public class StyleWallListStyleActivity extends BaseAppCompatActivity implements StyleWallContentListAdapter.OnItemClickListener {

    private static final String _TAG = BasicUtils.getClassTag(StyleWallListStyleActivity.class);

    /**
     * 每頁item數量預設為99個
     */
    private static final int _COUNT = 99;

    private StyleWallContentListAdapter adapter = null;

    private ComponentFloatingButton floatingButton = null;

    private ProgressBar pagingProgressBar = null;

    private ComponentProgressbar progressbar = null;

    private SwipeRefreshLayout swipeRefresh = null;

    private FrameLayout sortingBar = null;

    private EventGroupRepo eventsRepo = null;

    private StyleWallContentListModel model = null;

    /**
     * 排序方式模式，預設為降冪
     */
    private StyleCollectionRepo.SORT_METHOD sortMethod = StyleCollectionRepo.SORT_METHOD.DESCENDING;

    /**
     * 排序依據標記，參數之一，依照排序對照表，預設為1，最新貼文
     */
    private int sortBy = 1;

    /**
     * Row picked in the sorting sheet (0 to 5), handed to the sheet when it is built; kept apart
     * from sortBy because rows 4 and 5 share sortBy 5.
     */
    private short sortPosition = 0;

    /**
     * True while a request is outstanding; only the observer callback clears it, and the scroll
     * listener checks it so reaching the bottom during a request does not start another one.
     */
    private boolean isLoading = false;

    /**
     * Set when the reply's current page equals its total page count; refresh and sorting reset it
     * to false.
     */
    private boolean isLastPage = false;

    /**
     * 1-based page of the latest request; loadMoreItems raises it before asking, then the observer
     * replaces it with the page the server reports or rolls it back on failure.
     */
    private int currentPage = 1;

    /**
     * Set only by a sort selection and read by updateUI to scroll back to the top after the
     * re-sorted list arrives.
     */
    private boolean isSorting = false;

    private GridLayoutManager layoutManager = null;

    private RecyclerView.SmoothScroller smoothScroller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_style_wall_style);

        // init must run first, because progressbar, eventsRepo and model stay null until it
        // assigns them.
        init();

        StyleActivityManager.getInstance().addActivity(this);

        //顯示讀取loading狀態
        progressbar.show(this);

        //初次讀取近期限定貼文活動內容
        eventsRepo.loadEventGroup(this, model.getGroupId(), currentPage, _COUNT, sortBy, sortMethod);

        //註冊觀察者，監聽讀取貼文活動內容之API result，並設置觀察者callback事件
        eventsRepo.getObserver().observe(this, responseEventGroup -> {
            Log.d(_TAG, String.format(" \n==================== task callback ====================  \n" +
                            "func: onChanged \n" +
                            "events: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(responseEventGroup)));

            // Cleared for both success and failure so that a failed page can be requested again by
            // scrolling.
            isLoading = false;  //顯示已執行讀取API動作結束

            ResponseEventGroup.result responseResult = null;
            // A reply counts as successful only when it is non-null and its code equals SUCCESS;
            // otherwise responseResult stays null and the branches below treat it as a failed
            // load.
            if (responseEventGroup != null && APIResultCode.SUCCESS.getValue() == responseEventGroup.getResultCode()) {
                Log.v(_TAG, " \n" +
                        "func: onChanged \n" +
                        "msg: get activity events successful!");
                responseResult = responseEventGroup.getResult();

                currentPage = responseResult.getCurrentPage();  //設置讀取的頁數資訊
                // Example: a reply with current page 3 and total 3 marks the last page, so later
                // bottom reaches no longer call loadMoreItems.
                if (currentPage == responseResult.getTotalPage())   //比較當前分頁與總頁數是否相同，若相同則標記加載最後一頁
                    isLastPage = true;  //顯示已讀取最後一頁結束

            }

            // A later page that succeeded is appended: page 2 with 99 items after a 99-item page 1
            // leaves 198 items.
            if (currentPage > 1 && responseResult != null && responseResult.getContentsList() != null) { //當讀取page大於1時，為分頁讀取，因此item清單資料需要作累加
                model.getItemList().addAll(responseResult.getContentsList());   //將下一頁搜尋的item加入原始資料清單中
            } else if (currentPage > 1 && responseResult == null) { //分頁讀取失敗，保留已載入的item
                currentPage--;  //還原查詢的頁數，以便再次讀取同一頁
            } else {
                model.setItemList(responseResult != null? responseResult.getContentsList(): null);  //初次讀取或下拉刷新，完全取代原先item資料
            }

            updateUI();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the addActivity call in onCreate.
        StyleActivityManager.getInstance().finishActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow reuses the back path, so it gets the same exit animation.
        onBackPressed();
        return true;
    }

    /**
     * Item的點擊事件，當點擊Item時，將前往Item的貼文內頁
     * @param position：當前點擊的Item所在的position值
     */
    @Override
    public void onItemClick(int position) {
        Log.v(_TAG, String.format(" \n============= onItemClick =============\n" +
                "item position = %d", position));

        // position indexes the model list directly and the element is cast to contents, so adapter
        // positions must line up with this list; an item without a content id opens nothing.
        ResponseEventGroup.result.contents contents = (ResponseEventGroup.result.contents) model.getItemList().get(position);
        if (contents != null && contents.getContentId() != null) {
            startActivity(new Intent(this, StyleWallContentStyleActivity.class)
                    .putExtra(StyleConst.CONTENT_ID, contents.getContentId()));

            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        }
    }

    /**
     * Item的點擊事件，當個人頭像按鈕被點擊時，將前往該參與者的個人主頁
     * @param position：當前點擊個人頭像按鈕的Item所在的position值
     */
    @Override
    public void onItemAvatarCallback(int position) {
        Log.v(_TAG, String.format(" \n============= onItemAvatarCallback =============\n" +
                "item position = %d", position));

        ResponseEventGroup.result.contents contents = (ResponseEventGroup.result.contents) model.getItemList().get(position);
        // goToStyleUserPage also rejects an empty id.
        if (contents != null && contents.getPersonalId() != null) {
            goToStyleUserPage(contents.getPersonalId());
        }
    }

    private void init() {
        // Set before the first request so the scroll listener cannot start paging before page 1
        // has arrived.
        isLoading = true;   //設置讀取狀態

        //API repository
        eventsRepo = new EventGroupRepo();

        //item model
        model = new StyleWallContentListModel();

        //get the extra data form the intent
        model.setGroupId(getIntent().getStringExtra(StyleConst.GROUP_ID));

        //binding view
        MaterialToolbar toolbar = findViewById(R.id.styles_appbar);
        TextView toolbarTitle = findViewById(R.id.styles_appbar_title);
        RecyclerView recyclerView = findViewById(R.id.styles_rv);
        sortingBar = findViewById(R.id.styles_sticky_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        floatingButton = findViewById(R.id.styles_floating_button);
        pagingProgressBar = findViewById(R.id.styles_progressbar);
        progressbar = findViewById(R.id.loading_progressbar);

        //activity setting
        toolbar.setTitle("");   //remove the toolbar title
        setSupportActionBar(toolbar);   //set the activity theme toolbar
        // Falls back to an empty title when the Intent has no group-name extra.
        toolbarTitle.setText(getIntent() != null && getIntent().getStringExtra(StyleConst.GROUP_NAME) != null ? getIntent().getStringExtra(StyleConst.GROUP_NAME): "");
        TextView stickyViewText = findViewById(R.id.sticky_view_tv);
        stickyViewText.setText(getString(R.string.activity_style_wall_list_style_sorting));

        pagingProgressBar.setVisibility(View.GONE); //hide the loading item progressbar
        // The list starts at the top, so the button starts fully transparent; the scroll listener
        // fades it in later.
        floatingButton.setFloatingAlpha(0.0f);  //round entry button setting

        //recyclerview setting
        //set the adapter
        adapter = new StyleWallContentListAdapter(model.getItemList(), this, StyleWallGroupType.STYLE);
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true); //item高度固定值
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); //移除邊緣發光效果
        recyclerView.addItemDecoration(new GridItemDecoration(ScreenUtils.resizeViewSize(this, ScreenUtils.convertDpToPixel(this, 3.0f)),
                ScreenUtils.resizeViewSize(this, ScreenUtils.convertDpToPixel(this, 16.0f))));   //設置item間距

        //set the layout manager
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, 3));

        //override the grid layout adapter position
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //判斷是否為讀取更多的footer或未有資料之錯誤頁面，若是則設置格位為3，佔整行顯示
                return adapter.isEmpty() || adapter.isFooter(position) ? 3 : 1;
            }
        });

        sortingBar.setOnClickListener(v -> showSortingSheet());

        //建立一smoothScroller自定義物件，並重寫calculateSpeedPerPixel方法，設置item自動捲動至頂部的捲動變化動畫，讓捲動更圓滑效果一致
        smoothScroller = new LinearSmoothScroller(this) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Scroll time is pixels times this value in milliseconds: at 480 dpi that is
                // 1.5/480 ≈ 0.0031 ms per pixel, so a 3000 px jump takes about 10 ms.
                return 1.5f/displayMetrics.densityDpi; //default 25f/displayMetrics.densityDpi
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target item's top edge with the list's top edge.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        //當按下浮動按鈕時，直接滑動至列表第一個項目
        floatingButton.setOnClickListener(v -> {
            AnimationUtils.scale(floatingButton, 1.0f, 1.05f, 200); //縮放動畫

            // The scroll starts 100 ms after the tap, while the 200 ms scale animation is still
            // running.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                smoothScroller.setTargetPosition(0);    //指定要定位元件的位置
                layoutManager.startSmoothScroll(smoothScroller); //指定recyclerView的元件位置
            }, 100);
        });

        //當FloatingButton再次出現時，是否正在捲軸捲動至頂端，將由此事件注入，當滾動至最頂部時，將會作動畫並鎖定透明度狀態值，當捲動至其他位置，會將透明度還原，回復正常狀態
        recyclerView.addOnScrollListener(new PaginationListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(-1) is false only at the very top, where the button is
                // hidden whatever the scroll state is.
                if (!recyclerView.canScrollVertically(-1)) {    //檢查recyclerView是否滾動至頂端
                    floatingButton.setFloatingAnimation(0.0f, 500);  //隱藏浮動按鈕
                } else {
                    float to;

                    // Idle fades the button to full opacity in 500 ms; dragging or settling fades
                    // it to 0.3 in 300 ms; any other state goes to 0.3 in 500 ms.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:    //未滑動
                            to = 1.0f; //還原為原始狀態值
                            break;

                        case RecyclerView.SCROLL_STATE_DRAGGING:    //手指拖動滑動中
                        case RecyclerView.SCROLL_STATE_SETTLING:    //手指已放開，繼續絞車滑動
                            to = 0.3f; //半透明狀態
                            break;

                        default:
                            to = 0.3f; //半透明狀態
                            break;
                    }

                    //顯示浮動按鈕
                    floatingButton.setFloatingAnimation(to, switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE -> 500; //未滑動
                        case RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> 300; //手指拖動滑動中 or 手指已放開，繼續絞車滑動
                        default -> 500;
                    });
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the bottom, the unscrolled remainder fits in the visible extent. Example:
                // range 5000 minus offset 3800 is 1200, which is not more than an extent of 1200,
                // so this is true.
                boolean isReachBottom = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() <= recyclerView.computeVerticalScrollExtent();

                //分頁載入
                if (!isLoading() && !isLastPage() && isReachBottom) {
                    loadMoreItems();
                }
            }

            @Override
            protected void loadMoreItems() {
                isLoading = true;   //切換讀取item的狀態
                currentPage++;  //增加查詢的頁數
                Log.d(_TAG, String.format(" \n" +
                        "loadMoreItems \n" +
                        "current page = %d", currentPage));

                // Shown here and hidden again by updateUI when the reply arrives.
                pagingProgressBar.setVisibility(View.VISIBLE);

                //讀取近期限定貼文活動內容
                eventsRepo.loadEventGroup(StyleWallListStyleActivity.this, model.getGroupId(), currentPage, _COUNT, sortBy, sortMethod);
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

        //視圖下拉刷新事件監聽
        swipeRefresh.setOnRefreshListener(() -> {
            // Resetting to page 1 makes the observer replace the list instead of appending to it.
            currentPage = 1;    //切換至第一頁
            isLoading = true;   //切換為讀取狀態
            isLastPage = false;

            //讀取近期限定貼文活動內容
            eventsRepo.loadEventGroup(StyleWallListStyleActivity.this, model.getGroupId(), currentPage, _COUNT, sortBy, sortMethod);
        });
    }

    private void updateUI() {
        // Runs on the main thread whichever thread delivered the reply, because it touches views.
        runOnUiThread(() -> {
            progressbar.dismiss(this);    //隱藏讀取loading狀態

            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);  //隱藏下拉刷新視圖

            if (pagingProgressBar.getVisibility() == View.VISIBLE)
                pagingProgressBar.setVisibility(View.GONE); //隱藏讀取更多資料的loading狀態

            adapter.setContentsList(model.getItemList());   //設置頁籤項目列表

            // With no items there is nothing to sort, so the sorting bar is hidden.
            if (model.getItemList() == null || model.getItemList().isEmpty()) { //無資料
                sortingBar.setVisibility(View.GONE);
            } else {
                sortingBar.setVisibility(View.VISIBLE);

                // Normal page loads and refreshes stop here; only a reply that follows a sort
                // choice goes on.
                if (!isSorting) //表示不為點擊排序動作
                    return;

                //check the first item is completely visible
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    smoothScroller.setTargetPosition(0);    //指定要定位元件的位置
                    layoutManager.startSmoothScroll(smoothScroller); //指定recyclerView的元件位置
                }

                //放大一點點動畫
                AnimationUtils.scale(floatingButton, 1.0f, 1.05f, 200);

                // Cleared so that later page loads do not jump back to the top.
                isSorting = false;
            }
        });
    }

    private void goToStyleUserPage(String personalId) {
        Log.v(_TAG, String.format(" \n============= goToStyleUserPage =============\n" +
                "personal id = %s", personalId));

        // A null or empty id opens no page.
        if (TextUtils.isEmpty(personalId))
            return;

        Intent intent = new Intent(StyleWallListStyleActivity.this, StyleUserActivity.class);
        intent.putExtra(StyleConst.PERSONAL_ID, personalId);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    private void showSortingSheet() {
        // The order of these labels must match the position cases in the callback below.
        String[] menus = {"最新貼文", "最多人看", "最多按讚", "最多收藏", "身高 - 高到低", "身高 - 低到高"};
        ArrayList<String> listContent = new ArrayList<>(Arrays.asList(menus));
        BottomSheetStyleSortingFragment bottomSheetFragment = BottomSheetStyleSortingFragment.newInstance(sortPosition, listContent);
        bottomSheetFragment.show(getSupportFragmentManager(), null);
        bottomSheetFragment.setOnBottomSheetCallback((position) -> {
            //position: 0-最新貼文, 1-最多人看, 2-最多按讚, 3-最多收藏, 4-身高 - 高到低, 5-身高 - 低到高

            sortPosition = (short) position;

            //restore sort setting
            sortMethod = StyleCollectionRepo.SORT_METHOD.DESCENDING;
            currentPage = 1;
            isLastPage = false;
            isLoading = true;

            // Rows 0 to 3 map to sortBy 1 to 4; rows 4 and 5 both use sortBy 5 and differ only in
            // sortMethod. Example: picking row 5 sends sortBy 5 with ASCENDING. Any other position
            // keeps the previous sortBy.
            switch (position) {
                case 0: //最新貼文
                    sortBy = 1;
                    break;
                case 1: //最多人看
                    sortBy = 2;
                    break;
                case 2: //最多按讚
                    sortBy = 3;
                    break;
                case 3: //最多收藏
                    sortBy = 4;
                    break;
                case 4: //身高 - 高到低
                    sortBy = 5;
                    break;
                case 5: //身高 - 低到高
                    sortBy = 5;
                    sortMethod = StyleCollectionRepo.SORT_METHOD.ASCENDING;
                    break;
            }

            //顯示讀取loading狀態
            progressbar.show(this);

            //依排序設定重新讀取貼文活動內容
            eventsRepo.loadEventGroup(StyleWallListStyleActivity.this, model.getGroupId(), currentPage, _COUNT, sortBy, sortMethod);

            // Read by the updateUI call that handles this request's reply.
            isSorting = true;
        });
    }

    /**
     * A null message falls back to the server-error string; the dialog cannot be cancelled and
     * closes only through its OK button.
     */
    private void showFailedAlert(String errorMsg) {
        String errMsg;
        if (errorMsg != null) {
            errMsg = errorMsg;
        } else {
            errMsg = getString(R.string.activity_style_user_alert_server_error);
        }

        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(errMsg)
                .setPositiveButton(getString(R.string.activity_style_user_alert_btn_ok),
                        (dialog, which) -> dialog.dismiss()).setCancelable(false).show());
    }

}
