/*
 * Checks HebrewDateCalculation's answers on real days rather than on constructed dates. find
 * starts at today and steps back one day at a time until a predicate holds, and hebrew and civil
 * wrap it for a Hebrew or a civil date. Each test reads the holiday, fast, season and weekday
 * queries off the day it finds, often stepping forward or back to check a neighbouring day. civil
 * asks for a fixed day, so that day must lie between today and the end of the search window.
 * ConditionTest reuses find and hebrew.
 */
package nl.fenrato.tefilot;

import java.util.function.Predicate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HebrewDateCalculationTest {

    /** Steps the real calendar back from today to the latest day that matches. */
    public static HebrewDateCalculation find(Predicate<HebrewDateCalculation> wanted) {
        // The no-argument constructor starts at today.
        HebrewDateCalculation date = new HebrewDateCalculation();
        // 40 * 366 = 14640 steps bound the search to about forty years. The predicate is tested
        // before each step, so today itself can match.
        for (int i = 0; i < 40 * 366 && !wanted.test(date); i++) {
            date.back();
        }
        // The loop also ends when the steps run out, so the day is tested again to tell a match
        // from an exhausted search.
        if (!wanted.test(date)) {
            throw new AssertionError("no such day in 40 years");
        }
        return date;
    }

    public static HebrewDateCalculation hebrew(int month, int day) {
        // Returns the latest such day up to today. Months are numbered so that 7/1 is the new
        // year, as the next test shows.
        return find(d -> d.getHebrewMonth() == month && d.getHebrewDate() == day);
    }

    public static HebrewDateCalculation civil(int year, int month, int day) {
        return find(d -> d.getYear() == year && d.getMonth() == month && d.getDate() == day);
    }

    @Test
    public void theStandInFollowsTheRealCalendar() {
        // getDayOfWeek counts Shabbat as 7 here, and ServiceActivityTest treats 1 as Sunday.
        HebrewDateCalculation roshHashana = civil(2026, 9, 12);
        assertEquals(7, roshHashana.getHebrewMonth());
        assertEquals(1, roshHashana.getHebrewDate());
        assertEquals(7, roshHashana.getDayOfWeek());
        assertTrue(roshHashana.isHebrewLeapYear());
        // Stepping across the year boundary both ways: 1 of month 7 goes back to 29 of month 6,
        // and two steps forward land one civil day past the start, on the 13th.
        roshHashana.back();
        assertEquals(6, roshHashana.getHebrewMonth());
        assertEquals(29, roshHashana.getHebrewDate());
        roshHashana.forward();
        roshHashana.forward();
        assertEquals(13, roshHashana.getDate());

        assertTrue(civil(2026, 12, 5).isHanukah());
        // dayOfNgomer counts 16 of month 1 as day 1, so 16 to 30 of month 1 are days 1 to 15, and
        // 1 of month 2 is day 16.
        assertEquals(16, hebrew(2, 1).dayOfNgomer());
    }

    @Test
    public void hanukahEndsLaterAfterAShortKislev() {
        assertFalse(hebrew(9, 24).isHanukah());
        assertTrue(hebrew(9, 25).isHanukah());
        // The eight days run from the 25th of month 9. When isKislevShort holds they are 25 to 29
        // plus 1 to 3 of month 10; otherwise they are 25 to 30 plus 1 and 2, so the 3rd falls
        // outside.
        assertTrue(find(d -> d.getHebrewMonth() == 10 && d.getHebrewDate() == 3 && d.isKislevShort()).isHanukah());
        assertTrue(find(d -> d.getHebrewMonth() == 10 && d.getHebrewDate() == 2 && !d.isKislevShort()).isHanukah());
        assertFalse(find(d -> d.getHebrewMonth() == 10 && d.getHebrewDate() == 3 && !d.isKislevShort()).isHanukah());
    }

    @Test
    public void purimFallsInTheSecondAdarOfALeapYear() {
        assertTrue(civil(2025, 3, 14).isPurim());
        // In a leap year Purim moves to month 13, and forward() reaches isPurimShushan the next
        // day. The 14th of month 12 in such a year is then not Purim.
        HebrewDateCalculation adarII = civil(2024, 3, 24);
        assertTrue(adarII.isPurim());
        adarII.forward();
        assertTrue(adarII.isPurimShushan());
        assertFalse(find(d -> d.getHebrewMonth() == 12 && d.getHebrewDate() == 14 && d.isHebrewLeapYear()).isPurim());
    }

    @Test
    public void aFastOnShabbatMovesToSundayAndEstherToThursday() {
        // A 17th of month 4 on Shabbat (7) is no fast; the fast moves to the next day, Sunday.
        HebrewDateCalculation tamuz = find(d -> d.getHebrewMonth() == 4 && d.getHebrewDate() == 17 && d.getDayOfWeek() == 7);
        assertFalse(tamuz.isTanganit());
        tamuz.forward();
        assertTrue(tamuz.isTanganit());

        // The 11th is a Thursday (5) in the Adar that holds Purim: month 13 in a leap year, 12
        // otherwise. Two steps later comes Shabbat the 13th, which is no fast.
        HebrewDateCalculation esther = find(d -> d.getHebrewDate() == 11 && d.getDayOfWeek() == 5
                && d.getHebrewMonth() == (d.isHebrewLeapYear() ? 13 : 12));
        assertTrue(esther.isTanganit());
        esther.forward();
        esther.forward();
        assertFalse(esther.isTanganit());

        assertTrue(hebrew(7, 10).isTanganit());
        assertFalse(hebrew(7, 11).isTanganit());
    }

    @Test
    public void rainIsAskedForFromSeventhHeshvanInIsraelAndFromDecemberAbroad() {
        // isMashiebHaroeach holds from 23 of month 7 through 14 of month 1.
        assertFalse(hebrew(7, 22).isMashiebHaroeach());
        assertTrue(hebrew(7, 23).isMashiebHaroeach());
        assertTrue(hebrew(1, 14).isMashiebHaroeach());
        assertFalse(hebrew(1, 15).isMashiebHaroeach());

        // The flag is true in Israel, where the season starts on 7 of month 8. Abroad (false) that
        // date alone is not enough, and the start is taken from the civil calendar in December;
        // both seasons run to 14 of month 1.
        assertFalse(hebrew(8, 6).isBarechNgalenu(true));
        assertTrue(hebrew(8, 7).isBarechNgalenu(true));
        assertFalse(hebrew(8, 7).isBarechNgalenu(false));
        assertFalse(civil(2022, 12, 4).isBarechNgalenu(false));
        assertTrue(civil(2022, 12, 5).isBarechNgalenu(false));
        // 2024 is a leap year, so in December 2023 it starts a day later
        assertFalse(civil(2023, 12, 5).isBarechNgalenu(false));
        assertTrue(civil(2023, 12, 6).isBarechNgalenu(false));
        assertTrue(civil(2024, 12, 5).isBarechNgalenu(false));
        assertTrue(hebrew(1, 14).isBarechNgalenu(false));
    }

    @Test
    public void festivalsLastADayLongerAbroad() {
        // The flag means in Israel: the 22nd of month 1 is still Pesach and a festival only
        // abroad, and the 16th is a festival day only abroad.
        HebrewDateCalculation pesach = hebrew(1, 22);
        assertTrue(pesach.isPesach(false));
        assertFalse(pesach.isPesach(true));
        assertTrue(pesach.isFestival(false));
        assertFalse(pesach.isFestival(true));
        assertTrue(hebrew(1, 15).isFestival(true));
        assertFalse(hebrew(1, 14).isFestival(false));
        assertTrue(hebrew(1, 16).isFestival(false));
        assertFalse(hebrew(1, 16).isFestival(true));
        assertTrue(hebrew(7, 23).isSukot(false));
        assertFalse(hebrew(7, 23).isSukot(true));
        // isIsroeChag falls on the day after that place's last festival day: 23 of month 7 in
        // Israel, 8 of month 3 abroad.
        assertTrue(hebrew(7, 23).isIsroeChag(true));
        assertTrue(hebrew(3, 8).isIsroeChag(false));
        assertTrue(hebrew(7, 16).isCholHamonged(true));
        assertTrue(hebrew(7, 21).isHoshanganaRaba());
    }

    @Test
    public void tahanunIsLeftOutOnShabbatFeastsAndTheMovedYomHaatsmaut() {
        // The same date, 10 of month 8, keeps tahanun on a Monday (2) and drops it on Shabbat (7).
        assertTrue(find(d -> d.getHebrewMonth() == 8 && d.getHebrewDate() == 10 && d.getDayOfWeek() == 2).isTahanun());
        assertFalse(find(d -> d.getHebrewMonth() == 8 && d.getHebrewDate() == 10 && d.getDayOfWeek() == 7).isTahanun());
        assertFalse(hebrew(8, 30).isTahanun());
        assertFalse(hebrew(2, 18).isTahanun());
        assertFalse(hebrew(7, 9).isTahanun());

        // When the 4th of month 2 is a Thursday (5), isYomHaatsmaut holds on it and leaves tahanun
        // out, while the 5th no longer counts. A 6th on a Tuesday (3) also counts.
        HebrewDateCalculation moved = find(d -> d.getHebrewMonth() == 2 && d.getHebrewDate() == 4 && d.getDayOfWeek() == 5);
        assertTrue(moved.isYomHaatsmaut());
        assertFalse(moved.isTahanun());
        moved.forward();
        assertFalse(moved.isYomHaatsmaut());
        assertTrue(find(d -> d.getHebrewMonth() == 2 && d.getHebrewDate() == 6 && d.getDayOfWeek() == 3).isYomHaatsmaut());
        assertTrue(hebrew(2, 28).isYomYerushalayim());
    }

    @Test
    public void theOmerIsCountedFromSixteenthNisanToFifthSivan() {
        // dayOfNgomer returns 0 outside the count, on the day before it starts and on the day
        // after day 49.
        assertEquals(0, hebrew(1, 15).dayOfNgomer());
        assertEquals(1, hebrew(1, 16).dayOfNgomer());
        assertEquals(49, hebrew(3, 5).dayOfNgomer());
        assertEquals(0, hebrew(3, 6).dayOfNgomer());
        assertTrue(hebrew(6, 2).isSelichot());
        assertFalse(hebrew(6, 1).isSelichot());
        assertTrue(hebrew(7, 10).isNgaseretYemeTeshunga());
        assertFalse(hebrew(7, 11).isNgaseretYemeTeshunga());
    }
}
