/*
 * Lets the user edit a style profile that arrives as a serializable intent extra, pre-filling the
 * editing view from it and collecting every change into one edit request. The save button is
 * enabled only while a nickname is present and the height is in range. Saving starts a worker
 * thread that holds the taskQueue monitor, fires a profile upload and, when a new avatar was
 * encoded, an avatar upload, then waits until each repo's LiveData observer has added one entry
 * and notified. It then reads both LiveData results, shows an alert on the first failure, or posts
 * an editing event and closes the screen.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.consts.StyleConst;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.DateUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ImageUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.TimesUtils;
import com.solsarel.apps.storeappob.event.StyleUserEvent;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestPersonEdit;
import com.solsarel.apps.storeappob.model.api.styleuser.RequestUploadAvatar;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.repository.styleuser.StylePersonalEditRepo;
import com.solsarel.apps.storeappob.model.repository.styleuser.StyleUploadAvatarRepo;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.solsarel.apps.storeappob.view.style.StyleUserEditEditingView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.gson.GsonBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StyleUserEditActivity extends BaseAppCompatActivity {
    private final String _TAG = BasicUtils.getClassTag(StyleUserEditActivity.class);

    private ComponentProgressbar progressbar = null;
    private StyleUserEditEditingView editingView = null;
    private StylePersonalEditRepo editRepo = null;
    private StyleUploadAvatarRepo uploadAvatarRepo = null;
    /**
     * Change listeners set fields on this one instance, so values left untouched keep whatever
     * they had, and the whole request is sent on save.
     */
    private RequestPersonEdit requestPersonEdit = null;             //upload data set
    private MaterialButton save = null;

    /**
     * Set both by the Glide load in updateUI and by onEvent; it is what goToAvatarPage hands to
     * the avatar page.
     */
    private Bitmap avatarBitmap = null;
    /**
     * Only onEvent sets this, so the avatar upload runs only after a new bitmap has been received
     * and encoded, never for the avatar loaded by Glide.
     */
    private String imgBase64String = null;

    private ResponsePersonal.result profile = null;
    /**
     * Both flags must be true for save to be enabled; they start from the profile in updateUI and
     * are re-evaluated by the nickname and height listeners.
     */
    private boolean hasNickName = false;
    private boolean hasHeight = false;

    //task
    private final List<Integer> taskQueue = new ArrayList<>();
    /**
     * Read by the upload thread after the wait ends, to inspect the last response each repo
     * published.
     */
    private LiveData<ResponseBaseHasResult> editObserver = null;
    private LiveData<ResponseBaseHasResult> uploadAvatarObserver = null;

    /**
     * Runs on the posting thread for any Bitmap posted on the default bus while this activity is
     * registered; a null bitmap is ignored.
     */
    @Subscribe
    public void onEvent(Bitmap bitmap) {
        Log.v(_TAG, " \nfunc: onEvent \nmsg: [EventBus] get event! ");
        if(bitmap != null) {
            editingView.getUserAvatarImage().setImageBitmap(bitmap);
            try {
                // If encoding throws, the previous string is kept, so a save then uploads the
                // older avatar or none.
                imgBase64String = ImageUtils.imageEncoder(bitmap);
            } catch (FileNotFoundException e) {
                Log.e(_TAG, String.format(" \nfunc: updateAvatar \nFileNotFoundException: %s", e.getLocalizedMessage()));
                e.printStackTrace();
            }

            avatarBitmap = bitmap;
            // A new avatar alone does not enable save; the nickname and height rules still apply.
            save.setEnabled(hasNickName && hasHeight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_user_edit);

        // Registered before init and updateUI so a sticky or posted bitmap can reach onEvent as
        // soon as the screen exists.
        EventBus.getDefault().register(this);
        init();
        updateUI();

        //get data
        editRepo.getObserver().observe(this, apiResponseBaseHasResult -> {
            Log.v(_TAG, String.format(" \n"
                    + "==================== task callback ==================== "
                    + " \nfunc: onChanged \nupload profile callback: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(apiResponseBaseHasResult)));

            // Each emission from either repo adds one entry and wakes the upload thread. Because
            // that thread holds the same monitor while it starts the uploads, this block can only
            // enter once it has released the monitor in wait().
            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
        uploadAvatarRepo.getObserver().observe(this, apiResponseBaseHasResult -> {
            Log.v(_TAG, String.format(""
                    + " \n==================== task callback ==================== "
                    + " \nfunc: onChanged \nupload avatar callback: %s",
                    new GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(apiResponseBaseHasResult)));

            synchronized (taskQueue) {
                taskQueue.add(1);
                taskQueue.notify();
            }
        });
    }//end onCreate()

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The observers went with this screen, so no answer wakes the save any more: a waiting
        // save is woken here and ends.
        synchronized (taskQueue) {
            taskQueue.notifyAll();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, then the slide-out transition is
        // applied.
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
        finishAfterTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void init() {
        //initialize
        profile = (ResponsePersonal.result) getIntent().getSerializableExtra(StyleConst.PROFILE);
        // Created once here and never reset, so the profile upload in uploadProfile runs on every
        // save.
        requestPersonEdit = new RequestPersonEdit();    //for upload
        editRepo = new StylePersonalEditRepo();         //repo
        uploadAvatarRepo = new StyleUploadAvatarRepo();

        //data
        editObserver = editRepo.getObserver();
        uploadAvatarObserver = uploadAvatarRepo.getObserver();

        //element
        ScrollView sl = findViewById(R.id.style_user_scroll_view);
        ConstraintLayout rootView = findViewById(R.id.root_view);   //for hiding keyboard
        MaterialToolbar toolbar = findViewById(R.id.style_user_edit_appbar);

        progressbar = findViewById(R.id.progressbar);
        save = findViewById(R.id.style_user_edit_save);
        editingView = new StyleUserEditEditingView(this);

        //toolbar
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //upload
        save.setEnabled(false);
        // Each click starts a fresh thread; the progress bar shown here is dismissed by that
        // thread when both callbacks are in.
        save.setOnClickListener(view -> {
            //hide keyboard & start loading
            BasicUtils.setHideKeyboard(this);
            progressbar.show(this);

            uploadProfile().start();
        });

        //change image
        editingView.getCameraBtn().setOnClickListener(view -> goToAvatarPage());
        editingView.getUserAvatarImage().setOnClickListener(view -> goToAvatarPage());

        //field changed behavior
        editingView.setOnProfileChangedListener(new StyleUserEditEditingView.OnProfileChangedListener() {
            @Override
            public void onNicknameChanged(String nickname) {
                Log.v(_TAG, String.format(" \nfunc: onNicknameChanged \nnickname = %s", nickname));
                requestPersonEdit.setNickName(nickname);
                // An empty nickname disables save at once, and the empty value is still stored in
                // the request.
                hasNickName = nickname.length() > 0;

                save.setEnabled(hasHeight && hasNickName);
                editingView.setAreaFieldsAppearance(StyleUserEditActivity.this, hasHeight && hasNickName);
            }

            @Override
            public void onHeightChanged(int height) {
                Log.v(_TAG, String.format(" \nfunc: onHeightChanged \nheight = %s",  height));

                // Accepts 51 to 200 inclusive: 50 is rejected, 200 accepted, 201 rejected. A
                // rejected value is not written to the request, which keeps the last valid height.
                hasHeight = (height > 50 && height <= 200);
                save.setEnabled(hasHeight && hasNickName);
                editingView.setAreaFieldsAppearance(StyleUserEditActivity.this, hasHeight && hasNickName);

                if(hasHeight) {
                    requestPersonEdit.setHeight(height);
                }
            }

            @Override
            public void onBirthdayChanged(long timestamp) {
                // Birthday changes are taken only while the profile says the birthday was not
                // modified yet, and only for positive timestamps; others are dropped without
                // logging.
                if(timestamp > 0 && !profile.isBirthdayModifiedStatus()) {
                    String date = TimesUtils.convertDateTime(timestamp, "yyyy-MM-dd");

                    requestPersonEdit.setBirthday(date);
                    save.setEnabled(hasHeight && hasNickName);

                    Log.v(_TAG, String.format(" \nfunc: onBirthdayChanged \nbirthday = %s", date));
                }
            }

            @Override
            public void onAreaChanged(String area) {
                Log.v(_TAG, String.format(" \nfunc: onAreaChanged \narea = %s", area));
                requestPersonEdit.setArea(area);
                save.setEnabled(hasHeight && hasNickName);
            }

            @Override
            public void onIntroductionChanged(String introduction) {
                Log.v(_TAG, String.format(" \nfunc: onIntroductionChanged \narea = %s", introduction));
                // A null or empty introduction is sent as an empty string.
                requestPersonEdit.setIntroduction(TextUtils.isEmpty(introduction) ? "" : introduction);
                save.setEnabled(hasHeight && hasNickName);
            }

            @Override
            public void onAreaVisibilityChanged(boolean isChecked) {
                Log.v(_TAG, String.format(" \nfunc: onAreaVisibilityChanged \nisChecked = %s", isChecked));
                // The switch's checked state is stored inverted, so checking it sets area
                // visibility to false.
                requestPersonEdit.setAreaVisibility(!isChecked);
                save.setEnabled(hasHeight && hasNickName);
            }
        });

        //birthday visibility options
        editingView.getBirthdayOptionsRg().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Built when the listener is created, in the same order as the indices handled below,
            // so the match depends on the button's displayed text equalling one of these strings.
            final String[] options = {
                    getString(R.string.activity_style_user_edit_text_birthday_private),
                    getString(R.string.activity_style_user_edit_text_show_age),
                    getString(R.string.activity_style_user_edit_text_show_star_sign)
            };

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                //get property
                MaterialRadioButton radioBtn = radioGroup.findViewById(id);
                boolean isChecked = radioBtn.isChecked();
                String title = radioBtn.getText().toString();

                //handle
                requestPersonEdit.setAgeVisibility(false);
                requestPersonEdit.setStarSignVisibility(false);

                for(short i = 0; i < options.length; i++) {
                    if(options[i].equals(title) && isChecked) {
                        switch (i) {
                            case 1:
                                requestPersonEdit.setAgeVisibility(true);
                                break;

                            case 2:
                                requestPersonEdit.setStarSignVisibility(true);
                                break;
                        }
                    }
                }

                save.setEnabled(hasHeight && hasNickName);
            }
        });

        //hide keyboard
        rootView.setOnClickListener(view -> {
            BasicUtils.setHideKeyboard(this);
            editingView.getLengthCounter().setVisibility(View.INVISIBLE);
        });

        editingView.getIntroductionField().setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                editingView.getLengthCounter().setVisibility(View.VISIBLE);

                // The 500 ms delay lets the layout settle, for example after the keyboard opens,
                // before measuring.
                sl.postDelayed(() -> {
                    //auto scroll to bottom
                    View child = sl.getChildAt(sl.getChildCount() - 1);
                    // Scrolls by the distance between the content's bottom and the visible bottom,
                    // e.g. child bottom 2000 plus padding 20 minus (scrollY 800 plus height 1000)
                    // scrolls down 220 pixels.
                    int diff = child.getBottom() + sl.getPaddingBottom();
                    int offset = sl.getScrollY() + sl.getHeight();
                    sl.smoothScrollBy(0, diff - offset);

                }, 500);
            }
        });
    }//end init()

    private Thread uploadProfile() {
        return new Thread(() -> {
            // The monitor is held for the whole run, so two saves started in a row run one after
            // the other rather than mixing their counts.
            synchronized (taskQueue) {
                int taskTotalNumber = 0;
                boolean hasProfileTask = false;
                boolean hasAvatarTask = false;

                //upload edit data
                if(requestPersonEdit != null) {
                    // The upload is only started here; its result comes later through the repo's
                    // LiveData.
                    editRepo.uploadPersonalEditData(StyleUserEditActivity.this, requestPersonEdit);
                    taskTotalNumber += 1;
                    hasProfileTask = true;
                }

                //upload base64 string
                if(!TextUtils.isEmpty(imgBase64String)) {
                    // Skipped when no new avatar was encoded, which lowers the number of callbacks
                    // to wait for to one.
                    uploadAvatarRepo.uploadUserAvatar(
                            StyleUserEditActivity.this,
                            new RequestUploadAvatar(imgBase64String));
                    taskTotalNumber += 1;
                    hasAvatarTask = true;
                }

                //wait until every started task has called back
                while(taskQueue.size() < taskTotalNumber) {
                    // onDestroy notifies the queue, so a save whose screen is gone wakes here and
                    // leaves without touching the views.
                    if (isDestroyed()) return;
                    try {
                        Log.v(_TAG, String.format(""
                                + " \n==================== task start uploading... ===================="
                                + " \nfunc: uploadEditingData \nmsg: task queue's size < %d, wait! \nsize = %d", taskTotalNumber, taskQueue.size()));
                        // Releases the monitor so the observer callbacks on the main thread can
                        // add their entries.
                        taskQueue.wait();

                    } catch (InterruptedException e) {
                        // An interrupt only logs; the loop condition is checked again and waiting
                        // resumes.
                        Log.e(_TAG, String.format(" \nfunc: uploadProfile \nInterruptedException: %s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }

                Log.v(_TAG, String.format(""
                        + " \n==================== task finish! ==================== "
                        + " \nfunc = uploadProfile \nmsg: uploading finish!"));

                // Emptied so the next save counts its callbacks from zero.
                taskQueue.clear();
                progressbar.dismiss(this);

                // A failed profile upload is reported first and the avatar result is then not
                // checked; a missing response shows the generic server-error text.
                ResponseBaseHasResult profileResponse = editObserver.getValue();
                if(hasProfileTask && profileResponse == null) {
                    showFailedAlert(null);
                }
                else if(hasProfileTask && profileResponse.getResultCode() != APIResultCode.SUCCESS.getValue()) {
                    showFailedAlert(profileResponse.getMessage());
                }
                else {
                    // Reached only when the profile upload succeeded or was not run.
                    ResponseBaseHasResult avatarResponse = uploadAvatarObserver.getValue();
                    if(hasAvatarTask && avatarResponse == null) {
                        showFailedAlert(null);
                    }
                    else if(hasAvatarTask && avatarResponse.getResultCode() != APIResultCode.SUCCESS.getValue()) {
                            showFailedAlert(avatarResponse.getMessage());
                    }
                    else {
                        // Success posts the editing event and runs the back handling on the UI
                        // thread, because this code runs on the worker thread.
                        EventBus.getDefault().post(new StyleUserEvent(StyleUserEvent.ACTION.EDITING_PROGRESS));
                        runOnUiThread(this::onBackPressed);
                    }

                }
            }
        });
    }//end uploadProfile()

    private void updateUI() {
        try {
            // Dismissed before the null check, so it is hidden even when no profile was passed and
            // nothing else is filled in.
            progressbar.dismiss(this);

            if(profile == null) {
                return;
            }

            //user status
            hasHeight = profile.getHeight() != null;
            // Initial state of the save gate, matching the rules the change listeners apply later.
            hasNickName = !TextUtils.isEmpty(profile.getNickName());

            //user image
            Glide.with(this)
                    .asBitmap()
                    .load(profile.getAvatarUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            editingView.getUserAvatarImage().setImageBitmap(resource);
                            // Only the bitmap is kept; nothing is encoded here, so an unchanged
                            // avatar is not uploaded again.
                            avatarBitmap = resource;
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });

            //user data
            editingView.setNickname(profile.getNickName());
            // With no height the empty string is shown instead of the text null.
            editingView.setHeight(String.valueOf(hasHeight ? profile.getHeight() : ""));
            editingView.setBirthday(profile.getBirthday());
            editingView.setBirthdayVisibility(profile.isAgeVisibility(), profile.isStarSignVisibility());
            editingView.setArea(profile.getArea());
            editingView.setAreaVisibility(profile.isAreaVisibility());
            editingView.setIntroductionField(profile.getIntroduction());

            //nickname field & height field
            long today = DateUtils.toTimestamp(System.currentTimeMillis()).toLocalDateTime().toLocalDate().toEpochDay();
            // A null last-modify time is treated as 0, the far past, so the fields come out
            // unlocked. Days are compared as whole local dates: last on day 100 and today 107
            // gives 7, still locked; day 108 unlocks.
            long last = DateUtils.toTimestamp(profile.getLastModifyTime() == null ? 0 : profile.getLastModifyTime()).toLocalDateTime().toLocalDate().toEpochDay();

            boolean verify = (today - last) > 7 ? true : false;     //過7天才能修改
            editingView.setNicknameAndHeightFieldsAppearance(this, verify);

            //area field
            boolean hasArea = profile.getArea() != null;
            editingView.setAreaFieldsAppearance(this, hasArea);     //有無開啟選項

            //birthday field
            boolean isModified = profile.isBirthdayModifiedStatus();
            editingView.setBirthdayFieldsAppearance(this, !isModified, profile.isAgeVisibility(), profile.isStarSignVisibility());   //第一次可以編輯

        } catch (NullPointerException e) {
            // Any null value in the profile lands here and skips the remaining fill-in steps,
            // leaving later fields unset.
            Log.e(_TAG, String.format(" \nfunc: updateUI \nNullPointerException: %s", e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    private void goToAvatarPage() {
        //push current image
        Intent intent = new Intent(StyleUserEditActivity.this, StyleUserAvatarActivity.class);
        // The flag tells the avatar page to offer the camera.
        intent.putExtra(StyleConst.SHOW_CAMERA, true);

        if(avatarBitmap != null) {
            // Sticky so the avatar page can still receive it after it starts. As this activity is
            // itself registered for Bitmap, the post also reaches onEvent here, which encodes the
            // current bitmap so it will be uploaded on save.
            EventBus.getDefault().postSticky(avatarBitmap);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
    }

    private void showFailedAlert(String message) {
        // A null message means no response was received, and the generic server-error text is used
        // instead.
        String msg = message == null ? getString(R.string.activity_style_user_alert_server_error) : message;

        // Built on the UI thread because this is called from the upload thread; it is not
        // cancelable, so only the OK button closes it.
        runOnUiThread(() -> new AlertDialog.Builder(StyleUserEditActivity.this)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.activity_style_user_alert_btn_ok), (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false)
                .show());
    }
}
