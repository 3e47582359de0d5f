/*
 * Picks the stored events whose reminder or notification falls due, based on how many days remain
 * until each one's next occurrence. getEvents reads every EVENT| row from the key_value_pairs
 * table through DatabaseHelper, drops an already-read entry when a later-dated row with the same
 * name follows, and then filters the rest. remainingDays turns a yyyy-mm-dd date and a repeat code
 * into that day count, using daysFromToday, with isLeapYear supplying month and year lengths. The
 * shared instance's context must be set before getEvents, which hands it to DatabaseHelper. The
 * notify flag switches between in-app reminder matching and notification matching.
 */
package app.event.dialog;

import android.content.Context;
import android.database.Cursor;

import app.core.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class EventCalculator {
    public static EventCalculator instance = new EventCalculator();
    public Context context;

    public String[] shortMonthNames = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Indexed by zero-based month, so EventStore.formatDate subtracts one from the stored month
     * before looking a name up.
     */
    public String[] monthNames = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    //get days from today using date in "yyyy-mm-dd" format
    public int daysFromToday(String date) {
        // Both calendars are truncated to local midnight, so the difference counts whole days
        // whatever the time of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String[] arr = date.split("-");

        Calendar initialCalendar = Calendar.getInstance();
        initialCalendar.set(Calendar.HOUR_OF_DAY, 0);
        initialCalendar.set(Calendar.MINUTE, 0);
        initialCalendar.set(Calendar.SECOND, 0);
        initialCalendar.set(Calendar.MILLISECOND, 0);
        initialCalendar.set(Calendar.YEAR, Integer.parseInt(arr[0]));
        // Calendar months are zero-based, so a stored month of 03 is set as 2.
        initialCalendar.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
        initialCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[2]));

        // Rounded, since a day across a daylight-saving change is an hour shorter or longer.
        long diff = Math.round((initialCalendar.getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 24 * 60 * 60.0));
        // A date three days ahead gives 3, yesterday gives -1 and today gives 0.
        return (int) diff;
    }

    public ArrayList<EventItem> getEvents(boolean notify) {
        int count;
        ArrayList<EventItem> results = new ArrayList<>();
        ArrayList<EventItem> unfiltered = new ArrayList<>();

        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // Keys have the form EVENT|yyyy-mm-dd|name and values the form
            // repeat|reminder|notification, with a fourth TRUE field on fixed events; column 0 is
            // read as the key and column 1 as the value.
            Cursor cursor = databaseHelper.query("SELECT * FROM key_value_pairs WHERE keyname LIKE 'EVENT|%'");

            count = cursor.getCount();

            if (count > 0) {
                while (cursor.moveToNext()) {
                    // A malformed row throws inside this try and is skipped without stopping the
                    // loop over the cursor.
                    try {
                        String[] keyFields = cursor.getString(0).split("\\|");
                        String[] valueFields = cursor.getString(1).split("\\|");

                        // Only a row dated later than an already-kept event of the same name
                        // removes that event; an earlier or same-dated row is added alongside it,
                        // so both stay in the list.
                        int i = 0;
                        while (true) {
                            if (i >= unfiltered.size()) {
                                break;
                            }

                            boolean equal = keyFields[2].equals(unfiltered.get(i).name);

                            if (equal && isLaterDate(keyFields[1], unfiltered.get(i).date)) {
                                unfiltered.remove(i);
                                break;
                            }
                            i += 1;
                        }

                        // Every item read here gets id 99, and a value with four fields marks it
                        // fixed.
                        EventItem event = new EventItem(99, keyFields[1], keyFields[2],
                                valueFields[0], valueFields[1], valueFields[2], valueFields.length == 4);

                        unfiltered.add(event);
                    } catch (Exception e) { }
                }

                for (EventItem event: unfiltered) {
                    int days, reminderDays;

                    // Fixed events are only considered when notify is true.
                    if (event.fixed && !notify)
                        continue;

                    days = remainingDays(event.date, event.repeat);
                    // Reminder codes look like REMINDER:n; NONE leaves the lead time at 0.
                    if (!event.reminder.contains("NONE")) {
                        reminderDays = Integer.parseInt(event.reminder.split(":")[1]);
                    } else
                        reminderDays = 0;
                    // Without notify, an event matches exactly n days before it, or on the day
                    // itself when it has no reminder; REMINDER:3 matches only when days is 3.
                    boolean matchedReminder = !notify && days == reminderDays && !event.fixed;
                    // With notify, a notification-enabled event matches on every day from n days
                    // before through the day itself, so REMINDER:3 matches at days 3, 2, 1 and 0.
                    boolean matchedNotification = event.notification.contains("NOTIFICATION")
                            && notify && days >= 0 && days <= reminderDays;
                    if (matchedReminder || matchedNotification) {
                        results.add(event);
                    }
                }
                unfiltered.clear();
            }
            databaseHelper.close();
        } catch (Exception e) { }
        // Any failure in the query or the filtering returns whatever was collected so far,
        // possibly an empty list.
        return results;
    }

    /**
     * Returns days to the next occurrence, or -99 if the date cannot be parsed. Past dates get one
     * period added, so "EVERY:10" one day back gives 9. Repeating events wrap with floorMod, so a
     * date more than one period back also gives the days to its next occurrence.
     */
    public int remainingDays(String date, String repeat) {
        // The value -99 survives only when daysFromToday throws; a failure after that point
        // returns the raw day count or a partly adjusted one.
        int diff = -99;
        try {
            diff = daysFromToday(date);
            String[] dateFields = date.split("-");
            String[] repeatFields = repeat.split(":");

            // AFTER adds one period but never wraps, so AFTER:10 fifteen days back gives -5. Any
            // code not matched below, such as NEVER, keeps the signed count, so past dates stay
            // negative.
            if (repeatFields[0].equals("AFTER")) {
                if (diff < 0)
                    diff += Integer.parseInt(repeatFields[1]);
            } else if (repeatFields[0].equals("EVERY")) {
                if (diff < 0)
                    diff += Integer.parseInt(repeatFields[1]);
                diff = Math.floorMod(diff, Integer.parseInt(repeatFields[1]));
            } else if (repeatFields[0].equals("WEEK")) {
                // For WEEK, ten days back gives -10 + 7 = -3, and floorMod(-3, 7) = 4.
                if (diff < 0)
                    diff += 7;
                diff = Math.floorMod(diff, 7);
            } else if (repeatFields[0].equals("MONTH")) {
                // MONTH adds the length of the stored date's month and then wraps by a fixed 30;
                // for a 30-day month, five days back gives 25.
                if (diff < 0) {
                    int days = 31;

                    int month = Integer.parseInt(dateFields[1]);
                    if (month == 4 || month == 6 || month == 9 || month == 11) {
                        days = 30;
                    } else if (month == 2 ) {
                        boolean leap = isLeapYear(Integer.parseInt(dateFields[0]));
                        days = leap ? 29 : 28;
                    }

                    diff += days;
                }
                diff = Math.floorMod(diff, 30);
            } else if (repeatFields[0].equals("YEAR")) {
                // YEAR adds 365 or 366 depending on the stored date's year and then wraps by 365.
                if (diff < 0) {
                    int days;
                    boolean leap = isLeapYear(Integer.parseInt(dateFields[0]));
                    days = leap ? 366 : 365;
                    diff += days;
                }
                diff = Math.floorMod(diff, 365);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Century years are leap only when divisible by 400, so 1900 is not and 2000 is; all other
     * years are leap when divisible by 4.
     */
    public boolean isLeapYear(int year) {
        if (year % 100 == 0) {
            if (year % 400 == 0) {
                return  true;
            }
        } else if (year % 4 == 0) {
            return  true;
        }
        return false;
    }

    /**
     * Returns true only when date1 is strictly after date2; equal dates or text that cannot be
     * parsed give false.
     */
    public boolean isLaterDate(String date1, String date2) {
        try {
            String[] arr = date2.split("-");
            String[] arr2 = date1.split("-");

            // compare year, then month, then day
            if (Integer.parseInt(arr2[0]) != Integer.parseInt(arr[0])) {
                return  Integer.parseInt(arr2[0]) > Integer.parseInt(arr[0]);
            } else if (Integer.parseInt(arr2[1]) != Integer.parseInt(arr[1])) {
                return  Integer.parseInt(arr2[1]) > Integer.parseInt(arr[1]);
            } else {
                return  Integer.parseInt(arr2[2]) > Integer.parseInt(arr[2]);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
