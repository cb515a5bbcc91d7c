/*
 * Shows one style wall event: its content and posts, a list of recommended events, a bottom bar of
 * thumb and favorite toggles with their counts, a follow button in the header, and a share action
 * that builds a short dynamic link. Loading and updates run on background threads that start
 * repository requests and then wait on taskQueue. The repositories' observers run on the main
 * thread, store each answer in the model, add one entry to taskQueue per answer and notify it.
 * Once the worker has counted the answers it expects, it clears the queue and pushes the model's
 * state to the views through runOnUiThread. serialThread makes these workers run strictly one
 * after another, so no worker counts another worker's answers.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.StyleActivityManager;
import com.solsarel.apps.storeappob.controller.extension.adapter.StyleWallContentEventAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.AnimationUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.controller.extension.viewholder.StyleFollowEventItemVH;
import com.solsarel.apps.storeappob.event.StyleUserEvent;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestSetFollowPersonal;
import com.solsarel.apps.storeappob.model.api.stylewall.RequestSetContentEvent;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseRecommendEvents;
import com.solsarel.apps.storeappob.model.model.StyleWallContentEventModel;
import com.solsarel.apps.storeappob.model.repository.styleuser.StyleSetFollowPersonalRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.EventContentRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.RecommendEventsRepo;
import com.solsarel.apps.storeappob.model.repository.stylewall.SetContentRepo;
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
 * Also acts as the adapter's click listener, so taps on recommended items, the header's follow
 * button and avatar, and post details are reported back here.
 */
public class StyleWallContentEventActivity extends BaseAppCompatActivity implements StyleWallContentEventAdapter.OnRecyclerViewItemClickListener {
    private final static String _TAG = BasicUtils.getClassTag(StyleWallContentEventActivity.class);
    /* Data */
    private StyleWallContentEventModel model = null;
    /**
     * Each repository's observer is registered in onCreate. The thumb/favorite worker and the
     * follow worker also read setContentRepo's and updateFollowStatusRepo's latest answer back
     * with getValue() after their wait.
     */
    private EventContentRepo eventContentRepo = null;
    private RecommendEventsRepo recommendEventsRepo = null;
    private SetContentRepo setContentRepo = null;
    /**
     * Sends follow or unfollow requests. Its observer only wakes the waiting worker, which then
     * reads the response itself.
     */
    private StyleSetFollowPersonalRepo updateFollowStatusRepo = null;
    /* Adapter */
    private StyleWallContentEventAdapter adapter = null;
    /* View */
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Shown when a request starts. It is hidden by updateView, by the event content observer on
     * every content answer, or on a failure path.
     */
    private ComponentProgressbar progressbar = null;
    private RecyclerView recyclerView = null;
    private TextView goodThumbCountTv = null;
    private TextView favoriteCountTv = null;
    private ImageView goodThumbImgBtn = null;
    private ImageView favoriteImgBtn = null;
    /**
     * The tag buttons take the taps, and the image buttons beside them mirror their selected
     * state. Both are overwritten from the server's content after every successful load.
     */
    private ComponentTagButton goodThumbTagBtn = null;
    private ComponentTagButton favoriteTagBtn = null;
    /**
     * Kept INVISIBLE until event content has loaded, and made INVISIBLE again by updateView when a
     * load returns no content.
     */
    private ConstraintLayout bottomLayout = null;
    private MaterialDivider bottomDivider = null;
    /* Task */
    private final List<Integer> taskQueue = new ArrayList<>();
    /** Held for the whole run of a worker thread so that only one worker uses taskQueue at a time. */
    private final Object workerLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* setup layout */
        setContentView(R.layout.activity_style_wall_content_event);
        // init must run before the observers are registered, because it creates the repositories
        // they attach to.
        init();

