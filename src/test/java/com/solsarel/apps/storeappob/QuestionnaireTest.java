/*
 * Runs questionnaires A, B and C end to end with a saved session, and holds the static helpers
 * that QuestionnaireRulesTest imports. Each helper that acts on a view then calls settle, which
 * waits for the database executor and idles the main looper in turn until neither has work left,
 * so assertions see async writes and the UI updates that follow them. Views are found by walking
 * the visible tree under the fragment container, so hidden steps and fields are skipped.
 * Submissions are read back as JSON from the questionnaire and picture payloads that
 * AppProcess.server() records. Each test runs between logInWatchingThreads and assertNoThreadDied,
 * which install and then restore the default uncaught-exception handler.
 */
package com.solsarel.apps.storeappob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsarel.apps.storeappob.controller.activities.QuestionnaireAActivity;
import com.solsarel.apps.storeappob.controller.activities.QuestionnaireBActivity;
import com.solsarel.apps.storeappob.controller.activities.QuestionnaireCActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.model.api.common.ModelLoginLocalData;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.view.ComponentQuUnitCardView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidHost;
import standin.AppProcess;
import standin.Screens;

/** Questionnaires A, B and C as the host starts them, logged in: filled in, resumed and submitted to the stand-in. */
@RunWith(AndroidHost.class)
public class QuestionnaireTest {

    /**
     * Throwables from threads that died uncaught during the current test; cleared at each log-in
     * and shared with the rules tests through the static helpers.
     */
    private static final List<Throwable> threadDeaths = new ArrayList<>();
    /**
     * Handler in place before the test, put back by assertNoThreadDied.
     */
    private static Thread.UncaughtExceptionHandler hostHandler;

    @Before
    public void logIn() {
        logInWatchingThreads();
    }

    @After
    public void noThreadDied() {
        assertNoThreadDied();
    }

    /** Stores a seed session as a log-in does; an exception that kills a thread would end the app's process. */
    static void logInWatchingThreads() {
        threadDeaths.clear();
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Thread deaths are recorded here instead of being passed on, so the test can fail on them
        // rather than lose the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threadDeaths.add(e));
        // The member ID saved here is the MemberID that received later expects in every
        // submission.
        AccountUtils.saveLoginData(RuntimeEnvironment.getApplication(), new ModelLoginLocalData("C1003", "seed-access-chen", "seed-refresh-chen"));
    }

    static void assertNoThreadDied() {
        // The handler is restored before the assertion, so it is back in place even when the test
        // fails; the failure message lists the recorded throwables.
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        assertTrue(String.valueOf(threadDeaths), threadDeaths.isEmpty());
    }

