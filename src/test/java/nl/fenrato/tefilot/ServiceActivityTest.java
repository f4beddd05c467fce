/*
 * Checks how ServiceActivity lays out a service and reacts to taps and settings, starting it from
 * the intent that a tapped row in a real MainActivity records. Blocks are found by a piece of
 * their text through a depth-first search of the service_location view tree. A block counts as
 * folded when its text view is limited to one line. Settings are changed on MyPreferenceActivity,
 * opened from the menu, so they reach the default shared preferences the way a user's changes do.
 * Several expectations are worked out from today's HebrewDateCalculation, so they follow the
 * calendar rather than fixed days.
 */
package nl.fenrato.tefilot;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import nl.fenrato.tefilot.service_pieces.Condition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    /**
     * Texts of pieces in the Shacharit asset; each test only needs the first view whose text
     * contains one of them.
     */
    private static final String MODEH = "מוֹדֶה אֲנִי";
    private static final String BLOCK = "פּוֹקֵחַ עִוְרִים";
    private static final String MAN = "שֶׁלֹּא עָשַׂנִי אִשָּׁה";
    private static final String TEFILLIN = "לְהָנִיחַ תְּפִלִּין";
    private static final String TSITSIT = "מִצְוַת צִיצִית";
    private static final String WOMAN = "שֶׁעָשַׂנִי כִּרְצוֹנוֹ";
    private static final String EVERY_DAY = "עָלֵינוּ לְשַׁבֵּחַ";
    private static final String WHOLE_YEAR = "הַיּוֹם יוֹם";

    /**
     * A fresh MainActivity for each test; open and set read the intents it records.
     */
    private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Taps the service's row in the main list and starts the activity that the tap asks for. */
    private ActivityController<ServiceActivity> open(String name) {
        // The name must match exactly, including case, unlike in AppLauncher. setup() takes the
        // built activity through create, start and resume.
        ListView list = main.findViewById(R.id.dashboard_grid);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
        return Robolectric.buildActivity(ServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static TextView text(Activity activity, String part) {
        TextView found = find(activity.findViewById(R.id.service_location), part);
        if (found == null) {
            throw new AssertionError("no view shows " + part);
        }
        return found;
    }

    /**
     * Searches depth first in child order, so the first text view containing part wins. Hidden
     * views are searched too, unlike in AppLauncher.print, which lets tests look at GONE views.
     */
    private static TextView find(View view, String part) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        return null;
    }

    private static boolean folded(TextView view) {
        // ServiceActivity shows a folded block as a single line; an open block has a different
        // line limit.
        return view.getMaxLines() == 1;
    }

    /** The options menu as the activity builds it. */
    static Menu menu(Activity activity) {
        // RoboMenu lets onCreateOptionsMenu fill a menu without a window, and its items are then
        // looked up by the activity's ids.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Sets a preference as the user does on the settings screen that the menu opens. */
    private static void set(Activity from, String key, Object value) {
        // The settings screen is built from the intent the menu item starts, so the preferences
        // are the ones the app shows. A Boolean sets a CheckBoxPreference and anything else must
        // be a String for a ListPreference. Both setters store the value in the default shared
        // preferences, which the next opened or resumed ServiceActivity reads.
        from.onOptionsItemSelected(menu(from).findItem(R.id.action_settings));
        Intent intent = shadowOf(from).getNextStartedActivity();
        MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
        if (value instanceof Boolean) {
            ((CheckBoxPreference) settings.findPreference(key)).setChecked((Boolean) value);
        } else {
            ((ListPreference) settings.findPreference(key)).setValue((String) value);
        }
    }

    @Test
    public void opensTheTappedServiceWithItsBlocksOpenedAndFolded() {
        ServiceActivity service = open("Shacharit").get();

        // The action bar is hidden. MODEH and EVERY_DAY start open and BLOCK starts folded.
        assertFalse(service.getActionBar().isShowing());
        assertFalse(folded(text(service, MODEH)));
        assertTrue(folded(text(service, BLOCK)));
        assertFalse(folded(text(service, EVERY_DAY)));
        // the if-group: only the branch that holds is open
        assertFalse(folded(text(service, MAN)));
        assertTrue(folded(text(service, WOMAN)));
        // A folded branch stays visible; only the rest of that branch is hidden, as the tap test
        // below shows.
        assertEquals(View.VISIBLE, text(service, WOMAN).getVisibility());
        // a nested if (weekdays only) and a stand-alone if (the ten days)
        HebrewDateCalculation today = new HebrewDateCalculation();
        // TEFILLIN is folded only on Shabbat (7), and the king line is folded only outside
        // isNgaseretYemeTeshunga, so both expectations follow today's date.
        assertEquals(today.getDayOfWeek() == 7, folded(text(service, TEFILLIN)));
        assertEquals(!today.isNgaseretYemeTeshunga(), folded(text(service, "הַמֶּלֶךְ הַקָּדוֹשׁ")));
        // Shacharit sets neither next-day flag.
        assertFalse(service.isHebrewNextDay() || service.checkTechinotNextDay());
    }

    @Test
    public void readsTheServiceSettingsAndLeavesOutAnUnmatchedMatchOnlyBranch() {
        // Each service's settings choose its flags: Mincha sets checkTechinotNextDay and Arvit
        // sets isHebrewNextDay.
        assertTrue(open("Mincha").get().checkTechinotNextDay());

        ServiceActivity arvit = open("Arvit").get();
        assertTrue(arvit.isHebrewNextDay());
        assertFalse(arvit.checkTechinotNextDay());
        HebrewDateCalculation date = new HebrewDateCalculation();
        // Arvit reckons on the next Hebrew day, so the expectation uses a date adjusted by
        // fixDateForNgarbiet, as the activity's date is.
        date.fixDateForNgarbiet();
        // The second child of service_location holds the match-only branch. It has one child when
        // isNgomer holds and none otherwise, rather than a folded view.
        LinearLayout omer = (LinearLayout) ((ViewGroup) arvit.findViewById(R.id.service_location)).getChildAt(1);
        assertEquals(date.isNgomer() ? 1 : 0, omer.getChildCount());
    }

    @Test
    public void aServiceThatTheFileLacksIsReportedOnTheScreen() {
        // Musaf is not in the service file, so the activity shows one text view with a message in
        // place of the pieces.
        Intent intent = new Intent(main, ServiceActivity.class).putExtra("service_name", "Musaf");
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();

        ViewGroup location = service.findViewById(R.id.service_location);
        assertEquals(1, location.getChildCount());
        assertEquals("Could not find service Musaf in service file.",
                ((TextView) location.getChildAt(0)).getText().toString());
    }

    @Test
    public void aBlockWhoseAlertingConditionHoldsGetsTheAlertBackground() {
        ServiceActivity service = open("Shacharit").get();

        // getCreatedFromResId tells which drawable the background was loaded from: the alert
        // drawable for the WHOLE_YEAR block, whose alerting condition holds.
        assertEquals(R.drawable.rounded_corners_alert,
                shadowOf(text(service, WHOLE_YEAR).getBackground()).getCreatedFromResId());
        // dow never alerts
        assertEquals(R.drawable.rounded_corners,
                shadowOf(text(service, EVERY_DAY).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theIndentationBetweenPiecesMakesNoView() {
        // Whitespace between pieces in the file must not become a blank text view at the top
        // level.
        ViewGroup location = open("Shacharit").get().findViewById(R.id.service_location);

        for (int i = 0; i < location.getChildCount(); i++) {
            View piece = location.getChildAt(i);
            assertFalse(piece instanceof TextView && ((TextView) piece).getText().toString().trim().isEmpty());
        }
    }

    @Test
    public void textBeforeANestedIfAlertsOnlyAsTheBranchEndDoes() {
        ServiceActivity service = open("Mincha").get();

        // dow never alerts, before the nested if as after it
        assertNull(text(service, "תִּתְקַבֵּל").getBackground());
        assertNull(text(service, "וְנֶאֱמַר").getBackground());
    }

    @Test
    public void eachPieceIsDecidedOnTodayWhateverThePiecesBeforeItTested() {
        // week_has_festival steps its date on to the next Sunday; the Sunday piece after it
        ServiceActivity service = open("Shacharit").get();

        // The piece is open exactly when today is Sunday (1), whatever date the earlier test
        // reached.
        assertEquals(new HebrewDateCalculation().getDayOfWeek() != 1, folded(text(service, "לְדָוִד מִזְמוֹר")));
    }

    @Test
    public void aTapOpensAndFoldsASingleBlock() {
        TextView block = text(open("Shacharit").get(), BLOCK);

        // Each tap switches the block between one line and open.
        block.performClick();
        assertFalse(folded(block));
        block.performClick();
        assertTrue(folded(block));
    }

    @Test
    public void aTapOnABranchOpensItAndFoldsTheOtherBranches() {
        ServiceActivity service = open("Shacharit").get();
        TextView woman = text(service, WOMAN);

        // Opening WOMAN folds MAN and sets the rest of MAN's branch to GONE. TEFILLIN's nested
        // block is hidden through its parent group.
        woman.performClick();
        assertFalse(folded(woman));
        assertTrue(folded(text(service, MAN)));
        // the rest of the man's branch, nested block included, is hidden
        assertEquals(View.GONE, text(service, TSITSIT).getVisibility());
        assertEquals(View.GONE, ((View) text(service, TEFILLIN).getParent()).getVisibility());

        // A second tap folds the opened branch without reopening MAN. Tapping MAN then reopens its
        // branch and leaves WOMAN folded.
        woman.performClick();
        assertTrue(folded(woman));

        text(service, MAN).performClick();
        assertFalse(folded(text(service, MAN)));
        assertEquals(View.VISIBLE, text(service, TSITSIT).getVisibility());
        assertTrue(folded(woman));
    }

    @Test
    public void theSexAndCountrySettingsReachTheConditions() {
        set(main, "is_man", false);
        set(main, "in_israel", true);
        // The next opened service reads the new values. Condition.in_israel is static, so it stays
        // set after this test.
        ServiceActivity service = open("Shacharit").get();

        assertTrue(folded(text(service, MAN)));
        assertFalse(folded(text(service, WOMAN)));
        assertTrue(Condition.in_israel);
    }

    @Test
    public void aChangedTextSizeOrFontRestylesTheViewsAndKeepsWhatIsOpen() {
        // The controller is kept so the same activity can be paused and resumed after the settings
        // change.
        ActivityController<ServiceActivity> controller = open("Shacharit");
        ServiceActivity service = controller.get();
        TextView block = text(service, BLOCK);
        block.performClick();
        // Before any change the opened block has size 18.
        assertEquals(18f, block.getTextSize(), 0.01f);

        set(service, "text_size", "large");
        set(service, "font_type", "Missing.ttf");
        // Resuming rereads text_size and font_type and restyles the views in place, since the same
        // block object changes. It now has size 20 for large, keeps its open state and uses the
        // activity's font.
        controller.pause().resume();

        assertEquals(20f, block.getTextSize(), 0.01f);
        assertFalse(folded(block));
        assertSame(service.getFont(), block.getTypeface());
        // a font that assets/fonts lacks falls back to EZRASILSR.ttf
        assertEquals("fonts/EZRASILSR.ttf",
                ((ShadowTypeface) Shadow.extract(block.getTypeface())).getFontDescription().getFamilyName());
    }

    @Test
    public void textSizeTakesTheSizeNamesANumberAndFallsBackToHuge() {
        set(main, "text_size", "tiniest");
        // A size name maps to a number (tiniest 10, large 20), a numeric string is used as given,
        // and an unknown name falls back to huge, 28.
        assertEquals(10f, text(open("Shacharit").get(), MODEH).getTextSize(), 0.01f);
        set(main, "text_size", "15");
        assertEquals(15f, text(open("Shacharit").get(), MODEH).getTextSize(), 0.01f);
        set(main, "text_size", "enormous");
        assertEquals(28f, text(open("Shacharit").get(), MODEH).getTextSize(), 0.01f);

        // on a screen of density 2 each size is given in pixels once, on opening and on a change
        RuntimeEnvironment.setQualifiers("xhdpi");
        ActivityController<ServiceActivity> controller = open("Shacharit");
        // Scaling twice would give 112 and 60; the expected 56 and 30 show that each size is
        // multiplied by the density once.
        assertEquals(56f, text(controller.get(), MODEH).getTextSize(), 0.01f);
        set(controller.get(), "text_size", "15");
        controller.pause().resume();
        assertEquals(30f, text(controller.get(), MODEH).getTextSize(), 0.01f);
    }

    @Test
    public void hideMetechStripsTheMetegAndScreenActiveKeepsTheScreenOn() {
        ServiceActivity service = open("Shacharit").get();
        assertTrue(text(service, MODEH).getText().toString().contains("\u05BD"));
        assertTrue(service.findViewById(R.id.service_location).getKeepScreenOn());

        set(main, "hide_metech", true);
        set(main, "screen_active", false);
        service = open("Shacharit").get();
        assertFalse(text(service, MODEH).getText().toString().contains("\u05BD"));
        assertFalse(service.findViewById(R.id.service_location).getKeepScreenOn());
    }

    @Test
    public void theMenuOpensAboutAndSettingsAndBackFinishes() {
        ServiceActivity service = open("Mincha").get();
        Menu menu = menu(service);

        // ABOUT and EXIT are fields of the activity. In ServiceActivity EXIT is titled Back and
        // finishes the service.
        service.onOptionsItemSelected(menu.findItem(service.ABOUT));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        service.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(MyPreferenceActivity.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        assertEquals("Back", menu.findItem(service.EXIT).getTitle().toString());
        service.onOptionsItemSelected(menu.findItem(service.EXIT));
        assertTrue(service.isFinishing());
    }
}
