/*
 * Checks AndCondition, which parses a restriction of named rules joined by & and | and tests it on
 * a HebrewDateCalculation. The days come from HebrewDateCalculationTest.find and hebrew, so each
 * is a real recent day. Condition keeps in_israel and is_man as static fields, which other tests
 * change, so @Before resets them to abroad and man before each test. The last test checks which
 * rules ask for an alert when they change, on every showing, or in the else case.
 */
package nl.fenrato.tefilot.service_pieces;

import nl.fenrato.tefilot.HebrewDateCalculation;

import org.junit.Before;
import org.junit.Test;

import static nl.fenrato.tefilot.HebrewDateCalculationTest.find;
import static nl.fenrato.tefilot.HebrewDateCalculationTest.hebrew;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConditionTest {

    @Before
    public void abroadAndAMan() {
        Condition.in_israel = false;
        Condition.is_man = true;
    }

    /**
     * parameters carries the rule's argument, such as weekdays for dow or month-day pairs for
     * date; it is null when the rule takes none.
     */
    private static boolean holds(String restriction, String parameters, HebrewDateCalculation date) {
        return new AndCondition(restriction, parameters).testCondition(date);
    }

    private static boolean holds(String restriction, HebrewDateCalculation date) {
        return holds(restriction, null, date);
    }

    @Test
    public void namesAndTheirAliasesPickTheirRule() {
        HebrewDateCalculation hanukah = find(d -> d.getHebrewMonth() == 9 && d.getHebrewDate() == 26 && d.getDayOfWeek() == 2);
        // Spelling variants pick the same rule. On this Monday in Hanukah these all hold, while an
        // unknown name and woman (with is_man set) are false.
        for (String name : new String[] {"hanuka", "Chanoekah", "musaf", "parasa"}) {
            assertTrue(name, holds(name, hanukah));
        }
        for (String name : new String[] {"purim", "tahanun", "fast", "rosh_chodesh", "sukot", "unknown", "woman"}) {
            assertFalse(name, holds(name, hanukah));
        }
        HebrewDateCalculation av = find(d -> d.getHebrewMonth() == 5 && d.getHebrewDate() == 9 && d.getDayOfWeek() != 7);
        // An | expression holds when any of its parts does.
        for (String name : new String[] {"9av", "ta'anit", "vastendag", "winter|9ab", "man"}) {
            assertTrue(name, holds(name, av));
        }
        assertTrue(holds("jangale_wejabo", hebrew(7, 17)));
        // All three rules joined by & hold on 21 of month 7.
        assertTrue(holds("chol_hamongid&sukot&hoshangana_raba", hebrew(7, 21)));
        // all_purim holds on the 15th of the Adar that holds Purim, which is month 13 in a leap
        // year.
        assertTrue(holds("all_purim", find(d -> d.getHebrewDate() == 15 && d.getHebrewMonth() == (d.isHebrewLeapYear() ? 13 : 12))));
        assertTrue(holds("ngomer", hebrew(2, 10)));
        assertTrue(holds("yom_yerushalayim", hebrew(2, 28)));
        assertTrue(holds("10days&selichot", hebrew(7, 5)));
        // Within selichot, yehi_shem depends on the weekday: it is false on a Tuesday (3) and true
        // on a Sunday (1).
        assertFalse(holds("yehi_shem", find(d -> d.isSelichot() && d.getDayOfWeek() == 3)));
        assertTrue(holds("yehi_shem", find(d -> d.isSelichot() && d.getDayOfWeek() == 1)));
        // ish_yehudi follows the Adar of Purim: it holds in month 13 but not in month 12 of a leap
        // year.
        assertTrue(holds("ish_yehudi", find(d -> d.getHebrewMonth() == 13 && d.getHebrewDate() == 2)));
        assertFalse(holds("ish_yehudi", find(d -> d.getHebrewMonth() == 12 && d.getHebrewDate() == 2 && d.isHebrewLeapYear())));
    }

    @Test
    public void weekHasFestivalLooksAheadToTheNextSunday() {
        // Shavuot on 6 Sivan falls later in the week of 2 Sivan
        assertTrue(holds("week_has_festival", find(d -> d.getHebrewMonth() == 3 && d.getHebrewDate() == 2 && d.getDayOfWeek() < 4)));
        // Nothing in the week of 10 of month 8 is a festival.
        assertFalse(holds("week_has_festival", find(d -> d.getHebrewMonth() == 8 && d.getHebrewDate() == 10)));
        // the first day of Pesach is the 15th, not the 14th
        assertFalse(holds("week_has_festival", find(d -> d.getHebrewMonth() == 1 && d.getHebrewDate() == 13 && d.getDayOfWeek() == 6)));
    }

    @Test
    public void theSexAndCountrySettingsDecide() {
        // is_man and in_israel are read each time a condition is tested, so changing them between
        // calls changes the answer for the same day.
        Condition.is_man = false;
        assertTrue(holds("woman", hebrew(8, 10)));
        assertFalse(holds("man", hebrew(8, 10)));

        HebrewDateCalculation lastDayAbroad = hebrew(1, 22);
        assertTrue(holds("pesach", lastDayAbroad));
        Condition.in_israel = true;
        assertFalse(holds("pesach", lastDayAbroad));
    }

    @Test
    public void dowAndDateTakeTheirParameters() {
        HebrewDateCalculation tuesday = find(d -> d.getDayOfWeek() == 3);
        // dow takes a comma list of weekdays, so Tuesday (3) matches 1,3, while weekday with 1,2
        // misses it.
        assertTrue(holds("dow", "1,3", tuesday));
        assertFalse(holds("weekday", "1,2", tuesday));

        // date takes month-day pairs separated by commas, with -, / or . between month and day;
        // matching any one pair is enough.
        assertTrue(holds("date", "1-15,7/15", hebrew(7, 15)));
        assertTrue(holds("date", "1-15,7.15", hebrew(1, 15)));
        assertFalse(holds("date", "1-15,7-15", hebrew(7, 16)));
    }

    @Test
    public void dateRangesWithinAMonthAcrossMonthsAndAcrossTheYearsEnd() {
        // date_range takes a start pair and an end pair, and both ends are included.
        assertTrue(holds("date_range", "7-15,7-22", hebrew(7, 22)));
        assertFalse(holds("date_range", "7-15,7-22", hebrew(7, 23)));

        // A range may span months: 23 of month 7 to 5 of month 9 covers all of month 8.
        assertTrue(holds("date_range", "7-23,9-5", hebrew(7, 23)));
        assertTrue(holds("date_range", "7-23,9-5", hebrew(8, 1)));
        assertTrue(holds("date_range", "7-23,9-5", hebrew(9, 5)));
        assertFalse(holds("date_range", "7-23,9-5", hebrew(9, 6)));
        assertFalse(holds("date_range", "7-23,9-5", hebrew(7, 22)));

        // An end month before the start month wraps past the year's last month, so 11-20 to 2-5
        // covers months 12 and 1.
        String winter = "11-20,2-5";
        assertTrue(holds("date_range", winter, hebrew(11, 20)));
        assertTrue(holds("date_range", winter, hebrew(12, 1)));
        assertTrue(holds("date_range", winter, hebrew(1, 1)));
        assertTrue(holds("date_range", winter, hebrew(2, 5)));
        assertFalse(holds("date_range", winter, hebrew(2, 6)));
        assertFalse(holds("date_range", winter, hebrew(11, 19)));
        // Further pairs add more ranges: 7-1 to 7-2 misses 1 of month 1, but the winter range
        // holds.
        assertTrue(holds("date_range", "7-1,7-2," + winter, hebrew(1, 1)));
    }

    @Test
    public void andNeedsEveryPartAndOrAnyOne() {
        HebrewDateCalculation weekday = find(d -> d.getHebrewMonth() == 8 && d.getHebrewDate() == 10 && d.getDayOfWeek() == 2);
        assertTrue(holds("man&tahanun", weekday));
        assertFalse(holds("man&woman", weekday));
        assertTrue(holds("woman|tahanun", weekday));
        assertFalse(holds("woman|purim", weekday));
        // & splits first: this reads as (man or purim) and (woman or tahanun), and adding &hanuka
        // makes it false. Were | split first, man alone would make it true.
        assertTrue(holds("man|purim&woman|tahanun", weekday));
        assertFalse(holds("man|purim&woman|tahanun&hanuka", weekday));
    }

    @Test
    public void tahanunBeforeRoshHodeshHangsOnTheNextDayFlag() {
        // Friday (6) and Shabbat (7) are excluded so tahanun holds on the 29th itself.
        HebrewDateCalculation erev = find(d -> d.getHebrewMonth() == 8 && d.getHebrewDate() == 29 && d.getDayOfWeek() < 6);
        AndCondition tahanun = new AndCondition("tahanun", null);
        assertTrue(tahanun.testCondition(erev));
        // With the flag set the answer comes from the following day, which opens the new month, so
        // tahanun no longer holds.
        tahanun.check_tachanun_next_day = true;
        assertFalse(tahanun.testCondition(erev));
    }

    @Test
    public void alertsAskForAChangeOrForEveryShowing() {
        // winter alerts on a change and checks the else branch. With 10 as the second argument,
        // checkAlertChange is true on 25 of month 7 and false on 20 of month 8.
        AndCondition winter = new AndCondition("winter", null);
        assertTrue(winter.alertOnChange());
        assertFalse(winter.alwaysAlertOnShow());
        assertTrue(winter.checkElse());
        assertTrue(winter.checkAlertChange(hebrew(7, 25), 10));
        assertFalse(winter.checkAlertChange(hebrew(8, 20), 10));

        // hanuka alerts on every showing, so checkAlertChange holds on a Hanukah day, and it does
        // not check the else branch.
        AndCondition hanuka = new AndCondition("hanuka", null);
        assertTrue(hanuka.alwaysAlertOnShow());
        assertTrue(hanuka.checkAlertChange(hebrew(9, 25), 10));
        assertFalse(hanuka.checkElse());

        // None of these rules asks for an alert on change, but an | joining one with hanuka does.
        for (String quiet : new String[] {"tahanun", "dow", "man", "woman", "yehi_shem", "unknown"}) {
            assertFalse(quiet, new AndCondition(quiet, "1").alertOnChange());
        }
        assertTrue(new AndCondition("man|hanuka", null).alertOnChange());
    }
}
