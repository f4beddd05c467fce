/*
 * Extends HebrewDate with liturgical calendar checks, each reading the inherited hebrewMonth and
 * hebrewDate (Nisan counted as 1, Tishrei as 7) and, for dates that move with the week,
 * getDayOfWeek, on which 7 is Shabbos. Several answers differ in and out of Israel, passed as a
 * flag. fixDateForNgarbiet changes the date that all later checks see.
 */
package nl.fenrato.tefilot;

import avrom.util.HebrewDate;

import java.util.Calendar;

public class HebrewDateCalculation extends HebrewDate {

    /**
     * Reads the device clock, not the stored date: from noon on it calls forward() once, so a
     * second call in the same afternoon moves another day.
     */
    public void fixDateForNgarbiet() {

        // in the afternoon, move on to the next day

        Calendar calendar = Calendar.getInstance();

        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {

            forward();
        }
    }

    public boolean isMashiebHaroeach() {

        return hebrewMonth > 7 || // Heshvan through Adar
                hebrewMonth == 7 && hebrewDate > 22 || // after Shemini Atseret
                hebrewMonth == 1 && hebrewDate < 15; // before Pesaj
    }

    /**
     * In Israel it holds from 7 Heshvan and in the later mashieb months, but not in Tishrei;
     * elsewhere it follows the civil calendar, true in civil months below 6 and in December from
     * the day set by the leap rule below.
     */
    public boolean isBarechNgalenu(boolean inIsrael) {

        if (isMashiebHaroeach()) {

            if (inIsrael) {

                if (hebrewMonth == 8) {

                    if (hebrewDate >= 7) {

                        return true;
                    }
                } else if (hebrewMonth != 7) {

                    return true;
                }
            } else {

                if (getMonth() < 6) {

                    return true;
                }

                if (getMonth() == 12) {

                    // Gregorian leap rule applied to the next civil year, e.g. December 1999 gives
                    // 6 and December 1899 gives 5.
                    int nextYear = getYear() + 1;
                    int nrOfDays = (nextYear % 4 == 0 && nextYear % 100 != 0 || nextYear % 400 == 0 ? 6 : 5);

                    if (getDate() >= nrOfDays) {

                        return true;
                    }
                }

            }

        }

        return false;
    }


    /**
     * Day 30 always counts, and day 1 counts except in Tishrei, where it is Rosh Hashana.
     */
    public boolean isRoshHodesh() {

        return hebrewDate == 1 && hebrewMonth != 7 ||
                hebrewDate == 30;
    }

    /**
     * Returns false at the first exempt day that matches and true otherwise; the month > 11 check
     * catches 14 and 15 in both Adar months of a leap year.
     */
    public boolean isTahanun() {

        if (getDayOfWeek() == 7) { // Shabbos

            return false;
        } else if (isRoshHodesh()) { // Rosh Hodesh

            return false;
        } else if (isHanukah()) { // Hanukah

            return false;
        } else if (isYomHaatsmaut()) { // Yom Haatsmaut

            return false;
        } else if (isYomYerushalayim()) { // Yom Yerushalayim

            return false;
        } else if (hebrewMonth == 1) { // Nisan

            return false;
        } else if (hebrewMonth == 2 && (hebrewDate == 14 || hebrewDate == 18)) { // Pesach Sjeni || Lag Baomer

            return false;
        } else if (hebrewMonth == 3 && hebrewDate < 13) { // Shavuot

            return false;
        } else if (is9Ab()) { // 9 Aab

            return false;
        } else if (hebrewMonth == 5 && hebrewDate == 15) { // Tu Beav

            return false;
        } else if (hebrewMonth == 6 && hebrewDate == 29) { // Erev Rosh Hashana

            return false;
        } else if (hebrewMonth == 7 && hebrewDate > 8) { // From Erev Jom Kipur

            return false;
        } else if (hebrewMonth == 11 && hebrewDate == 15) { // Tu Beshvat

            return false;
        } else if (hebrewMonth > 11 && (hebrewDate == 14 || hebrewDate == 15)) { // Purim  || Shushan Purim

            return false;
        }

        return true;
    }

