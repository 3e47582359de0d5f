/*
 * Drives the calendar screen through Robolectric and checks the shared HijriCalendarModel.instance
 * and PrayerTimes.shared after each step. Each test builds the activity with start(), which also
 * drains the main looper. It then acts through views, swipes and dialogs, or calls onResult and
 * onRequestPermissionsResult directly. The activity reads settings written with updateSetting
 * while it is being created, so settings() and adFree() must run before start(). Grid checks map a
 * 1-based day of the month to one of 42 cells through firstMonthDayIndex. Prayer checks compare
 * the eight time views with the model's dayTimes row for that day.
 */
package com.alrorex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.alrorex.alarm.DaltaraReceiver;

import app.ads.HelpDialog;
import app.ads.MessageDialog;
import app.ads.MessageDialog2;
import app.ads.PrayerTimes;
import app.core.data.DatabaseHelper;
import app.event.dialog.EventDialog;
import app.event.dialog.EventsDialog;
import app.hijri.AllahDialog;
import app.hijri.HijriCalendarModel;
import app.hijri.LanguageDialog;
import app.hijri.PrayerTimeDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CalendarActivityTest {
    // Cairo, method 3, Hanafi, settings saved, Ramadan panel only in Ramadan
    static final String SETTINGS = "7200000,3,Egypt,Cairo,30.0444,31.2357,1,-1,10,1";
    /**
     * Application context through which settings are written and read and system services are
     * shadowed.
     */
    Context ctx;
    /**
     * Activity of the latest start(); a second start() replaces it, as the swipe test does to read
     * a stored choice back.
     */
    CalendarActivity a;
    /**
     * Kept so a test can drive the lifecycle further, as the location test does when it destroys
     * the screen.
     */
    ActivityController<CalendarActivity> controller;
    /**
     * The model is one shared instance, so assertions read the same state the activity drew from.
     */
    HijriCalendarModel m;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // A new PrayerTimes is installed before every test, so fields such as utcOffset and
        // siteUrl set in one test do not reach the next.
        PrayerTimes.shared = new PrayerTimes();
        // Site requests are kept on the local machine, so these tests make no outside calls.
        PrayerTimes.shared.siteUrl = "http://127.0.0.1:1/";
        m = HijriCalendarModel.instance;
    }

    void start() {
        // The activity receives the manifest's launcher intent, as when the app is opened.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup() runs create, start, post-create, resume and makes the activity visible; idle()
        // then runs work the activity posted during those steps.
        a = (controller = Robolectric.buildActivity(CalendarActivity.class, launch).setup()).get();
        idle();
    }

    void idle() {
        // Runs every task already due on the paused main looper without moving its clock; timed
        // work such as the blinking warning needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    int fill(View view) {
        // Reads the solid colour of a view's GradientDrawable background; a background of another
        // drawable type throws ClassCastException and fails the test.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    int fill(int drawable) {
        // Colour of a drawable resource as inflated, used as the expected value for a cell drawn
        // with that resource.
        return ((GradientDrawable) ctx.getDrawable(drawable)).getColor().getDefaultColor();
    }

    LinearLayout dayCell(int day) {
        // Maps a 1-based day to its grid cell: with firstMonthDayIndex 3, day 1 is cell 3 and day
        // 30 is cell 32.
        return a.dayCellLayouts[a.firstMonthDayIndex + day - 1];
    }

    /**
     * Sends one gesture to the root view over 40 ms: down, a move half way, and up at the full
     * offset. As the tests show, a positive dx goes back one month and a negative one forward; a
     * positive dy goes back one year and a negative one forward.
     */
    void swipe(float dx, float dy) {
        // starts on the week-day header, where no child takes the touch
        View main = v(R.id.main);
        View header = (View) v(R.id.day0).getParent();
        // The gesture starts at the root's horizontal centre, at the vertical middle of the header
        // row; on a 720 px wide screen a 300 px move ends at 660 px, still on screen.
        float x = main.getWidth() / 2f, y = header.getTop() + header.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Writes the PURCHASE_STATUS setting; only dialogsOpenAndClose calls it, before start(), so
     * the activity finds the setting when it is created.
     */
    void adFree() {
        PrayerTimes.shared.updateSetting(ctx, 0, "PURCHASE_STATUS", "7");
    }

    /**
     * Saves SETTINGS before start() and gives the shadowed SIM the country code eg, which agrees
     * with the stored country Egypt.
     */
    void settings() {
        PrayerTimes.shared.updateSetting(ctx, 0, "prayer_time_settings", SETTINGS);
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimCountryIso("eg");
    }

    /**
     * Without saved settings, the screen opens on today's Hijri month. Each of the 42 distinct
     * cells shows its day number in the first of its two text views, at index i*2. Days of the
     * month use the date colour, today uses its own colour, and cells outside the month use the
     * other-month colour.
     */
    @Test
    public void firstStartShowsTodaysHijriMonthTimesAndBlinkingWarning() {
        start();
        HijrahDate today = HijrahDate.now();
        assertTrue(m.hijriMode);
        assertEquals(today.get(ChronoField.YEAR), m.hijriYear);
        assertEquals(today.get(ChronoField.MONTH_OF_YEAR) - 1, m.hijriMonth);
        assertEquals(m.title.toUpperCase(), text(R.id.monthTitle1));
        // first is the grid index of day 1, days is the month length and now is today's 1-based
        // day; cell i lies in the month when first <= i < first + days.
        int first = a.firstMonthDayIndex, days = m.dayTimes.length, now = m.todayHijriDay;
        assertEquals(42, Arrays.stream(a.dayCellLayouts).distinct().count());
        for (int i = 0; i < 42; i++) {
            boolean inMonth = i >= first && i < first + days;
            int color = !inMonth ? R.color.text_other_month_date : i == first + now - 1 ? R.color.text_current_date : R.color.text_calendar_date;
            assertEquals(ctx.getColor(color), a.dayCellTextViews[i * 2].getCurrentTextColor());
            if (inMonth) assertEquals("" + (i - first + 1), a.dayCellTextViews[i * 2].getText().toString());
        }
        // Today's cell has a background colour other than the plain cell's.
        assertNotEquals(fill(R.drawable.bg_date_cell), fill(dayCell(now)));
        // scheduleAlarms returns the index of the current prayer; only that time view is drawn in
        // black.
        int current = PrayerTimes.shared.scheduleAlarms(a, "").index;
        for (int j = 0; j < 8; j++) {
            assertEquals(m.dayTimes[now - 1][j].toString().toUpperCase(), a.prayerTimeViews[j].getText().toString());
            assertEquals(j == current, a.prayerTimeViews[j].getCurrentTextColor() == 0xff000000);
        }
        assertEquals(View.VISIBLE, v(R.id.settingsInformation).getVisibility());
        String shown = text(R.id.methodLocationInfo);
        // Two seconds of looper time let the warning blink, so the text read before no longer
        // matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown.startsWith("Please complete settings"));
        assertNotEquals(shown, text(R.id.methodLocationInfo));
    }

    /**
     * With saved settings, the warning is hidden and the method, the Hanafi school and the city
     * are shown on one line.
     */
    @Test
    public void savedSettingsShowMethodAndPlaceLine() {
        settings();
        start();
        assertEquals(View.INVISIBLE, v(R.id.settingsInformation).getVisibility());
        assertEquals("University of Islamic Sciences, Karachi & Hanafi, Cairo", text(R.id.methodLocationInfo));
    }

    @Test
    public void arrowsSwipesAndTitleTapChangeMonthYearAndType() {
        start();
        // Months are counted as year*12 + zero-based month, so steps can cross a year end: 1446
        // month 11 plus one is 1447*12 + 0, the same count plus 1.
        int month = m.hijriYear * 12 + m.hijriMonth;
        v(R.id.rightArrow).performClick();
        assertEquals(month + 1, m.hijriYear * 12 + m.hijriMonth);
        // Two rightward swipes go back two months, from month+1 to month-1.
        swipe(300, 0);
        swipe(300, 0);
        assertEquals(month - 1, m.hijriYear * 12 + m.hijriMonth);
        swipe(-300, 0);
        v(R.id.leftArrow).performClick();
        // After the leftward swipe (back to month) and the left arrow (month-1), a downward swipe
        // goes back a whole year, to month-13.
        swipe(0, 300);
        assertEquals(month - 13, m.hijriYear * 12 + m.hijriMonth);
        assertTrue(text(R.id.monthTitle1).endsWith(" " + m.hijriYear));

        // Tapping the title switches to the Gregorian calendar and stores is_arabic as 0.
        v(R.id.calendar_title).performClick();
        assertFalse(m.hijriMode);
        assertEquals("0", PrayerTimes.shared.getSetting(ctx, "is_arabic"));
        int year = m.year;
        // An upward swipe moves the Gregorian year forward.
        swipe(0, -300);
        assertEquals(year + 1, m.year);
        assertTrue(text(R.id.monthTitle1).endsWith(" " + (year + 1)));
        swipe(0, 300);
        swipe(0, 300);
        assertEquals(year - 1, m.year);

        // A fresh activity reads is_arabic back, so the Gregorian choice lasts across starts.
        start();
        assertFalse(a.isArabic);
        assertTrue(text(R.id.monthTitle1).endsWith(" " + m.year));
    }

    /**
     * The title's long-press dialog jumps to the Hijri year typed in editYear and then closes; its
     * btnGregorian switches the calendar type, as a title tap does.
     */
    @Test
    public void languageDialogJumpsYearAndSwitchesType() {
        start();
        v(R.id.calendar_title).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LanguageDialog);
        ((EditText) d.findViewById(R.id.editYear)).setText("1450");
        d.findViewById(R.id.btnGo).performClick();
        assertFalse(d.isShowing());
        assertEquals(1450, m.hijriYear);
        assertTrue(text(R.id.monthTitle1).endsWith(" 1450"));
        // a Gregorian year changes nothing while the Hijri calendar is shown
        int year = m.year;
        v(R.id.calendar_title).performLongClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editYear)).setText("2030");
        d.findViewById(R.id.btnGo).performClick();
        assertEquals(year, m.year);
        assertTrue(text(R.id.monthTitle1).endsWith(" 1450"));

        v(R.id.calendar_title).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGregorian).performClick();
        assertFalse(a.isArabic);
        assertEquals("0", PrayerTimes.shared.getSetting(ctx, "is_arabic"));
    }

    // the first day from `from` on that is neither today nor a holiday nor the last selection
    int plainDay(int from) {
        while (from == m.todayHijriDay || from == a.todayIndex || a.holidayNames.containsKey((m.hijriMonth + 1) + "-" + from)) from++;
        // Keys use the 1-based month, so in zero-based month 8 day 1 is looked up as 9-1; if that
        // is a holiday and today is day 2, plainDay(1) returns 3.
        return from;
    }

    /**
     * Both days come from plainDay, so the selected, today and holiday backgrounds never fall on
     * the same cell; day and other are the first two such days.
     */
    @Test
    public void dayTapShowsTimesEventsAndNotes() {
        settings();
        start();
        int day = plainDay(1), other = plainDay(day + 1);
        dayCell(day).performClick();
        // the first day tapped after today is not drawn as today
        assertEquals(fill(R.drawable.rounded_rectangle_selected_date_bg), fill(dayCell(day)));
        for (int j = 0; j < 8; j++) {
            assertEquals(m.dayTimes[day - 1][j].toString().toUpperCase(), a.prayerTimeViews[j].getText().toString());
        }
        // Selecting another day returns the first one to the plain cell background; with no events
        // stored, no EventsDialog opens.
        dayCell(other).performClick();
        assertEquals(fill(R.drawable.rounded_rectangle_selected_date_bg), fill(dayCell(other)));
        assertEquals(fill(R.drawable.bg_date_cell), fill(dayCell(day)));
        assertFalse(ShadowDialog.getLatestDialog() instanceof EventsDialog);

        // an event on the selected day, and a note from the site on the other one
        String key = a.dayKeys[a.firstMonthDayIndex + other - 1], noteKey = a.dayKeys[a.firstMonthDayIndex + day - 1];
        new DatabaseHelper(ctx).put("EVENT|" + key + "|Family visit", "0|0");
        // Result 1 carries a calendardays map from a day key to a JSON-encoded array of notes,
        // each a title and text joined by ;;. A day with a note is then drawn with the national
        // holiday background.
        a.onResult(1, "{\"calendardays\":{\"" + noteKey + "\":\"[\\\"Moon sighting;;Seen in Cairo\\\"]\"}}");
        assertEquals(fill(R.drawable.rounded_rectangle_national_date_bg), fill(dayCell(day)));
        // Tapping the day that has a stored event now opens the events list.
        dayCell(other).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EventsDialog);

        dayCell(day).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listEvents);
        // The adapter builds the first row directly, and the view with id 0 inside it opens the
        // note's text.
        list.getAdapter().getView(0, null, list).findViewById(0).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note instanceof MessageDialog);
        assertTrue(((TextView) note.findViewById(R.id.message)).getText().toString().contains("Seen in Cairo"));

        // a long press on the month's last day adds an event on that day, not on an empty key
        int last = m.dayTimes.length;
        dayCell(last).performLongClick();
        assertEquals(a.dayKeys[a.firstMonthDayIndex + last - 1], ((EventDialog) ShadowDialog.getLatestDialog()).event.date);
    }

    /**
     * Tapping a day in zero-based month 8 shows the fasting panel, with two-digit hours and
     * minutes; the next month sets the panel to GONE.
     */
    @Test
    public void ramadanShowsPanelAndHolidays() {
        settings();
        start();
        while (m.hijriMonth != 8) v(R.id.rightArrow).performClick();
        dayCell(plainDay(2)).performClick();
        assertEquals(View.VISIBLE, v(R.id.ramadanDurationContainer).getVisibility());
        assertTrue(text(R.id.textRamadanDuration).matches("Today's Fasting: \\d\\dh \\d\\dm"));
        assertTrue(text(R.id.textPassedTime).startsWith("Passed "));
        // 9-1 and 9-27 are holidays
        int holiday = fill(R.drawable.rounded_rectangle_national_date_bg);
        // Day 1 is checked unless it is the selected day, whose selected background would replace
        // the holiday one; in that case day 27 is checked.
        assertEquals(holiday, fill(dayCell(a.todayIndex == 1 ? 27 : 1)));
        assertNotEquals(holiday, fill(dayCell(plainDay(1))));
        v(R.id.rightArrow).performClick();
        dayCell(plainDay(2)).performClick();
        assertEquals(View.GONE, v(R.id.ramadanDurationContainer).getVisibility());
    }

    // a stored table; a stray comma at a line end is dropped, as CalendarDataLoader reads it
    String table(String key) {
        // A row a,b, followed by a row c, is read as a,b and c, so row lengths count only real
        // entries.
        return PrayerTimes.shared.getSetting(ctx, key).replace(",\n", "\n").replaceAll(",$", "");
    }

    /**
     * Toggles the current Hijri month between 29 and 30 days and checks both stored tables. Each
     * ARABIC row lists the Gregorian dates of a Hijri month, and each GREGORIAN row lists the
     * Hijri dates of a Gregorian month.
     */
    @Test
    public void dayAdjustmentRewritesTablesAndGridFollows() {
        start();
        int days = m.dayTimes.length, row = m.hijriMonth;
        // day30 is the Hijri date of day 30 as the Gregorian table writes it, with a 1-based
        // month: row 8 of 1446 gives 1446-9-30.
        String hijriKey = "ARABIC:" + m.hijriYear, day30 = m.hijriYear + "-" + (row + 1) + "-30";
        // The Gregorian year comes from the month's last day, which lies in the later year when
        // the month spans a year end.
        String gregorianKey = "GREGORIAN:" + m.months[row][days - 1].split("-")[0];
        String hijri = table(hijriKey), gregorian = table(gregorianKey);
        // The button offers the change it would make: -1 day for a 30-day month, +1 day for a
        // 29-day one.
        assertEquals(days == 30 ? "-1 day" : "+1 day", text(R.id.labelDateAdjustment));

        v(R.id.btnDateAdjustment).performClick();
        // idle() lets any work the button posted finish before the tables are read.
        idle();
        int changed = days == 30 ? 29 : 30;
        String[] changedRow = table(hijriKey).split("\n")[row].split(",");
        assertEquals(changed, changedRow.length);
        assertEquals(changed, m.dayTimes.length);
        // the Gregorian table lists day 30 on its date only while the month has it
        String date30 = (days == 30 ? hijri.split("\n")[row].split(",") : changedRow)[29];
        assertEquals(changed == 30, table("GREGORIAN:" + date30.split("-")[0]).contains(day30));
        assertEquals(days == 30 ? "+1 day" : "-1 day", text(R.id.labelDateAdjustment));
        // last is the grid index of the new last day; the cell after it, at text index last*2 + 2,
        // must use the other-month colour.
        int last = a.firstMonthDayIndex + changed - 1;
        assertEquals("" + changed, a.dayCellTextViews[last * 2].getText().toString());
        assertEquals(ctx.getColor(R.color.text_other_month_date), a.dayCellTextViews[last * 2 + 2].getCurrentTextColor());

        // A second press undoes the first and leaves both tables exactly as they were read before.
        v(R.id.btnDateAdjustment).performClick();
        idle();
        assertEquals(days, m.dayTimes.length);
        assertEquals(hijri, table(hijriKey));
        assertEquals(gregorian, table(gregorianKey));

        // the same month of next year is drawn from its own year's changed table
        for (int i = 0; i < 12; i++) v(R.id.rightArrow).performClick();
        v(R.id.btnDateAdjustment).performClick();
        idle();
        // The later year's row must match the model's length and first date, which shows the grid
        // was built from that year's table.
        String[] shown = table("ARABIC:" + m.hijriYear).split("\n")[row].split(",");
        assertEquals(shown.length, m.dayTimes.length);
        assertEquals(shown[0], m.months[row][0]);
    }

    /**
     * Uses java.time's Hijri calendar to look ahead for a 29-day month whose next month starts on
     * the first day of a Gregorian month, so its last day closes a Gregorian month. ahead counts
     * the arrow taps needed to reach it.
     */
    @Test
    public void dayAddedToAMonthEndingWithItsGregorianMonthOpensTheNextGregorianMonth() {
        HijrahDate h = HijrahDate.now().with(ChronoField.DAY_OF_MONTH, 1);
        int ahead = 0;
        while (h.lengthOfMonth() != 29 || LocalDate.from(h.plus(1, ChronoUnit.MONTHS)).getDayOfMonth() != 1) {
            h = h.plus(1, ChronoUnit.MONTHS);
            ahead++;
        }
        // next is the first day of the following Gregorian month, and last is the day before it.
        LocalDate next = LocalDate.from(h.plus(1, ChronoUnit.MONTHS)), last = next.minusDays(1);
        start();
        String before = gregorianMonth(last);
        for (int i = 0; i < ahead; i++) v(R.id.rightArrow).performClick();
        v(R.id.btnDateAdjustment).performClick();
        idle();
        // the Gregorian month keeps its days, and day 30 opens the next one
        assertEquals(30, m.dayTimes.length);
        assertEquals(before, gregorianMonth(last));
        // The row for next must start with the added day, written as Hijri year, 1-based Hijri
        // month and 30.
        assertTrue(gregorianMonth(next).startsWith(h.get(ChronoField.YEAR) + "-" + h.get(ChronoField.MONTH_OF_YEAR) + "-30,"));
    }

    String gregorianMonth(LocalDate day) {
        // Row monthValue - 1 of that year's GREGORIAN table, the row for that Gregorian month.
        return table("GREGORIAN:" + day.getYear()).split("\n")[day.getMonthValue() - 1];
    }

    /**
     * The times dialog has one more row than the month has days; its last row's first cell is the
     * last day's number, and cell 6 holds that day's time at index 5.
     */
    @Test
    public void dialogsOpenAndClose() {
        adFree();
        start();
        v(R.id.btnPrayerTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PrayerTimeDialog);
        LinearLayout rows = d.findViewById(R.id.listPrayerTimes);
        assertEquals(m.dayTimes.length + 1, rows.getChildCount());
        LinearLayout last = (LinearLayout) rows.getChildAt(m.dayTimes.length);
        assertEquals("" + m.dayTimes.length, ((TextView) last.getChildAt(0)).getText().toString());
        assertEquals(m.dayTimes[m.dayTimes.length - 1][5].toString(), ((TextView) last.getChildAt(6)).getText().toString());
        d.findViewById(R.id.btnReturn).performClick();
        assertFalse(d.isShowing());

        v(R.id.btnHelp).performClick();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof HelpDialog && d.isShowing());
        // The help dialog closes on back, and the other two close with their return button.
        d.onBackPressed();
        assertFalse(d.isShowing());

        v(R.id.btnAllah).performClick();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AllahDialog && d.isShowing());
        d.findViewById(R.id.btnReturn).performClick();
        assertFalse(d.isShowing());
    }

    /**
     * Each button starts one intent, and getNextStartedActivity takes them off in click order, so
     * the assertions must follow the clicks.
     */
    @Test
    public void shareRateSiteAndExit() {
        start();
        v(R.id.btnShare).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent, whose text ends with an id parameter naming the
        // package.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + ctx.getPackageName()));
        v(R.id.btnFacebook).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/"));
        v(R.id.btnRating).performClick();
        assertEquals("market://details?id=" + ctx.getPackageName() + "&reviewId=0", shadowOf(a).getNextStartedActivity().getDataString());
        v(R.id.iconMuthoSoft).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        v(R.id.btnExit).performClick();
        // Exit finishes the activity.
        assertTrue(a.isFinishing());
    }

    /**
     * Robolectric shadow that answers every reverse lookup with one address in Alexandria, Egypt,
     * whatever the coordinates; only the location test installs it.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            place.setCountryName("Egypt");
            place.setLocality("Alexandria");
            return Arrays.asList(place);
        }
    }

    /**
     * With a last-known GPS location in Alexandria, the first start shows a MessageDialog2 whose
     * bt1 asks for location permission with request code 1; the test then delivers the grant
     * itself.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locationFixSetsPlaceAndOffsetAndRedraws() {
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2001);
        fix.setLongitude(29.9187);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        start();
        String fajr = a.prayerTimeViews[0].getText().toString();

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MessageDialog2);
        d.findViewById(R.id.bt1).performClick();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // Granting in the shadow application and then calling onRequestPermissionsResult plays the
        // user's answer, since Robolectric shows no permission prompt.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        // 2 * 3600000 = 7200000 ms, the same value that opens the rewritten settings line.
        assertEquals(2 * 3600000L, PrayerTimes.shared.utcOffset);
        // a repeated grant keeps one listener, and closing the screen removes it
        a.onRequestPermissionsResult(1, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertTrue(PrayerTimes.shared.getSetting(ctx, "prayer_time_settings").startsWith("7200000,3,Egypt,Alexandria,31.2001,29.9187,"));
        assertNotEquals(fajr, a.prayerTimeViews[0].getText().toString());
        // After the redraw, the shown fajr is the model's value for today.
        assertEquals(m.dayTimes[m.todayHijriDay - 1][0].toString().toUpperCase(), a.prayerTimeViews[0].getText().toString());
        // the adhan alarm moved to the new place's next prayer
        long armed = daltaraAlarm();
        // The alarm is scheduled again from the current settings with ALARM_TIME reset; getting
        // the same trigger time shows the grant had already moved the alarm.
        PrayerTimes.shared.updateSetting(ctx, 0, "ALARM_TIME", "0");
        PrayerTimes.shared.scheduleAlarms(a, "");
        assertEquals(daltaraAlarm(), armed);
        // Destroying the activity must leave no GPS requests registered.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    /**
     * Trigger time of the first scheduled alarm whose PendingIntent targets DaltaraReceiver, or 0
     * when none is set.
     */
    long daltaraAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DaltaraReceiver.class.getName())) return alarm.triggerAtTime;
        }
        return 0;
    }
}
