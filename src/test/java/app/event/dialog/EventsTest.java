/*
 * Robolectric tests for calendar events. The flows covered are adding an event by long-pressing a
 * day, the validation messages, the day's events dialog, the events list screen with edit and
 * confirmed delete, counting days left across a clock change, and the daily event alarm that posts
 * notifications. Events are stored through PrayerTimes settings under keys of the form
 * "EVENT|date|name", with values such as "NEVER|NONE|NONE" for repeat, reminder and notification.
 * Two tests change the default time zone, and restoreZone undoes that after every test.
 */
package app.event.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.event.EventsActivity;
import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.ads.PrayerTimes;

import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        // Passing null goes back to the system's own zone, undoing what a test set.
        TimeZone.setDefault(null);
    }

    private CalendarActivity startCalendar() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private LinearLayout plainDayCell(CalendarActivity activity) {
        for (LinearLayout cell : activity.dayCellLayouts) {
            // Only a cell with a positive id and the plain date background is chosen, so the
            // coloured background that a new event gives is visible afterwards. The test fails
            // when no such day exists.
            if (cell.getId() > 0 && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.bg_date_cell) return cell;
        }
        throw new AssertionError("no plain day in the month");
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void longPressOnDayAddsEventAndMarksCell() {
        CalendarActivity activity = startCalendar();
        LinearLayout cell = plainDayCell(activity);
        cell.performLongClick();
        shadowOf(getMainLooper()).idle();
        EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
        // The name spinner offers presets, and "Birthday" is the first.
        assertEquals("Birthday", dialog.eventNameSpinner.getAdapter().getItem(0));

        dialog.eventNameInput.setText("Hajj trip");
        // Each option's container is clicked before its input is filled.
        click(dialog, R.id.containerEvery_Days);
        dialog.everyDaysInput.setText("10");
        click(dialog, R.id.containerReminder);
        dialog.reminderDaysInput.setText("2");
        click(dialog, R.id.containerNotification);
        // bt2 saves and closes the dialog.
        click(dialog, R.id.bt2);

        assertFalse(dialog.isShowing());
        // The stored value lists repeat, reminder and notification in that order, separated by
        // "|".
        assertEquals("EVERY:10|REMINDER:2|NOTIFICATION",
                PrayerTimes.shared.getSetting(app, "EVENT|" + dialog.event.date + "|Hajj trip"));
        // The saved event changes the day cell to the national-date background.
        assertEquals(R.drawable.rounded_rectangle_national_date_bg, shadowOf(cell.getBackground()).getCreatedFromResId());
    }

    @Test
    public void badInputShowsErrorAndStoresNothing() {
        CalendarActivity activity = startCalendar();
        plainDayCell(activity).performLongClick();
        shadowOf(getMainLooper()).idle();
        EventDialog dialog = (EventDialog) ShadowDialog.getLatestDialog();
        // "ab" is shorter than the 4-character minimum, 0 is below a repeat of 1 day, and "x" is
        // not a number.
        dialog.eventNameInput.setText("ab");
        click(dialog, R.id.containerEvery_Days);
        dialog.everyDaysInput.setText("0");
        click(dialog, R.id.containerReminder);
        dialog.reminderDaysInput.setText("x");
        click(dialog, R.id.bt2);

        Dialog error = ShadowDialog.getLatestDialog();
        String message = ((TextView) error.findViewById(R.id.message)).getText().toString();
        // All three problems appear in one message, so each check runs even after an earlier one
        // fails.
        assertTrue(message, message.contains("4 to 32 characters") && message.contains("Repeat days should be at least 1")
                && message.contains("Invalid value for reminder days"));
        // The table is read directly to confirm that no EVENT row was written.
        assertEquals(0, new app.core.data.DatabaseHelper(app).query("SELECT * FROM key_value_pairs WHERE keyname LIKE 'EVENT|%'").getCount());
    }

    @Test
    public void tapOnDayWithEventsOpensEventsDialog() {
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|" + LocalDate.now() + "|Doctor", "NEVER|NONE|NONE");
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|" + LocalDate.now() + "|Gym", "NEVER|NONE|NONE");
        CalendarActivity activity = startCalendar();
        // Today's cell is found by its id, which is today's Hijri day of the month.
        activity.findViewById(HijrahDate.now().get(ChronoField.DAY_OF_MONTH)).performClick();
        shadowOf(getMainLooper()).idle();

        EventsDialog dialog = (EventsDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.events.size());
        // A null convertView makes the adapter build a new row.
        View row = dialog.adapter.getView(0, null, dialog.listView);
        assertEquals("Doctor", ((TextView) row.findViewById(R.id.c0)).getText().toString());
        assertEquals("Events are on today", ((TextView) dialog.findViewById(R.id.labelEventDateInfo)).getText().toString());
        row.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Doctor", ((EventDialog) ShadowDialog.getLatestDialog()).eventNameInput.getText().toString());

        // a recycled row opens the event it shows; with the day's events deleted, add still works
        dialog.adapter.getView(1, row, dialog.listView).performClick();
        EventDialog editor = (EventDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gym", editor.eventNameInput.getText().toString());
        // bt1 in the editor deletes Gym; the next two lines delete Doctor the same way.
        click(editor, R.id.bt1);
        dialog.adapter.getView(0, null, dialog.listView).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.bt1);
        assertTrue(dialog.events.isEmpty());
        // bt1 on the events dialog opens a new editor for the same day, even with the list empty.
        click(dialog, R.id.bt1);
        assertEquals(LocalDate.now().toString(), ((EventDialog) ShadowDialog.getLatestDialog()).event.date);
    }

    private View row(ListView list, String name, int offset) {
        // The loop has no end check, so the name must be in the list.
        for (int i = 0; ; i++) {
            if (((EventItem) list.getAdapter().getItem(i)).name.equals(name)) {
                // The row's edit button has its position as id, its delete button 3423423 more.
                return list.getAdapter().getView(i, null, list).findViewById(offset + i);
            }
        }
    }

    @Test
    public void eventsScreenListsEditsAndDeletesAfterConfirmation() {
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|2020-01-05|Passport", "NEVER|NONE|NONE");
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|2099-03-01|Visa", "NEVER|NONE|NONE");
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, new Intent(app, EventsActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listEvents);
        // getRootView climbs from the button to its row, where the text cells are.
        View row = row(list, "Passport", 0).getRootView();
        assertEquals("Jan 05, 2020", ((TextView) row.findViewById(R.id.c1)).getText().toString());
        TextView days = row.findViewById(R.id.c2);
        // An event in the past shows a negative day count in red.
        assertTrue(days.getText().toString().startsWith("-"));
        assertEquals(app.getColor(R.color.text_events_red), days.getCurrentTextColor());
        // a recycled row's buttons act on the event it shows
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        ((EventsAdapter.EventRowHolder) recycled.getTag()).deleteButton.performClick();
        String asked = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        // The confirmation names the event in the recycled row, which is Visa, not the row's first
        // use.
        assertTrue(asked, asked.contains(((TextView) recycled.findViewById(R.id.c0)).getText()));
        click(ShadowDialog.getLatestDialog(), R.id.bt1); // No

        row(list, "Passport", 0).performClick();
        shadowOf(getMainLooper()).idle();
        EventDialog editor = (EventDialog) ShadowDialog.getLatestDialog();
        editor.eventNameInput.setText("Passport renewal");
        // Saving under a new name removes the old key and writes a new one with the same value.
        click(editor, R.id.bt2);
        assertNull(PrayerTimes.shared.getSetting(app, "EVENT|2020-01-05|Passport"));
        assertEquals("NEVER|NONE|NONE", PrayerTimes.shared.getSetting(app, "EVENT|2020-01-05|Passport renewal"));

        row(list, "Passport renewal", 3423423).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.bt1); // No
        // Answering No keeps both events.
        assertEquals(2, list.getAdapter().getCount());
        row(list, "Passport renewal", 3423423).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.bt2); // Yes
        assertEquals(1, list.getAdapter().getCount());
        assertNull(PrayerTimes.shared.getSetting(app, "EVENT|2020-01-05|Passport renewal"));

        // The editor's first button deletes too, also the last event.
        row(list, "Visa", 0).performClick();
        shadowOf(getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.bt1);
        // Deleting the last event removes the list's adapter altogether.
        assertNull(list.getAdapter());
        assertNull(PrayerTimes.shared.getSetting(app, "EVENT|2099-03-01|Visa"));
    }

    @Test
    public void daysLeftCountToNextOccurrenceAcrossClockChange() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC), start = today.plusDays(1), end = today.plusDays(100);
        // UTC, with clocks going forward at 02:00 tomorrow
        TimeZone.setDefault(new SimpleTimeZone(0, "T", start.getMonthValue() - 1, start.getDayOfMonth(), 0, 7200000,
                end.getMonthValue() - 1, end.getDayOfMonth(), 0, 7200000));
        // The event repeats every 7 days from 20 days ago: -20, -13, -6, then +1, so 1 day is
        // left.
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|" + today.minusDays(20) + "|Gym", "EVERY:7|NONE|NONE");
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|" + today.plusDays(10) + "|Visa", "NEVER|NONE|NONE");
        ListView list = Robolectric.buildActivity(EventsActivity.class).setup().get().findViewById(R.id.listEvents);
        // Tomorrow's 23-hour day must still count as one whole day.
        assertEquals("1 days", ((TextView) row(list, "Gym", 0).getRootView().findViewById(R.id.c2)).getText().toString());
        assertEquals("10 days", ((TextView) row(list, "Visa", 0).getRootView().findViewById(R.id.c2)).getText().toString());
    }

    @Test
    public void eventAlarmIsArmedAndPostsNotifications() {
        // the device's clock at 10:00, after the day's 09:00 event alarm time
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (Math.floorMod(600 - System.currentTimeMillis() / 60000 + 720, 1440) - 720) * 60)));
        // LocalDate.now() reads the zone just set, so today is the local date.
        String today = LocalDate.now().toString();
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|" + today + "|Doctor", "NEVER|NONE|NOTIFICATION");
        // Only Doctor asks for a notification; Gym must post nothing.
        PrayerTimes.shared.updateSetting(app, 0, "EVENT|" + today + "|Gym", "NEVER|NONE|NONE");
        startCalendar();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm eventAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The alarm is picked out by its target receiver; if several match, the last one is
            // kept.
            if (EventAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) eventAlarm = alarm;
        }
        assertNotNull(eventAlarm);
        // 09:00 has passed: the alarm is for 09:00 tomorrow, not again at once
        assertTrue(eventAlarm.triggerAtTime > System.currentTimeMillis() + 22 * 3600000);
        // Firing the alarm by hand runs the receiver now instead of waiting for tomorrow.
        alarms.fireAlarm(eventAlarm);
        shadowOf(getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is posted, and it belongs to Doctor.
        assertEquals(1, posted.size());
        assertEquals("Doctor", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