    // region helpers: the screens' real views, the main looper and the database thread pool
    static <T extends Activity> T start(Class<T> screen) {
        // setup takes the activity through create, start and resume; settle then lets its database
        // reads and posted work finish.
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper and the database pool until neither has work left. */
    static void settle() {
        // This cast assumes the app's write executor is a ThreadPoolExecutor, whose task counts
        // the loop compares.
        ThreadPoolExecutor db = (ThreadPoolExecutor) OBDatabase.databaseWriteExecutor;
        // The two loops feed each other: idling the looper can submit database tasks, and finished
        // tasks can post back to the looper. So the loop repeats until the counts match after an
        // idle; these JDK counts are approximate by contract.
        do {
            Screens.await(() -> db.getCompletedTaskCount() == db.getTaskCount());
            shadowOf(Looper.getMainLooper()).idle();
        } while (db.getCompletedTaskCount() != db.getTaskCount());
    }

    /** Lets this much app time pass (animations, delayed steps). */
    static void later(long millis) {
        // idleFor moves the paused main-looper clock forward and runs the tasks that fall due,
        // such as delayed steps or animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A root that is invisible or gone returns nothing, and neither do its children, so hidden
        // fields and options are never matched.
        if (root.getVisibility() != View.VISIBLE) return found;
        // Pre-order: a root comes before its children, and children go in index order, so index 0
        // is the first visible match from the top.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The buttons of the step on screen. */
    static List<Button> options(Activity a) {
        return views(a.findViewById(R.id.fragment_container), Button.class);
    }

    static void click(View... targets) {
        for (View target : targets) {
            target.performClick();
            // Settling after each tap makes the next tap see the state the previous one left,
            // which toggle sequences such as 3, 2, 2 depend on.
            settle();
        }
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) click(a.findViewById(id));
    }

    static void type(Activity a, String text) {
        // The text is set without any change of focus, unlike enter, so only the field's own text
        // handling runs, such as the length limits the rules tests check.
        views(a.findViewById(R.id.fragment_container), EditText.class).get(0).setText(text);
        settle();
    }

    /** Types a number into the step's field and leaves the field, as a tap elsewhere does. */
    static void enter(Activity a, String number) {
        EditText field = views(a.findViewById(R.id.fragment_container), EditText.class).get(0);
        // Gaining and then losing focus runs any focus-change handling, which the A5 rules test
        // relies on when eleven digits become 200.
        field.requestFocus();
        field.setText(number);
        field.clearFocus();
        settle();
    }

    /** The value a measurement card shows, or null while its value row is hidden. */
    static String shown(ComponentQuUnitCardView card) {
        // isShown is false when the view or any ancestor is not visible, so a card with a hidden
        // value row gives null, as in the reopened A6 list.
        return card.findViewById(R.id.valueLayout).isShown() ? ((TextView) card.findViewById(R.id.qu_unit_cardview_value)).getText().toString() : null;
    }

    /** Answers the picker that the screen started as the camera does, with a photo of this colour. */
    static void takePhoto(Activity a, int colour) {
        // Takes the next intent the activity started for a result; the reply is RESULT_OK with a
        // 40 by 30 bitmap under the "data" extra.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        settle();
    }

    static Button next(Activity a) {
        return a.findViewById(R.id.questionnaire_next_btn);
    }

    static void goOn(Activity a) {
        click(next(a));
    }

    /** Rates the pictures of the style pager (A1, B3) one page after the other, as the pager slides on. */
    static void rate(Activity a, int count) {
        ViewPager pager = views(a.findViewById(R.id.fragment_container), ViewPager.class).get(0);
        for (int i = 0; i < count; i++) {
            // The current page is found by a tag equal to its index. The 400 ms let the pager
            // slide, so the next pass taps the new page.
            click(pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.item_like_button));
            later(400);
        }
    }

