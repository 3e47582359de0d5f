package app.hijri;

import android.content.Context;

import app.ads.PrayerTimes;
import app.ui.location.CustomPrayer;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;

public class HijriCalendarModel
{
    public static HijriCalendarModel instance;
    // one row per month; each entry is the matching date of the other calendar ("year-month-day")
    public String[][] months;
    /**
     * One entry per day of the shown month; buildGrid also writes each day's entry 7.
     */
    public Object[][] dayTimes;
    public int todayYear;
    public int year;
    public int todayMonth;
    public int month;
    public int todayDay;
    public int selectedDay;
    public int todayHijriMonth;
    public int hijriMonth;
    public int hijriYear;
    public int todayHijriYear;
    public int todayHijriDay;
    public boolean hijriMode;
    public int firstDayOffset;
    public CalendarDataLoader loader = null;
    public Context context = null;
    public String title = "";
    public String subtitle = "";
    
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
                String lastDate = lines[month].substring(lines[month].lastIndexOf(',') + 1);
                String[] shifted = lines.clone();
                int row;
                // nextMonth is the edited month's 1-based number, used to match its entries in the
                // Gregorian table.
                final int nextMonth = row = month + 1;
                // Each later month gives its first date to the end of the month before; month
                // trails row by one.
                while (row < lines.length) {
                    final String first = lines[row].substring(0, lines[row].indexOf(','));
                    lines[row] = lines[row].substring(first.length() + 1);
                    shifted[row] = lines[row];
                    shifted[month] = shifted[month] + "," + first;
                    ++row;
                    ++month;
                }
                // The shift runs through 1472. Each year is saved only after the next year's first
                // date is appended to its last month.
                for (int nextYear = hijriYear + 1; nextYear < 1473; ++nextYear) {
                    final String[] yearLines = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + nextYear).split("\n");
                    final String first = yearLines[0].substring(0, yearLines[0].indexOf(','));
                    yearLines[0] = yearLines[0].substring(first.length() + 1);
                    shifted[month] = shifted[month] + "," + first;
                    loader.saveMonth(shifted, nextYear - 1, true);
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
                // The loop saves one year behind, so the year still held in shifted is written
                // here.
                loader.saveMonth(shifted, 1472, true);
                // lastDate is the Gregorian date of the edited month's last day before the change;
                // it locates the Gregorian table to update.
                final String[] dateParts = lastDate.split("-");
                final int gregorianYear = Integer.parseInt(dateParts[0]);
                final int gregorianMonth = Integer.parseInt(dateParts[1]) - 1;
                final String[] yearLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + gregorianYear).split("\n");
                final String[] days = yearLines[gregorianMonth].split(",");
                final String prefix = hijriYear + "-" + nextMonth;
                String rebuilt = "";
                int index = 0;
                // The Gregorian month can begin in the Hijri month before; those entries stay.
                for (; !days[index].startsWith(prefix); ++index) {
                    rebuilt = rebuilt + days[index] + ",";
                }
                for (; index < days.length && days[index].startsWith(prefix); ++index) {
                    lastDate = days[index];
                    rebuilt = rebuilt + lastDate + ",";
                }
                // The added day is numbered one past the last copied entry, e.g. "1445-9-29" is
                // followed by "1445-9-30".
                String updated = rebuilt + prefix + "-" + (Integer.parseInt(lastDate.split("-")[2]) + 1) + ",";
                for (; index < days.length; ++index) {
                    updated = updated + days[index] + ",";
                }
                // The month keeps its length, so its last entry (the added day itself when the
                // Hijri month ended on the Gregorian month's last day) is left out and carried on.
                String carry = updated.substring(updated.lastIndexOf(',', updated.length() - 2) + 1, updated.length() - 1);
                yearLines[gregorianMonth] = updated.substring(0, updated.length() - carry.length() - 1);
                // Each later month takes the carried entry at its start and passes its own last
                // entry on, through 2050.
                for (int m = gregorianMonth + 1; m < yearLines.length; ++m) {
                    yearLines[m] = carry + "," + yearLines[m];
                    carry = yearLines[m].substring(yearLines[m].lastIndexOf(",") + 1);
                    yearLines[m] = yearLines[m].replace("," + carry, "");
                }
                loader.saveMonth(yearLines, gregorianYear, false);
                for (int year = gregorianYear + 1; year < 2051; ++year) {
                    final String[] nextLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + year).split("\n");
                    for (int m = 0; m < nextLines.length; ++m) {
                        nextLines[m] = carry + "," + nextLines[m];
                        carry = nextLines[m].substring(nextLines[m].lastIndexOf(",") + 1);
                        nextLines[m] = nextLines[m].replace("," + carry, "");
                    }
                    loader.saveMonth(nextLines, year, false);
                }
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
    
    public String[][] removeHijriDay() {
        final CalendarDataLoader loader = this.loader;
        final int hijriYear = this.hijriYear;
        final int month = this.hijriMonth;
        String remaining = "";
        int row = month + 1;
        // row is the edited month's 1-based number; removedDate is its day 30 as written in the
        // Gregorian table.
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
                // Each later month, through 1472, takes the carried date at its start and passes
                // its own last date on.
                String carry = lines[month].substring(lines[month].lastIndexOf(',') + 1);
                lines[month] = lines[month].replace("," + carry, "");
                for (; row < lines.length; ++row) {
                    lines[row] = carry + "," + lines[row];
                    carry = lines[row].substring(lines[row].lastIndexOf(',') + 1);
                    lines[row] = lines[row].replace("," + carry, "");
                }
                loader.saveMonth(lines, hijriYear, true);
                for (int nextYear = hijriYear + 1; nextYear < 1473; ++nextYear) {
                    lines = PrayerTimes.shared.getSetting(loader.context, "ARABIC:" + nextYear).split("\n");
                    for (int index = 0; index < lines.length; ++index) {
                        lines[index] = carry + "," + lines[index];
                        carry = lines[index].substring(lines[index].lastIndexOf(',') + 1);
                        lines[index] = lines[index].replace("," + carry, "");
                    }
                    loader.saveMonth(lines, nextYear, true);
                }
                loader.saveMonth(lines, 1472, true);
                final String[] dateParts = lastDate.split("-");
                final int gregorianYear = Integer.parseInt(dateParts[0]);
                final int gregorianMonth = Integer.parseInt(dateParts[1]) - 1;
                final String[] yearLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + gregorianYear).split("\n");
                final String[] shifted = yearLines.clone();
                final String[] days = yearLines[gregorianMonth].split(",");
                for (int index = 0; index < days.length; ++index) {
                    // The removed day is dropped from its Gregorian month, which becomes one entry
                    // shorter.
                    if (!days[index].equals(removedDate)) {
                        remaining = remaining + days[index] + ",";
                    }
                }
                if (remaining.endsWith(",")) {
                    remaining = remaining.substring(0, remaining.length() - 1);
                }
                shifted[gregorianMonth] = remaining;
                // Each later month gives its first entry to the month before, restoring the
                // lengths.
                for (int m = gregorianMonth + 1; m < yearLines.length; ++m) {
                    final String first = yearLines[m].substring(0, yearLines[m].indexOf(","));
                    yearLines[m] = yearLines[m].substring(yearLines[m].indexOf(",") + 1);
                    final int previous = m - 1;
                    shifted[previous] = shifted[previous] + "," + first;
                    shifted[m] = yearLines[m];
                }
                // Across years through 2050, December takes the next year's first entry, and a
                // year is saved only once that entry is appended.
                for (int year = gregorianYear + 1; year < 2051; ++year) {
                    final String[] nextLines = PrayerTimes.shared.getSetting(loader.context, "GREGORIAN:" + year).split("\n");
                    final String first = nextLines[0].substring(0, nextLines[0].indexOf(","));
                    nextLines[0] = nextLines[0].substring(nextLines[0].indexOf(",") + 1);
                    shifted[11] = shifted[11] + "," + first;
                    loader.saveMonth(shifted, year - 1, false);
                    shifted[0] = nextLines[0];
                    for (int m = 1; m < nextLines.length; ++m) {
                        final String moved = nextLines[m].substring(0, nextLines[m].indexOf(","));
                        nextLines[m] = nextLines[m].substring(nextLines[m].indexOf(",") + 1);
                        final int previous = m - 1;
                        shifted[previous] = shifted[previous] + "," + moved;
                        shifted[m] = nextLines[m];
                    }
                }
                loader.saveMonth(shifted, 2050, false);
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
    
    public final Object[] computeDayTimes(final int n) {
        // Fields 1, 2 and 5 are YEAR, MONTH (0-based) and DAY_OF_MONTH; fields 11 to 14 clear the
        // time to midnight.
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(1, this.year);
        instance.set(2, this.month);
        instance.set(5, n);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        final PrayerTimes l = PrayerTimes.shared;
        final int[] array = { 0, 0, 0, 0, 0, 0, 0 };
        // This first pass uses no adjustments; it only obtains the times that buildCustomPrayers
        // takes.
        ArrayList list = l.computePrayerTimes(instance, array, l.calculationMethod, l.juristicMethod, l.latitude, l.longitude, l.utcOffset);
        try {
            final CustomPrayer[] array2 = PrayerTimes.shared.buildCustomPrayers(this.context, list);
            // The five custom prayers fill slots 0, 2, 3, 5 and 6; slots 1 and 4 are never
            // adjusted. array4 uses the same mapping for fixed times.
            final int[] array3 = { array2[0].offsetMinutes, 0, array2[1].offsetMinutes, array2[2].offsetMinutes, 0, array2[3].offsetMinutes, array2[4].offsetMinutes };
            final PrayerTimes l2 = PrayerTimes.shared;
            final int i = l2.calculationMethod;
            final int juristic = l2.juristicMethod;
            final double a = l2.latitude;
            final double c = l2.longitude;
            final long m = l2.utcOffset;
            list = l2.computePrayerTimes(instance, array3, i, juristic, a, c, m);
            final int[] array4 = { 0, 2, 3, 5, 6 };
            for (int j = 0; j < array2.length; ++j) {
                if (array2[j].isFixed) {
                    list.set(array4[j], array2[j].time);
                }
            }
        }
        catch (Exception ex) {
            // The times from the last completed pass are returned.
            ex.printStackTrace();
        }
        return list.toArray();
    }
    
    public String[][] buildGrid() {
        final String[][] grid;
        if (!this.hijriMode) {
            this.title = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" }[this.month] + " " + this.year;
            final Calendar instance = Calendar.getInstance();
            instance.set(1, this.year);
            instance.set(2, this.month);
            instance.set(5, 1);
            // Calendar field 7 is DAY_OF_WEEK with Sunday as 1, so n - 1 leading cells precede day
            // 1.
            int n = instance.get(7);
            int n2;
            // A leap year is divisible by 4, except centuries not divisible by 400: 2000 is leap,
            // 1900 is not.
            if (this.year % 4 == 0 && (this.year % 100 != 0 || this.year % 400 == 0)) {
                n2 = 1;
            }
            else {
                n2 = 0;
            }
            final int[] array = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
            if (n2 != 0) {
                final int[] array2 = array;
                final int n3 = 1;
                ++array2[n3];
            }
            this.dayTimes = null;
            this.dayTimes = new Object[array[this.month]][];
            // Six weeks of seven cells. Column 0 holds the day number and column 1 the date in the
            // other calendar; cells outside the shown month carry the "0000-00-" prefix.
            grid = (String[][])Array.newInstance(String.class, 42, 2);
            if (n > 1) {
                String[] array4;
                int n4;
                if (this.month - 1 < 0) {
                    array4 = this.loader.loadMonth(this.year - 1, false, false)[11];
                    n4 = 11;
                }
                else {
                    n4 = this.month - 1;
                    array4 = this.months[n4];
                }
                final int n5 = array[n4];
                int j;
                // For n = 3 and a 31-day previous month, cells 0 and 1 get days 30 and 31, with
                // their stored Hijri dates in column 1.
                for (int i = j = n5 - n + 2; j <= n5; ++j) {
                    grid[i - (n5 - n + 2)][0] = "0000-00-" + j;
                    grid[i - (n5 - n + 2)][1] = "0000-00-" + array4[j - 1];
                    ++i;
                }
            }
            int n6 = 1;
            int n7;
            int k;
            for (k = 0; k < array[this.month]; ++k, ++n6) {
                n7 = n + k - 1;
                grid[n7][0] = "" + n6;
                grid[n7][1] = this.months[this.month][n6 - 1];
                this.dayTimes[n6 - 1] = this.computeDayTimes(n6);
            }
            int n8 = 1;
            int l = n + k - 1;
            while (l < 42) {
                grid[l][0] = "0000-00-" + n8;
                grid[l][1] = "0000-00- ";
                // In December the trailing cells get no Hijri date, since the next year's table is
                // not loaded.
                if (this.month + 1 < 12) {
                    final String[] array5 = grid[l];
                    final int n9 = 1;
                    array5[n9] += this.months[this.month + 1][n8 - 1];
                }
                ++n8;
                ++l;
            }
            final String[] split = this.months[this.month][0].split("-");
            final int int1 = Integer.parseInt(split[1]);
            final int int2 = Integer.parseInt(split[0]);
            final int n10 = this.month;
            final String[] split2 = this.months[n10][this.months[n10].length - 1].split("-");
            final int int3 = Integer.parseInt(split2[1]);
            final int int4 = Integer.parseInt(split2[0]);
            final String[] array6 = { "Muharram", "Safar", "Rabiul Awal", "Rabiul Sani", "Jumadil Awal", "Jumadil Akhir", "Rajab", "Shaaban", "Ramadan", "Shawwal", "Zulkaidah", "Zulhijjah" };
            this.subtitle = array6[int1 - 1];
            // The Hijri year follows the first name only when the month spans two Hijri years,
            // e.g. "Zulhijjah 1445 - Muharram 1446" against "Ramadan - Shawwal 1445".
            if (int2 != int4) {
                this.subtitle = array6[int1 - 1] + " " + int2;
            }
            this.subtitle = this.subtitle + " - " + array6[int3 - 1] + " " + int4;
        }
        else {
            grid = (String[][])Array.newInstance(String.class, 42, 2);
            try {
                final String[] split3 = this.months[this.hijriMonth][0].split("-");
                final Calendar instance2 = Calendar.getInstance();
                instance2.set(1, Integer.parseInt(split3[0]));
                instance2.set(2, Integer.parseInt(split3[1]) - 1);
                instance2.set(5, Integer.parseInt(split3[2]));
                instance2.add(5, -1);
                // The weekday of the day before day 1, counted from Sunday as 0, is the index of
                // the last leading cell. A Wednesday gives 3, so cells 0 to 3 hold the previous
                // month and day 1 lands in cell 4 once firstDayOffset is incremented.
                int n11 = instance2.get(7) - 1;
                this.firstDayOffset = n11;
                // Leading cells count down from the previous month's length. For Muharram the
                // previous year's table is not loaded, so 29 is assumed when this month has 30
                // days, and 30 otherwise.
                int n12 = 30;
                if (this.hijriMonth > 0) {
                    n12 = this.months[this.hijriMonth - 1].length;
                }
                else if (this.months[this.hijriMonth].length == 30) {
                    n12 = 29;
                }
                for (; n11 >= 0; --n11, --n12) {
                    grid[n11][0] = "0000-00-" + n12;
                    grid[n11][1] = "0000-00-" + instance2.get(5);
                    instance2.add(5, -1);
                }
                this.dayTimes = null;
                this.dayTimes = new Object[this.months[this.hijriMonth].length][];
                ++this.firstDayOffset;
                int n13 = 1;
                int n14 = 0;
                while (n14 < this.months[this.hijriMonth].length) {
                    final int n15 = 0;
                    grid[this.firstDayOffset + n14][n15] = "" + n13;
                    grid[this.firstDayOffset + n14][1] = this.months[this.hijriMonth][n14];
                    final String[] split4 = this.months[this.hijriMonth][n14].split("-");
                    // computeDayTimes reads year and month, so each day's Gregorian date is
                    // written into year, month and selectedDay first; after the loop they hold the
                    // date of the month's last day.
                    this.year = Integer.parseInt(split4[n15]);
                    this.month = Integer.parseInt(split4[1]) - 1;
                    final int n17 = this.selectedDay = Integer.parseInt(split4[2]);
                    this.dayTimes[n14] = this.computeDayTimes(n17);
                    ++n13;
                    ++n14;
                }
                // This is Calendar.set(year, month, date). The maximum is the length of the
                // Gregorian month holding the last Hijri day; after it, trailing day numbers wrap
                // to 1.
                instance2.set(this.year, this.month, this.selectedDay);
                final int maximum = instance2.getActualMaximum(5);
                for (int n18 = this.selectedDay + 1, n19 = 1; n14 + this.firstDayOffset < 42; ++n14, ++n19) {
                    grid[this.firstDayOffset + n14][0] = "0000-00-" + n19;
                    grid[this.firstDayOffset + n14][1] = "0000-00-";
                    if (n18 > maximum) {
                        n18 = 1;
                    }
                    final String[] array8 = grid[this.firstDayOffset + n14];
                    final int n20 = 1;
                    array8[n20] = array8[n20] + n18;
                    ++n18;
                }
                this.title = new String[] { "Muharram", "Safar", "Rabiul Awal", "Rabiul Sani", "Jumadil Awal", "Jumadil Akhir", "Rajab", "Shaaban", "Ramadan", "Shawwal", "Zulkaidah", "Zulhijjah" }[this.hijriMonth] + " " + this.hijriYear;
                final String[] split5 = this.months[this.hijriMonth][0].split("-");
                final int int5 = Integer.parseInt(split5[1]);
                final int int6 = Integer.parseInt(split5[0]);
                final int e = this.hijriMonth;
                final String[] split6 = this.months[e][this.months[e].length - 1].split("-");
                final int int7 = Integer.parseInt(split6[1]);
                final int int8 = Integer.parseInt(split6[0]);
                final String[] array10 = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
                this.subtitle = array10[int5 - 1];
                if (int6 != int8) {
                    this.subtitle = array10[int5 - 1] + " " + int6;
                }
                this.subtitle = this.subtitle + " - " + array10[int7 - 1] + " " + int8;
            }
            catch (Exception ex2) {
                // On any parse failure the grid is returned as filled so far and the pass below is
                // skipped.
                return grid;
            }
        }
        // entry 7 of each day gets the midpoint between entry 4 of that day and entry 1 of the next day
        for (int l2 = 0; l2 < this.dayTimes.length; ++l2) {
            String[] split7;
            try {
                // Entry 1 of the next day is used; on the month's last day the index runs past the
                // array and the same day's entry 1 is used instead.
                split7 = this.dayTimes[l2 + 1][1].toString().split(" ")[0].split(":");
            }
            catch (Exception ex3) {
                try {
                    split7 = this.dayTimes[l2][1].toString().split(" ")[0].split(":");
                }
                catch (Exception ex4) {
                    continue;
                }
            }
            try {
                final String[] is_2 = this.dayTimes[l2][4].toString().split(" ")[0].split(":");
                final int n24 = Integer.parseInt(split7[0]) * 60 + Integer.parseInt(split7[1]);
                // Minutes are read as written, so the sum treats both times as 12-hour clock
                // values. For example, entry 4 "07:30" is 450 and entry 1 "05:00" is 300, giving
                // (720 - 450 + 300) / 2 = 285; 450 + 285 = 735 prints as "00:15 AM".
                final int n26 = (720 - (Integer.parseInt(is_2[0]) * 60 + Integer.parseInt(is_2[1])) + n24) / 2;
                final int n27 = Integer.parseInt(is_2[0]) * 60 + Integer.parseInt(is_2[1]) + n26;
                final int n29 = n27 / 60 % 12;
                final int n23 = n27 % 60;
                final Object[][] array12 = this.dayTimes;
                final int n30 = 7;
                array12[l2][n30] = "";
                if (n29 < 10) {
                    array12[l2][n30] = "0";
                }
                array12[l2][n30] = "" + this.dayTimes[l2][n30] + n29 + ":";
                if (n23 < 10) {
                    this.dayTimes[l2][n30] = this.dayTimes[l2][n30] + "0";
                }
                this.dayTimes[l2][n30] = "" + this.dayTimes[l2][n30] + n23 + " ";
                // The hour here is always 0 to 11, so only hours 10 and 11 get PM.
                if (n29 > 9) {
                    this.dayTimes[l2][n30] = this.dayTimes[l2][n30] + "PM";
                }
                else {
                    this.dayTimes[l2][n30] = this.dayTimes[l2][n30] + "AM";
                }
            }
            catch (Exception ex6) {
                // days without parsable times keep their entry unchanged
            }
        }
        return grid;
    }
    
    public void initialize(final Context b, final boolean c) {
        this.context = b;
        this.hijriMode = c;
        this.loader = new CalendarDataLoader(b);
        final Calendar instance = Calendar.getInstance();
        PrayerTimes.shared.loadSettings(b);
        this.year = this.todayYear = instance.get(1);
        this.month = this.todayMonth = instance.get(2);
        this.selectedDay = this.todayDay = instance.get(5);
        // The Gregorian table comes first because today's Hijri date is read from it.
        this.loadYear(this.todayYear, false);
        final String[] split = this.months[this.todayMonth][this.todayDay - 1].split("-");
        this.hijriYear = this.todayHijriYear = Integer.parseInt(split[0]);
        this.hijriMonth = this.todayHijriMonth = Integer.parseInt(split[1]) - 1;
        this.todayHijriDay = Integer.parseInt(split[2]);
        if (c) {
            this.loadYear(this.todayHijriYear, true);
        }
    }
    
    public final void loadYear(final int n, final boolean b) {
        final CalendarDataLoader loader = this.loader;
        // A table with more than 12 rows, or any row under 28 entries, is fetched again with the
        // last argument true.
        if ((this.months = loader.loadMonth(n, b, false)).length <= 12) {
            int n2 = 0;
            for (int i = 0; i < this.months.length; ++i) {
                if (this.months[i].length < 28) {
                    n2 = 1;
                    break;
                }
            }
            if (n2 != 0) {
                this.months = this.loader.loadMonth(n, b, true);
            }
        }
        else {
            this.months = this.loader.loadMonth(n, b, true);
        }
    }
    
    public final void resetToToday() {
        final Calendar instance = Calendar.getInstance();
        PrayerTimes.shared.loadSettings(this.context);
        this.todayYear = instance.get(1);
        this.todayMonth = instance.get(2);
        this.todayDay = instance.get(5);
        // Only the today fields and months change; the shown year and month stay. months always
        // ends up holding the Hijri table of today's Hijri year.
        this.loadYear(this.todayYear, false);
        final String[] split = this.months[this.todayMonth][this.todayDay - 1].split("-");
        this.todayHijriYear = Integer.parseInt(split[0]);
        this.todayHijriMonth = Integer.parseInt(split[1]) - 1;
        this.todayHijriDay = Integer.parseInt(split[2]);
        this.loadYear(this.todayHijriYear, true);
    }
    
    public final void loadYearIfInRange(final int year) {
        final boolean hijriMode = this.hijriMode;
        // By precedence, 1980 to 2050 is accepted in either mode, and 1400 to 1472 only in Hijri
        // mode. For other years months keeps its table while the year field still changes.
        if (hijriMode && year > 1399 && year < 1473 || year > 1979 && year < 2051) {
            this.loadYear(year, hijriMode);
        }
    }
    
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
    
    public boolean isToday(final int n) {
        final boolean hijriMode = this.hijriMode;
        if (!hijriMode && n == this.todayDay && this.year == this.todayYear && this.month == this.todayMonth) {
            return true;
        }
        return hijriMode && n == this.todayHijriDay && this.hijriYear == this.todayHijriYear && this.hijriMonth == this.todayHijriMonth;
    }
    
    static {
        HijriCalendarModel.instance = new HijriCalendarModel();
    }
    
    public int selectDate(final boolean c, int int1) {
        try {
            // int1 is the 1-based day in the shown month; the entry is its date in the other
            // calendar.
            final String[] split = (this.hijriMode ? this.months[this.hijriMonth][int1 - 1] : this.months[this.month][int1 - 1]).split("-");
            final int int2 = Integer.parseInt(split[0]);
            final int int3 = Integer.parseInt(split[1]) - 1;
            int1 = Integer.parseInt(split[2]);
            // Switching calendars moves the view to the month holding that date.
            if (this.hijriMode != c) {
                this.hijriMode = c;
                if (c) {
                    this.hijriMonth = int3;
                    this.hijriYear = int2;
                    this.loadYear(int2, true);
                }
                else {
                    this.selectedDay = int1;
                    this.month = int3;
                    this.year = int2;
                    this.loadYear(int2, false);
                }
            }
        }
        catch (Exception ex) {
            // malformed or missing data leaves the selection unchanged
        }
        // Returns the day number in the other calendar, or the given day when lookup or parsing
        // fails.
        return int1;
    }
}
