/*
 * Drives questionnaires A, B and C through single steps to check when each step turns its Next
 * button on, how many choices a group takes, how long a typed text may grow, and what a reopened
 * step still shows. Each test jumps into a step by writing the step number under the
 * questionnaire's preference key before starting the activity. The helpers imported from
 * QuestionnaireTest settle the main looper and the database pool after every action, so each
 * assertion reads the state the action left behind. Setup and teardown reuse that class's log-in
 * and thread-death check, so every test runs with a saved session and fails if a thread died
 * uncaught.
 */
package com.solsarel.apps.storeappob;

import static com.solsarel.apps.storeappob.QuestionnaireTest.click;
import static com.solsarel.apps.storeappob.QuestionnaireTest.dialog;
import static com.solsarel.apps.storeappob.QuestionnaireTest.drag;
import static com.solsarel.apps.storeappob.QuestionnaireTest.enter;
import static com.solsarel.apps.storeappob.QuestionnaireTest.exit;
import static com.solsarel.apps.storeappob.QuestionnaireTest.goOn;
import static com.solsarel.apps.storeappob.QuestionnaireTest.next;
import static com.solsarel.apps.storeappob.QuestionnaireTest.options;
import static com.solsarel.apps.storeappob.QuestionnaireTest.start;
import static com.solsarel.apps.storeappob.QuestionnaireTest.step;
import static com.solsarel.apps.storeappob.QuestionnaireTest.type;
import static com.solsarel.apps.storeappob.QuestionnaireTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;

import com.solsarel.apps.storeappob.controller.activities.QuestionnaireAActivity;
import com.solsarel.apps.storeappob.controller.activities.QuestionnaireBActivity;
import com.solsarel.apps.storeappob.controller.activities.QuestionnaireCActivity;
import com.solsarel.apps.storeappob.controller.extension.utils.PreferencesUtils;
import com.solsarel.apps.storeappob.view.ComponentQuUnitCardView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidHost;

/** The rules each questionnaire step holds the Next button to, and the limits of its choices and texts. */
@RunWith(AndroidHost.class)
public class QuestionnaireRulesTest {

    @Before
    public void logIn() {
        QuestionnaireTest.logInWatchingThreads();
    }

    @After
    public void noThreadDied() {
        // The same check as QuestionnaireTest's teardown: the default handler is put back, then
        // the test fails if any thread died while it ran.
        QuestionnaireTest.assertNoThreadDied();
    }

    /** Opens the questionnaire at a step reached before (the step kept under its key). */
    static <T extends Activity> T startAt(Class<T> screen, String key, int step) {
        // The step is stored as its decimal text, so step 5 becomes "5", the same form the tests
        // read back later (for example "2").
        PreferencesUtils.setSharedPreferencesByCommit(RuntimeEnvironment.getApplication(), key, String.valueOf(step));
        return start(screen);
    }

    static EditText text(Activity a) {
        // First visible EditText under the step's container, in depth-first order; this throws if
        // the step shows no visible field.
        return views(a.findViewById(R.id.fragment_container), EditText.class).get(0);
    }

    @Test
    public void questionnaireAStepsHoldNextToTheirRules() {
        // A2: with Uniqlo alone Next stays off; adding Zara turns it on; tapping Uniqlo again
        // deselects it, and Zara alone turns Next off again.
        QuestionnaireAActivity a = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 2);
        click(a, R.id.a2_option_uniqlo);
        assertFalse("an Asian brand alone", next(a).isEnabled());
        click(a, R.id.a2_option_zara);
        assertTrue(next(a).isEnabled());
        click(a, R.id.a2_option_uniqlo);
        assertFalse("a Western brand alone", next(a).isEnabled());
        click(a, R.id.a2_option_muji);
        // After Muji is added the test moves on to A3, opens the exit dialog and stays, then goes
        // back; the stored step still reads 2.
        goOn(a);
        exit(a, R.id.questionnaire_finished_dialog_btn_continue);
        assertFalse(dialog().isShowing());
        assertEquals("QuestionnaireA3Fragment", step(a));
        click(a, R.id.questionnaire_back);
        assertEquals("QuestionnaireA2Fragment", step(a));
        assertEquals("2", PreferencesUtils.getSharedPreferences(a, "QUESTIONNAIRE_A_SEQ"));

