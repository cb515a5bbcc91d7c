/*
 * Shows one style post, named by a content id passed in the launching intent, with its recommended
 * styles in a three-column grid and a bottom bar of thumb and favorite toggles. Each repository
 * call runs on a worker thread made by serialThread. The worker asks a repository to load, then
 * waits on taskQueue until that repository's LiveData observer adds an entry and notifies it.
 * Workers never overlap because each holds workerLock for its whole run. They share the model with
 * the observers, which fill in the content and the recommended list before the worker reads them.
 * After its last wait a worker redraws through runOnUiThread, or shows an alert when an update
 * fails; taps on recommended items, avatars and products open other screens.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.GridItemDecoration;
import com.solsarel.apps.storeappob.controller.extension.StyleActivityManager;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallContentStyleAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AnimationUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleFollowStyleItemVH;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleWallContentStyleImageSliderVH;
import com.solsarel.apps.storeappob.event.StyleUserEvent;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestSetFollowPersonal;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestSetContentEvent;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendStyles;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;
import com.solsarel.apps.storeappob.model.model.StyleWallContentStyleModel;
import com.solsarel.apps.storeappob.model.repository.styleuser.StyleSetFollowPersonalRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.RecommendStylesRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.SetContentRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.StyleContentRepo;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;
import com.solsarel.apps.storeappob.view.ComponentTagButton;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.divider.MaterialDivider;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the listener for the adapter's item taps and for the image slider's product taps, so
 * those views call back into the handlers below.
 */