    /** Drags a ruler by this many pixels to the left (its value grows one per 10 dp). */
    static void drag(View ruler, float dx) {
        // All three events share time t. Down is at x = 200, and move and up are at 200 - dx, so
        // dx = 50 ends at 150 (leftward) and dx = -30 ends at 230 (rightward); y stays at 10.
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 200 - dx * move[1], 10, 0));
        settle();
    }

    static Dialog dialog() {
        // The latest dialog shown by any screen; callers read it right after the action that opens
        // it, so it is not a stale one.
        return ShadowDialog.getLatestDialog();
    }

    /** The exit dialog's button: continue (stay) or next (leave). */
    static void exit(Activity a, int button) {
        click(a, R.id.questionnaire_exit);
        click(dialog().findViewById(button));
        // The 200 ms cover the dialog closing and, when leaving, the screen finishing.
        later(200);
    }

    static String step(Activity a) {
        // Simple class name of the fragment now in the container; this throws if the container
        // holds none.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName();
    }

    static JsonObject received(int model) {
        // Exactly one questionnaire must arrive; Model is 1, 2 or 3 for A, B and C in these tests,
        // and MemberID must match the saved session.
        assertTrue(Screens.await(() -> AppProcess.server().questionnaires().size() == 1));
        JsonObject sent = AppProcess.server().questionnaires().get(0).getAsJsonObject();
        assertEquals(model, sent.get("Model").getAsInt());
        assertEquals("C1003", sent.get("MemberID").getAsString());
        return sent;
    }

    /** The Answer sent for this sequence, as JSON text. */
    static String answer(JsonObject sent, int sequence) {
        // The first Content entry with a matching Sequence gives its Answer serialised back to
        // JSON text; null means no entry has that sequence.
        for (var content : sent.getAsJsonArray("Content"))
            if (content.getAsJsonObject().get("Sequence").getAsInt() == sequence) return content.getAsJsonObject().get("Answer").toString();
        return null;
    }
    // endregion

    private QuestionnaireAActivity a;

    @Test
    public void questionnaireAFromFirstStepToFinishedIsSent() {
        a = start(QuestionnaireAActivity.class);
        // Entry k - 1 answers step Ak; A13 and A14 are left empty because both are optional.
        Runnable[] answers = {
                () -> rate(a, 18),
                () -> click(a, R.id.a2_option_airspace, R.id.a2_option_agnes_b),
                () -> click(a, R.id.a3_option_cool_color_tone),
                () -> click(a, R.id.a4_anycolors),
                () -> {
                    List<ComponentQuUnitCardView> units = views(a.findViewById(R.id.fragment_container), ComponentQuUnitCardView.class);
                    click(units.get(0));
                    // The height is typed as 172 and the weight card's ruler is dragged 30 px
                    // rightward; the submission below expects Height 172 and Weigh 52.
                    enter(a, "172");
                    click(units.get(1));
                    drag(a.findViewById(R.id.ruler_view), -30);
                },
                () -> {
                    List<ComponentQuUnitCardView> parts = views(a.findViewById(R.id.fragment_container), ComponentQuUnitCardView.class);
                    click(parts.get(0));
                    drag(a.findViewById(R.id.frag_a6_ruler_view), 50);
                    click(parts.get(3));
                    enter(a, "104");
                    // After two parts are set, the test leaves through the exit dialog and
                    // reopens; only the two answered cards still show a value, and their values
                    // are sent as ShoulderWidth and HipCircumference.
                    exit(a, R.id.questionnaire_finished_dialog_btn_next);
                    a = start(QuestionnaireAActivity.class);
                    assertEquals("QuestionnaireA6Fragment", step(a));
                    List<String> kept = new ArrayList<>();
                    for (ComponentQuUnitCardView part : views(a.findViewById(R.id.fragment_container), ComponentQuUnitCardView.class)) kept.add(shown(part));
                    assertEquals(Arrays.asList("155", null, null, "104", null), kept);
                },
                () -> click(a, R.id.a7_top_clothes_size_1, R.id.a7_top_clothes_size_2, R.id.a7_bottoms_size_0, R.id.a7_jeans_size_24,
                        R.id.a7_dress_size_0, R.id.a7_brassier_bra_32, R.id.a7_brassier_braSize_b),
                () -> click(a, R.id.a8_bigger),
                () -> click(a, R.id.a9_option_arm),
                () -> {
                    // Each run of taps ends with a choice in the dialog it opens. The second run
                    // taps face off, so the submission has Arm and Shoulder but no Face.
                    click(a, R.id.a10_option_arm, R.id.a10_option_face);
                    click(dialog().findViewById(R.id.a10_dialog_child_2));
                    later(400);
                    click(a, R.id.a10_option_face, R.id.a10_option_shoulder);
                    click(dialog().findViewById(R.id.a10_dialog_child_1));
                    later(400);
                },
                () -> click(a, R.id.a11_both),
                () -> click(a, R.id.a12_option_fit_3),
                () -> { },
                () -> { },
                () -> click(a, R.id.a15_any),
                () -> click(a, R.id.a16_option_denim),
                () -> {
                    // Each item is selected and then given segment 3; the submission has 3 for all
                    // five, with the coat sent as Outerwear.
                    for (int item : new int[]{R.id.a17_option_topClothes, R.id.a17_option_bottoms, R.id.a17_option_dress, R.id.a17_option_coat, R.id.a17_option_accessory})
                        click(a, item, R.id.a17_segment_3);
                },
                () -> {
                    click(a, R.id.a18_birthday);
                    DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
                    // The picker's preset day is confirmed, so only the yyyy-MM-dd shape of the
                    // answer is checked below.
                    click(picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button));
                },
                () -> click(a, R.id.a22_industry_IT, R.id.a22_competency_RD, R.id.a22_management_no),
                () -> click(a, R.id.a20_option_single),
                () -> {
                    shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                    click(a, R.id.a21_default_photo_container);
                    takePhoto(a, Color.RED);
                    assertTrue("the first photo shows", a.findViewById(R.id.a21_layout_container).isShown());
                    // Once the first photo shows, the container's second child starts another
                    // capture, so two pictures are sent.
                    click(((ViewGroup) a.findViewById(R.id.a21_layout_container)).getChildAt(1));
                    takePhoto(a, Color.BLUE);
                }};
        // Before each answer, Next is on only for the optional steps; after the answer it must be
        // on, and the stored step equals k until goOn moves past it.
        for (int k = 1; k <= 21; k++) {
            boolean optional = List.of(6, 12, 13, 14, 20, 21).contains(k);
            assertEquals("A" + k + " before its answer", optional, next(a).isEnabled());
            answers[k - 1].run();
            assertTrue("A" + k + " answered", next(a).isEnabled());
            assertEquals(String.valueOf(k), PreferencesUtils.getSharedPreferences(a, "QUESTIONNAIRE_A_SEQ"));
            goOn(a);
        }

        // After A21 the finished step hides Next, and the stored step stays at 21.
        assertEquals("QuestionnaireAFinishedFragment", step(a));
        assertFalse(next(a).isShown());
        assertEquals("21", PreferencesUtils.getSharedPreferences(a, "QUESTIONNAIRE_A_SEQ"));
        JsonObject sent = received(1);
        // TotalCount must equal the number of Content entries actually sent.
        assertEquals(sent.get("TotalCount").getAsInt(), sent.getAsJsonArray("Content").size());
        assertEquals("{\"Answer\":\"[101, 201]\"}", answer(sent, 2));
        assertEquals("{\"Height\":172,\"Weigh\":52}", answer(sent, 5));
        assertEquals("{\"ShoulderWidth\":155,\"HipCircumference\":104}", answer(sent, 6));
        JsonObject parts = JsonParser.parseString(answer(sent, 10)).getAsJsonObject();
        assertEquals("1", parts.get("Arm").getAsString());
        assertEquals("1-1", parts.get("Shoulder").getAsString());
        assertFalse("a part tapped off is not sent", parts.has("Face"));
        assertTrue(Screens.await(() -> AppProcess.server().pictures().size() == 1));
        JsonArray pictures = AppProcess.server().pictures().get(0).getAsJsonObject().getAsJsonArray("Pictures");
        assertEquals(2, pictures.size());
        for (JsonElement picture : pictures) {
            byte[] jpeg = Base64.getDecoder().decode(picture.getAsString());
            // The first two bytes are read with byte 1 as the high byte: bytes 0x12 then 0x34 give
            // 0x3412.
            assertEquals("a JPEG", 0xd8ff, (jpeg[1] & 0xff) << 8 | (jpeg[0] & 0xff));
        }
        assertEquals("{\"TopClothes\":[\"M\",\"L\"],\"Bottoms\":[\"S\"],\"Jeans\":[24],\"Dress\":[\"S\"],\"Brassier\":{\"Bra\":[32],\"Size\":[\"B\"]}}", answer(sent, 7));
        assertTrue(answer(sent, 18), answer(sent, 18).matches("\\{\"Answer\":\"\\d{4}-\\d{2}-\\d{2}\"}"));
        assertEquals("{\"TopClothes\":3,\"Bottoms\":3,\"Dress\":3,\"Outerwear\":3,\"Accessory\":3}", answer(sent, 17));
        // A second after finishing, the dialog with the continue button is showing.
        later(1000);
        assertNotNull(dialog().findViewById(R.id.questionnaire_finished_dialog_btn_continue));
    }

    @Test
    public void questionnaireBSubmitsEveryRowAndReturns() {
        QuestionnaireBActivity b = start(QuestionnaireBActivity.class);
        List<Button> occasions = options(b);
        // Indices 0, 2 and 4 are taken and index 6 is refused; they are sent as OptionA 1, OptionB
        // 3 and OptionC 5, each index plus one.
        click(occasions.get(0), occasions.get(2), occasions.get(4), occasions.get(6));
        assertFalse("a fourth occasion is not taken", occasions.get(6).isSelected());
        goOn(b);
        List<Button> desired = options(b);
        // Choosing index 9 makes index 1 neither selected nor enabled; index 9 goes out as 0 in
        // both Desired and Undesired.
        click(desired.get(1), desired.get(9));
        assertFalse("unlimited stands alone", desired.get(1).isSelected() || desired.get(1).isEnabled());
        goOn(b);
        click(options(b).get(9));
        goOn(b);
        // Seventeen ratings keep Next off, and the eighteenth turns it on.
        rate(b, 17);
        assertFalse(next(b).isEnabled());
        rate(b, 1);
        goOn(b);
        // The spaces around the text are trimmed in the answer sent as sequence 4.
        type(b, "  想找適合上班的外套  ");
        goOn(b);

        assertEquals("QuestionnaireBFinishedFragment", step(b));
        JsonObject sent = received(2);
        assertEquals(4, sent.get("TotalCount").getAsInt());
        assertEquals("{\"OptionA\":1,\"OptionB\":3,\"OptionC\":5,\"Other\":null}", answer(sent, 1));
        assertEquals("{\"Desired\":[0],\"Undesired\":[0]}", answer(sent, 2));
        assertEquals("{\"Answer\":\"想找適合上班的外套\"}", answer(sent, 4));
        // The finished screen stays open at first and finishes itself within the next 2000 ms.
        assertFalse(b.isFinishing());
        later(2000);
        assertTrue("the finished screen returns by itself", b.isFinishing());
    }

    @Test
    public void questionnaireCSubmitsAndOffersBooking() {
        // The controller is kept so the test can take the screen through pause, stop and destroy
        // at the end.
        ActivityController<QuestionnaireCActivity> screen = Robolectric.buildActivity(QuestionnaireCActivity.class).setup();
        settle();
        QuestionnaireCActivity c = screen.get();
        int[] bars = {R.id.c1_rating_bar_q1, R.id.c1_rating_bar_q2, R.id.c1_rating_bar_q3};
        for (int i = 0; i < bars.length; i++) {
            assertFalse(next(c).isEnabled());
            ((RatingBar) c.findViewById(bars[i])).setRating(5 - i);
            settle();
        }
        assertTrue(next(c).isEnabled());
        goOn(c);
        // Index 1 is sent as OverAll 2, index plus one, with Other null.
        click(options(c).get(1));
        goOn(c);
        type(c, "顧問很專業");
        goOn(c);

        assertEquals("QuestionnaireCFinishedFragment", step(c));
        JsonObject sent = received(3);
        assertEquals("{\"ProductExpect\":5,\"ServiceSatisfaction\":4,\"ConsultantStyle\":3}", answer(sent, 1));
        assertEquals("{\"OverAll\":2,\"Other\":null}", answer(sent, 2));
        assertEquals("{\"Answer\":\"顧問很專業\"}", answer(sent, 3));
        List<Button> finished = options(c);
        // The second finished button opens the booking dialog, which confirm closes within 100 ms;
        // the first button finishes the screen within 150 ms.
        click(finished.get(1));
        Dialog booking = dialog();
        assertTrue(booking.isShowing());
        click(booking.findViewById(R.id.dialog_confirm));
        later(100);
        assertFalse(booking.isShowing());
        click(finished.get(0));
        later(150);
        assertTrue(c.isFinishing());
        // home tapped again as the screen closes: the page is gone before its delayed step
        click(finished.get(0));
        // Destroying the screen and then running 150 ms lets any step delayed by the second tap
        // run after the screen is gone; the teardown check fails if that kills a thread.
        screen.pause().stop().destroy();
        later(150);
    }

    @Test
    public void leftPartWayQuestionnaireReopensAtTheStepReachedWithItsAnswers() {
        QuestionnaireAActivity a = start(QuestionnaireAActivity.class);
        rate(a, 18);
        goOn(a);
        click(a, R.id.a2_option_chuu, R.id.a2_option_zara);
        goOn(a);
        click(a, R.id.a3_option_earth_color_tone);
        // A1 rated, A2 and A3 answered, then the test leaves from A3 through the exit dialog, and
        // the screen finishes.
        exit(a, R.id.questionnaire_finished_dialog_btn_next);
        assertTrue(a.isFinishing());

        // Reopening lands on A3 with its colour kept, and going back shows A2 with its two brands
        // and A1 with Next on, so each step's answers survive.
        QuestionnaireAActivity again = start(QuestionnaireAActivity.class);
        assertEquals("QuestionnaireA3Fragment", step(again));
        assertTrue(again.findViewById(R.id.a3_option_earth_color_tone).isSelected());
        assertTrue(next(again).isEnabled());
        click(again, R.id.questionnaire_back);
        assertEquals("QuestionnaireA2Fragment", step(again));
        assertTrue(again.findViewById(R.id.a2_option_chuu).isSelected() && again.findViewById(R.id.a2_option_zara).isSelected());
        assertFalse(again.findViewById(R.id.a2_option_muji).isSelected());
        assertTrue(next(again).isEnabled());
        click(again, R.id.questionnaire_back);
        assertEquals("QuestionnaireA1Fragment", step(again));
        assertTrue(next(again).isEnabled());
    }
}
