/*
 * Drives the adhan alarm end to end: the main screen arms it, DaltaraReceiver fires it, the
 * DaltaraPlayer singleton plays it, and a notification or an in-app stop bar follows; the widget
 * refresh is checked the same way. setUp registers fake one-minute media for the two raw sounds so
 * MediaPlayer can open them. It also saves a late fixed Fajr, so an alarm is always pending. Tests
 * move the apparent local clock by changing the default zone, and restoreZone resets it. Playback
 * and the job service work off the main thread, so helpers poll for their results.
 */
package com.alrorex.alarm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;
import com.alrorex.widget.WidgetUpdateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import app.ads.PrayerTimes;
import app.daltara.DaltaraPlayer;

@RunWith(RobolectricTestRunner.class)
public class DaltaraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    @Before
    public void setUp() {
        // A new player instance keeps a MediaPlayer left from an earlier test from being found by
        // awaitPlayer.
        DaltaraPlayer.INSTANCE = new DaltaraPlayer();
        for (int raw : new int[] {R.raw.fajr, R.raw.daltara}) {
            // Each raw sound's resource URI gets a duration of 60000 ms and no preparation delay,
            // so the shadow player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Fajr fixed at 11:59 PM, after sunrise: the next time is always a prayer with an adhan.
        PrayerTimes.shared.updateSetting(app, 0, "PRAYERTIMES_CUSTOMIZED_INFO_0", "1;0;+ 00 mins;0;11:59 PM");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(null);
    }

    /** Turns the device's zone so that its clock reads the given time ("hh:mm AM") plus minutes. */
    private void clockAt(String time, int minutes) {
        Calendar at = PrayerTimes.shared.setTimeFromString(Calendar.getInstance(), time);
        // Target in minutes after midnight plus the shift; for example, 05:10 AM with -15 gives
        // 295.
        long target = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) + minutes;
        // The difference between the target and the current UTC minute, wrapped into -720..719 by
        // adding 720 before the floorMod and subtracting it after, so it is always a valid zone
        // offset.
        long offset = Math.floorMod(target - System.currentTimeMillis() / 60000 + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset * 60)));
    }

    private Intent startAppAndTakeAdhanAlarm() {
        PrayerTimes.shared.updateSetting(app, 1, "PRAYERTIMES_CUSTOMIZED_INFO_0", "");
        // Building CalendarActivity and draining the main looper lets it arm the alarm. The intent
        // saved in that alarm's PendingIntent is what the receiver will be handed.
        Robolectric.buildActivity(CalendarActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return shadowOf(alarmFor(DaltaraReceiver.class).operation).getSavedIntent();
    }

    @Test
    public void betweenFajrAndSunriseTheAlarmCarriesDhuhrsAdhan() {
        PrayerTimes p = PrayerTimes.shared;
        // Index 1 of the computed list is sunrise; the clock is set 15 minutes before it, which is
        // after Fajr.
        clockAt(p.computePrayerTimes(Calendar.getInstance(), new int[7], p.calculationMethod, p.juristicMethod, p.latitude, p.longitude, p.utcOffset).get(1).toString(), -15);
        Intent sent = startAppAndTakeAdhanAlarm();
        // The alarm skips sunrise and carries athantype 1, Dhuhr.
        assertEquals(1, sent.getIntExtra("athantype", -1));
        alarms.fireAlarm(alarmFor(DaltaraReceiver.class));
        shadowOf(getMainLooper()).idle();
        // The notification title is the prayer name as the app spells it, followed by " Daltara".
        assertEquals("Dhur Daltara", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void lateAtNightTheAlarmIsTomorrowsFajr() {
        // Imphal, where the night's midpoint comes before 23:30 all the year
        PrayerTimes.shared.updateSetting(app, 0, "prayer_time_settings", "19800000,3,India,Imphal,24.817,93.9368,0,-1,1,1");
        clockAt("11:50 PM", 0);
        Intent sent = startAppAndTakeAdhanAlarm();
        assertEquals("Fajr", sent.getStringExtra("DALTARA"));
        assertEquals(0, sent.getIntExtra("athantype", -1));
        // The next morning's Fajr is more than an hour after 11:50 PM, which shows the alarm is
        // not for tonight.
        assertTrue(sent.getLongExtra("alarmTime", 0) > System.currentTimeMillis() + 3600000);
    }

    /**
     * Returns the first alarm whose PendingIntent targets the receiver, or null if none does.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    private void setTopActivity(ComponentName top) {
        // Makes the activity manager report one running task whose top activity is the given
        // component, which is how the code under test sees what is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private MediaPlayer awaitPlayer() throws InterruptedException {
        // The player is made on the thread the receiver starts.
        for (int i = 0; i < 500; i++) {
            MediaPlayer player = DaltaraPlayer.INSTANCE.player;
            if (player != null && shadowOf(player).getOnCompletionListener() != null) return player;
            Thread.sleep(10);
        }
        throw new AssertionError("no adhan player");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void alarmWithAppInFrontPlaysAndStopBarStopsIt() throws Exception {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // With the app reported in front, the receiver takes the in-app path: playback and the
        // stop bar, with no notification.
        setTopActivity(activity.getComponentName());
        alarms.fireAlarm(alarmFor(DaltaraReceiver.class));
        shadowOf(getMainLooper()).idle();

        MediaPlayer player = awaitPlayer();
        // MediaPlayer.create has prepared it; the platform then reports it prepared.
        shadowOf(player).invokePreparedListener();
        View bar = activity.findViewById(R.id.daltaraNotificationContainer);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(notifications().isEmpty());

        // Stopping must halt playback, clear the singleton's player and hide the bar again.
        activity.findViewById(R.id.stopButton).performClick();
        assertFalse(player.isPlaying());
        assertNull(DaltaraPlayer.INSTANCE.player);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void alarmInBackgroundNotifiesPlaysAndArmsNextAlarm() throws Exception {
        // Arms the alarm directly, without any activity running, so the app counts as in the
        // background.
        PrayerTimes.shared.scheduleAlarms(app, "");
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(DaltaraReceiver.class);
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        String prayer = sent.getStringExtra("DALTARA");
        assertTrue(sent.getIntExtra("athantype", -1) >= 0);
        // The alarmTime extra equals the trigger time; the player uses it to judge how late the
        // alarm is (see the late-alarm test).
        assertEquals(alarm.triggerAtTime, sent.getLongExtra("alarmTime", 0));

        // The stored time is that of the alarm now firing, which differs from the next prayer's.
        PrayerTimes.shared.updateSetting(app, 0, "ALARM_TIME", "" + (alarm.triggerAtTime - 3600000));
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();

        Notification posted = notifications().get(0);
        assertEquals(prayer + " Daltara", posted.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens CalendarActivity.
        assertEquals(CalendarActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(awaitPlayer());
        // After firing, the alarm is armed again at the same trigger as the next prayer's. The
        // stored ALARM_TIME, one hour earlier, does not decide it.
        assertEquals(alarm.triggerAtTime, alarmFor(DaltaraReceiver.class).triggerAtTime);
    }

    @Test
    public void mutedPrayerAndLateAlarmDoNotPlay() {
        long now = System.currentTimeMillis();
        // The second field set to 1 makes Asr silent; athantype 2 selects that saved row.
        PrayerTimes.shared.updateSetting(app, 0, "PRAYERTIMES_CUSTOMIZED_INFO_2", "0;1;+ 00 mins;0;03:30 PM");
        Intent asr = new Intent(app, DaltaraReceiver.class).putExtra("athantype", 2).putExtra("alarmTime", now);
        assertFalse(DaltaraPlayer.INSTANCE.handleAlarmWithContext(app, asr));

        Intent isha = new Intent(app, DaltaraReceiver.class).putExtra("athantype", 4);
        // The same intent is reused, and the second putExtra replaces alarmTime. An alarm 11
        // minutes late is refused and one 9 minutes late plays, so the cut-off lies between those
        // two.
        assertFalse(DaltaraPlayer.INSTANCE.handleAlarmWithContext(app, isha.putExtra("alarmTime", now - 11 * 60000)));
        assertTrue(DaltaraPlayer.INSTANCE.handleAlarmWithContext(app, isha.putExtra("alarmTime", now - 9 * 60000)));
    }

    @Test
    public void jobServiceBroadcastsTopActivityClass() throws Exception {
        setTopActivity(new ComponentName(app, CalendarActivity.class));
        // startCommand with flags 0 and start id 1. The service's work runs on another thread, so
        // the loop below polls for about five seconds.
        Robolectric.buildService(DaltaraJobService.class, new Intent(app, DaltaraJobService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 500; i++) {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // The broadcast's action is the top activity's class name.
                if (CalendarActivity.class.getName().equals(intent.getAction())) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast of the top activity");
    }

    @Test
    public void widgetShowsNextPrayerTimesAndRefreshesEveryQuarterHour() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget builds the provider's widget from R.layout.widget_prayer, and getViewFor
        // returns its inflated view for reading the text fields.
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(WidgetUpdateReceiver.class, R.layout.widget_prayer));
        TextView first = widget.findViewById(R.id.widgetPrayerFirst);
        TextView second = widget.findViewById(R.id.widgetPrayerSecond);
        // scheduleAlarms returns the same two entries, next and following, that the widget shows.
        String[] expected = PrayerTimes.shared.scheduleAlarms(app, "").text.split(";");
        assertTrue(first.getText().toString(), first.getText().toString().matches("\\w+ \\d{1,2}:\\d{2} [AP]M"));
        assertEquals(expected[0], first.getText().toString());
        assertEquals(expected[1], second.getText().toString());

        ShadowAlarmManager.ScheduledAlarm refresh = alarmFor(WidgetUpdateReceiver.class);
        long wait = refresh.triggerAtTime - System.currentTimeMillis();
        // The refresh is about 15 minutes ahead; the lower bound allows for the milliseconds spent
        // since it was armed.
        assertTrue(wait > 14 * 60000 && wait <= 15 * 60000);
        // Clearing the text first means the check after firing proves that the refresh redrew the
        // widget.
        first.setText("");
        alarms.fireAlarm(refresh);
        shadowOf(getMainLooper()).idle();
        assertEquals(expected[0], first.getText().toString());
    }
}