        /* task callback */
        eventContentRepo.getObserver().observe(this, eventContent -> {
            Log.d(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \nevent content: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(eventContent)));
            // Every event content answer hides the progress bar, including the reloads made by the
            // thumb, favorite and follow workers. This is why the thumb and favorite success path
            // never dismisses it itself.
            progressbar.dismiss(StyleWallContentEventActivity.this);
            // A failed or empty answer stores null, which every worker reads as no content.
            // updateView then hands null to the adapter and hides the bottom bar.
            ResponseEventContent.result content = (null != eventContent && eventContent.getResultCode() == APIResultCode.SUCCESS.getValue()) ? eventContent.getResult() : null;
            model.setEventContent(content);
            // The value added is never read; workers only count entries. A worker holds this
            // monitor except while inside wait(), so this block gets in while the worker waits,
            // and notify() wakes it to recheck the count.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        recommendEventsRepo.getObserver().observe(this, response -> {
            Log.d(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \nrecommend events: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            // Recommendations are stored as null when the result code is not SUCCESS, or when the
            // result or its contents list is null.
            List<ResponseRecommendEvents.result.contents> result = (null != response && response.getResultCode() == APIResultCode.SUCCESS.getValue() && null != response.getResult() && null != response.getResult().getContentsList()) ? response.getResult().getContentsList() : null;
            model.setRecommendEventList(result);
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        setContentRepo.getObserver().observe(this, response -> {
            Log.d(_TAG, String.format(" \n==================== task callback ==================== \nfunc: onChanged \nresponse of setting event content: %s", new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            // This observer keeps nothing from the answer. loadAllEvents ignores the browse count
            // result, and the thumb and favorite worker reads the response back with getValue().
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        updateFollowStatusRepo.getObserver().observe(this, response -> {
            Log.v(_TAG, String.format(" \n==================== task callback ====================  \nfunc: onChanged \nupdate the follow status: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(response)));
            // Same counting step as the other observers. updateFollowStatusAndReload reads the
            // response itself once woken.
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start reloads everything, so returning here from a post, user or recommended event
        // page refreshes the counts and the follow state.
        progressbar.show(StyleWallContentEventActivity.this);
        // If a worker from an earlier start or refresh is still running, this new one blocks on
        // workerLock until that one returns.
        loadAllEvents().start();
    }

    @Override
    public void onBackPressed() {
        // When this screen is the root of its task, back opens MainActivity instead of leaving the
        // app with nothing behind it.
        if (isTaskRoot()) {
            startActivity(new Intent(StyleWallContentEventActivity.this, MainActivity.class));
        } else {
            super.onBackPressed();
        }
        // Applied on both paths. finishAfterTransition then ends this screen, which on the root
        // path startActivity alone would not do.
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        StyleWallContentEventActivity.this.finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back, including the task root case.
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

    /**
     * Initialize the model, the repositories and the views.
     */
    private void init() {
        model = new StyleWallContentEventModel();
        eventContentRepo = new EventContentRepo();
        recommendEventsRepo = new RecommendEventsRepo();
        updateFollowStatusRepo = new StyleSetFollowPersonalRepo();
        setContentRepo = new SetContentRepo();
        bottomLayout = findViewById(R.id.content_bottom_layout);
        bottomDivider = findViewById(R.id.content_bottom_divider);
        progressbar = findViewById(R.id.progressbar);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        goodThumbTagBtn = findViewById(R.id.content_thumb_click_btn);
        goodThumbCountTv = findViewById(R.id.content_thumb_count_tv);
        goodThumbImgBtn = findViewById(R.id.content_thumb_btn);
        favoriteImgBtn = findViewById(R.id.content_favorite_btn);
        favoriteTagBtn = findViewById(R.id.content_favorite_click_btn);
        favoriteCountTv = findViewById(R.id.content_favorite_count_tv);
        MaterialToolbar appbar = findViewById(R.id.content_appbar);
        TextView appbarTitleTv = findViewById(R.id.content_appbar_title);
        recyclerView = findViewById(R.id.content_rv);
        View shareBtn = findViewById(R.id.content_share_btn);
        ImageButton mCloseBtn = findViewById(R.id.content_appbar_close);
        /*
         * init custom AppBar
         */
        appbar.setTitle("");
        // The toolbar's own title is blanked, and the visible title goes to a separate TextView in
        // the layout.
        setSupportActionBar(appbar);

        appbarTitleTv.setText(getString(R.string.activity_style_wall_content_event_appbar_title));
        /*
        init bottom view's status
         */
        bottomLayout.setVisibility(View.INVISIBLE);
        bottomDivider.setVisibility(View.INVISIBLE);

        progressbar.show(StyleWallContentEventActivity.this);
        /* get style wall content's intent data */
        Intent intent = getIntent();
        // A missing extra leaves contentId null, and that null is passed to every request and to
        // the shared link.
        String contentId = intent.getStringExtra(StyleConst.CONTENT_ID);
        model.setContentId(contentId);
        /*
         * set up RecyclerView
         */
        adapter = new StyleWallContentEventAdapter(StyleWallContentEventActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(StyleWallContentEventActivity.this, LinearLayoutManager.VERTICAL, false);
        // Pull to refresh starts another loadAllEvents worker. updateView stops the spinner when
        // that worker, or any earlier one still running, finishes a full load.
        recyclerView.setLayoutManager(layoutManager);
        /* RefreshLayout */
        swipeRefresh.setOnRefreshListener(() -> loadAllEvents().start());
        /* set up thumb count button */
        goodThumbTagBtn.setOnClickListener(v -> {
            // The state is flipped locally first so the tap shows at once. For example, a tap on
            // an unselected thumb gives newStatus true, and the worker sends ADD; a tap on a
            // selected one sends REMOVE. The content reload after success then overwrites the
            // state with the server's.
            boolean status = v.isSelected();
            v.setSelected(!status);
            boolean newStatus = v.isSelected();
            goodThumbImgBtn.setSelected(newStatus);
            AnimationUtils.scale(goodThumbImgBtn, 1.0F, 1.2F, 300);
            progressbar.show(StyleWallContentEventActivity.this);
            uploadThumbAndFavoriteCount(newStatus, SetContentRepo.TYPE.THUMB).start();
        });
        /* set up favorite count button */
        favoriteTagBtn.setOnClickListener(v -> {
            // Same flow as the thumb button, with the FAVORITE type.
            boolean status = v.isSelected();
            v.setSelected(!status);
            boolean newStatus = v.isSelected();
            favoriteImgBtn.setSelected(newStatus);
            AnimationUtils.scale(favoriteImgBtn, 1.0F, 1.2F, 300);
            progressbar.show(StyleWallContentEventActivity.this);
            uploadThumbAndFavoriteCount(newStatus, SetContentRepo.TYPE.FAVORITE).start();
        });
        /* click to share this post */
        shareBtn.setOnClickListener(v -> shareDynamicLink());
        mCloseBtn.setOnClickListener(v -> {
            // go back to the activity on top of the stack and finish this activity
            AppCompatActivity previous = StyleActivityManager.getInstance().findStackTopActivity();
            // With no activity recorded on the stack, the close button does nothing and this
            // screen stays open.
            if(previous == null) {
                return;
            }
            Intent intentMain = new Intent(StyleWallContentEventActivity.this, previous.getClass());
            // Together these flags bring an existing instance of that activity in this task to the
            // front. This finishes the screens above it, such as a chain of event pages opened
            // from recommendations, and reuses that instance.
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentMain);
            overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
            StyleWallContentEventActivity.this.finishAfterTransition();
        });
    }

    /* Recommend Event Item adapter callback */
    @Override
    public void onRecommendItemClick(int position) {
        Log.v(_TAG, String.format(" \n==================== onRecommendItemClick ==================== \nfunc: onRecommendItemClick \nposition = %d", position));
        /* get event item's detail */
        List<ResponseRecommendEvents.result.contents> list = model.getRecommendEventList();
        if (null != list.get(position) && null != list.get(position).getContentId()) {
            String contentId = list.get(position).getContentId();
            /* link to those detail pages */
            Intent intent = new Intent(StyleWallContentEventActivity.this, StyleWallContentEventActivity.class);
            intent.putExtra(StyleConst.CONTENT_ID, contentId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        }
    }

    /* Event Header View's adapter callback */
    @Override
    public void onFollowClick() {
        // Without loaded content there is no author to follow or unfollow.
        if (null == model.getEventContent()) {
            return;
        }
        // The action sent is the opposite of the current state: following now sends 2 to unfollow,
        // otherwise 1 to follow.
        String personalId = model.getEventContent().getPersonalId();
        // 2 = unfollow, 1 = follow
        int action = (model.getEventContent().isFollowStatus()) ? 2 : 1;
        progressbar.show(StyleWallContentEventActivity.this);
        updateFollowStatusAndReload(personalId, action).start();
    }

    @Override
    public void onAvatarClick() {
        // goToStyleUserPage also ignores an empty id, so both null and empty ids open nothing.
        if (null == model.getEventContent() || null == model.getEventContent().getPersonalId()) {
            return;
        }
        String personalId = model.getEventContent().getPersonalId();
        Log.d(_TAG, " \n================ onAvatarClick ====== \npersonal id = " + personalId);
        goToStyleUserPage(personalId);
    }

    @Override
    public void onSeePostDetailClick(int position) {
        // The adapter keeps showing its posts after a reload that failed, while the model's event
        // content is then null: the tap does nothing. Posts without a detail URL are ignored.
        if (null == model.getEventContent()) {
            return;
        }
        // position is used directly as an index into the post container list, and an entry there
        // may be null.
        ResponseEventContent.result.postContainer postContainer = model.getEventContent().getPostContainerList().get(position);
        if (null != postContainer && !TextUtils.isEmpty(postContainer.getPostDetailUrl())) {
            Log.v(_TAG, String.format(" \n==================== onSeePostDetailClick ==================== \nposition = %d \ndetail url = %s", position, postContainer.getPostDetailUrl()));
            Intent intent = new Intent(StyleWallContentEventActivity.this, StyleProductActivity.class);
            intent.putExtra(StyleConst.PRODUCT_URL, postContainer.getPostDetailUrl());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
        }
    }

    /**
     * with a new thread, load the event content and the recommend events at the same time,
     * then add the browse count when the event content exists, and finally update the view.
     *
     * @return the loading thread.
     */
    private Thread loadAllEvents() {
        // The thread holds taskQueue for its whole run, apart from the waits, and workerLock for all
        // of it, so no other worker takes this one's entries.
        return serialThread(() -> {
            // Both requests start before the first wait, so they run in parallel. The loop needs
            // two entries, one from each observer, in whichever order they arrive.
            synchronized (taskQueue) {
                /* get the event content */
                eventContentRepo.loadEventContent(StyleWallContentEventActivity.this, model.getContentId());
                recommendEventsRepo.loadRecommendEvents(StyleWallContentEventActivity.this, model.getContentId());
                /* task callback */
                while (taskQueue.size() < 2) {
                    // Checked on every pass. onDestroy wakes this wait, and the worker then
                    // returns without updating any view.
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, String.format(" \n==================== task start loading... ==================== \nfunc: loadEvents \nmsg: task queue's size < 2, wait! \nsize = %d", taskQueue.size()));
                        // An interrupt is only logged, and the loop goes back to checking the
                        // count and waiting.
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: loadAllEvents \nInterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                // Both entries are dropped so that the next wait starts from an empty queue.
                taskQueue.clear();
                // Without content the browse count is not added, and updateView shows the empty
                // state at once.
                if (null == model.getEventContent()) {
                    updateView();
                    return;
                }
                /* if the response gives the event content, add the browse count.*/
                setContentRepo.updateContent(StyleWallContentEventActivity.this, new RequestSetContentEvent(model.getContentId(), SetContentRepo.TYPE.BROWSE_COUNT.getValue(), SetContentRepo.METHOD.ADD.getValue()));
                /* task callback */
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, " \n==================== task start loading... ====================  \nfunc: loadEvents \nmsg: task queue is empty, waiting for the browse count callback!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: loadAllEvents \nInterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                // The browse count answer is not inspected. Whether it succeeded or not, the view
                // is refreshed from the content already in the model.
                taskQueue.clear();
                updateView();
            }
        });
    }

    /**
     * with a new thread, load the event content.
     * When the task queue has at least one task, the ui thread is called to update the view.
     *
     * @return the loading thread.
     */
    private Thread loadEventContent() {
        // Reloads only the event content, waiting for a single entry, then refreshes through
        // updateView. The model's recommendation list is left as it was and passed to the adapter
        // again.
        return serialThread(() -> {
            synchronized (taskQueue) {
                /* get the event content */
                eventContentRepo.loadEventContent(StyleWallContentEventActivity.this, model.getContentId());
                /* task callback */
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, " \n==================== task start loading... ==================== \nfunc: loadEvent \nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: loadEventContent \nInterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                updateView();
            }
        });
    }

    /**
     * Upload the new thumb or favorite status of this event.
     *
     * @return the uploading thread, which reloads the event content on success.
     */
    private Thread uploadThumbAndFavoriteCount(boolean status, SetContentRepo.TYPE type) {
        return serialThread(() -> {
            synchronized (taskQueue) {
                // Worked example: untoggling a favorite gives status false, so REMOVE is sent with
                // the FAVORITE type's value.
                SetContentRepo.METHOD method = (status) ? SetContentRepo.METHOD.ADD : SetContentRepo.METHOD.REMOVE;
                setContentRepo.updateContent(StyleWallContentEventActivity.this, new RequestSetContentEvent(model.getContentId(), type.getValue(), method.getValue()));
                /* task callback */
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, " \n==================== task start loading event... ====================  \nfunc: updateThumbAndFavoriteCount \nmsg: task queue is empty, wait!");
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: updateThumbAndFavoriteCount \nInterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                // The answer comes from the observer's latest value rather than through taskQueue,
                // so it is the response that woke this worker.
                ResponseBaseHasResult response = (ResponseBaseHasResult) setContentRepo.getObserver().getValue();
                if (null != response) {
                    // Success needs both a SUCCESS code and a non-null result. Anything else shows
                    // the alert with the server's message.
                    if (response.getResultCode() == APIResultCode.SUCCESS.getValue() && null != response.getResult()) {
                        // A sticky FAVORITE event is posted for both the thumb and the favorite
                        // type. Being sticky, it also reaches subscribers that register later.
                        EventBus.getDefault().postSticky(new StyleUserEvent(StyleUserEvent.ACTION.FAVORITE));
                        // The reload's answer also hides the progress bar, through the content
                        // observer.
                        eventContentRepo.loadEventContent(StyleWallContentEventActivity.this, model.getContentId());
                        /* task callback */
                        while (taskQueue.isEmpty()) {
                            if (isDestroyed()) return;
                            try {
                                Log.v(_TAG, " \n==================== task start loading event... ====================  \nfunc: updateThumbAndFavoriteCount \nmsg: task queue is empty, wait!");
                                taskQueue.wait();
                            } catch (InterruptedException e) {
                                Log.e(_TAG, String.format(" \nfunc: updateThumbAndFavoriteCount \nInterruptedException: %s", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        }
                        taskQueue.clear();
                        ResponseEventContent.result eventContent = model.getEventContent();
                        // When the reload yields no content, the bottom bar keeps the local toggle
                        // state. The progress bar was already hidden by the content observer.
                        if (null == eventContent) {
                            return;
                        }
                        // Only the bottom bar is refreshed here. The adapter is not handed the
                        // reloaded content.
                        runOnUiThread(() -> {
                            Log.v(_TAG, " \n==================== task finish! ====================  \nfunc = updateThumbAndFavoriteCount \nmsg: loading finish! UPDATE VIEW");
                            /* show the bottom layout */
                            if (bottomLayout.getVisibility() == View.INVISIBLE) {
                                bottomLayout.setVisibility(View.VISIBLE);
                                bottomDivider.setVisibility(View.VISIBLE);
                            }
                            /* thumb status */
                            goodThumbTagBtn.setSelected(eventContent.isThumbsUp());
                            goodThumbImgBtn.setSelected(eventContent.isThumbsUp());
                            goodThumbCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(eventContent.getThumbsCount())));
                            /* favorite status */
                            favoriteTagBtn.setSelected(eventContent.isFavorite());
                            favoriteImgBtn.setSelected(eventContent.isFavorite());
                            favoriteCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(eventContent.getFavoriteCount())));
                        });
                        return;
                    }
                    // Reached with a response whose code is not SUCCESS or whose result is null. A
                    // null server message becomes the default error text inside showFailedAlert.
                    progressbar.dismiss(StyleWallContentEventActivity.this);
                    /* show the failed message */
                    showFailedAlert(response.getMessage());
                    return;
                }
                // No response at all, so the alert shows the default server error text.
                progressbar.dismiss(StyleWallContentEventActivity.this);
                /* show the failed message */
                showFailedAlert(null);
            }
        });
    }

    /**
     * Update the follow status.
     *
     * @param personalId the id of the user to follow or unfollow
     * @param action     2 to unfollow, 1 to follow
     * @return the updating thread, which reloads the event content on success.
     */
    private Thread updateFollowStatusAndReload(final String personalId, final int action) {
        return serialThread(() -> {
            synchronized (taskQueue) {
                updateFollowStatusRepo.uploadFollowStatus(StyleWallContentEventActivity.this, new RequestSetFollowPersonal(personalId, action));
                /* task callback */
                while (taskQueue.isEmpty()) {
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, String.format(" \n==================== task start updating... ====================  \nfunc: updateFollowStatus \nmsg: upload new follow status \npersonal id = %s \naction = %s \nmsg: task queue is empty, wait!", personalId, action));
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        Log.e(_TAG, String.format(" \nfunc: updateFollowStatus \nInterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
                taskQueue.clear();
                // Read back after the wait, the same way as in the thumb and favorite worker.
                ResponseBaseHasResult response = (ResponseBaseHasResult) updateFollowStatusRepo.getObserver().getValue();
                if (null != response) {
                    // Unlike the thumb and favorite path, only the result code is checked here,
                    // and the FOLLOW event is posted without sticky delivery.
                    if (response.getResultCode() == APIResultCode.SUCCESS.getValue()) {
                        EventBus.getDefault().post(new StyleUserEvent(StyleUserEvent.ACTION.FOLLOW));
                        eventContentRepo.loadEventContent(StyleWallContentEventActivity.this, model.getContentId());
                        /* task callback */
                        while (taskQueue.isEmpty()) {
                            if (isDestroyed()) return;
                            try {
                                Log.v(_TAG, " \n==================== task start loading event... ====================  \nfunc: updateFollowStatus \nmsg: task queue is empty, wait!");
                                taskQueue.wait();
                            } catch (InterruptedException e) {
                                Log.e(_TAG, String.format(" \nfunc: updateFollowStatus \nInterruptedException: %s", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        }
                        taskQueue.clear();
                        ResponseEventContent.result eventContent = model.getEventContent();
                        // When the reload yields no content, nothing in the view changes apart
                        // from the progress bar.
                        if (null == eventContent) {
                            progressbar.dismiss(StyleWallContentEventActivity.this);
                            return;
                        }
                        // The header button is toggled from its own current look, not from the
                        // reloaded follow status. The bottom bar is refreshed from the reloaded
                        // content.
                        runOnUiThread(() -> {
                            Log.v(_TAG, " \n==================== task finish! ====================  \nfunc = updateFollowStatus \nmsg: loading finish! UPDATE VIEW");
                            progressbar.dismiss(StyleWallContentEventActivity.this);
                            /* update the header view follow button */
                            updateFollowButtonStatus();
                            /* show the bottom layout */
                            if (bottomLayout.getVisibility() == View.INVISIBLE) {
                                bottomLayout.setVisibility(View.VISIBLE);
                                bottomDivider.setVisibility(View.VISIBLE);
                            }
                            /* thumb status */
                            goodThumbTagBtn.setSelected(eventContent.isThumbsUp());
                            goodThumbImgBtn.setSelected(eventContent.isThumbsUp());
                            goodThumbCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(eventContent.getThumbsCount())));
                            /* favorite status */
                            favoriteTagBtn.setSelected(eventContent.isFavorite());
                            favoriteImgBtn.setSelected(eventContent.isFavorite());
                            favoriteCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(eventContent.getFavoriteCount())));
                        });
                        return;
                    }
                }
                // Reached when the response is null or its code is not SUCCESS. The alert falls
                // back to the default text when there is no response or no message.
                progressbar.dismiss(StyleWallContentEventActivity.this);
                /* show the failed message */
                showFailedAlert(response == null ? null : response.getMessage());
            }
        });
    }

    /**
     * update view data
     */
    private void updateView() {
        // Everything is posted to the main thread, so workers call this from the background. It is
        // the only place that gives the adapter new content.
        runOnUiThread(() -> {
            Log.v(_TAG, " \n==================== task finish! ====================  \nfunc = updateView \nmsg: loading finish! UPDATE VIEW");
            // Ends the pull-to-refresh spinner whichever worker reached here, including a load
            // started from onStart.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            progressbar.dismiss(StyleWallContentEventActivity.this);
            ResponseEventContent.result eventContent = model.getEventContent();
            // The adapter is handed the content even when it is null.
            adapter.setEventContents(eventContent);
            if (null == eventContent) {
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    bottomDivider.setVisibility(View.INVISIBLE);
                }
                return;
            }
            // Recommendations are passed on only when content exists. With null content the
            // adapter keeps whatever list it already had.
            adapter.setRecommendEventList(model.getRecommendEventList());
            /* show the bottom layout */
            if (bottomLayout.getVisibility() == View.INVISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
            }
            /* thumb status */
            goodThumbTagBtn.setSelected(eventContent.isThumbsUp());
            // Both the tag and the image buttons take the server's state, replacing any local
            // toggle.
            goodThumbImgBtn.setSelected(eventContent.isThumbsUp());
            goodThumbCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(eventContent.getThumbsCount())));
            /* favorite status */
            favoriteTagBtn.setSelected(eventContent.isFavorite());
            favoriteImgBtn.setSelected(eventContent.isFavorite());
            favoriteCountTv.setText(String.valueOf(StyleUtils.toMoneyFormat(eventContent.getFavoriteCount())));
        });
    }

    /**
     * generate a dynamic link of this App, which redirect to this page
     */
    private void shareDynamicLink() {
        // Nothing to share until the event content has loaded.
        if (null == model.getEventContent()) {
            return;
        }
        // The link carries the type event and this content id as query parameters, so an opened
        // link identifies this event.
        String link = String.format("https://app-links.example/sfVp?type=%s&id=%s", "event", model.getContentId());
        Log.v(_TAG, String.format(" \n=============== shareDynamicLink =============== \nlink = %s \ndescription: %s \n=============================================", link, model.getEventContent().getPostOutline()));
        // The short link is built asynchronously. Because the listener is bound to this activity,
        // it is removed if the activity stops before the result arrives.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://app-links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarel.apps.storeappob").build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.solsarel.apps.storeappob").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(StyleWallContentEventActivity.this, task -> {
                    // A failed build or a missing short link ends silently, with no message to the
                    // user.
                    if (task.isSuccessful()) {
                        if (null == task.getResult().getShortLink()) {
                            return;
                        }
                        try {
                            Uri shortLink = task.getResult().getShortLink();
                            // Worked example: the shared text is the post outline, then a blank
                            // line, then the short link.
                            String description = model.getEventContent().getPostOutline() + "\n\n" + shortLink.toString();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                            intent.setType("text/plain");
                            startActivity(Intent.createChooser(intent, null));
                        } catch (NullPointerException e) {
                            Log.e(_TAG, String.format(" \nfunc: generateDynamicLink \nNullPointerException: %s", e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs the worker body only while holding workerLock. A worker started meanwhile blocks until
     * the running one returns. The thread is returned unstarted, and callers call start().
     */
    private Thread serialThread(final Runnable task) {
        return new Thread(() -> {
            synchronized (workerLock) {
                task.run();
            }
        });
    }

    private void goToStyleUserPage(String personalId) {
        // A null or empty id opens nothing.
        if (TextUtils.isEmpty(personalId)) {
            return;
        }
        Intent intent = new Intent(StyleWallContentEventActivity.this, StyleUserActivity.class);
        intent.putExtra(StyleConst.PERSONAL_ID, personalId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    private void showFailedAlert(String message) {
        // Only null is replaced by the generic server error string. An empty message is shown as
        // it is.
        if (null == message) {
            message = getString(R.string.activity_style_wall_content_event_alert_server_error);
        }
        final String finalMessage = message;
        // Often called from a worker thread, so the dialog is built on the main thread. It cannot
        // be dismissed by back or outside taps, only by its OK button.
        runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(StyleWallContentEventActivity.this)
                    .setMessage(finalMessage)
                    .setPositiveButton(getString(R.string.activity_style_wall_content_event_alert_btn_ok), (dialog1, which) -> dialog1.dismiss())
                    .setCancelable(false)
                    .show();
        });
    }

    /* update header view's follow status */
    private void updateFollowButtonStatus() {
        runOnUiThread(() -> {
            // The follow header is expected at adapter position 0. If that row is not laid out or
            // is another kind of holder, nothing changes.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            if (!(holder instanceof StyleFollowEventItemVH)) {
                return;
            }
            StyleFollowEventItemVH vh = (StyleFollowEventItemVH) holder;
            if (null == vh.getFollowView()) {
                return;
            }
            if (null == vh.getFollowView().getFollowBtn()) {
                return;
            }
            // update the UI
            ComponentStyleButton followBtn = vh.getFollowView().getFollowBtn();
            ComponentStyleButton.Status status;
            int colorResId;
            // Worked example: a button showing UN_FOLLOW becomes FOLLOWING in white, and FOLLOWING
            // becomes UN_FOLLOW in brown. Any other status is handled like UN_FOLLOW.
            switch (followBtn.getStatus()) {
                default:
                case UN_FOLLOW:
                    status = ComponentStyleButton.Status.FOLLOWING;
                    colorResId = R.color.white;
                    break;
                case FOLLOWING:
                    status = ComponentStyleButton.Status.UN_FOLLOW;
                    colorResId = R.color.style_brown;
                    break;
            }
            followBtn.setStatus(status, colorResId);
        });
    }
}