    /**
     * Only Iyar: 5 Iyar counts on weekday 4, 6 Iyar on weekday 3, and 3 or 4 Iyar on weekday 5;
     * any other pairing, such as 5 Iyar on weekday 6, gives false.
     */
    public boolean isYomHaatsmaut() {

        // Yom Ha'Atsmaut is celebrated around the 5 of Iyar
        // There are some day changes that needs to be taken into account

        if (hebrewMonth != 2) {

            return false;
        }

        if (hebrewDate == 5) {

            return getDayOfWeek() == 4;
        } else if (hebrewDate == 6) {

            return getDayOfWeek() == 3;
        } else if (hebrewDate == 3 || hebrewDate == 4) {

            return getDayOfWeek() == 5;
        }

        return false;
    }

    public boolean isYomYerushalayim() {

        return hebrewMonth == 2 && hebrewDate == 28;
    }

    /**
     * Runs eight days either way: a 29-day Kislev gives 25 to 29 plus 1 to 3 Tevet, a 30-day
     * Kislev gives 25 to 30 plus 1 to 2 Tevet.
     */
    public boolean isHanukah() {

        int last_day_of_kislev = (isKislevShort() ? 3 : 2);

        // Hanukah starts on 25 Kislev
        return hebrewMonth == 9 && hebrewDate >= 25 ||
                // and continues into Tevet
                hebrewMonth == 10 && hebrewDate <= last_day_of_kislev;
    }

    /**
     * In a leap year month 13, the second Adar, is used instead of 12; isPurimShushan and
     * isTanganitEsther do the same.
     */
    public boolean isPurim() {

        int month = 12;

        if (isHebrewLeapYear()) {

            month = 13;
        }

        return hebrewMonth == month && hebrewDate == 14;
    }

    public boolean isPurimShushan() {

        int month = 12;

        if (isHebrewLeapYear()) {

            month = 13;
        }

        return hebrewMonth == month && hebrewDate == 15;
    }

    public boolean isNgaseretYemeTeshunga() {

        return hebrewMonth == 7 && hebrewDate < 11;
    }

    public boolean isTanganit() {

        if (is17Tamuz()) {

            return true;
        }

        if (is9Ab()) {

            return true;
        }

        if (isTsomGedalya()) {

            return true;
        }

        if (isYomKipur()) {

            return true;
        }

        if (is10Tebet()) {

            return true;
        }

        if (isTanganitEsther()) {

            return true;
        }

        return false;
    }

    /**
     * Each fast holds on its date unless that is Shabbos, when the next day, weekday 1, counts
     * instead; 17 Tamuz on Shabbos moves to 18 Tamuz, and the three fasts below follow the same
     * pattern.
     */
    public boolean is17Tamuz() {

        return hebrewMonth == 4 && (hebrewDate == 17 && getDayOfWeek() != 7 || hebrewDate == 18 && getDayOfWeek() == 1);
    }

    public boolean is9Ab() {

        return hebrewMonth == 5 && (hebrewDate == 9 && getDayOfWeek() != 7 || hebrewDate == 10 && getDayOfWeek() == 1);
    }

    public boolean isTsomGedalya() {

        return hebrewMonth == 7 && (hebrewDate == 3 && getDayOfWeek() != 7 || hebrewDate == 4 && getDayOfWeek() == 1);
    }

    public boolean isYomKipur() {

        return hebrewMonth == 7 && hebrewDate == 10;
    }

    public boolean is10Tebet() {

        return hebrewMonth == 10 && (hebrewDate == 10 && getDayOfWeek() != 7 || hebrewDate == 11 && getDayOfWeek() == 1);
    }

    /**
     * This fast moves back instead: when 13 Adar is Shabbos, 11 Adar on weekday 5 counts.
     */
    public boolean isTanganitEsther() {

        int month = 12;

        if (isHebrewLeapYear()) {

            month = 13;
        }

        return hebrewMonth == month && (hebrewDate == 13 && getDayOfWeek() != 7 || hebrewDate == 11 && getDayOfWeek() == 5);
    }