public class StyleWallContentStyleActivity extends BaseAppCompatActivity implements
        StyleWallContentStyleAdapter.OnItemListener,
        StyleWallContentStyleImageSliderVH.OnProductListener {
    private static final String _TAG = BasicUtils.getClassTag(StyleWallContentStyleActivity.class);

    /**
     * Shared between worker threads and the main thread: observers write the loaded content and
     * recommended list here, workers read them after their wait ends, and updateView reads them to
     * bind the screen.
     */
    private StyleWallContentStyleModel model = null;
    /**
     * One repository per request kind, each exposing a LiveData through getObserver(); the thumb,
     * favorite and follow workers also read the last value of their own repository directly.
     */
    private StyleContentRepo styleContentRepo = null;
    private RecommendStylesRepo recommendStylesRepo = null;
    private StyleSetFollowPersonalRepo updateFollowStatusRepo = null;
    private SetContentRepo setContentRepo = null;

    /**
     * Created in init only when a content id is present; its getStyleSectionCount also drives the
     * grid's span sizes.
     */
    private StyleWallContentStyleAdapter adapter = null;
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Shown before each load or update; dismissed by the style content observer, by the failure
     * branches of the update workers, or at the end of updateFollowStatus.
     */
    protected ComponentProgressbar progressbar = null;
    private RecyclerView recyclerView = null;

    /**
     * Bottom bar views: the tag buttons take taps and flip their own selected state, the image
     * views mirror it, and the text views show server counts formatted by
     * StyleUtils.toMoneyFormat.
     */
    private TextView goodThumbCountTv = null;
    private TextView favoriteCountTv = null;
    private ImageView goodThumbImgBtn = null;
    private ImageView favoriteImgBtn = null;
    private ComponentTagButton goodThumbTagBtn = null;
    private ComponentTagButton favoriteTagBtn = null;

    /**
     * Start invisible; shown once non-null style content is bound and hidden again when a reload
     * returns none.
     */
    private ConstraintLayout bottomLayout = null;
    private MaterialDivider bottomDivider = null;

    /**
     * Counts answers from the repositories: each observer appends 1 and notifies, and a waiting
     * worker compares the size with how many answers it expects (2 in loadAllStyles, otherwise 1),
     * then clears it. It is also the monitor for wait and notify, so a worker holds it for its
     * whole body except while waiting, and an observer on the main thread blocks on it until the
     * worker waits or exits.
     */
    private final List<Integer> taskQueue = new ArrayList<>();

    /** Held for the whole run of a worker thread so that only one worker uses taskQueue at a time. */
    private final Object workerLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Repositories and views are created in init first, because the observers registered below
        // need the repositories to exist; each observer then turns one repository answer into one
        // entry in taskQueue.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_wall_content_style);
        init();

        // Answers to browse-count, thumb and favorite events only log and wake the worker; the
        // worker reads the response itself from setContentRepo's LiveData.
        setContentRepo.getObserver().observe(this, response -> {
            Log.v(_TAG, String.format(" \n==================== task callback ==================== " +
                            "\nfunc: onChanged " +
                            "\nresponse of setting event content: %s",
                    (new GsonBuilder()
                            .serializeNulls()
                            .setPrettyPrinting()
                            .create())
                            .toJson(response)));
            // The add and notify happen under the same monitor the worker waits on, which Java
            // requires for notify and which stops an answer from slipping in between the worker's
            // size check and its wait.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        // Observed with this activity's lifecycle, so the observer is removed when it is
        // destroyed. It also dismisses the progress bar,
        // which is how every path that reloads content ends its spinner on success.
        styleContentRepo.getObserver().observe(this, response -> {
            Log.v(_TAG, String.format(" \n==================== task callback ==================== " +
                            " \nfunc: onChanged " +
                            "\nstyle content: %s",
                    (new GsonBuilder()
                            .serializeNulls()
                            .setPrettyPrinting()
                            .create())
                            .toJson(response)));
            progressbar.dismiss(StyleWallContentStyleActivity.this);

            ResponseStyleContent.result content = null;
            // A missing response or a non-success result code both leave content null, which makes
            // loadAllStyles skip the browse-count event and updateView hide the bottom bar.
            if (response != null && response.getResultCode() == APIResultCode.SUCCESS.getValue()) {
                content = response.getResult();
            }
            // Stored before signalling so the woken worker reads the new content.
            model.setStyleContent(content);
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        recommendStylesRepo.getObserver().observe(this, response -> {
            Log.d(_TAG, String.format(" \n==================== task callback ==================== " +
                            " \nfunc: onChanged " +
                            "\nrecommend styles: %s",
                    (new GsonBuilder()
                            .serializeNulls()
                            .setPrettyPrinting()
                            .create())
                            .toJson(response)));
            List<ResponseRecommendStyles.result.contents> recommendStyleList = null;
            // Null unless the response succeeded and carries a contents list.
            if (response != null &&
                    response.getResultCode() == APIResultCode.SUCCESS.getValue() &&
                    response.getResult() != null &&
                    response.getResult().getContentsList() != null) {
                recommendStyleList = response.getResult().getContentsList();
            }
            model.setRecommendStyleList(recommendStyleList);
            // Every answer, success or failure, counts toward loadAllStyles' two-answer wait,
            // because the entry is added after either branch.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        updateFollowStatusRepo.getObserver().observe(this, response -> {
            Log.v(_TAG, String.format(" \n==================== task callback ==================== " +
                            " \nfunc: onChanged " +
                            "\nupdate the follow status: %s",
                    (new GsonBuilder()
                            .serializeNulls()
                            .setPrettyPrinting()
                            .create())
                            .toJson(response)));
            // Signals the follow worker only; it reads success or failure from the repository's
            // LiveData itself.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from a screen opened here, so the post and its
        // recommendations reload each time the activity becomes visible.
        super.onStart();
        progressbar.show(StyleWallContentStyleActivity.this);
        // A fresh worker on each start; it blocks on workerLock behind any worker still running.
        loadAllStyles().start();
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, MainActivity is opened instead of the
        // default back action; either way this screen slides out to the right and finishes.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observers went with this screen, so no answer wakes a worker any more: each waiting
        // worker is woken here and ends.
        synchronized (taskQueue) {
            taskQueue.notifyAll();
        }
    }

    @Override
    public void onStyleItemClick(int position) {
        Log.v(_TAG, String.format(" \n============= onStyleItemClick ========" +
                "\nitem position = %d", position));
        // The position is used as an index into the model's recommended list; a null entry or one
        // without a content id is ignored, otherwise another instance of this activity opens for
        // that style.
        ResponseRecommendStyles.result.contents style = model.getRecommendStyleList().get(position);
        if (style == null || style.getContentId() == null) return;
        Intent intent = new Intent(this, StyleWallContentStyleActivity.class);
        intent.putExtra(StyleConst.CONTENT_ID, style.getContentId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    @Override
    public void onFollowClick() {
        // Does nothing until content with an author id has loaded; the action is taken from the
        // last loaded follow status, not from the button's look.
        if (model.getStyleContent() != null && model.getStyleContent().getPersonalId() != null) {
            final String personalId = model.getStyleContent().getPersonalId();
            // 2 cancels the follow, 1 enables it
            int action = (model.getStyleContent().isFollowStatus()) ? 2 : 1;
            Log.v(_TAG, String.format(" \nfunc: onFollowClick " +
                            "\npersonal id = %s " +
                            "\naction = %s",
                    personalId, action));
            progressbar.show(StyleWallContentStyleActivity.this);
            // The spinner shown here is dismissed by updateFollowStatus, either on failure or
            // after the reload.
            updateFollowStatus(personalId, action).start();
        }
    }

    @Override
    public void onAvatarClick() {
        // Opens the post author's user page; goToStyleUserPage also drops an empty id.
        final String personalId = model.getStyleContent().getPersonalId();
        Log.d(_TAG, "================= onAvatarClick =============  " +
                "\npersonal id = " + personalId);
        if (personalId == null) return;
        goToStyleUserPage(personalId);
    }

    @Override
    public void onRecommendAvatarClick(int position) {
        Log.d(_TAG, "================= onRecommendAvatarClick ============= " +
                "\nposition = " + position);
        // The position indexes the recommended list, as in onStyleItemClick; an entry without an
        // author id is ignored.
        ResponseRecommendStyles.result.contents content = model.getRecommendStyleList().get(position);
        if (content == null || TextUtils.isEmpty(content.getPersonalId()))
            return;
        goToStyleUserPage(content.getPersonalId());
    }

    @Override
    public void onProductClick(int position) {
        Log.d(_TAG, "================= onProductClick ============= " +
                "\nposition = " + position);
        // The position indexes the content's product list; a product with no URL opens nothing,
        // and its name goes along as the title for StyleProductActivity.
        ResponseStyleContent.result.product product = model.getStyleContent().getProductList().get(position);
        if (product == null || TextUtils.isEmpty(product.getProductUrl()))
            return;
        startActivity(new Intent(this, StyleProductActivity.class)
                .putExtra(StyleConst.PRODUCT_URL, product.getProductUrl())
                .putExtra(StyleConst.PRODUCT_TITLE, product.getName()));
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    /**
     * Builds state and wires views; when the intent has no content id it dismisses the spinner and
     * leaves through onBackPressed before the adapter, grid and listeners are set up.
     */
    private void init() {
        model = new StyleWallContentStyleModel();
        styleContentRepo = new StyleContentRepo();
        recommendStylesRepo = new RecommendStylesRepo();
        updateFollowStatusRepo = new StyleSetFollowPersonalRepo();
        setContentRepo = new SetContentRepo();

        bottomLayout = findViewById(R.id.content_bottom_layout);
        bottomDivider = findViewById(R.id.content_bottom_divider);
        progressbar = findViewById(R.id.progressbar);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        goodThumbCountTv = findViewById(R.id.content_thumb_count_tv);
        goodThumbImgBtn = findViewById(R.id.content_thumb_btn);
        goodThumbTagBtn = findViewById(R.id.content_thumb_click_btn);
        favoriteCountTv = findViewById(R.id.content_favorite_count_tv);
        favoriteImgBtn = findViewById(R.id.content_favorite_btn);
        favoriteTagBtn = findViewById(R.id.content_favorite_click_btn);
        final MaterialToolbar toolbar = findViewById(R.id.content_appbar);
        TextView titleTv = findViewById(R.id.content_appbar_title);
        recyclerView = findViewById(R.id.content_rv);
        final ImageButton closeBtn = findViewById(R.id.content_appbar_close);

        // The fixed title goes in the custom title view while the toolbar's own title is blanked,
        // so only one title shows.
        titleTv.setText("穿搭");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Hidden until updateView has content to show.
        bottomLayout.setVisibility(View.INVISIBLE);
        bottomDivider.setVisibility(View.INVISIBLE);
        progressbar.show(StyleWallContentStyleActivity.this);

        final String contentId = getIntent().getStringExtra(StyleConst.CONTENT_ID);
        if (contentId == null) {
            progressbar.dismiss(this);
            onBackPressed();
            return;
        }
        // Stored in the model because every worker and the share link read the id from there.
        model.setContentId(contentId);

        // The activity serves as both the context and the item listener of the adapter.
        adapter = new StyleWallContentStyleAdapter(this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Three columns, with full-width section rows followed by recommended items one column
        // each.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, if getStyleSectionCount returns 2, positions 0 and 1 span all 3
                // columns and positions 2, 3 and 4 share one row; position 0 spans fully even when
                // the count is 0.
                if (position == 0 || position < adapter.getStyleSectionCount())
                    return 3;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Gaps are 3dp converted to pixels and passed through ScreenUtils.resizeViewSize, then
        // used for both spacing arguments of GridItemDecoration.
        final int spaceSize = ScreenUtils.resizeViewSize(this,
                ScreenUtils.convertDpToPixel(this, 3));
        final GridItemDecoration gridItemDecoration = new GridItemDecoration(spaceSize, spaceSize);
        recyclerView.addItemDecoration(gridItemDecoration);

        // UI listener
        swipeRefresh.setOnRefreshListener(() -> loadAllStyles().start());
        goodThumbTagBtn.setOnClickListener((selectedView) -> {
            // The selected state flips before the request, so isAdd is the new state: a tap on an
            // unselected thumb sends ADD, on a selected one REMOVE, and the reload that follows
            // resets the selection from the server.
            selectedView.setSelected(!selectedView.isSelected());
            final boolean isAdd = selectedView.isSelected();
            AnimationUtils.scale(goodThumbImgBtn, 1.0f, 1.2f, 300);
            progressbar.show(StyleWallContentStyleActivity.this);
            updateThumbAndFavoriteCount(isAdd, SetContentRepo.TYPE.THUMB).start();
        });
        // Same flow as the thumb button, with the FAVORITE event type.
        favoriteTagBtn.setOnClickListener(selectedView -> {
            selectedView.setSelected(!selectedView.isSelected());
            final boolean isAdd = selectedView.isSelected();
            AnimationUtils.scale(favoriteImgBtn, 1.0f, 1.2f, 300);
            progressbar.show(StyleWallContentStyleActivity.this);
            updateThumbAndFavoriteCount(isAdd, SetContentRepo.TYPE.FAVORITE).start();
        });
        findViewById(R.id.content_share_btn).setOnClickListener(view -> shareDynamicLink());
        closeBtn.setOnClickListener(view -> {
            // Returns to the activity StyleActivityManager reports as the stack top; with
            // CLEAR_TOP and SINGLE_TOP, when that activity is already in this task its instance is
            // reused and everything above it is closed, then this screen finishes. If the manager
            // reports none, the tap does nothing.
            AppCompatActivity topActivity = StyleActivityManager.getInstance().findStackTopActivity();
            if (topActivity == null) return;
            Intent intent = new Intent(this, topActivity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
            finishAfterTransition();
        });
    }

    private Thread loadAllStyles() {
        // Loads content and recommendations together and waits for two answers; only when content
        // arrived does it send one browse-count ADD event and wait for that answer before binding
        // the screen, so a post that failed to load gets no browse count.
        return serialThread(() -> {
            synchronized (taskQueue) {
                styleContentRepo.loadStyleContent(this, model.getContentId());
                recommendStylesRepo.loadRecommendStyles(this, model.getContentId());
                // The loop re-checks after each wake because one answer wakes the worker while the
                // other may still be pending, and onDestroy's notifyAll also wakes it.
                while (taskQueue.size() < 2) {
                    // Ends the worker without touching views once the activity is destroyed.
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, String.format(" \n==================== task start loading... ==================== " +
                                        "\nfunc: loadStyles " +
                                        "\nmsg: task queue's size < 2, wait! " +
                                        "\nsize = %d",
                                taskQueue.size()));
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: loadAllStyles" +
                                        " \nInterruptedException: %s",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                // Cleared before the next request so the browse-count wait below starts from zero.
                taskQueue.clear();
                if (model.getStyleContent() != null) {
                    setContentRepo.updateContent(this, new RequestSetContentEvent(
                            model.getContentId(),
                            SetContentRepo.TYPE.BROWSE_COUNT.getValue(),
                            SetContentRepo.METHOD.ADD.getValue()
                    ));
                    while (taskQueue.isEmpty()) {
                        if (isDestroyed()) return;
                        try {
                            Log.v(_TAG, " \n==================== task start loading... ==================== " +
                                    " \nfunc: loadStyles " +
                                    "\nmsg: task queue is empty, waiting for the browse count callback!");
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                            Log.e(_TAG, String.format(" \nfunc: loadAllStyles" +
                                            " \nInterruptedException: %s",
                                    e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }
                    taskQueue.clear();
                    // Both branches bind the screen; with null content updateView clears the
                    // adapter and hides the bottom bar.
                    updateView();
                } else {
                    updateView();
                }
            }
        });
    }

    private Thread loadStyleContent() {
        // Reloads only the post content, waits for its one answer and binds the screen through
        // updateView, which reuses whatever recommended list the model already holds.
        return serialThread(() -> {
            synchronized (taskQueue) {
                styleContentRepo.loadStyleContent(this, model.getContentId());
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, " \n==================== task start loading... ==================== " +
                                "\nfunc: loadStyleContent " +
                                "\nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: loadStyleContent" +
                                        " \nInterruptedException: %s",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                updateView();
            }
        });
    }

    private Thread updateThumbAndFavoriteCount(final boolean isAdd, SetContentRepo.TYPE type) {
        // Three steps under taskQueue: send one thumb or favorite event and wait, check the stored
        // response, then reload the content and wait, so the counts and selected states come from
        // the server.
        return serialThread(() -> {
            synchronized (taskQueue) {
                setContentRepo.updateContent(this, new RequestSetContentEvent(
                        model.getContentId(),
                        type.getValue(),
                        (isAdd) ? SetContentRepo.METHOD.ADD.getValue() : SetContentRepo.METHOD.REMOVE.getValue()));
                // One answer from setContentRepo ends this wait.
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, " \n==================== task start loading event... ==================== " +
                                " \nfunc: updateThumbAndFavoriteCount " +
                                "\nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: updateThumbAndFavoriteCount" +
                                        " \nInterruptedException: %s",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                // The observer does not pass the response along, so it is read back as the
                // LiveData's current value; the cast needs the repository to publish a
                // ResponseBaseHasResult, or a ClassCastException ends the worker.
                ResponseBaseHasResult response = (ResponseBaseHasResult) setContentRepo.getObserver().getValue();
                // A missing response falls back to the generic server-error text in
                // showFailedAlert; both failure paths dismiss the spinner here because no reload
                // follows.
                if (response == null) {
                    progressbar.dismiss(this);
                    showFailedAlert(null);
                    return;
                }
                if (response.getResultCode() != APIResultCode.SUCCESS.getValue() ||
                        response.getResult() == null) {
                    progressbar.dismiss(this);
                    showFailedAlert(response.getMessage());
                    return;
                }
                // Sticky, so a subscriber registered later still receives the latest event; the
                // same FAVORITE action is posted for thumb and favorite updates.
                EventBus.getDefault().postSticky(new StyleUserEvent(StyleUserEvent.ACTION.FAVORITE));
                // The style content observer dismisses the spinner and stores the reloaded content
                // before signalling this wait.
                styleContentRepo.loadStyleContent(this, model.getContentId());
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, " \n==================== task start loading styles... ==================== " +
                                " \nfunc: updateThumbAndFavoriteCount " +
                                "\nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: updateThumbAndFavoriteCount" +
                                        " \nInterruptedException: %s",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                final ResponseStyleContent.result sc = model.getStyleContent();
                // With no content the bottom bar is left as it was.
                if (model.getStyleContent() == null) return;
                // Repeats the bottom-bar part of updateView on the main thread without rebinding
                // the adapter.
                runOnUiThread(() -> {
                    Log.v(_TAG, " \n==================== task finish! ==================== " +
                            " \nfunc = updateThumbAndFavoriteCount " +
                            "\nmsg: loading finish! UPDATE VIEW");
                    if (bottomLayout.getVisibility() == View.INVISIBLE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                    goodThumbTagBtn.setSelected(sc.isThumbsUp());
                    goodThumbImgBtn.setSelected(sc.isThumbsUp());
                    goodThumbCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(sc.getThumbsCount())));
                    favoriteTagBtn.setSelected(sc.isFavorite());
                    favoriteImgBtn.setSelected(sc.isFavorite());
                    favoriteCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(sc.getFavoriteCount())));
                });
            }
        });
    }

    private Thread updateFollowStatus(final String personalId, final int action) {
        // Sends the follow action chosen in onFollowClick; on success it tells other screens
        // through a FOLLOW event, reloads the content, then flips the follow button and refreshes
        // the bottom bar.
        return serialThread(() -> {
            synchronized (taskQueue) {
                updateFollowStatusRepo.uploadFollowStatus(this, new RequestSetFollowPersonal(
                        personalId,
                        action));

                while (taskQueue.isEmpty()){
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, String.format(" \n==================== task start updating... ==================== " +
                                        " \nfunc: updateFollowStatus " +
                                        "\nmsg: upload new follow status " +
                                        "\npersonal id = %s " +
                                        "\naction = %s " +
                                        "\nmsg: task queue is empty, wait!",
                                personalId, action));
                        taskQueue.wait();
                    }catch (InterruptedException e){
                        Log.e(_TAG, String.format(" \nfunc: updateFollowStatus" +
                                        " \nInterruptedException: %s",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                ResponseBaseHasResult response = (ResponseBaseHasResult) updateFollowStatusRepo.getObserver().getValue();
                // A null response and a non-success code take the same path; the alert shows the
                // server message when there is one.
                if (response == null || response.getResultCode() != APIResultCode.SUCCESS.getValue()) {
                    progressbar.dismiss(this);
                    showFailedAlert((response == null) ? null : response.getMessage());
                    return;
                }
                // Posted without sticky, so only subscribers registered at this moment receive it.
                EventBus.getDefault().post(new StyleUserEvent(StyleUserEvent.ACTION.FOLLOW));
                styleContentRepo.loadStyleContent(this, model.getContentId());
                // Waits for the style content observer, which stores the reloaded content in the
                // model before signalling.
                while (taskQueue.isEmpty()){
                    if (isDestroyed()) return;
                    try{
                        Log.v(_TAG, " \n==================== task start loading event... ==================== " +
                                " \nfunc: updateFollowStatus " +
                                "\nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    }catch (InterruptedException e){
                        Log.e(_TAG, String.format(" \nfunc: updateFollowStatus" +
                                        " \nInterruptedException: %s",
                                e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                ResponseStyleContent.result sc = model.getStyleContent();
                if (sc == null) {
                    progressbar.dismiss(this);
                    return;
                }
                runOnUiThread(() -> {
                    Log.v(_TAG, " \n==================== task finish! ==================== " +
                            " \nfunc = updateFollowStatus " +
                            "\nmsg: loading finish! UPDATE VIEW");
                    progressbar.dismiss(this);
                    // The follow button is flipped from its current look rather than set from sc.
                    updateFollowButtonStatus();

                    if (bottomLayout.getVisibility() == View.INVISIBLE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                    goodThumbTagBtn.setSelected(sc.isThumbsUp());
                    goodThumbImgBtn.setSelected(sc.isThumbsUp());
                    goodThumbCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(sc.getThumbsCount())));
                    favoriteTagBtn.setSelected(sc.isFavorite());
                    favoriteImgBtn.setSelected(sc.isFavorite());
                    favoriteCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(sc.getFavoriteCount())));
                });
            }
        });
    }

    private void updateView() {
        // Binds the model to the screen on the main thread; both load workers finish by calling
        // this. Content is always passed to the adapter, even when null, but the recommended list
        // only with content, and the bottom bar changes visibility only when its state has to
        // change.
        runOnUiThread(() -> {
            Log.v(_TAG, " \n==================== task finish! ==================== " +
                    " \nfunc = updateView " +
                    "\nmsg: loading finish! UPDATE VIEW");
            // Stops the pull-to-refresh spinner started by a swipe.
            swipeRefresh.setRefreshing(false);
            ResponseStyleContent.result sc = model.getStyleContent();
            adapter.setStyleContents(sc);
            if (sc == null) {
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    bottomDivider.setVisibility(View.INVISIBLE);
                }
                return;
            }
            adapter.setRecommendStyleList(model.getRecommendStyleList());
            if (bottomLayout.getVisibility() == View.INVISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
            }
            goodThumbTagBtn.setSelected(sc.isThumbsUp());
            goodThumbImgBtn.setSelected(sc.isThumbsUp());
            goodThumbCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(sc.getThumbsCount())));
            favoriteTagBtn.setSelected(sc.isFavorite());
            favoriteImgBtn.setSelected(sc.isFavorite());
            favoriteCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(sc.getFavoriteCount())));
        });
    }

    private void shareDynamicLink() {
        // Nothing to share until the style content has loaded.
        if (model.getStyleContent() == null) return;
        // The link carries the type style and the content id as query parameters.
        final String link = String.format("https://share-links.example/x1?type=%s&id=%s", "style", model.getContentId());
        Log.v(_TAG, String.format(" \n=============== shareDynamicLink =============== " +
                        "\nlink = %s " +
                        "\ndescription: %s " +
                        "\n=============================================",
                link, model.getStyleContent().getDescription()));
        // Builds a short Firebase Dynamic Link with Android and iOS parameters for the app's
        // package; the listener is bound to this activity, so the Tasks API drops it if the
        // activity stops before the link is ready.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://share-links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarel.apps.storeappob")
                        .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.solsarel.apps.storeappob")
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, task -> {
                    // Only a successful task with a short link shares; the message is the post
                    // description, a blank line and the link, offered through the system chooser.
                    // A NullPointerException, such as content cleared by a reload in the meantime,
                    // is logged and nothing is shared.
                    if (task.isSuccessful() && task.getResult().getShortLink() != null) {
                        try {
                            Uri shortLink = task.getResult().getShortLink();
                            final String shareMessage = model.getStyleContent().getDescription() + "\n\n" + shortLink.toString();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            intent.setType("text/plain");
                            startActivity(Intent.createChooser(intent, null));
                        } catch (NullPointerException e) {
                            Log.e(_TAG, String.format(" \nfunc: generateDynamicLink" +
                                            " \nNullPointerException: %s",
                                    e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }
                });
    }

    private Thread serialThread(final Runnable task) {
        // Wraps a task in a new, unstarted thread that callers must start; a second tap starts a
        // worker that blocks on workerLock until the first returns, so requests never overlap,
        // though Java does not promise they run in the order they were started.
        return new Thread(() -> {
            synchronized (workerLock) {
                task.run();
            }
        });
    }

    private void goToStyleUserPage(String personalId) {
        // A null or empty id opens nothing; otherwise StyleUserActivity opens for that id with the
        // slide-in animation.
        if (TextUtils.isEmpty(personalId)) return;
        Intent intent = new Intent(this, StyleUserActivity.class);
        intent.putExtra(StyleConst.PERSONAL_ID, personalId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    private void showFailedAlert(String msg) {
        // Called from worker threads, so the dialog is built on the main thread; a null message
        // becomes the generic server-error string.
        if (msg == null)
            msg = getString(R.string.activity_style_wall_content_style_alert_server_error);
        final String alertMsg = msg;
        runOnUiThread(() ->
                new AlertDialog.Builder(StyleWallContentStyleActivity.this)
                        .setMessage(alertMsg)
                        .setPositiveButton(getString(R.string.activity_style_wall_content_style_alert_btn_ok), (dialog, id) -> {
                            dialog.dismiss();
                        })
                        .setCancelable(false)
                        .show()
        );
    }

    private void updateFollowButtonStatus() {
        runOnUiThread(() -> {
            // Only the row at adapter position 0 is checked, and only when it is currently laid
            // out and is a StyleFollowStyleItemVH; otherwise nothing changes.
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(0);
            if ((vh instanceof StyleFollowStyleItemVH)) {
                StyleFollowStyleItemVH sfsiVH = (StyleFollowStyleItemVH) vh;
                if (sfsiVH.getFollowView() == null) return;
                if (sfsiVH.getFollowView().getFollowBtn() == null) return;
                ComponentStyleButton btn = sfsiVH.getFollowView().getFollowBtn();
                // FOLLOWING becomes UN_FOLLOW in brown; every other status becomes FOLLOWING in
                // white.
                switch (btn.getStatus()) {
                    case FOLLOWING:
                        btn.setStatus(ComponentStyleButton.Status.UN_FOLLOW, R.color.style_brown);
                        break;

                    default:
                        btn.setStatus(ComponentStyleButton.Status.FOLLOWING, R.color.white);
                        break;
                }
            }
        });
    }
}
