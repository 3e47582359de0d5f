/*
 * Keeps the state of a month view that shows either the Gregorian or the Hijri calendar, with each
 * day's date in the other calendar and its prayer times. initialize must run first: it creates the
 * loader, records today in both calendars and loads a year table into months. buildGrid turns the
 * shown month's row of that table into a 42-cell grid, fills dayTimes through computeDayTimes and
 * sets title and subtitle. nextMonth, previousMonth and selectDate move the view and rebuild it.
 * loadHijriGrid and removeHijriDay lengthen or shorten one Hijri month, shift every later stored
 * date in both calendars' settings, then reload today and rebuild.
 */
package app.hijri;

import android.content.Context;

import app.ads.PrayerTimes;
import app.ui.location.CustomPrayer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every field is public and is read and written by several methods, so the order of calls decides
 * what months and the navigation fields hold.
 */
public class HijriCalendarModel
{
    /**
     * The shared model; loader starts as null, so initialize has to be called on it before any
     * other method.
     */
    public static HijriCalendarModel instance = new HijriCalendarModel();
    // one row per month; each entry is the matching date of the other calendar ("year-month-day")
    public String[][] months;
    /**
     * One row per day of the shown month, filled by buildGrid from computeDayTimes; buildGrid then
     * rewrites entry 7 of each row.
     */
    public Object[][] dayTimes;
    public int todayYear;
    /**
     * In Hijri mode buildGrid overwrites year, month and selectedDay with each day's Gregorian
     * date as it walks the month, so afterwards they hold the Gregorian date of the month's last
     * day.
     */
    public int year;
    public int todayMonth;
    public int month;
    public int todayDay;
    public int selectedDay;
    /**
     * Hijri month fields are 0-based, while the stored dates use 1-based month numbers.
     */
    public int todayHijriMonth;
    public int hijriMonth;
    public int hijriYear;
    public int todayHijriYear;
    public int todayHijriDay;
    /**
     * Picks the calendar that is shown; after initialize and navigation, months holds a year table
     * of this calendar.
     */
    public boolean hijriMode;
    /**
     * Grid cell of Hijri day 1, set only by buildGrid in Hijri mode.
     */
    public int firstDayOffset;
    public CalendarDataLoader loader = null;
    public Context context = null;
    public String title = "";
    public String subtitle = "";
    