    public boolean isNgomer() {

        int curr_month = hebrewMonth;
        int curr_day = hebrewDate;

        return curr_month == 1 && curr_day > 15 // Pesach
                || curr_month == 2 // Iyar
                || curr_month == 3 && curr_day < 6; // Siwan
    }

    /**
     * Counts from 16 Nisan: 16 Nisan gives 1, 1 Iyar gives 16 after the 15 days in Nisan, and 5
     * Siwan gives 49. Returns 0 outside the count.
     */
    public int dayOfNgomer() {

        if (isNgomer()) {

            int curr_month = hebrewMonth;
            int curr_day = hebrewDate;

            if (curr_month == 1) { // Pesach

                return curr_day - 15;
            } else if (curr_month == 2) { // Iyar

                return curr_day + 15;
            }

            // Siwan
            return curr_day + 44;
        }

        // not currently in Ngomer time
        return 0;
    }

    public boolean isCholHamonged(boolean inIsrael) {

        return isPesach(inIsrael) || isSukot(inIsrael);
    }

    /**
     * Covers 15 through 21 Nisan, or through 22 outside Israel, so yom tov days are included;
     * isSukot does the same for Tishrei 15 to 22 or 23.
     */
    public boolean isPesach(boolean inIsrael) {

        int last_day = (inIsrael ? 21 : 22);

        return hebrewMonth == 1 && hebrewDate > 14 && hebrewDate <= last_day;
    }

    public boolean isSukot(boolean inIsrael) {

        int last_day = (inIsrael ? 22 : 23);

        return hebrewMonth == 7 && hebrewDate > 14 && hebrewDate <= last_day;
    }

    public boolean isHoshanganaRaba() {

        return hebrewMonth == 7 && hebrewDate == 21;
    }

    public boolean isSelichot() {

        return hebrewMonth == 6 && hebrewDate > 1 || hebrewMonth == 7 && hebrewDate < 11;
    }

    /**
     * The day after the last festival day: 23 Tishrei, 22 Nisan and 7 Siwan in Israel, each one
     * day later elsewhere.
     */
    public boolean isIsroeChag(boolean inIsrael) {

        // Jom Tov day as appropriate
        int sukot_day = (inIsrael ? 23 : 24);
        int pesach_day = (inIsrael ? 22 : 23);
        int shavuot_day = (inIsrael ? 7 : 8);

        if (hebrewMonth == 7 && hebrewDate == sukot_day) {

            return true;
        }

        if (hebrewMonth == 1 && hebrewDate == pesach_day) {

            return true;
        }

        if (hebrewMonth == 3 && hebrewDate == shavuot_day) {

            return true;
        }

        return false;
    }

    /**
     * In Tishrei, days 1, 2, 10, 15 and 22 always count and 16 and 23 only outside Israel; Nisan
     * 15 and 21 count, plus 16 and 22 outside; Siwan 6 counts, plus 7 outside.
     */
    public boolean isFestival(boolean inIsrael) {

        if (hebrewMonth == 7) {

            // Rosh Hashana, 2nd day || Yom Kippur || Sukot
            if (hebrewDate == 1 || hebrewDate == 2 || hebrewDate == 10 || hebrewDate == 15) {

                return true;
            }

            // additional days outside Israel
            if (hebrewDate == 16 || hebrewDate == 23) {

                return !inIsrael;
            }

            // simchat torah
            if (hebrewDate == 22) {

                return true;
            }
        } else if (hebrewMonth == 1) {

            if (hebrewDate == 15 // first yom tov day
                    || hebrewDate == 21 // last yom tov day
                    || !inIsrael && (hebrewDate == 16 || hebrewDate == 22) // additional days outside Israel
                    ) {

                return true;
            }
        } // Siwan, Shavuot
        else if (hebrewMonth == 3) {

            // Shavuot, and its additional day outside Israel
            if (hebrewDate == 6 || !inIsrael && hebrewDate == 7) {

                return true;
            }
        }

        return false;
    }

}
