/*
 * Stand-in for the outside library avrom.util.HebrewDate, which no registry serves. It holds only
 * the members that HebrewDateCalculation and Condition call, and hands the calendar arithmetic on
 * to KosherJava's JewishDate (com.kosherjava:zmanim), which numbers the months the same way:
 * Nisan = 1 ... Tishri = 7 ... Adar = 12, Adar II = 13.
 */
package avrom.util;

import java.util.Calendar;

import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

public class HebrewDate {

    private final JewishDate date = new JewishDate();

    protected int hebrewMonth;
    protected int hebrewDate;

    /** Today, by the device clock. */
    public HebrewDate() {
        update();
    }

    private void update() {
        hebrewMonth = date.getJewishMonth();
        hebrewDate = date.getJewishDayOfMonth();
    }

    /** One day on. */
    public void forward() {
        date.forward(Calendar.DATE, 1);
        update();
    }

    /** One day back. */
    public void back() {
        date.back();
        update();
    }

    public int getHebrewMonth() {
        return hebrewMonth;
    }

    public int getHebrewDate() {
        return hebrewDate;
    }

    /** The Gregorian year. */
    public int getYear() {
        return date.getGregorianYear();
    }

    /** The Gregorian month, 1 = January. */
    public int getMonth() {
        return date.getGregorianMonth() + 1;
    }

    /** The Gregorian day of the month. */
    public int getDate() {
        return date.getGregorianDayOfMonth();
    }

    /** 1 = Sunday ... 7 = Shabbat. */
    public int getDayOfWeek() {
        return date.getDayOfWeek();
    }

    public boolean isHebrewLeapYear() {
        return date.isJewishLeapYear();
    }

    public boolean isKislevShort() {
        return date.isKislevShort();
    }
}