        // A5 needs both measurement cards set: dragging the first card's ruler alone keeps Next
        // off, and dragging the second card's ruler as well turns it on.
        QuestionnaireAActivity a5 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 5);
        List<ComponentQuUnitCardView> units = views(a5.findViewById(R.id.fragment_container), ComponentQuUnitCardView.class);
        click(units.get(0));
        drag(a5.findViewById(R.id.ruler_view), 2000);
        assertFalse("height alone", next(a5).isEnabled());
        click(units.get(1));
        drag(a5.findViewById(R.id.ruler_view), -2000);
        assertTrue(next(a5).isEnabled());

        QuestionnaireAActivity a7 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 7);
        // After taps on sizes 3, 4 and 2, only 3 and 2 end up selected, and size 5 is disabled.
        click(a7, R.id.a7_top_clothes_size_3, R.id.a7_top_clothes_size_4, R.id.a7_top_clothes_size_2);
        assertTrue(a7.findViewById(R.id.a7_top_clothes_size_3).isSelected() && a7.findViewById(R.id.a7_top_clothes_size_2).isSelected());
        assertFalse("two sizes at most", a7.findViewById(R.id.a7_top_clothes_size_4).isSelected());
        assertFalse("next to the first size only", a7.findViewById(R.id.a7_top_clothes_size_5).isEnabled());
        // Bottoms, jeans, dress and bra band each get a size, but with no cup size Next stays off;
        // choosing the cup turns it on.
        click(a7, R.id.a7_bottoms_size_0, R.id.a7_jeans_size_22, R.id.a7_dress_size_0, R.id.a7_brassier_bra_30);
        assertFalse("a size in every group", next(a7).isEnabled());
        click(a7, R.id.a7_brassier_braSize_a);
        assertTrue(next(a7).isEnabled());

        QuestionnaireAActivity a10 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 10);
        // Arm is tapped on and off again, so only belly remains chosen; tapping belly off leaves
        // nothing and turns Next off.
        click(a10, R.id.a10_option_arm, R.id.a10_option_belly, R.id.a10_option_arm);
        assertTrue("the belly stays chosen", next(a10).isEnabled());
        click(a10, R.id.a10_option_belly);
        assertFalse(next(a10).isEnabled());
        // The reopened screen lands on the stored step, A10, and shows nothing chosen, matching
        // the last state on screen.
        QuestionnaireAActivity again = start(QuestionnaireAActivity.class);
        assertEquals("QuestionnaireA10Fragment", step(again));
        assertFalse("nothing chosen when reopened", next(again).isEnabled());
    }

    @Test
    public void questionnaireAAnswersTypedPickedOrReopenedStayAsChosen() {
        QuestionnaireAActivity a5 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 5);
        click(views(a5.findViewById(R.id.fragment_container), ComponentQuUnitCardView.class).get(0));
        // The field is left after typing, so the eleven-digit number is replaced by 200 when focus
        // goes.
        enter(a5, "99999999999");
        assertEquals("a number too long is capped", "200", text(a5).getText().toString());

        QuestionnaireAActivity a7 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 7);
        // Size 2 is tapped twice and so ends up off; reopening must show only size 3.
        click(a7, R.id.a7_top_clothes_size_3, R.id.a7_top_clothes_size_2, R.id.a7_top_clothes_size_2);
        a7 = start(QuestionnaireAActivity.class);
        assertTrue(a7.findViewById(R.id.a7_top_clothes_size_3).isSelected());
        assertFalse("a size tapped off stays off", a7.findViewById(R.id.a7_top_clothes_size_2).isSelected());

        QuestionnaireAActivity a10 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 10);
        click(a10, R.id.a10_option_perfect);
        a10 = start(QuestionnaireAActivity.class);
        assertTrue(a10.findViewById(R.id.a10_option_perfect).isSelected());
        // Choosing Perfect and reopening keeps Perfect selected and keeps the body-part options
        // disabled.
        assertFalse("the parts stay off beside Perfect", a10.findViewById(R.id.a10_option_arm).isEnabled());

        QuestionnaireAActivity a17 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 17);
        // Each item is tapped with no band chosen, yet Next turns on.
        click(a17, R.id.a17_option_topClothes, R.id.a17_option_bottoms, R.id.a17_option_dress, R.id.a17_option_coat, R.id.a17_option_accessory);
        assertTrue("every item at its lowest band", next(a17).isEnabled());

        // New York is behind UTC, so a midnight-UTC instant falls on the evening of the day before
        // there. The default zone is restored in finally so later tests keep their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            QuestionnaireAActivity a18 = startAt(QuestionnaireAActivity.class, "QUESTIONNAIRE_A_SEQ", 18);
            click(a18, R.id.a18_birthday);
            MaterialDatePicker<?> picker = (MaterialDatePicker<?>) a18.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The picker's selection is a millisecond value, which DateFormat.format accepts as a
            // Number; formatting it in UTC gives the day the user picked, and the field must show
            // that day, not the day before.
            String picked = utc.format(picker.getSelection());
            click(picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button));
            assertEquals("the day picked, behind UTC too", picked, ((TextView) a18.findViewById(R.id.a18_birthday)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void questionnaireBLimitsItsChoicesAndTexts() {
        QuestionnaireBActivity b = start(QuestionnaireBActivity.class);
        // Option 9 is "other", which keeps Next off until its text is typed; 60 characters are cut
        // to 50.
        click(options(b).get(9));
        assertFalse("other occasion without its text", next(b).isEnabled());
        type(b, "x".repeat(60));
        assertEquals(50, text(b).length());
        assertTrue(next(b).isEnabled());
        // On the next step the first option is chosen, and the test then moves on to the
        // undesired-items step.
        goOn(b);
        click(options(b).get(0));
        goOn(b);
        List<Button> undesired = options(b);
        // Four taps leave the fourth option unselected, so at most three are taken.
        click(undesired.get(0), undesired.get(1), undesired.get(2), undesired.get(3));
        assertFalse("three items at most", undesired.get(3).isSelected());
        // Choosing option 9 clears every other option, and a later tap on option 4 does not select
        // it; tapping 9 off leaves nothing chosen, so Next turns off.
        click(undesired.get(9), undesired.get(4));
        assertTrue(undesired.get(9).isSelected());
        for (int i = 0; i < 9; i++) assertFalse("none stands alone", undesired.get(i).isSelected());
        click(undesired.get(9));
        assertFalse(next(b).isEnabled());

        QuestionnaireBActivity b4 = startAt(QuestionnaireBActivity.class, "QUESTIONNAIRE_B_SEQ", 5);
        // With the step's text still empty, Next is on; 120 typed characters are cut to 100.
        assertTrue("the message is optional", next(b4).isEnabled());
        type(b4, "y".repeat(120));
        assertEquals(100, text(b4).length());
    }

    @Test
    public void questionnaireCOtherChoiceNeedsItsText() {
        QuestionnaireCActivity c = startAt(QuestionnaireCActivity.class, "QUESTIONNAIRE_C_SEQ", 2);
        // C2: Next is off with nothing chosen, and "other" (index 4) keeps it off until text is
        // typed, which is cut to 50 characters.
        assertFalse(next(c).isEnabled());
        click(options(c).get(4));
        assertFalse("other without its text", next(c).isEnabled());
        type(c, "z".repeat(60));
        assertEquals(50, text(c).length());
        assertTrue(next(c).isEnabled());
        // Choosing option 0 keeps Next on and hides the text field; views skips hidden subtrees,
        // so no EditText is found.
        click(options(c).get(0));
        assertTrue(next(c).isEnabled());
        assertEquals(0, views(c.findViewById(R.id.fragment_container), EditText.class).size());
    }
}
