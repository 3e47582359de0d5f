/*
 * Checks the app's prayer-time arithmetic against known timetables, then checks how saved
 * per-prayer overrides change the next prayer and its adhan alarm. The helpers read every "hh:mm
 * AM" string back through PrayerTimes.setTimeFromString, so all comparisons are in minutes after
 * midnight with a small tolerance. PrayerTimes.shared is a singleton that keeps latitude, method
 * and settings between tests, so it is replaced before each one. The default time zone is restored
 * afterwards, because the alarm test turns it to control what the local clock reads.
 */
package app.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.alrorex.alarm.DaltaraReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.ads.PrayerTimes;

@RunWith(RobolectricTestRunner.class)
public class PrayerCalculationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, so restoreZone can undo the zone that the alarm test
     * sets.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void freshSettings() {
        PrayerTimes.shared = new PrayerTimes();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Minutes after midnight, read the way the app reads its times. */
    private static int minutes(String time) {
        Calendar c = PrayerTimes.shared.setTimeFromString(Calendar.getInstance(), time);
        // For example, "02:33 PM" gives 14 * 60 + 33 = 873.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static ArrayList<String> times(int month, int day, int method, int school, double lat, double lon, int utcHours) {
        Calendar date = Calendar.getInstance();
        // clear() drops the current time of day, so the date is that day's midnight; the month
        // argument is zero-based, hence month - 1.
        date.clear();
        date.set(2024, month - 1, day);
        // The int[7] holds one adjustment per time, here all zero, and the zone offset is given in
        // milliseconds: 3 hours becomes 10800000.
        return PrayerTimes.shared.computePrayerTimes(date, new int[7], method, school, lat, lon, utcHours * 3600000L);
    }

    private static void assertTimetable(String published, ArrayList<String> computed) {
        String[] expected = published.split(",");
        for (int i = 0; i < expected.length; i++) {
            // Only as many entries as the published string lists are compared, each within 2
            // minutes; on failure the whole computed list is shown.
            assertEquals(computed.toString(), minutes(expected[i]), minutes(computed.get(i)), 2);
        }
        // Every computed time, including sunset, must be two-digit 12-hour text with AM or PM.
        for (String time : computed) assertTrue(time, time.matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void timesMatchPublishedTimetables() {
        // Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha
        // Makkah, 1 January 2024, Umm al-Qura (Isha 90 minutes after Maghrib)
        assertTimetable("05:37 AM,06:58 AM,12:24 PM,03:29 PM,05:50 PM,05:50 PM,07:20 PM",
                times(1, 1, 4, PrayerCalculator.SHAFII, 21.4225, 39.8262, 3));
        // London, 15 January 2024, Muslim World League, Asr by the Shafii and the Hanafi school
        assertTimetable("05:59 AM,08:00 AM,12:11 PM,02:02 PM,04:20 PM,04:20 PM,06:14 PM",
                times(1, 15, 0, PrayerCalculator.SHAFII, 51.5074, -0.1278, 0));
        // Index 3 is Asr; the Hanafi rule gives a later Asr than the Shafii one, 02:33 PM against
        // 02:02 PM.
        assertEquals(minutes("02:33 PM"),
                minutes(times(1, 15, 0, PrayerCalculator.HANAFI, 51.5074, -0.1278, 0).get(3)), 2);
    }

    @Test
    public void anglesNeverReachedTakeTheirShareOfTheNight() {
        // On 21 June the sun stays above 18 and 17 degrees below London's horizon all night.
        ArrayList<String> t = times(6, 21, 0, PrayerCalculator.SHAFII, 51.5074, -0.1278, 0);
        int sunrise = minutes(t.get(1));
        int sunset = minutes(t.get(4));
        // The night runs from sunset past midnight to sunrise; for instance, sunset at 21:21 and
        // sunrise at 04:43 give 1440 - 1281 + 283 = 442 minutes.
        int night = 1440 - sunset + sunrise;
        // Fajr is expected 18/60 of the night before sunrise, 132.6 minutes for a 442-minute
        // night, and Isha 17/60 after sunset; 1.5 minutes allows for rounding.
        assertEquals(sunrise - night * 18 / 60.0, minutes(t.get(0)), 1.5);
        assertEquals(sunset + night * 17 / 60.0, minutes(t.get(6)), 1.5);
    }

    @Test
    public void savedFixedTimeAndOffsetMoveTheNextPrayerAndItsAlarm() {
        // The device clock reads about 10:00, Makkah's forenoon (after sunrise, before Dhuhr).
        long offset = Math.floorMod(36000000L - System.currentTimeMillis() % 86400000L, 86400000L);
        // 36000000 ms is 10 hours, and the floorMod gives the offset that brings UTC now to 10:00
        // local. Offsets over 12 hours are made negative to stay near zero: 20 hours becomes -4
        // hours, -240 minutes.
        int zoneMinutes = (int) ((offset > 43200000L ? offset - 86400000L : offset) / 60000);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(zoneMinutes * 60)));
        PrayerTimes p = PrayerTimes.shared;
        p.latitude = 21.4225;
        p.longitude = 39.8262;
        p.utcOffset = 3 * 3600000L;
        p.calculationMethod = 4;
        p.juristicMethod = PrayerCalculator.SHAFII;
        // Today's times with no adjustment, taken before any override is saved, are the baseline
        // that the overrides are compared with.
        ArrayList<String> plain = p.computePrayerTimes(Calendar.getInstance(), new int[7], 4,
                PrayerCalculator.SHAFII, p.latitude, p.longitude, p.utcOffset);
        // Dhuhr fixed at 11:00 AM, Asr ten minutes later
        p.updateSetting(context, 0, "PRAYERTIMES_CUSTOMIZED_INFO_1", "1;0;+ 00 mins;0;11:00 AM");
        // Both override strings use the field order fixed flag, second flag, offset label, offset
        // minutes, fixed time. Asr's fixed flag is 0, so its 03:00 PM is not used and the 10
        // minutes apply instead.
        p.updateSetting(context, 0, "PRAYERTIMES_CUSTOMIZED_INFO_2", "0;0;+ 10 mins;10;03:00 PM");

        CustomPrayer[] custom = p.buildCustomPrayers(context, plain);
        // Nothing is saved for Fajr, so its time passes through unchanged.
        assertEquals(plain.get(0), custom[0].time);
        assertTrue(custom[1].isFixed);
        assertEquals(10, custom[2].offsetMinutes);

        // next.index counts in the seven-time list, where 2 is Dhuhr, while the custom array holds
        // only prayers, where Dhuhr is 1. With the clock at 10:00 the next prayer is the fixed
        // 11:00 AM Dhuhr.
        PrayerResult next = p.scheduleAlarms(context, "");
        assertEquals(2, next.index);
        // The text holds two entries separated by ";", each a name, a space and a time;
        // substring(4) removes "Asr " from the second entry.
        String[] parts = next.text.split(";");
        assertEquals("Dhur 11:00 AM", parts[0]);
        assertEquals(minutes(plain.get(3)) + 10, minutes(parts[1].substring(4)));

        // The adhan alarm must fire at 11:00 today in the device zone, the fixed time rather than
        // the computed Dhuhr.
        Calendar eleven = Calendar.getInstance();
        eleven.set(Calendar.HOUR_OF_DAY, 11);
        eleven.set(Calendar.MINUTE, 0);
        eleven.set(Calendar.SECOND, 0);
        eleven.set(Calendar.MILLISECOND, 0);
        Intent daltara = null;
        // Other receivers' alarms sit in the same manager, so only DaltaraReceiver's alarm is
        // checked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(DaltaraReceiver.class.getName())) {
                assertEquals(eleven.getTimeInMillis(), alarm.getTriggerAtMs());
                daltara = intent;
            }
        }
        assertEquals("Dhur", daltara.getStringExtra("DALTARA"));
        // athantype uses the custom array's numbering, so 1 is Dhuhr.
        assertEquals(1, daltara.getIntExtra("athantype", -1));
    }
}
