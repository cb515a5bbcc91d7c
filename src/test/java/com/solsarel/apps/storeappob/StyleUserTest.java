/*
 * Drives the style-user screens through their views: styleTab logs in, then the tests open my
 * profile or another user's, the fans and following lists, the edit screen and the avatar screen,
 * and check both the texts shown and the server's JSON records that personal() looks up.
 * MediaStandIn answers the media store so an inserted photo's bytes can be written and read back,
 * and the MediaBitmaps shadow decodes those bytes for real. The editing test changes the default
 * time zone, and restoreZone puts it back after every test. Every test runs on a 400 by 1400 dp
 * screen.
 */
package com.solsarel.apps.storeappob;

import static com.solsarel.apps.storeappob.StyleWallTest.clickable;
import static com.solsarel.apps.storeappob.StyleWallTest.find;
import static com.solsarel.apps.storeappob.StyleWallTest.row;
import static com.solsarel.apps.storeappob.StyleWallTest.styleTab;
import static com.solsarel.apps.storeappob.StyleWallTest.texts;
import static com.solsarel.apps.storeappob.StyleWallTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.JsonObject;
import com.solsarel.apps.storeappob.controller.activities.StyleFansAndFollowActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleUserActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleUserAvatarActivity;
import com.solsarel.apps.storeappob.controller.activities.StyleUserEditActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

