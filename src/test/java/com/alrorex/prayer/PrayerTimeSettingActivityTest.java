/*
 * Tests the prayer settings screen: choosing a place and time zone, adjusting single prayers, and
 * saving, along with what saving changes elsewhere: the stored strings, the adhan alarm, the
 * widget broadcast, and the main screen after a restart. Each test starts with a new
 * PrayerTimes.shared whose site address points at the loopback interface, so no request leaves the
 * machine. Wheels and buttons are driven by real touch sequences, and the main looper is drained
 * after each, so posted updates land before the asserts.
 */
package com.alrorex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alrorex.alarm.DaltaraReceiver;
import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;
import com.alrorex.widget.WidgetUpdateReceiver;
import com.androidqa.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;

import app.ads.PrayerTimes;
import app.ui.location.PrayerCalculator;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeSettingActivityTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    PrayerTimeSettingActivity a;

    @Before
    public void setUp() {
        PrayerTimes.shared = new PrayerTimes();
        PrayerTimes.shared.siteUrl = "http://127.0.0.1:1/";
    }

    void start() {
        // as the main screen's settings button sends it
        Intent intent = new Intent(ctx, PrayerTimeSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a = Robolectric.buildActivity(PrayerTimeSettingActivity.class, intent).setup().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String label() {
        return a.timeZoneLabel.getText().toString();
    }

    void touch(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Touches are at the view's horizontal centre. Down, move and up are spread over 100 ms,
        // so a different fromY and toY makes a drag and equal values make a tap.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    static int minutes(CharSequence time) {
        Calendar c = PrayerTimes.shared.setTimeFromString(Calendar.getInstance(), time.toString());
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    long daltaraAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Returns 0 when no adhan alarm is armed.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DaltaraReceiver.class.getName())) return alarm.triggerAtTime;
        }
        return 0;
    }

    @Test
    public void timezoneWheelsFollowTheCityAndTurnTheSavedOffset() {
        start();
        // nothing stored and no SIM country: the fallback country and its first city
        assertEquals("Pakistan", a.countrySpinner.getSelectedItem());
        assertEquals("Karachi", a.citySpinner.getSelectedItem());
        assertEquals("Timezone: + 05:00", label());
        WheelView hours = a.timezoneWheels[0];
        WheelView mins = a.timezoneWheels[1];
        // The arithmetic treats the wheel as five rows high with the selected row in the middle,
        // so a row is a fifth of the height.
        float middle = hours.getHeight() / 2f, row = hours.getHeight() / 5f;
        // taps on the top item, two rows up each, wrap from "+ 01" round to "- 00"
        touch(hours, middle - 2 * row, middle - 2 * row);
        // Two rows up from + 05 gives + 03; the next two taps give + 01 and then "- 00".
        assertEquals("Timezone: + 03:00", label());
        touch(hours, middle - 2 * row, middle - 2 * row);
        touch(hours, middle - 2 * row, middle - 2 * row);
        // a drag up by one row brings the next minute item to the middle
        touch(mins, middle, middle - row);
        assertEquals("Timezone: - 00:30", label());
        a.findViewById(R.id.btnSave).performClick();
        // -00:30 is saved as -30 minutes, -1800000 ms.
        assertEquals(-1800000L, PrayerTimes.shared.utcOffset);
    }

    @Test
    public void anOffsetOfPlus13HoursIsShownAndSavedWithItsSign() {
        start();
        // applyTimezone sets the wheels; the static refreshTimezoneLabel then redraws the label
        // from them.
        a.applyTimezone(13 * 3600000L);
        PrayerTimeSettingActivity.refreshTimezoneLabel(a);
        // A positive offset keeps its "+" even past 12 hours.
        assertEquals("Timezone: + 13:00", label());
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(13 * 3600000L, PrayerTimes.shared.utcOffset);
    }

    @Test
    public void savedChoicesAreStoredAlarmedAndShownOnTheMainScreen() {
        // the alarm the main screen armed for the place before
        PrayerTimes.shared.scheduleAlarms(ctx, "");
        start();
        a.countrySpinner.setSelection(Arrays.asList(a.countryNames).indexOf("United Kingdom"));
        // Draining the looper lets the city spinner refill for the new country; London is its
        // first city.
        idle();
        assertEquals("London", a.citySpinner.getSelectedItem());
        assertEquals("Timezone: + 00:00", label());
        // Method 0 appears as "Muslim World League" on the main screen below.
        a.methodSpinner.setSelection(0);
        idle();
        a.radioHanafi.performClick();
        a.radioRamadanNever.performClick();
        PrayerTimeSettingActivity.PrayerRowViews[] rows = a.prayerRows;
        // Row 2 is Asr; its computed time is kept to compare with the fixed time.
        String asr = rows[2].defaultTimeText.getText().toString();
        // Toggling Fajr's button sets the second field of its saved string to 1 (checked below).
        rows[0].daltaraButton.performClick();
        // Each tap on decrease lowers the offset by one minute, giving "- 02 mins" after two taps.
        touch(rows[1].decreaseButton, 1, 1);
        touch(rows[1].decreaseButton, 1, 1);
        assertEquals("- 02 mins", rows[1].customTimeText.getText().toString());
        // Fixing a prayer starts from its computed time, and increase then adds one minute to the
        // fixed time.
        rows[2].fixedTimeButton.performClick();
        assertEquals(asr, rows[2].customTimeText.getText().toString());
        touch(rows[2].increaseButton, 1, 1);
        String fixedAsr = rows[2].customTimeText.getText().toString();
        assertEquals(minutes(asr) + 1, minutes(fixedAsr));

        a.findViewById(R.id.btnSave).performClick();
        idle();
        // Saving closes the screen.
        assertTrue(a.isFinishing());
        PrayerTimes p = PrayerTimes.shared;
        // The first field is the zone offset, 0 ms for London.
        assertEquals("0,0,United Kingdom,London,51.5074,-0.1278,1,-1,1,2", p.getSetting(ctx, "prayer_time_settings"));
        assertTrue(p.getSetting(ctx, "PRAYERTIMES_CUSTOMIZED_INFO_0").startsWith("0;1;+ 00 mins;0;"));
        // Fields three and four are the offset label and its minutes, -2.
        assertTrue(p.getSetting(ctx, "PRAYERTIMES_CUSTOMIZED_INFO_1").startsWith("0;0;- 02 mins;-2;"));
        assertEquals("1;0;+ 00 mins;0;" + fixedAsr, p.getSetting(ctx, "PRAYERTIMES_CUSTOMIZED_INFO_2"));
        // the adhan alarm moved to the next prayer of the saved place and times
        long armed = daltaraAlarm();
        p.updateSetting(ctx, 0, "ALARM_TIME", "0");
        p.scheduleAlarms(ctx, "");
        // Clearing ALARM_TIME and scheduling again from the saved settings gives the same trigger,
        // so saving had already moved the alarm to the new place's next prayer.
        assertEquals(daltaraAlarm(), armed);
        boolean widgetAsked = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any widget update broadcast addressed to WidgetUpdateReceiver counts.
            widgetAsked |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && sent.getComponent().getClassName().equals(WidgetUpdateReceiver.class.getName());
        }
        assertTrue(widgetAsked);

        // after a restart (on a phone with a British SIM) the main screen shows the saved place and times
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        // A new singleton with no cached fields makes the main screen load what was saved.
        PrayerTimes.shared = new PrayerTimes();
        PrayerTimes.shared.siteUrl = "http://127.0.0.1:1/";
        CalendarActivity main = Robolectric.buildActivity(CalendarActivity.class,
                ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup().get();
        idle();
        assertEquals("Muslim World League & Hanafi, London",
                ((TextView) main.findViewById(R.id.methodLocationInfo)).getText().toString());
        // Dhuhr is recomputed with its -2 minutes in index 2 of the seven-value adjustment array,
        // the same position the main screen's views use.
        String dhuhr = PrayerTimes.shared.computePrayerTimes(Calendar.getInstance(), new int[]{0, 0, -2, 0, 0, 0, 0},
                0, PrayerCalculator.HANAFI, 51.5074, -0.1278, 0).get(2).toString();
        assertEquals(dhuhr, main.prayerTimeViews[2].getText().toString());
        // The fixed Asr is shown as saved, not recomputed.
        assertEquals(fixedAsr, main.prayerTimeViews[3].getText().toString());
    }

    @Test
    public void reviewOpensTheStoreAndPinAsksTheLauncherForTheWidget() {
        start();
        a.findViewById(R.id.btnReview).performClick();
        // The rating button opens the store's details page for the app's package.
        assertEquals("market://details?id=com.alrorex.prayertime&reviewId=0",
                shadowOf(a).getNextStartedActivity().getDataString());
        // Pin requests count only when the launcher reports support, so support is switched on
        // first.
        shadowOf(AppWidgetManager.getInstance(ctx)).setRequestPinAppWidgetSupported(true);
        a.findViewById(R.id.pinWidget).performClick();
        // After the pin request the launcher holds exactly one widget of this provider.
        assertEquals(1, AppWidgetManager.getInstance(ctx)
                .getAppWidgetIds(new ComponentName(ctx, WidgetUpdateReceiver.class)).length);
    }
}