    /**
     * Adds day 30 to the shown Hijri month when it has fewer days and rewrites the stored tables
     * of both calendars to match. Any exception while shifting is printed and swallowed; the model
     * is still reset and the grid rebuilt.
     */
    public String[][] loadHijriGrid() {
        final CalendarDataLoader loader = this.loader;
        final int hijriYear = this.hijriYear;
        int month = this.hijriMonth;
        // Each Hijri year is stored under "ARABIC:" plus the year; when it is missing, preloadYears
        // fills the store and the year is read again.
        String data = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + hijriYear);
        if (data == null || data.length() == 0) {
            loader.preloadYears();
            data = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + hijriYear);
        }
        final String[] lines = data.split("\n");
        // a month with fewer than 30 days gets one more; every later date moves back by one day
        if (lines[month].split(",").length < 30) {
            try {
                // lastDate is the Gregorian date of the month's current last day; the added day
                // falls right after it in the Gregorian table.
                String lastDate = lines[month].substring(lines[month].lastIndexOf(',') + 1);
                String[] shifted = lines.clone();
                int row;
                // nextMonth is the 1-based number of the Hijri month being lengthened, used below
                // in the Gregorian prefix; row walks the later months of this year.
                final int nextMonth = row = month + 1;
                // Each later month's first date is cut from its row and appended to the row before
                // it, with month trailing row by one. For a 29-day month 8, month 9's first date
                // becomes month 8's day 30, and month 10's first date becomes month 9's last.
                while (row < lines.length) {
                    final String first = lines[row].substring(0, lines[row].indexOf(','));
                    lines[row] = lines[row].substring(first.length() + 1);
                    shifted[row] = lines[row];
                    shifted[month] = shifted[month] + "," + first;
                    ++row;
                    ++month;
                }
                // Later years up to 1472 are shifted the same way: the first date of each year's
                // first month closes the previous year's last month, which is saved before the new
                // year becomes the working copy.
                for (int nextYear = hijriYear + 1; nextYear < 1473; ++nextYear) {
                    final String[] yearLines = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + nextYear).split("\n");
                    final String first = yearLines[0].substring(0, yearLines[0].indexOf(','));
                    yearLines[0] = yearLines[0].substring(first.length() + 1);
                    shifted[month] = shifted[month] + "," + first;
                    // true is passed when saving ARABIC years and false when saving GREGORIAN
                    // years.
                    loader.saveYear(shifted, nextYear - 1, true);
                    shifted = yearLines.clone();
                    shifted[0] = yearLines[0];
                    month = 0;
                    int index = 1;
                    while (index < yearLines.length) {
                        final String moved = yearLines[index].substring(0, yearLines[index].indexOf(','));
                        yearLines[index] = yearLines[index].substring(moved.length() + 1);
                        shifted[index] = yearLines[index];
                        shifted[month] = shifted[month] + "," + moved;
                        ++index;
                        ++month;
                    }
                }
                // The last working copy is saved after the loop; when hijriYear is already 1472
                // the loop does not run and this saves the current year.
                loader.saveYear(shifted, 1472, true);
                final String[] dateParts = lastDate.split("-");
                final int gregorianYear = Integer.parseInt(dateParts[0]);
                final int gregorianMonth = Integer.parseInt(dateParts[1]) - 1;
                // The Gregorian table holds Hijri dates per Gregorian month; only the month
                // containing lastDate and the months after it change.
                final String[] yearLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + gregorianYear).split("\n");
                final String[] days = yearLines[gregorianMonth].split(",");
                // prefix is the Hijri year and month without the day, e.g. "1445-8".
                final String prefix = hijriYear + "-" + nextMonth;
                String rebuilt = "";
                int index = 0;
                // The Gregorian month can begin in the Hijri month before; those entries stay.
                for (; !days[index].startsWith(prefix); ++index) {
                    rebuilt = rebuilt + days[index] + ",";
                }
                // The lengthened month's entries are copied, and lastDate ends as the last of them
                // found in this Gregorian month.
                for (; index < days.length && days[index].startsWith(prefix); ++index) {
                    lastDate = days[index];
                    rebuilt = rebuilt + lastDate + ",";
                }
                // The new Hijri day, one past the last one found (29 + 1 = 30), is inserted right
                // after it, before the next Hijri month's entries.
                String updated = rebuilt + prefix + "-" + (Integer.parseInt(lastDate.split("-")[2]) + 1) + ",";
                for (; index < days.length; ++index) {
                    updated = updated + days[index] + ",";
                }
                // The month keeps its length, so its last entry (the added day itself when the
                // Hijri month ended on the Gregorian month's last day) is left out and carried on.
                String carry = updated.substring(updated.lastIndexOf(',', updated.length() - 2) + 1, updated.length() - 1);
                yearLines[gregorianMonth] = updated.substring(0, updated.length() - carry.length() - 1);
                // Each later month takes the carried entry at its start and hands its own last
                // entry on, so every row keeps its length.
                for (int m = gregorianMonth + 1; m < yearLines.length; ++m) {
                    yearLines[m] = carry + "," + yearLines[m];
                    carry = yearLines[m].substring(yearLines[m].lastIndexOf(",") + 1);
                    yearLines[m] = yearLines[m].replace("," + carry, "");
                }
                loader.saveYear(yearLines, gregorianYear, false);
                // The carry runs through each following Gregorian year up to 2050, and each year
                // is saved in turn.
                for (int year = gregorianYear + 1; year < 2051; ++year) {
                    final String[] nextLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + year).split("\n");
                    for (int m = 0; m < nextLines.length; ++m) {
                        nextLines[m] = carry + "," + nextLines[m];
                        carry = nextLines[m].substring(nextLines[m].lastIndexOf(",") + 1);
                        nextLines[m] = nextLines[m].replace("," + carry, "");
                    }
                    loader.saveYear(nextLines, year, false);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Today's dates in both calendars are read again from the rewritten tables.
        this.resetToToday();
        // resetToToday leaves today's table in months; the shown month is drawn from its own year
        this.loadYear(this.hijriMode ? this.hijriYear : this.year, this.hijriMode);
        return this.buildGrid();
    }
    
    /**
     * Removes day 30 from the shown Hijri month when it has 30 days and rewrites the stored tables
     * of both calendars to match. Any exception while shifting is printed and swallowed before the
     * model is reset and the grid rebuilt.
     */
    public String[][] removeHijriDay() {
        final CalendarDataLoader loader = this.loader;
        final int hijriYear = this.hijriYear;
        final int month = this.hijriMonth;
        String remaining = "";
        int row = month + 1;
        // removedDate is the Hijri date of the removed day, e.g. "1445-9-30" for 0-based month 8;
        // row starts at the following month.
        final String removedDate = hijriYear + "-" + row + "-30";
        String data = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + hijriYear);
        if (data == null || data.length() == 0) {
            loader.preloadYears();
            data = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + hijriYear);
        }
        String[] lines = data.split("\n");
        // a 30-day month loses its last day; every later date moves forward by one day
        if (lines[month].split(",").length > 29) {
            try {
                final String lastDate = lines[month].substring(lines[month].lastIndexOf(',') + 1);
                // carry holds the Gregorian date of day 30; it is cut from this month and pushed
                // onto the front of the next.
                String carry = lines[month].substring(lines[month].lastIndexOf(',') + 1);
                lines[month] = lines[month].replace("," + carry, "");
                // Each later month takes the carried date at its start and hands its own last date
                // on, so rows keep their length and the last month's final date moves into the
                // next year.
                for (; row < lines.length; ++row) {
                    lines[row] = carry + "," + lines[row];
                    carry = lines[row].substring(lines[row].lastIndexOf(',') + 1);
                    lines[row] = lines[row].replace("," + carry, "");
                }
                loader.saveYear(lines, hijriYear, true);
                // Later years up to 1472 continue the carry, each saved after its shift.
                for (int nextYear = hijriYear + 1; nextYear < 1473; ++nextYear) {
                    lines = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + nextYear).split("\n");
                    for (int index = 0; index < lines.length; ++index) {
                        lines[index] = carry + "," + lines[index];
                        carry = lines[index].substring(lines[index].lastIndexOf(',') + 1);
                        lines[index] = lines[index].replace("," + carry, "");
                    }
                    loader.saveYear(lines, nextYear, true);
                }
                // lines here is year 1472 whenever hijriYear is at most 1472.
                loader.saveYear(lines, 1472, true);
                final String[] dateParts = lastDate.split("-");
                final int gregorianYear = Integer.parseInt(dateParts[0]);
                final int gregorianMonth = Integer.parseInt(dateParts[1]) - 1;
                final String[] yearLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + gregorianYear).split("\n");
                final String[] shifted = yearLines.clone();
                // The Gregorian month that held day 30 drops that Hijri date; the loop after it
                // makes each later Gregorian month give its first entry to the month before, so
                // each later Hijri date moves to the previous Gregorian day.
                final String[] days = yearLines[gregorianMonth].split(",");
                for (int index = 0; index < days.length; ++index) {
                    if (!days[index].equals(removedDate)) {
                        remaining = remaining + days[index] + ",";
                    }
                }
                if (remaining.endsWith(",")) {
                    remaining = remaining.substring(0, remaining.length() - 1);
                }
                shifted[gregorianMonth] = remaining;
                for (int m = gregorianMonth + 1; m < yearLines.length; ++m) {
                    final String first = yearLines[m].substring(0, yearLines[m].indexOf(","));
                    yearLines[m] = yearLines[m].substring(yearLines[m].indexOf(",") + 1);
                    final int previous = m - 1;
                    shifted[previous] = shifted[previous] + "," + first;
                    shifted[m] = yearLines[m];
                }
                // Across each year end, the first entry of the next January fills index 11,
                // December of the previous year, which is then saved; year 2050 is saved after the
                // loop.
                for (int year = gregorianYear + 1; year < 2051; ++year) {
                    final String[] nextLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + year).split("\n");
                    final String first = nextLines[0].substring(0, nextLines[0].indexOf(","));
                    nextLines[0] = nextLines[0].substring(nextLines[0].indexOf(",") + 1);
                    shifted[11] = shifted[11] + "," + first;
                    loader.saveYear(shifted, year - 1, false);
                    shifted[0] = nextLines[0];
                    for (int m = 1; m < nextLines.length; ++m) {
                        final String moved = nextLines[m].substring(0, nextLines[m].indexOf(","));
                        nextLines[m] = nextLines[m].substring(nextLines[m].indexOf(",") + 1);
                        final int previous = m - 1;
                        shifted[previous] = shifted[previous] + "," + moved;
                        shifted[m] = nextLines[m];
                    }
                }
                loader.saveYear(shifted, 2050, false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.resetToToday();
        // resetToToday leaves today's table in months; the shown month is drawn from its own year
        this.loadYear(this.hijriMode ? this.hijriYear : this.year, this.hijriMode);
        return this.buildGrid();
    }
    
    /**
     * Returns the prayer times for one day of the Gregorian month in year and month, as an array;
     * in Hijri mode buildGrid sets those fields before each call.
     */
    public final Object[] computeDayTimes(final int day) {
        // The shown month's day, at midnight.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, this.month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final PrayerTimes settings = PrayerTimes.shared;
        // One adjustment per slot of the computed list.
        final int[] noAdjustments = { 0, 0, 0, 0, 0, 0, 0 };
        // This first pass uses no adjustments; it only obtains the times that buildCustomPrayers
        // takes.
        ArrayList list = settings.computePrayerTimes(calendar, noAdjustments, settings.calculationMethod, settings.juristicMethod, settings.latitude, settings.longitude, settings.utcOffset);
        // If building or applying the custom prayers throws, whatever list holds at that moment is
        // returned: the unadjusted list, or the adjusted one when the failure comes later.
        try {
            final CustomPrayer[] customPrayers = settings.buildCustomPrayers(this.context, list);
            // The five custom prayers fill slots 0, 2, 3, 5 and 6; slots 1 and 4 are never
            // adjusted. fixedSlots uses the same mapping for fixed times.
            final int[] adjustments = { customPrayers[0].offsetMinutes, 0, customPrayers[1].offsetMinutes, customPrayers[2].offsetMinutes, 0, customPrayers[3].offsetMinutes, customPrayers[4].offsetMinutes };
            list = settings.computePrayerTimes(calendar, adjustments, settings.calculationMethod, settings.juristicMethod, settings.latitude, settings.longitude, settings.utcOffset);
            final int[] fixedSlots = { 0, 2, 3, 5, 6 };
            // Fixed custom prayers replace the computed time outright, after the offsets have been
            // applied.
            for (int j = 0; j < customPrayers.length; ++j) {
                if (customPrayers[j].isFixed) {
                    list.set(fixedSlots[j], customPrayers[j].time);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list.toArray();
    }
    
    /**
     * Fills a 42-cell grid, six weeks of seven days starting on Sunday, for the shown month of the
     * current mode. Column 0 holds the day in the shown calendar and column 1 the matching date or
     * day in the other. Cells outside the shown month carry a "0000-00-" prefix, while the shown
     * month's days are plain numbers in column 0. It also refills dayTimes, title and subtitle.
     */
    public String[][] buildGrid() {
        final String[][] grid;
        if (!this.hijriMode) {
            this.title = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" }[this.month] + " " + this.year;
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, this.year);
            calendar.set(Calendar.MONTH, this.month);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK counts Sunday as 1, so firstWeekday - 1 leading cells precede day 1.
            int firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);
            int leapYear;
            // Gregorian leap rule: divisible by 4, except centuries not divisible by 400; 2000 is
            // a leap year, 2100 is not.
            if (this.year % 4 == 0 && (this.year % 100 != 0 || this.year % 400 == 0)) {
                leapYear = 1;
            }
            else {
                leapYear = 0;
            }
            final int[] monthLengths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
            if (leapYear != 0) {
                ++monthLengths[1];
            }
            this.dayTimes = null;
            this.dayTimes = new Object[monthLengths[this.month]][];
            grid = new String[42][2];
            if (firstWeekday > 1) {
                String[] previousMonth;
                int previousMonthIndex;
                // January's previous month belongs to the prior year, whose table is fetched from
                // the loader without replacing months.
                if (this.month - 1 < 0) {
                    previousMonth = this.loader.loadYear(this.year - 1, false, false)[11];
                    previousMonthIndex = 11;
                }
                else {
                    previousMonthIndex = this.month - 1;
                    previousMonth = this.months[previousMonthIndex];
                }
                // monthLengths belongs to the shown year, which still gives December its 31 days.
                final int previousMonthLength = monthLengths[previousMonthIndex];
                int j;
                // For firstWeekday = 3 and a 31-day previous month, cells 0 and 1 get days 30 and
                // 31, with their stored Hijri dates in column 1.
                for (int i = j = previousMonthLength - firstWeekday + 2; j <= previousMonthLength; ++j) {
                    grid[i - (previousMonthLength - firstWeekday + 2)][0] = "0000-00-" + j;
                    grid[i - (previousMonthLength - firstWeekday + 2)][1] = "0000-00-" + previousMonth[j - 1];
                    ++i;
                }
            }
            int day = 1;
            int cell;
            int k;
            // Day d goes to cell firstWeekday + d - 2; with firstWeekday 3, day 1 lands in cell 2.
            for (k = 0; k < monthLengths[this.month]; ++k, ++day) {
                cell = firstWeekday + k - 1;
                grid[cell][0] = "" + day;
                grid[cell][1] = this.months[this.month][day - 1];
                this.dayTimes[day - 1] = this.computeDayTimes(day);
            }
            // Trailing cells take the next month's days. December has no next row in this year's
            // table, so its trailing cells get only the prefix, which here ends with a space.
            int nextMonthDay = 1;
            int trailingCell = firstWeekday + k - 1;
            while (trailingCell < 42) {
                grid[trailingCell][0] = "0000-00-" + nextMonthDay;
                grid[trailingCell][1] = "0000-00- ";
                if (this.month + 1 < 12) {
                    grid[trailingCell][1] += this.months[this.month + 1][nextMonthDay - 1];
                }
                ++nextMonthDay;
                ++trailingCell;
            }
            // The subtitle names the Hijri months covered by the first and last days, e.g. "Rajab
            // - Shaaban 1445", or "Zulhijjah 1445 - Muharram 1446" when the Hijri year changes.
            final String[] firstDate = this.months[this.month][0].split("-");
            final int firstMonth = Integer.parseInt(firstDate[1]);
            final int firstYear = Integer.parseInt(firstDate[0]);
            final String[] lastDate = this.months[this.month][this.months[this.month].length - 1].split("-");
            final int lastMonth = Integer.parseInt(lastDate[1]);
            final int lastYear = Integer.parseInt(lastDate[0]);
            final String[] hijriMonthNames = { "Muharram", "Safar", "Rabiul Awal", "Rabiul Sani", "Jumadil Awal", "Jumadil Akhir", "Rajab", "Shaaban", "Ramadan", "Shawwal", "Zulkaidah", "Zulhijjah" };
            this.subtitle = hijriMonthNames[firstMonth - 1];
            if (firstYear != lastYear) {
                this.subtitle = hijriMonthNames[firstMonth - 1] + " " + firstYear;
            }
            this.subtitle = this.subtitle + " - " + hijriMonthNames[lastMonth - 1] + " " + lastYear;
        }
        else {
            grid = new String[42][2];
            try {
                // startDate is the Gregorian date of Hijri day 1; stepping back one day gives the
                // weekday of the last leading cell.
                final String[] startDate = this.months[this.hijriMonth][0].split("-");
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(startDate[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(startDate[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDate[2]));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // cell is the 0-based weekday of the day before day 1. For a Tuesday it is 2, so
                // cells 0 to 2 are filled and day 1 goes in cell 3. For a Saturday it is 6, and
                // the whole first row holds the previous month.
                int cell = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                this.firstDayOffset = cell;
                // For Muharram the previous month's row is not in this table, so its length is
                // taken as 29 when Muharram has 30 days, otherwise as 30.
                int previousDay = 30;
                if (this.hijriMonth > 0) {
                    previousDay = this.months[this.hijriMonth - 1].length;
                }
                else if (this.months[this.hijriMonth].length == 30) {
                    previousDay = 29;
                }
                // Walking back from cell to 0, each leading cell gets a falling Hijri day and the
                // Gregorian day of the month the calendar has reached.
                for (; cell >= 0; --cell, --previousDay) {
                    grid[cell][0] = "0000-00-" + previousDay;
                    grid[cell][1] = "0000-00-" + calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                this.dayTimes = null;
                this.dayTimes = new Object[this.months[this.hijriMonth].length][];
                ++this.firstDayOffset;
                int day = 1;
                int index = 0;
                // year, month and selectedDay are set per day because computeDayTimes reads year
                // and month.
                while (index < this.months[this.hijriMonth].length) {
                    grid[this.firstDayOffset + index][0] = "" + day;
                    grid[this.firstDayOffset + index][1] = this.months[this.hijriMonth][index];
                    final String[] date = this.months[this.hijriMonth][index].split("-");
                    this.year = Integer.parseInt(date[0]);
                    this.month = Integer.parseInt(date[1]) - 1;
                    this.selectedDay = Integer.parseInt(date[2]);
                    this.dayTimes[index] = this.computeDayTimes(this.selectedDay);
                    ++day;
                    ++index;
                }
                // Trailing cells continue the Gregorian days from the day after the last one and
                // wrap to 1 past that Gregorian month's length, e.g. 30 then 1 after a 30-day
                // June.
                calendar.set(this.year, this.month, this.selectedDay);
                final int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int gregorianDay = this.selectedDay + 1, nextMonthDay = 1; index + this.firstDayOffset < 42; ++index, ++nextMonthDay) {
                    grid[this.firstDayOffset + index][0] = "0000-00-" + nextMonthDay;
                    grid[this.firstDayOffset + index][1] = "0000-00-";
                    if (gregorianDay > maximum) {
                        gregorianDay = 1;
                    }
                    grid[this.firstDayOffset + index][1] += gregorianDay;
                    ++gregorianDay;
                }
                // The title names the Hijri month and year; the subtitle names the Gregorian
                // months covered, e.g. "March - April 2024" or "December 2023 - January 2024".
                this.title = new String[] { "Muharram", "Safar", "Rabiul Awal", "Rabiul Sani", "Jumadil Awal", "Jumadil Akhir", "Rajab", "Shaaban", "Ramadan", "Shawwal", "Zulkaidah", "Zulhijjah" }[this.hijriMonth] + " " + this.hijriYear;
                final String[] firstDate = this.months[this.hijriMonth][0].split("-");
                final int firstMonth = Integer.parseInt(firstDate[1]);
                final int firstYear = Integer.parseInt(firstDate[0]);
                final String[] lastDate = this.months[this.hijriMonth][this.months[this.hijriMonth].length - 1].split("-");
                final int lastMonth = Integer.parseInt(lastDate[1]);
                final int lastYear = Integer.parseInt(lastDate[0]);
                final String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
                this.subtitle = monthNames[firstMonth - 1];
                if (firstYear != lastYear) {
                    this.subtitle = monthNames[firstMonth - 1] + " " + firstYear;
                }
                this.subtitle = this.subtitle + " - " + monthNames[lastMonth - 1] + " " + lastYear;
            }
            catch (Exception ex2) {
                return grid;
            }
        }
        // entry 7 of each day gets the midpoint between entry 4 of that day and entry 1 of the next day
        for (int day = 0; day < this.dayTimes.length; ++day) {
            String[] nextSunrise;
            try {
                // For the last day, day + 1 is out of range and that day's own entry 1 is used
                // instead; a day whose entry 1 cannot be read is skipped.
                nextSunrise = this.dayTimes[day + 1][1].toString().split(" ")[0].split(":");
            }
            catch (Exception ex3) {
                try {
                    nextSunrise = this.dayTimes[day][1].toString().split(" ")[0].split(":");
                }
                catch (Exception ex4) {
                    continue;
                }
            }
            try {
                final String[] sunset = this.dayTimes[day][4].toString().split(" ")[0].split(":");
                final int sunriseMinutes = Integer.parseInt(nextSunrise[0]) * 60 + Integer.parseInt(nextSunrise[1]);
                // This works out to midnightMinutes = (720 + sunset + sunrise) / 2. Sunset 06:00
                // with sunrise 05:00 gives halfNight 330 and 690 minutes, shown as "11:30 PM";
                // 06:30 with 05:30 gives 720, shown as "00:00 AM".
                final int halfNight = (720 - (Integer.parseInt(sunset[0]) * 60 + Integer.parseInt(sunset[1])) + sunriseMinutes) / 2;
                final int midnightMinutes = Integer.parseInt(sunset[0]) * 60 + Integer.parseInt(sunset[1]) + halfNight;
                // Hours 10 and 11 are labelled PM and every lower hour AM.
                final int hour = midnightMinutes / 60 % 12;
                final int minute = midnightMinutes % 60;
                this.dayTimes[day][7] = "";
                if (hour < 10) {
                    this.dayTimes[day][7] = "0";
                }
                this.dayTimes[day][7] = "" + this.dayTimes[day][7] + hour + ":";
                if (minute < 10) {
                    this.dayTimes[day][7] = this.dayTimes[day][7] + "0";
                }
                this.dayTimes[day][7] = "" + this.dayTimes[day][7] + minute + " ";
                if (hour > 9) {
                    this.dayTimes[day][7] = this.dayTimes[day][7] + "PM";
                }
                else {
                    this.dayTimes[day][7] = this.dayTimes[day][7] + "AM";
                }
            }
            catch (Exception ex6) {
                // days without parsable times keep their entry unchanged
            }
        }
        return grid;
    }
    
    /**
     * Creates the loader, loads the prayer settings and sets every today field and the shown date
     * to today. Today's Hijri date is read from the Gregorian table, so that table is loaded
     * first; in Hijri mode the Hijri table of today's year then takes its place in months.
     */
    public void initialize(final Context context, final boolean hijriMode) {
        this.context = context;
        this.hijriMode = hijriMode;
        this.loader = new CalendarDataLoader(context);
        final Calendar calendar = Calendar.getInstance();
        PrayerTimes.shared.loadSettings(context);
        this.year = this.todayYear = calendar.get(Calendar.YEAR);
        this.month = this.todayMonth = calendar.get(Calendar.MONTH);
        this.selectedDay = this.todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.loadYear(this.todayYear, false);
        // todayDay - 1 because each row's entries start at index 0 for day 1.
        final String[] todayHijriDate = this.months[this.todayMonth][this.todayDay - 1].split("-");
        this.hijriYear = this.todayHijriYear = Integer.parseInt(todayHijriDate[0]);
        this.hijriMonth = this.todayHijriMonth = Integer.parseInt(todayHijriDate[1]) - 1;
        this.todayHijriDay = Integer.parseInt(todayHijriDate[2]);
        if (hijriMode) {
            this.loadYear(this.todayHijriYear, true);
        }
    }
    
    /**
     * Replaces months with the table for year in the given calendar. The loader is asked again
     * with its third argument true when the table has more than 12 rows or any row with fewer than
     * 28 entries; otherwise the first result stays.
     */
    public final void loadYear(final int year, final boolean hijri) {
        if ((this.months = this.loader.loadYear(year, hijri, false)).length <= 12) {
            int shortMonth = 0;
            for (int i = 0; i < this.months.length; ++i) {
                if (this.months[i].length < 28) {
                    shortMonth = 1;
                    break;
                }
            }
            if (shortMonth != 0) {
                this.months = this.loader.loadYear(year, hijri, true);
            }
        }
        else {
            this.months = this.loader.loadYear(year, hijri, true);
        }
    }
    
    /**
     * Refreshes the prayer settings and today's dates in both calendars without moving the shown
     * month or mode; months ends holding the Hijri table of today's Hijri year, whatever the mode.
     */
    public final void resetToToday() {
        final Calendar calendar = Calendar.getInstance();
        PrayerTimes.shared.loadSettings(this.context);
        this.todayYear = calendar.get(Calendar.YEAR);
        this.todayMonth = calendar.get(Calendar.MONTH);
        this.todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.loadYear(this.todayYear, false);
        final String[] todayHijriDate = this.months[this.todayMonth][this.todayDay - 1].split("-");
        this.todayHijriYear = Integer.parseInt(todayHijriDate[0]);
        this.todayHijriMonth = Integer.parseInt(todayHijriDate[1]) - 1;
        this.todayHijriDay = Integer.parseInt(todayHijriDate[2]);
        this.loadYear(this.todayHijriYear, true);
    }
    
    public final void loadYearIfInRange(final int year) {
        // By precedence, 1980 to 2050 is accepted in either mode, and 1400 to 1472 only in Hijri
        // mode. For other years months keeps its table while the year field still changes.
        if (this.hijriMode && year > 1399 && year < 1473 || year > 1979 && year < 2051) {
            this.loadYear(year, this.hijriMode);
        }
    }
    
    /**
     * Moves one month forward in the current calendar; going past month 11 increments the year and
     * loads its table before the month resets to 0, then the grid is rebuilt.
     */
    public String[][] nextMonth() {
        if (!this.hijriMode) {
            if (++this.month > 11) {
                this.loadYearIfInRange(++this.year);
                this.month = 0;
            }
        }
        else if (++this.hijriMonth > 11) {
            this.loadYearIfInRange(++this.hijriYear);
            this.hijriMonth = 0;
        }
        return this.buildGrid();
    }
    
    /**
     * Mirrors nextMonth: stepping back from month 0 decrements the year, loads its table and sets
     * the month to 11.
     */
    public String[][] previousMonth() {
        if (!this.hijriMode) {
            if (--this.month == -1) {
                this.loadYearIfInRange(--this.year);
                this.month = 11;
            }
        }
        else if (--this.hijriMonth == -1) {
            this.loadYearIfInRange(--this.hijriYear);
            this.hijriMonth = 11;
        }
        return this.buildGrid();
    }
    
    /**
     * day is the 1-based day of the shown month in the current mode; it counts as today only when
     * the shown year and month are also today's in that calendar.
     */
    public boolean isToday(final int day) {
        if (!this.hijriMode && day == this.todayDay && this.year == this.todayYear && this.month == this.todayMonth) {
            return true;
        }
        return this.hijriMode && day == this.todayHijriDay && this.hijriYear == this.todayHijriYear && this.hijriMonth == this.todayHijriMonth;
    }
    
    /**
     * Converts day of the shown month to the other calendar and, when hijri differs from the
     * current mode, switches to that calendar at the converted month and loads its year. The
     * converted day is returned even when the mode stays; if the lookup fails before conversion,
     * the day passed in is returned.
     */
    public int selectDate(final boolean hijri, int day) {
        try {
            // day is the 1-based day in the shown month; the entry is its date in the other
            // calendar.
            final String[] date = (this.hijriMode ? this.months[this.hijriMonth][day - 1] : this.months[this.month][day - 1]).split("-");
            final int year = Integer.parseInt(date[0]);
            final int month = Integer.parseInt(date[1]) - 1;
            day = Integer.parseInt(date[2]);
            // Switching to Hijri leaves selectedDay as it was; switching to Gregorian sets it to
            // the converted day.
            if (this.hijriMode != hijri) {
                this.hijriMode = hijri;
                if (hijri) {
                    this.hijriMonth = month;
                    this.hijriYear = year;
                    this.loadYear(year, true);
                }
                else {
                    this.selectedDay = day;
                    this.month = month;
                    this.year = year;
                    this.loadYear(year, false);
                }
            }
        }
        catch (Exception ex) {
            // malformed or missing data leaves the selection unchanged
        }
        return day;
    }
}