/** Style users (jobs 5-8 of the style part): profiles, fans and following, editing my profile, the avatar. */
@RunWith(AndroidHost.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = StyleUserTest.MediaBitmaps.class)
public class StyleUserTest {
    /**
     * Read when the class loads, before any test changes the zone, so restoreZone always returns
     * to the zone the JVM started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; because DAY is a long, products such as 370 * DAY (about
     * 3.2e10) are computed in long and do not overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** The host's media store (Android's MediaProvider): each inserted image is kept in memory. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Counts inserts, so the first image gets id 1, the next id 2, and so on.
         */
        private int rows;

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, ++rows);
            // A one-element array lets the stream suppliers swap in new bytes after a write; it
            // starts empty, so a read before any write yields no bytes.
            byte[][] image = {new byte[0]};
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            // Each read opens a fresh stream over whatever bytes were last stored.
            resolver.registerInputStreamSupplier(item, () -> new ByteArrayInputStream(image[0]));
            resolver.registerOutputStreamSupplier(item, () -> new ByteArrayOutputStream() {
                // Written bytes are stored only when the stream is closed, so a reader sees a
                // finished image, never half of one.
                @Override public void close() { image[0] = toByteArray(); }
            });
            return item;
        }

        /**
         * Only insert and streams are needed by the avatar test; query answers null, and delete
         * and update change nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/*"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** MediaStore.Images.Media.getBitmap as Android has it (Robolectric's own answers a made-up 100x100 picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream; decodeStream gives null for bytes that are not
            // an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @After
    public void restoreZone() {
        // Runs after each test, so the zone set by editingMyProfileSavesItAndTheProfileShowsIt
        // does not leak into later tests in the same JVM.
        TimeZone.setDefault(ZONE);
    }

    /**
     * The decor view roots the whole window, so texts() and withText() also see the action bar.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the nickname on the style tab and answers my profile once it shows. */
    private static AppCompatActivity myProfile(Activity main) throws Exception {
        // Tapping the app bar title on the style tab opens my profile as the next activity.
        main.findViewById(R.id.appbar_title).performClick();
        AppCompatActivity mine = (AppCompatActivity) Screens.follow(main);
        assertTrue(mine instanceof StyleUserActivity);
        // A text such as "0  收藏" (digits, two spaces, label) shows the profile's counts have
        // arrived.
        assertTrue(Screens.await(() -> texts(screen(mine)).stream().anyMatch(text -> text.matches("\\d+  收藏"))));
        return mine;
    }

    private static AppCompatActivity editScreen(AppCompatActivity mine) throws Exception {
        // clickable walks up from the label to the view that holds the click listener.
        clickable(withText(screen(mine), "編輯")).performClick();
        AppCompatActivity edit = (AppCompatActivity) Screens.follow(mine);
        assertTrue(edit instanceof StyleUserEditActivity);
        return edit;
    }

    /** Has the host's task list name this activity as the one on top, as Android reports it. */
    private static void onTop(Activity activity) {
        // Builds one AppTask whose topActivity is this activity and makes it the only task the
        // ActivityManager reports.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = activity.getComponentName();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        shadowOf(activity.getSystemService(ActivityManager.class)).setAppTasks(List.of(task));
    }

    /**
     * Linear search of the server's personals by PersonalId, null when none matches; Gson hands
     * back the live object, so addProperty on it changes the data the server serves.
     */
    private static JsonObject personal(String id) {
        for (var p : AppProcess.server().data().getAsJsonArray("personals"))
            if (p.getAsJsonObject().get("PersonalId").getAsString().equals(id)) return p.getAsJsonObject();
        return null;
    }

    private static int age(String birthday) {
        // Whole years from the birthday to today, computed at run time so the expected strings
        // stay right; the count goes up on the birthday itself.
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    @Test
    public void profilesShowMineWithItsProgressAndAnothersWithItsTabsAndFollow() throws Exception {
        AppCompatActivity main = styleTab("chen.work@mail.example", "Work5678");
        AppCompatActivity mine = myProfile(main);
        // "1 / 3" is the profile-progress count that editingMyProfileSavesItAndTheProfileShowsIt
        // later sees become "2 / 3".
        assertTrue(texts(screen(mine)).containsAll(List.of("陳怡君", "完成個人資料", "1 / 3", "大頭貼照", "身高", "近期開放", "0  收藏")));

        // Wall rows 0 and 1 are the groups and row 2 the sort row, so row 4 is the second style
        // tile.
        row(main.findViewById(R.id.style_wall_rv), 4).findViewById(R.id.avatar_click_button).performClick();   // S3003 by P1001
        AppCompatActivity other = (AppCompatActivity) Screens.follow(main);
        assertTrue(Screens.await(() -> texts(screen(other)).contains("1  穿搭")));
        List<String> header = texts(screen(other));
        assertTrue(header.toString(), header.containsAll(List.of("追蹤", "小美穿搭日記", "162cm  " + age("1995-03-12") + "歲  臺北市",
                "上班族的日常穿搭", "2  收藏")));
        // The follower count is the text just before the "粉絲" label.
        assertEquals("1", header.get(header.indexOf("粉絲") - 1));
        assertFalse(header.contains("完成個人資料"));

        RecyclerView grid = other.findViewById(R.id.style_user_content_rv);
        // One tile plus the footer row gives 2; after the tap below, two collected posts give 3.
        assertTrue(Screens.await(() -> grid.getAdapter().getItemCount() == 1 + 1));   // the tiles and the footer
        withText(screen(other), "2  收藏").performClick();
        assertTrue(Screens.await(() -> grid.getAdapter().getItemCount() == 2 + 1));

        // Following turns the second header text into "追蹤中", raises the follower count from 1 to 2
        // and adds P1001 to P1004's Follows on the server.
        clickable(withText(screen(other), "追蹤")).performClick();
        assertTrue(Screens.await(() -> texts(screen(other)).get(1).equals("追蹤中")
                && texts(screen(other)).get(texts(screen(other)).indexOf("粉絲") - 1).equals("2")));
        assertTrue(personal("P1004").getAsJsonArray("Follows").toString().contains("P1001"));
    }

    @Test
    public void profileTitleBarNamesMyPageOrAnothers() throws Exception {
        AppCompatActivity main = styleTab("chen.work@mail.example", "Work5678");
        assertEquals("我的主頁", myProfile(main).getSupportActionBar().getTitle().toString());
        row(main.findViewById(R.id.style_wall_rv), 4).findViewById(R.id.avatar_click_button).performClick();
        assertEquals("個人主頁", ((AppCompatActivity) Screens.follow(main)).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void fansAndFollowingListsToggleARowsFollow() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        // Row 3 is the first style tile, after the two groups and the sort row.
        row(main.findViewById(R.id.style_wall_rv), 3).findViewById(R.id.avatar_click_button).performClick();   // S3005 by P2001
        AppCompatActivity other = (AppCompatActivity) Screens.follow(main);
        assertTrue(Screens.await(() -> withText(screen(other), "粉絲") != null));
        clickable(withText(screen(other), "粉絲")).performClick();
        AppCompatActivity lists = (AppCompatActivity) Screens.follow(other);
        assertTrue(lists instanceof StyleFansAndFollowActivity);
        RecyclerView list = lists.findViewById(R.id.content_rv);
        // Each row gives its name and then its follow text; the row named "怡君" shows no follow
        // text.
        assertTrue(Screens.await(() -> texts(list).equals(List.of("小美穿搭日記", "追蹤", "怡君", "時尚小編", "追蹤"))));
        assertTrue(texts(screen(lists)).containsAll(List.of("3  粉絲", "0  追蹤名單")));

        // Following from row 0 changes only that row's text and adds P1001 to P1003's Follows.
        row(list, 0).findViewById(R.id.style_follow_view_follow_btn).performClick();
        assertTrue(Screens.await(() -> texts(list).equals(List.of("小美穿搭日記", "追蹤中", "怡君", "時尚小編", "追蹤"))));
        assertTrue(personal("P1003").getAsJsonArray("Follows").toString().contains("P1001"));

        // Switching to the empty following tab leaves only the empty-list message.
        withText(screen(lists), "0  追蹤名單").performClick();
        assertTrue(Screens.await(() -> texts(list).equals(List.of("目前還沒有追蹤任何人"))));
    }

    @Test
    public void unfollowingFromMyFollowingListReloadsItAndItsCount() throws Exception {
        AppCompatActivity mine = myProfile(styleTab("chen.home@mail.example", "Chen1234"));
        clickable(withText(screen(mine), "追蹤中")).performClick();
        AppCompatActivity lists = (AppCompatActivity) Screens.follow(mine);
        // Called right after the list opens, so the task list already names the list screen as the
        // top activity.
        onTop(lists);
        RecyclerView list = lists.findViewById(R.id.content_rv);
        assertTrue(Screens.await(() -> texts(list).equals(List.of("官方穿搭師", "追蹤中"))));

        // Unfollowing the only entry reloads the list to the empty message and the count to 0, and
        // empties P1003's Follows on the server.
        row(list, 0).findViewById(R.id.style_follow_view_follow_btn).performClick();
        assertTrue(Screens.await(() -> texts(list).equals(List.of("目前還沒有追蹤任何人")) && texts(screen(lists)).contains("0  追蹤名單")));
        assertEquals("[]", personal("P1003").getAsJsonArray("Follows").toString());
    }

    @Test
    public void editingMyProfileSavesItAndTheProfileShowsIt() throws Exception {
        // behind UTC, where a day kept as UTC midnight shows as the day before
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        AppCompatActivity mine = myProfile(styleTab("chen.work@mail.example", "Work5678"));
        AppCompatActivity edit = editScreen(mine);
        View save = edit.findViewById(R.id.style_user_edit_save);
        assertEquals("陳怡君", ((TextView) edit.findViewById(R.id.edit_nickname_ed)).getText().toString());
        // Save stays disabled until a field changes.
        assertFalse(save.isEnabled());

        ((TextView) edit.findViewById(R.id.edit_height_ed)).setText("165");
        assertTrue(save.isEnabled());
        edit.findViewById(R.id.edit_area_tv).performClick();
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's value is taken only once the positive button is pressed; the label check
        // below shows the area chosen.
        find(areas.getWindow().getDecorView(), NumberPicker.class).setValue(7);
        areas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> ((TextView) edit.findViewById(R.id.edit_area_tv)).getText().toString().equals("臺中市")));
        edit.findViewById(R.id.edit_checkbox).performClick();
        withText(screen(edit), "顯示年齡").performClick();
        ((TextView) edit.findViewById(R.id.edit_intro_ed)).setText("週末愛逛街");
        // The introduction is five characters long, out of a limit of 30, hence "5/30".
        assertEquals("5/30", ((TextView) edit.findViewById(R.id.edit_counter)).getText().toString());

        edit.findViewById(R.id.edit_birthday_tv).performClick();
        assertTrue(Screens.await(() -> edit.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null));
        View picker = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("DATE_PICKER")).getDialog().getWindow().getDecorView();
        // Switches the material date picker from its calendar to its text field.
        picker.findViewById(R.id.mtrl_picker_header_toggle).performClick();
        Screens.settle(100);
        // The text field takes the date as month/day/year, while the edit screen shows it as year,
        // month and day separated by spaces.
        find(picker.findViewById(R.id.mtrl_picker_text_input_date), EditText.class).setText("03/15/1992");
        picker.findViewById(R.id.confirm_button).performClick();
        assertEquals("1992 03 15", ((TextView) edit.findViewById(R.id.edit_birthday_tv)).getText().toString());

        save.performClick();
        // A successful save closes the edit screen.
        assertTrue(Screens.await(edit::isFinishing));
        JsonObject saved = personal("P1004");
        assertEquals(165, saved.get("Height").getAsInt());
        assertEquals("臺中市", saved.get("Area").getAsString());
        assertEquals("1992-03-15", saved.get("BirthDay").getAsString());
        assertEquals("週末愛逛街", saved.get("Introduction").getAsString());
        // Both visibility flags end up true after the checkbox tap and the age-visibility tap
        // above.
        assertTrue(saved.get("AgeVisibility").getAsBoolean() && saved.get("AreaVisibility").getAsBoolean());
        // With height set, the progress count rises from "1 / 3" to "2 / 3".
        assertTrue(Screens.await(() -> texts(screen(mine)).containsAll(List.of("165cm  " + age("1992-03-15") + "歲  臺中市", "週末愛逛街", "2 / 3"))));
        AppCompatActivity again = editScreen(mine);
        // Opening the editor again in a zone behind UTC must still show the same day that was
        // saved, not the day before.
        assertEquals("1992 03 15", ((TextView) again.findViewById(R.id.edit_birthday_tv)).getText().toString());

        // the editor left while a save is on its way: the save ends with it
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        clickable(withText(screen(mine), "編輯")).performClick();
        // Built by hand from the next started intent, so the test controls the editor's lifecycle
        // and can destroy it at will.
        ActivityController<StyleUserEditActivity> leaving = Robolectric.buildActivity(StyleUserEditActivity.class, Screens.nextStarted(mine)).setup();
        ((TextView) leaving.get().findViewById(R.id.edit_height_ed)).setText("166");
        CountDownLatch gate = new CountDownLatch(1);
        // The gate holds the "personaledit" request at the server, so the save is still waiting
        // when the editor is destroyed.
        Runnable back = StyleWallTest.answers("personaledit", gate);
        try {
            leaving.get().findViewById(R.id.style_user_edit_save).performClick();
            leaving.pause().stop().destroy();
        } finally {
            // Opening the gate and restoring the dispatcher in finally frees the request and the
            // server even if a step above fails.
            gate.countDown();
            back.run();
        }
        // No thread started since the snapshot may still hold StyleUserEditActivity in its stack.
        assertTrue(Screens.await(() -> !StyleWallTest.runs(StyleUserEditActivity.class, earlier)));
    }

    @Test
    public void editScreenOfAUserWithoutBirthdayShowsTheStoredFieldsAndLocksARecentNickname() throws Exception {
        AppCompatActivity main = styleTab("chen.work@mail.example", "Work5678");
        // These records change before the profile opens, so the edit screen reads them.
        personal("P1004").addProperty("Area", "臺南市");
        personal("P1004").addProperty("Introduction", "你好");
        personal("P1004").addProperty("Height", 158);
        // Three days since the last change is under the week the test name gives, so nickname and
        // height stay locked.
        personal("P1004").addProperty("LastModifyTime", System.currentTimeMillis() - 3 * DAY);
        AppCompatActivity edit = editScreen(myProfile(main));
        assertFalse(edit.findViewById(R.id.edit_nickname_ed).isEnabled() || edit.findViewById(R.id.edit_height_ed).isEnabled());
        assertEquals("臺南市", ((TextView) edit.findViewById(R.id.edit_area_tv)).getText().toString());
        assertEquals("你好", ((TextView) edit.findViewById(R.id.edit_intro_ed)).getText().toString());
        // With no birthday stored, the birthday field stays open.
        assertTrue(edit.findViewById(R.id.edit_birthday_tv).isEnabled());

        // Saving with nothing changed keeps the stored area and introduction.
        edit.findViewById(R.id.style_user_edit_save).performClick();
        assertTrue(Screens.await(edit::isFinishing));
        assertEquals("臺南市", personal("P1004").get("Area").getAsString());
        assertEquals("你好", personal("P1004").get("Introduction").getAsString());
    }

    @Test
    public void nicknameAndHeightUnlockAWeekAfterTheLastChangeSaveNeedsBothAndABirthdayIsSetOnce() throws Exception {
        AppCompatActivity main = styleTab("chen.home@mail.example", "Chen1234");
        // 370 days back is well past a week, so nickname and height unlock.
        personal("P1003").addProperty("LastModifyTime", System.currentTimeMillis() - 370 * DAY);   // last year, a few days later in the year
        AppCompatActivity edit = editScreen(myProfile(main));
        View save = edit.findViewById(R.id.style_user_edit_save);
        TextView nickname = edit.findViewById(R.id.edit_nickname_ed), height = edit.findViewById(R.id.edit_height_ed);
        // A stored birthday locks its field and shows in year, month, day order.
        assertFalse(edit.findViewById(R.id.edit_birthday_tv).isEnabled());
        assertEquals("1990 11 02", ((TextView) edit.findViewById(R.id.edit_birthday_tv)).getText().toString());
        assertTrue(nickname.isEnabled() && height.isEnabled());

        // 50 and 201 are refused and 51 accepted, so save follows the height's range.
        height.setText("50");
        assertFalse(save.isEnabled());
        height.setText("201");
        assertFalse(save.isEnabled());
        height.setText("51");
        assertTrue(save.isEnabled());
        // A nickname of only spaces counts as empty and disables save.
        nickname.setText("  ");
        assertFalse(save.isEnabled());
        nickname.setText("小君");
        assertTrue(save.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsViewedFromAProfileAndChangedFromTheEditScreenWithASquareCrop() throws Exception {
        // Registers MediaStandIn under the MediaStore authority, so the resolver's insert reaches
        // it.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first insert answers the external images URI with id 1 appended.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(photo)) {
            // A 300 by 200 PNG; closing the stream stores its bytes for the gallery pick below.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted up front, so no permission request stops the camera and gallery steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppCompatActivity mine = myProfile(styleTab("chen.work@mail.example", "Work5678"));

        find(screen(mine), ShapeableImageView.class).performClick();
        Activity viewer = Screens.follow(mine);
        assertTrue(viewer instanceof StyleUserAvatarActivity);
        // On a profile the avatar screen hides its camera button; opened from the edit screen it
        // shows it.
        assertEquals(View.INVISIBLE, cameraButton(viewer).getVisibility());

        AppCompatActivity edit = editScreen(mine);
        ((TextView) edit.findViewById(R.id.edit_height_ed)).setText("160");
        edit.findViewById(R.id.edit_camera_btn).performClick();
        AppCompatActivity avatar = (AppCompatActivity) Screens.follow(edit);
        assertEquals(View.VISIBLE, cameraButton(avatar).getVisibility());
        cameraButton(avatar).performClick();
        // Waits for the one fragment the camera button adds to have its view before its gallery
        // action is tapped.
        assertTrue(Screens.await(() -> avatar.getSupportFragmentManager().getFragments().size() == 1
                && avatar.getSupportFragmentManager().getFragments().get(0).getView() != null));
        avatar.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_gallery).performClick();

        // the gallery answers the picked photo, then the crop screen does its work
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the picked photo back as if the gallery had answered RESULT_OK.
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // UCropActivity runs for real and finishes during setup; its result code and intent are
        // then handed back to the avatar screen.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertTrue(cropper.isFinishing());
        shadowOf(avatar).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        avatar.onBackPressed();
        // Leaving the avatar screen uploads nothing; the avatar reaches the server only when the
        // profile is saved.
        assertNull(AppProcess.server().avatar("P1004"));
        edit.findViewById(R.id.style_user_edit_save).performClick();
        assertTrue(Screens.await(() -> AppProcess.server().avatar("P1004") != null));
        byte[] sent = AppProcess.server().avatar("P1004");
        Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Cropping the 300 by 200 photo to a square gives 200 by 200, its shorter side.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
    }

    /** The camera button that StyleUserAvatarView puts in its toolbar (a plain ImageButton, unlike the toolbar's own). */
    private static ImageButton cameraButton(Activity avatar) {
        // Keeps the last match in tree order and answers null when there is none; the exact class
        // check passes over ImageButton subclasses.
        ImageButton[] found = new ImageButton[1];
        forEach(screen(avatar), v -> {
            if (v.getClass() == ImageButton.class) found[0] = (ImageButton) v;
        });
        return found[0];
    }

    /**
     * Visits the root before its children, depth first, in child order.
     */
    private static void forEach(View root, Consumer<View> action) {
        action.accept(root);
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) forEach(((ViewGroup) root).getChildAt(k), action);
    }
}
