/*
 * Runs the app's main calendar screen: a 6-by-7 grid of day cells built from
 * HijriCalendarModel.instance, a row of eight prayer times for the highlighted day, and a
 * fasting-duration bar. The model returns a String[][] grid that renderCalendar paints. While
 * painting it fills the per-cell arrays and maps (dayKeys, secondaryDates, dayNotes,
 * cellIdToDayIndex) and the shared EventStore, which onDaySelected, updateCellBackground and the
 * dialogs read later. Button clicks, dialog replies and calendar data responses all come back
 * through the two onResult overloads, which change the model or the PrayerTimes.shared settings
 * and then rebuild and re-render the grid. Setup is posted from onCreate in a fixed order, and
 * onResume repeats the reload only while needsRefresh is set.
 */
package com.alrorex.prayertime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.event.EventsActivity;
import com.alrorex.personalbudget.PersonalBudgetActivity;
import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.qibla.QiblaActivity;
import com.alrorex.quran.MediaActivity;

import app.ads.AdManager;
import app.ads.DialogCallback;
import app.ads.HelpDialog;
import app.ads.PrayerTimes;
import app.ads.ResultCallback;
import app.daltara.DaltaraPlayer;
import app.billing.PurchaseUpdateListener;
import app.billing.SkuDetailsFetcher;
import app.core.data.DatabaseHelper;
import app.event.dialog.EventCalculator;
import app.event.dialog.EventDialog;
import app.event.dialog.EventItem;
import app.event.dialog.EventStore;
import app.event.dialog.EventsDialog;
import app.hijri.AllahDialog;
import app.hijri.CalendarGestureListener;
import app.hijri.CalendarInitTask;
import app.hijri.CalendarUpdateTask;
import app.hijri.HijriCalendarModel;
import app.hijri.LanguageDialog;
import app.hijri.PrayerTimeDialog;
import app.ui.location.PrayerCalculator;
import app.ui.location.PrayerResult;

import d.a.a.a.b_2;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// ~ CalendarActivity
// ---------------------------------------------------------------------------
public class CalendarActivity extends Activity implements DialogCallback, ResultCallback {

    public static final int NO_INDEX = 0;
    /**
     * Billing listener, replaced by a new instance on every onResume run; the ad-free button's
     * posted runnable reads whichever instance is current when it runs.
     */
    public PurchaseUpdateListener adManager;
    public TextView locationInfoText;
    public ImageView settingsIcon;
    /**
     * Handler and runnable of the settings-warning blink; both are non-null only while a blink is
     * scheduled, and updateLocationInfo and onPause cancel and clear them together.
     */
    public Handler blinkHandler;
    public Runnable blinkRunnable;
    public TextView monthTitleFirst;
    public TextView monthTitleSecond;
    public RelativeLayout settingsInfoLayout;
    public LinearLayout dateAdjustmentButton;
    public TextView dateAdjustmentLabel;
    public ProgressBar progressBar;
    /**
     * The three date text colours are read from resources in the onCreate runnable, so
     * renderCalendar must not run before that runnable.
     */
    public int currentDateColor;
    public int calendarDateColor;
    public int otherMonthDateColor;
    /**
     * Selects which calendar the grid is keyed by. When true, the day key of a cell is rebuilt
     * from the "y-m-d" text in grid column 1, and holiday keys come from hijriMonth and the day
     * number. When false, the key comes from the model's year and month plus the day in column 0.
     * The value is persisted as "is_arabic" "1" or "0".
     */
    public boolean isArabic;
    public String logTag = "@CalendarActivity";

    /**
     * Header labels for the seven grid columns, in order from Sunday.
     */
    public String[] dayNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    // All the views
    public TextView[] dayHeaderViews = new TextView[8];
    /**
     * Two text views per cell: index cell*2 is the top (primary) date and cell*2+1 the bottom
     * (secondary) date, so 42 cells need 84 slots.
     */
    public TextView[] dayCellTextViews = new TextView[84];
    /**
     * Slot order for both prayer rows is Fajr, Sunrise, Dhuhr, Asr, Sunset, Magrib, Isha,
     * Midnight, as filled in initViews; updateRamadanTimes relies on Fajr being 0 and Sunset 4.
     */
    public TextView[] prayerTimeSecondaryViews = new TextView[8];
    public TextView[] prayerTimeViews = new TextView[8];
    /**
     * Grid cell index is row*7+column across six week rows; every per-cell array below uses this
     * same 0..41 index.
     */
    public LinearLayout[] dayCellLayouts = new LinearLayout[42];

    /**
     * Grid index of day 1 of the shown month, or -1 before renderCalendar finds it. A day number d
     * maps to grid index firstMonthDayIndex + d - 1; for example, a month starting in cell 3 puts
     * day 10 in cell 12.
     */
    public int firstMonthDayIndex = -1;
    /**
     * Day number (1-based, equal to the cell's view id) of the highlighted day. This is today when
     * today is in the shown month, otherwise the last tapped day; -1 before anything is
     * highlighted.
     */
    public int todayIndex = -1;
    /**
     * View id of the last tapped or long-pressed cell, which renderCalendar sets to the day
     * number; -1 before any tap.
     */
    public int selectedCellId = -1;
    /**
     * When true, the next onResume run reloads settings and re-renders. Actions that open the
     * settings or events screens raise it, and the onCreate runnable lowers it after the first
     * render.
     */
    public boolean needsRefresh = true;

    /**
     * Holiday names keyed by Hijri "month-day" with 1-based months, filled once in onCreate.
     */
    public HashMap<String, String> holidayNames = new HashMap<>();
    /**
     * User notes for the shown month, keyed by grid index as a string; each value is a JSON array
     * of strings. Cleared and refilled by every renderCalendar.
     */
    public HashMap<String, String> dayNotes = new HashMap<>();
    // Maps a cell id (day of the month) to its cell index in the grid
    public HashMap<Integer, Integer> cellIdToDayIndex = new HashMap<>();
    /**
     * The listener registered by requestLocationUpdates; non-null only after a request, and
     * removed again on a repeat request or in onDestroy.
     */
    public LocationListener locationListener;

    /**
     * Per grid index, the holiday-key candidate for a current-month cell (the day number in Hijri
     * mode, the text after the first "-" of column 1 otherwise); null for other cells.
     */
    public String[] secondaryDates = new String[42];
    /**
     * Per grid index, the "yyyy-mm-dd" key used for notes and events of a current-month cell, or
     * "" for a cell of another month.
     */
    public String[] dayKeys = new String[42];
    /**
     * Tick counter of the warning blink; its parity decides whether the text is shown or blanked.
     */
    public int blinkCounter = 0;

    // Broadcast receiver-----------------------------------------------------
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    // OnClickListener---------------------------------------------------------
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // When daltaraEnabled is true, the click goes through the interstitial with the view id
            // attached. Otherwise it is dispatched at once as the id in string form.
            if (PrayerTimes.shared.daltaraEnabled) {
                // The activity is passed both as context and as callback, along with the clicked
                // id.
                AdManager.instance.showInterstitial(CalendarActivity.this, CalendarActivity.this, v.getId());
            } else {
                // Sent as a String so the first two blocks of onResult skip it and the third
                // parses the id back to an int.
                onResult("" + v.getId());
            }
        }
    };

    // =========================================================================
    // ~ ResultCallback implementation
    // -------------------------------------------------------------------------
    @Override
    public void onResult(Object result) {
        // If this is a jump year request
        try {
            // The three blocks below try each result shape in turn. A String result fails this
            // cast, and the exception is swallowed, so control moves to the next block.
            String[] params = (String[]) result;
            // A JumpYear request carries the year as text in the second element; a non-numeric
            // year throws here and is ignored.
            if (params[0].equals("JumpYear")) {
                int year = Integer.parseInt(params[1]);

                // Hijri years from 1400 to 1471 only in Hijri mode, and Gregorian years from 1980
                // to 2050 only in Gregorian mode. Any other year loads nothing, and the current
                // grid is drawn again.
                if (HijriCalendarModel.instance.hijriMode && year > 1399 && year < 1472) {
                    HijriCalendarModel.instance.hijriYear = year;
                    HijriCalendarModel.instance.loadYear(year, HijriCalendarModel.instance.hijriMode);
                } else if (!HijriCalendarModel.instance.hijriMode && year > 1979 && year < 2051) {
                    HijriCalendarModel.instance.year = year;
                    HijriCalendarModel.instance.loadYear(year, HijriCalendarModel.instance.hijriMode);
                }

                // The grid is rebuilt from whatever year the model now holds, so an out-of-range
                // request just redraws the current month.
                String[][] model = HijriCalendarModel.instance.buildGrid();
                renderCalendar(model);
                return;
            }
        } catch (Exception ignored) {
        }

        // If this is a new/modified event entry
        try {
            // A String[] fails this cast, but JumpYear has already returned, so only plain strings
            // reach the checks below.
            String result2 = ((String) result);
            // A saved or edited event is written by the dialog, so re-rendering is enough to
            // reload it from the database into EventStore and the cell backgrounds.
            if (result2.startsWith("AddEvent") || result2.startsWith("UpdateEvent")) {
                String[][] model = HijriCalendarModel.instance.buildGrid();
                renderCalendar(model);
                return;
            } else if (result2.startsWith("Return")) {
                // Request code 1 is the one onRequestPermissionsResult accepts; after this the
                // string still reaches the switch block, where its parse fails and is ignored.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } catch (Exception ignored) {
        }

        // If it is a dialog call
        try {
            Dialog dialog = null;
            // Only results whose text is a whole number get this far; anything else throws
            // NumberFormatException and the method ends silently.
            switch (Integer.parseInt(result.toString())) {
                // Arrows ask the model for the neighbouring month and paint its grid.
                case R.id.leftArrow:
                    String[][] leftModel = HijriCalendarModel.instance.previousMonth();
                    renderCalendar(leftModel);
                    break;
                case R.id.rightArrow:
                    String[][] rightModel = HijriCalendarModel.instance.nextMonth();
                    renderCalendar(rightModel);
                    break;
                case R.id.btnPrayerTime:
                    dialog = new PrayerTimeDialog(this);
                    dialog.show();
                    break;
                case R.id.btnShare:
                    PrayerTimes.shared.shareApp(this, false, getResources().getString(R.string.app_name) + " is an exciting and useful app. I would like to share it with you.");
                    break;
                case R.id.btnFacebook:
                    // Same share call as above with the boolean flag true.
                    PrayerTimes.shared.shareApp(this, true, getString(R.string.app_name) + "is an exciting and useful app. I would like to share it with you.");
                    break;
                case R.id.btnHelp:
                    dialog = new HelpDialog(this);
                    dialog.show();
                    break;
                case R.id.btnPrayerTimeSettings:
                    // Raised so onResume reloads settings and redraws when the settings screen
                    // closes.
                    needsRefresh = true;
                    Intent intent1 = new Intent(this.getApplicationContext(), PrayerTimeSettingActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                case R.id.btnQibla:
                    Intent intent2 = new Intent(this.getApplicationContext(), QiblaActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    break;
                case R.id.btnBudget:
                    Intent intent3 = new Intent(this.getApplicationContext(), PersonalBudgetActivity.class);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent3);
                    break;
                case R.id.btnEvents:
                    // Raised so events edited on the events screen show in the grid on return.
                    needsRefresh = true;
                    Intent intent = new Intent(this.getApplicationContext(), EventsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.btnAllah:
                    dialog = new AllahDialog(this);
                    dialog.show();
                    break;
                case R.id.btnQuran:
                    // The Quran screen opens only when external storage reports MEDIA_MOUNTED;
                    // otherwise a toast explains why nothing opened.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        Intent intent4 = new Intent(this.getApplicationContext(), MediaActivity.class);
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent4);
                    } else {
                        Toast.makeText(this, "External memory card is not ready", Toast.LENGTH_LONG).show();
                    }
                    break;
                // A result of -1 closes the activity.
                case -1:
                    this.finish();
                    break;
                case R.id.calendar_title:
                    // Tapping the title flips the calendar type. selectDate receives the new mode
                    // and the highlighted day number and returns the day number to highlight in
                    // the other calendar. The choice is stored as "is_arabic" before the grid is
                    // rebuilt, so onResume agrees with it.
                    isArabic = !isArabic;
                    todayIndex = HijriCalendarModel.instance.selectDate(isArabic, todayIndex);
                    PrayerTimes.shared.updateSetting(this, 0, "is_arabic", (isArabic ? "1" : "0"));
                    String[][] model2 = HijriCalendarModel.instance.buildGrid();
                    renderCalendar(model2);
                    break;
                // This numeric result runs the day selection for whatever selectedCellId currently
                // holds.
                case 20151121:
                    onDaySelected();
                    break;
            }
            // Every numeric result ends the method here, whether or not a case matched.
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Calendar file update callback
     *
     * @param flag     1 = Success, 0 = Failed
     * @param response The file body returned by the server
     */
    @Override
    public void onResult(int flag, String response) {
        // Flag 1 means success; an empty body is treated as nothing to apply.
        if (flag == 1 && !response.isEmpty()) {
            try {
                JSONObject keyObject = new JSONObject(response);
                boolean updated = false;
                // The stored calendar days are replaced only when settingsSaved is non-zero and
                // the response has "calendardays". All keys for the current location are deleted
                // before the new ones are written, so days missing from the response do not
                // linger.
                if (PrayerTimes.shared.settingsSaved != 0 && (!keyObject.isNull("calendardays"))) {
                    // Reset the current calendar data
                    try {
                        DatabaseHelper dbHelper = new DatabaseHelper(this);
                        // The LIKE pattern matches every note key of the current location, the
                        // same "CE:<location>:" prefix that renderCalendar reads notes from.
                        String sql = "DELETE FROM key_value_pairs WHERE keyname LIKE ?";
                        Object[] sqlArgs = {"CE:" + PrayerTimes.shared.locationName + ":%"};
                        SQLiteDatabase database = dbHelper.getWritableDatabase();
                        try {
                            database.execSQL(sql, sqlArgs);
                        } catch (Exception e) {
                            // On failure, recover gets the database and exception and the delete
                            // is retried once; a second failure lands in the outer catch and the
                            // new days are still written below.
                            dbHelper.recover(database, e);
                            database.execSQL(sql, sqlArgs);
                        }
                        dbHelper.close();
                    } catch (Exception ignored) {
                    }
                    // Update new calendar data in the database
                    try {
                        // Each key of "calendardays" is a day key and each value a note array,
                        // stored as "CE:<location>:<key>" so renderCalendar finds it by the same
                        // key.
                        JSONObject calendarDays = keyObject.getJSONObject("calendardays");
                        for (Iterator<String> iter = calendarDays.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            String value = calendarDays.getString(key);
                            PrayerTimes.shared.updateSetting(this, 0, "CE:" + PrayerTimes.shared.locationName + ":" + key, value);
                        }
                        // Reached only if every key was written; an exception midway leaves the
                        // earlier keys stored but updated unchanged.
                        updated = true;
                    } catch (Exception ignored) {
                    }
                } // if (PrayerTimes.shared...

                // Add/Update important days
                if (!keyObject.isNull("updatedTime")) {
                    try {
                        // The update time is stored first, so a response with "updatedTime" but no
                        // "updatedCalendar" still saves the time and then throws, leaving updated
                        // false.
                        String updatedTime = keyObject.getString("updatedTime");
                        PrayerTimes.shared.updateSetting(this, 0, "UPDATED_CALENDAR_TIME", updatedTime);
                        JSONObject daysObject = keyObject.getJSONObject("updatedCalendar");
                        for (Iterator<String> iter = daysObject.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            String value = daysObject.getString(key);
                            // These keys are written as given, without the location prefix.
                            PrayerTimes.shared.updateSetting(this, 0, key, value);
                        }
                        updated = true;
                    } catch (Exception ignored) {
                    }
                }
                // Refresh the view if the Calendar data have been changed
                if (updated) {
                    // initialize re-reads the stored data before buildGrid, so the new values
                    // appear in the grid.
                    HijriCalendarModel.instance.initialize(this, isArabic);
                    String[][] model = HijriCalendarModel.instance.buildGrid();
                    renderCalendar(model);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Update ad frame visibility
     */
    public void updateAdVisibility() {
        try {
            LinearLayout adButton = findViewById(R.id.btnAdfree);
            // A retryCount of exactly 7 switches ads off: the interstitial path in
            // buttonClickListener is disabled and both ad views are removed from the layout.
            if (PrayerTimes.shared.retryCount == 7) {
                // Ads are disabled, hide the ad views
                PrayerTimes.shared.daltaraEnabled = false;
                adButton.setVisibility(View.GONE);
                findViewById(R.id.adViewContainer).setVisibility(View.GONE);
            }
            // Initialize AdMob view
            Handler handler = new Handler();
            Runnable runAds = new Runnable() {
                @Override
                public void run() {
                    AdManager.instance.init(CalendarActivity.this);
                }
            };
            // Posted rather than called, so AdManager.init runs on a later turn of the main looper
            // after the current callback returns; it is posted whether or not ads were switched
            // off above.
            handler.post(runAds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a device location. It reverse-geocodes the position, refreshes the UTC offset when
     * the place changed, persists the settings line, clears the alarm time, updates the warning
     * text and reloads and redraws the current year. Only IOException from the geocoder is caught
     * here.
     */
    public final void onLocationReceived(Location location) {
        try {
            // Location Address
            Geocoder gcd = new Geocoder(this, Locale.getDefault());

            // Read the location and code
            PrayerTimes.shared.latitude = location.getLatitude();
            PrayerTimes.shared.longitude = location.getLongitude();
            // At most one address is requested; an empty list skips all name, offset and settings
            // updates, but the alarm reset and redraw below still run.
            List<Address> addresses = gcd.getFromLocation(PrayerTimes.shared.latitude, PrayerTimes.shared.longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                String country = address.getCountryName();
                String code = address.getSubLocality();
                // Falls back from sub-locality to locality, sub-admin area, admin area and finally
                // "", so code is never null after this chain.
                if (null == code) code = address.getLocality();
                if (null == code) code = address.getSubAdminArea();
                if (null == code) code = address.getAdminArea();
                if (null == code) code = "";
                // The offset is recomputed only when the country or the area differs, ignoring
                // case, from the stored name and code, and only when a country was found.
                if ((null != country) && ((!country.equalsIgnoreCase(PrayerTimes.shared.locationName)) || (!code.equalsIgnoreCase(PrayerTimes.shared.locationCode)))) {
                    if (!PrayerTimes.shared.loadOffsetForCity(this, country, code)) {
                        // getRawOffset gives the device zone's standard offset in milliseconds,
                        // without daylight saving; it is used only when loadOffsetForCity returns
                        // false.
                        Calendar cal = Calendar.getInstance();
                        TimeZone tz = cal.getTimeZone();
                        PrayerTimes.shared.utcOffset = tz.getRawOffset();
                    }
                }
                if (null != country) PrayerTimes.shared.locationName = country;
                // An empty area code never replaces a stored one.
                if (code.length() > 0) PrayerTimes.shared.locationCode = code;

                // Save the identified location together with the current prayer time settings
                PrayerTimes.shared.updateSetting(this, 0, "prayer_time_settings", PrayerTimes.shared.utcOffset + "," + PrayerTimes.shared.calculationMethod + "," + PrayerTimes.shared.locationName + "," + PrayerTimes.shared.locationCode + "," + PrayerTimes.shared.latitude + "," + PrayerTimes.shared.longitude + "," + PrayerTimes.shared.juristicMethod + ",-1," + PrayerTimes.shared.settingsSaved + "," + PrayerTimes.shared.ramadanDisplay);
            }
            // Clear the stored alarm time, so the alarm moves to the new place's next prayer
            PrayerTimes.shared.updateSetting(this, 0, "ALARM_TIME", "0");

            // Refreshes the warning line so it shows the new location code, or stops the blink
            // once name and code are set.
            updateLocationInfo();

            // Settings are reloaded through the model's context before loadYear, so the year's
            // prayer times use the new location.
            PrayerTimes.shared.loadSettings(HijriCalendarModel.instance.context);
            // Reloads whichever year the current mode shows, Hijri or Gregorian.
            HijriCalendarModel.instance.loadYear(HijriCalendarModel.instance.hijriMode ? HijriCalendarModel.instance.hijriYear : HijriCalendarModel.instance.year, HijriCalendarModel.instance.hijriMode);

            String[][] model1 = HijriCalendarModel.instance.buildGrid();
            renderCalendar(model1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Release media resources
     */
    public void releaseMediaResources() {
        try {
            // The ad manager is reset and needsRefresh raised before the player check, so both
            // happen even when no player exists.
            AdManager.instance.reset();
            needsRefresh = true;
            // The player is stopped and released only when it exists and is playing.
            if (DaltaraPlayer.INSTANCE.player != null) {
                if (DaltaraPlayer.INSTANCE.player.isPlaying()) {
                    DaltaraPlayer.INSTANCE.player.stop();
                    DaltaraPlayer.INSTANCE.player.release();
                }
            }
        } catch (Exception ignored) {
        }
    }

    // initViews()--------------------------------------------------------------
    public final void initViews() {
        // Find the screen size to arrange the layout
        try {
            DisplayMetrics dMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
            // The screen height in pixels. The layout block below reads it,
            // and -1 means the size could not be read.
            PrayerTimes.shared.screenHeight = dMetrics.heightPixels;
        } catch (Exception e) {
            // Any failure reading the metrics marks the size as unknown, which skips the
            // small-screen resizing below.
            PrayerTimes.shared.screenHeight = -1;
        }

        // Get the calendar data cell views
        monthTitleFirst = findViewById(R.id.monthTitle1);
        monthTitleSecond = findViewById(R.id.monthTitle2);

        // Get the Day header views
        dayHeaderViews[0] = findViewById(R.id.day0);
        dayHeaderViews[1] = findViewById(R.id.day1);
        dayHeaderViews[2] = findViewById(R.id.day2);
        dayHeaderViews[3] = findViewById(R.id.day3);
        dayHeaderViews[4] = findViewById(R.id.day4);
        dayHeaderViews[5] = findViewById(R.id.day5);
        dayHeaderViews[6] = findViewById(R.id.day6);

        // Write day names
        for (int i = 0; i < 7; i++) {
            // Only the seven visible headers are labelled.
            dayHeaderViews[i].setText(dayNames[i]);
        }

        // Get the date cell body views & main layouts
        bindWeekRow(findViewById(R.id.row0), 0);
        bindWeekRow(findViewById(R.id.row1), 1);
        bindWeekRow(findViewById(R.id.row2), 2);
        bindWeekRow(findViewById(R.id.row3), 3);
        bindWeekRow(findViewById(R.id.row4), 4);
        bindWeekRow(findViewById(R.id.row5), 5);

        // Get the prayer time views
        prayerTimeViews[0] = findViewById(R.id.fajr); // Fajr
        prayerTimeViews[1] = findViewById(R.id.sunrize); // Sunrise
        prayerTimeViews[2] = findViewById(R.id.dhuhr); // Dhuhr
        prayerTimeViews[3] = findViewById(R.id.asr); // Asr
        prayerTimeViews[4] = findViewById(R.id.sunset); // Sunset
        prayerTimeViews[5] = findViewById(R.id.magrib); // Magrib
        prayerTimeViews[6] = findViewById(R.id.isha); // Isha
        prayerTimeViews[7] = findViewById(R.id.midnight); // Midnight

        prayerTimeSecondaryViews[0] = findViewById(R.id.fajr0); // Fajr
        prayerTimeSecondaryViews[1] = findViewById(R.id.sunrize0); // Sunrise
        prayerTimeSecondaryViews[2] = findViewById(R.id.dhuhr0); // Dhuhr
        prayerTimeSecondaryViews[3] = findViewById(R.id.asr0); // Asr
        prayerTimeSecondaryViews[4] = findViewById(R.id.sunset0); // Sunset
        prayerTimeSecondaryViews[5] = findViewById(R.id.magrib0); // Magrib
        prayerTimeSecondaryViews[6] = findViewById(R.id.isha0); // Isha
        prayerTimeSecondaryViews[7] = findViewById(R.id.midnight0); // Midnight

        // Create the layout based on lower resolution devices
        if (PrayerTimes.shared.screenHeight != -1) {
            LinearLayout layout = findViewById(R.id.calendar_title);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            // Verify the height
            int newHeight = -1, dayFontSize = 0, dateMainFontSize = 0, dateSecondFontSize = 0, monthFontSize = 0, subtitleFontSize = 0, prayerFontSize = 0;
            // Heights up to 600 px get fixed, unscaled values; heights from 601 to 800 px get
            // values scaled by density; taller screens keep the layout as designed, because
            // newHeight stays -1. For example, density 1.5 gives a 57 px title, day and prayer
            // text 10, main dates 10, second dates 9, month 15 and subtitle 12. setTextSize treats
            // these numbers as scaled pixels.
            if (PrayerTimes.shared.screenHeight < 601) { // QVGA
                // Change the sizes of various components
                newHeight = 28;
                dayFontSize = 9;
                prayerFontSize = 11;
                dateMainFontSize = 9;
                dateSecondFontSize = 8;
                monthFontSize = 14;
                subtitleFontSize = 9;
            } else if (PrayerTimes.shared.screenHeight < 801) { // WVGA
                // Change the sizes of various components
                newHeight = (int) (38 * density);
                dayFontSize = (int) (7 * density);
                prayerFontSize = (int) (7 * density);
                dateMainFontSize = (int) (7 * density);
                dateSecondFontSize = (int) (6 * density);
                monthFontSize = (int) (10 * density);
                subtitleFontSize = (int) (8 * density);
            }
            // Adjust the layout based on the calculations above
            if ((newHeight != -1)) {
                // Only the title row height is changed, in raw pixels; requestLayout makes the new
                // height take effect.
                params.height = newHeight;
                layout.requestLayout();
                // Month title
                monthTitleFirst.setTextSize(monthFontSize);
                monthTitleSecond.setTextSize(subtitleFontSize);

                // Day text
                for (int i = 0; i < 7; i++) {
                    dayHeaderViews[i].setTextSize(dayFontSize);
                }

                // Prayer times text
                for (int i = 0; i < 8; i++) {
                    prayerTimeViews[i].setTextSize(prayerFontSize);
                    prayerTimeSecondaryViews[i].setTextSize(prayerFontSize);
                }
                // Iterate through all the rows
                for (int r = 0; r < 6; r++) {
                    // Iterate through the columns
                    for (int c = 0; c < 7; c++) {
                        // Top and bottom text of each cell use the two size tiers.
                        dayCellTextViews[(r * 7 + c) * 2 + 0].setTextSize(dateMainFontSize);
                        dayCellTextViews[(r * 7 + c) * 2 + 1].setTextSize(dateSecondFontSize);
                    }
                }
            }
        }

        // Settings information layout
        this.findViewById(R.id.btnPrayerTimeSettings2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needsRefresh = true;
                Intent intent = new Intent(CalendarActivity.this.getApplicationContext(), PrayerTimeSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Prayer time warning information settings information
        this.findViewById(R.id.btnCloseSettingsDirection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the panel's space in the layout; onCreate and onResume also hide
                // it once the settings entry exists.
                settingsInfoLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Long press on the calendar title for changing calendar type
        this.findViewById(R.id.calendar_title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                (new LanguageDialog(CalendarActivity.this, CalendarActivity.this, isArabic)).show();
                return false;
            }
        });

        // Ad free applications
        this.findViewById(R.id.btnAdfree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The same retryCount check runs again inside the posted runnable, because the
                    // value may change before it runs.
                    if (PrayerTimes.shared.retryCount != 7) {
                        Handler handler = new Handler();
                        Runnable showInappRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // adManager is read at run time, so this uses the listener from
                                // the latest onResume.
                                PurchaseUpdateListener listener = adManager;
                                try {
                                    if (PrayerTimes.shared.retryCount != 7) {
                                        // Connect to the billing service
                                        try {
                                            CalendarActivity activity = listener.activity;
                                            // A listener without an activity raises an exception
                                            // that is printed, and no billing connection is made.
                                            if (activity == null) {
                                                throw new IllegalArgumentException("Please provide a valid Context.");
                                            }
                                            b_2 billingClient = new b_2(null, true, activity, listener);
                                            listener.billingClient = billingClient;
                                            billingClient.c(new SkuDetailsFetcher(listener));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.post(showInappRunnable);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // All these ids go through buttonClickListener, so each must have a matching case in
        // onResult's switch to do anything.
        this.findViewById(R.id.leftArrow).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.rightArrow).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.calendar_title).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnPrayerTimeSettings).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnBudget).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnEvents).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnAllah).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnQuran).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnShare).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnFacebook).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnPrayerTime).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnHelp).setOnClickListener(buttonClickListener);
        this.findViewById(R.id.btnQibla).setOnClickListener(buttonClickListener);

        // Review icon click listener
        this.findViewById(R.id.iconReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review icon and the rating button open the same store page with the same
                // extra parameter.
                PrayerTimes.shared.openPlayStore(CalendarActivity.this, CalendarActivity.this.getPackageName(), "&reviewId=0");
            }
        });

        // Rating button click listener
        this.findViewById(R.id.btnRating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrayerTimes.shared.openPlayStore(CalendarActivity.this, CalendarActivity.this.getPackageName(), "&reviewId=0");
            }
        });

        // Date adjustment button click listener
        // Find layout and progressbar
        dateAdjustmentButton = findViewById(R.id.btnDateAdjustment);
        dateAdjustmentLabel = findViewById(R.id.labelDateAdjustment);
        progressBar = findViewById(R.id.progressBar);
        // The spinner stays hidden until a date adjustment is requested.
        progressBar.setVisibility(View.INVISIBLE);
        dateAdjustmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown at once, and the model work is posted to run on the main
                // thread after this click handler returns.
                progressBar.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String[][] model;
                            // The label text picks the operation. renderCalendar sets "-1 day"
                            // when the shown month has 30 or more days and "+1 day" otherwise, so
                            // a 30-day month calls removeHijriDay and a 29-day month calls
                            // loadHijriGrid.
                            if (dateAdjustmentLabel.getText().toString().equals("-1 day"))
                                model = HijriCalendarModel.instance.removeHijriDay();
                            else model = HijriCalendarModel.instance.loadHijriGrid();
                            renderCalendar(model);
                        } catch (Exception ignored) {
                        }
                        // Hidden after the work whether it succeeded or not, because the catch
                        // above swallows any failure.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                };
                handler.postDelayed(runnable, 0);
            }
        });

        // Developer web site
        this.findViewById(R.id.iconMuthoSoft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site is opened only when isNetworkConnected reports a connection; otherwise
                // a short toast is shown.
                if (PrayerTimes.shared.isNetworkConnected(CalendarActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
                    startActivity(intent);
                } else {
                    Toast.makeText(CalendarActivity.this, "Connect to internet first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Exit button
        this.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit ends this activity only; it does not release media the way onBackPressed
                // and onDestroy do.
                finish();
            }
        });
    }

    /**
     * Paints one month grid. Each row of dateGrid gives the primary text in column 0, which is
     * null for an empty cell and longer than two characters for another month's date, and a
     * "-"-joined secondary date in column 1. Current-month cells get ids 1..N, a day key,
     * listeners, notes, events from the database, holidays and a background. The method ends by
     * setting the date-adjustment button for the month length.
     */
    @SuppressLint("DefaultLocale")
    public final void renderCalendar(String[][] dateGrid) {
        // Reset so the first current-month cell of this grid records its index.
        firstMonthDayIndex = -1;
        String monthTitle = HijriCalendarModel.instance.title.toUpperCase();
        // Reset the view
        monthTitleFirst.setText(monthTitle);
        monthTitleSecond.setText(HijriCalendarModel.instance.subtitle);

        // Reset the event calendar
        EventStore.instance.events.clear();
        cellIdToDayIndex.clear();

        // Generate the event variables
        int month = HijriCalendarModel.instance.month + 1;
        String totalMonth = "" + HijriCalendarModel.instance.year + "-" + (month < 10 ? ("0" + month) : month);
        dayNotes.clear();
        // Render cells now; dataId counts the days of the current month
        int dataId = 0;
        String currentHijriMonth;
        for (int i = 0; i < 42; i++) {
            int r = i / 7, c = i % 7;
            // Reset the secondary dates
            secondaryDates[i] = null;

            // Every cell first gets default colours and background, so nothing from the previous
            // month survives on cells the branches below skip.
            dayCellTextViews[(r * 7 + c) * 2 + 0].setTextColor(calendarDateColor);
            dayCellTextViews[(r * 7 + c) * 2 + 1].setTextColor(calendarDateColor);
            dayCellLayouts[r * 7 + c].setBackgroundResource(R.drawable.bg_date_cell);

            // Skip cells without a date
            if (dateGrid[i][0] != null) {
                String secondaryText;
                // If this is a different month date value
                if (dateGrid[i][0].length() > 2) {
                    // Prepare the views and attach events only to the days on current month
                    dayCellTextViews[(r * 7 + c) * 2 + 0].setTextColor(otherMonthDateColor);
                    dayCellTextViews[(r * 7 + c) * 2 + 1].setTextColor(otherMonthDateColor);
                    dayCellTextViews[(r * 7 + c) * 2 + 0].setText(dateGrid[i][0].substring(dateGrid[i][0].lastIndexOf("-") + 1));
                    // Disable cell ids for other month dates
                    dayCellLayouts[r * 7 + c].setId(-1);
                    // After the month dataId is its last day, whose own cell keeps the mapping
                    cellIdToDayIndex.putIfAbsent(dataId, i);
                    // An empty key keeps a long press on a stale view from using the previous
                    // month's key.
                    dayKeys[i] = "";
                } else { // Prepare the views and attach events when it is current month
                    // Save the index of the first month date
                    if (firstMonthDayIndex < 0) firstMonthDayIndex = i;

                    // Generate the day key for event
                    String dayKey = "";
                    try {
                        if (!isArabic) {
                            // Gregorian mode: day 5 with totalMonth "2024-03" gives "2024-03-05".
                            int day = Integer.parseInt(dateGrid[i][0]);
                            dayKey = totalMonth + (day < 10 ? ("-0") : "-") + (day);
                        } else {
                            // Hijri mode takes year, month and day from column 1 and zero-pads
                            // them; "2024-3-5" becomes "2024-03-05". The local month is
                            // overwritten here, which is harmless because totalMonth is already
                            // built.
                            String[] parts = dateGrid[i][1].split("-");
                            month = Integer.parseInt(parts[1]);
                            int day = Integer.parseInt(parts[2]);
                            dayKey = (month < 10 ? (parts[0] + "-0") : (parts[0] + "-")) + month + "-" + (day < 10 ? "0" : "") + day;
                        }
                        dayKeys[i] = dayKey;
                        // Notes are stored under "CE:<location>:<dayKey>", the same keys
                        // onResult(int, String) deletes and writes, so they follow the current
                        // location.
                        String note = PrayerTimes.shared.getSetting(this, "CE:" + PrayerTimes.shared.locationName + ":" + dayKey);
                        if (note != null) dayNotes.put("" + i, note);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Configure the views
                    dayCellTextViews[(r * 7 + c) * 2 + 0].setText(dateGrid[i][0]);

                    // Capture the day click events and handle them
                    dayCellLayouts[r * 7 + c].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                selectedCellId = v.getId();
                                onDaySelected();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Dialog to modify settings, view settings, and delete events
                    dayCellLayouts[r * 7 + c].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                selectedCellId = v.getId();
                                int dayIndex = cellIdToDayIndex.get(selectedCellId);
                                (new EventDialog(CalendarActivity.this, new EventItem(dayIndex, dayKeys[dayIndex], "", "", "", "", false), CalendarActivity.this)).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    });

                    // Incremented before setId, so day 1 gets id 1 and id d always sits at grid
                    // index firstMonthDayIndex + d - 1.
                    dataId++;
                    dayCellLayouts[r * 7 + c].setId(dataId);
                    boolean isSelected = false;
                    // For today, the cell takes the current-date colour and background, becomes
                    // the highlighted day, and its prayer times are shown.
                    if (HijriCalendarModel.instance.isToday(Integer.parseInt(dateGrid[i][0]))) {
                        isSelected = true;
                        todayIndex = dataId;
                        dayCellTextViews[(r * 7 + c) * 2 + 0].setTextColor(currentDateColor);
                        dayCellTextViews[(r * 7 + c) * 2 + 1].setTextColor(currentDateColor);
                        dayCellLayouts[r * 7 + c].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg);
                        updateRamadanTimes(todayIndex);
                    } else if (todayIndex != -1) {
                        // Change the background to highlight
                        if (!HijriCalendarModel.instance.isToday(todayIndex)) {
                            dayCellLayouts[todayIndex + firstMonthDayIndex - 1].setBackgroundResource(R.drawable.rounded_rectangle_selected_date_bg);
                            updateRamadanTimes(todayIndex);
                        }
                    }
                    // Capture the Event days
                    if (isArabic) {
                        // Hijri mode builds the holiday key from the model's 0-based hijriMonth
                        // plus one and the day number, so Ramadan 1 becomes "9-1".
                        secondaryDates[i] = "" + dataId;
                        currentHijriMonth = (HijriCalendarModel.instance.hijriMonth + 1) + "-" + dataId;
                    } else {
                        secondaryDates[i] = dateGrid[i][1].substring(dateGrid[i][1].indexOf("-") + 1);
                        currentHijriMonth = secondaryDates[i];
                    }
                    // Read the events for the identified day from the database
                    EventStore store = EventStore.instance;
                    try {
                        DatabaseHelper dbHelper = new DatabaseHelper(EventCalculator.instance.context);
                        Cursor cursor = dbHelper.query("SELECT * FROM key_value_pairs WHERE keyname LIKE 'EVENT|" + dayKey + "|%'");
                        // A row whose value has a single part throws on the second part; that row
                        // is skipped and the rest are still read.
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                try {
                                    String[] keyParts = cursor.getString(0).split("\\|");
                                    String[] valueParts = cursor.getString(1).split("\\|");
                                    if (valueParts.length == 2) {
                                        store.events.add(new EventItem(i, keyParts[1], keyParts[2], valueParts[0], valueParts[1], "NONE", false));
                                    } else {
                                        store.events.add(new EventItem(i, keyParts[1], keyParts[2], valueParts[0], valueParts[1], valueParts[2], valueParts.length == 4));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Cursor and helper are closed only on the normal path; an exception
                        // before this goes straight to the catch.
                        cursor.close();
                        dbHelper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Add daily user notes
                    try {
                        if (dayNotes.containsKey("" + i)) {
                            String note = dayNotes.get("" + i);
                            JSONArray jsonArray = new JSONArray(note);
                            for (int k = 0; k < jsonArray.length(); k++) {
                                // Each note string has its ";;" separators removed and is added as
                                // a "NATIONAL" event on this cell; buildNoteHtml splits the same
                                // strings on ";;" into title and subtitle.
                                EventStore.instance.addEvent(i, dayKey, jsonArray.getString(k).replace(";;", ""), "", "", "NATIONAL", false);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Add High weight holidays
                    try {
                        // Holiday keys are Hijri "month-day" with 1-based months, for example
                        // "9-1". In Hijri view the key is built from hijriMonth and the day
                        // number. In Gregorian view it is the part of column 1 after its first
                        // "-".
                        if (holidayNames.containsKey(currentHijriMonth)) {
                            // The holiday key is passed as the event's type, so holiday events can
                            // be told apart from notes.
                            EventStore.instance.addEvent(i, dayKey, holidayNames.get(currentHijriMonth), "", "", currentHijriMonth, false);
                        }
                    } catch (Exception ignored) {
                    }

                    // Capture the events for this data if any
                    cellIdToDayIndex.put(dataId, i);
                    // Only today is drawn with the selected bit here; the gray bit is reserved for
                    // onDaySelected.
                    updateCellBackground(currentHijriMonth, i, isSelected, false);
                }
                // Write Gregorian date
                secondaryText = dateGrid[i][1].substring(dateGrid[i][1].lastIndexOf("-") + 1);
                dayCellTextViews[(r * 7 + c) * 2 + 1].setText(secondaryText);
            }
        }
        // Handle Ramadan Specific button label and behavior
        if (isArabic) {
            dateAdjustmentButton.setVisibility(View.VISIBLE);
            // dataId now equals the number of days in the month, so a 30-day month offers "-1 day"
            // and a shorter one "+1 day". In Gregorian mode the button is only made invisible, so
            // it keeps its space.
            dateAdjustmentLabel.setText((dataId >= 30) ? "-1 day" : "+1 day");
        } else {
            dateAdjustmentButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows either a blinking "complete settings" warning or the calculation method, juristic
     * method and location code. Any blink left running is stopped first, so at most one blink
     * runnable is queued at a time.
     */
    public final void updateLocationInfo() {
        locationInfoText = findViewById(R.id.methodLocationInfo);
        settingsIcon = findViewById(R.id.icon_settings);
        locationInfoText.setText("Please complete settings for precise prayer times");
        // Colour 0x00FFFFFF has zero alpha, so the icon background is fully transparent.
        settingsIcon.setBackgroundColor(0x00FFFFFF);
        if (blinkHandler != null) {
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler = null;
            blinkRunnable = null;
        }
        // The settings count as incomplete when settingsSaved is not positive, or when the
        // location name or code is null or blank.
        if ((PrayerTimes.shared.settingsSaved <= 0) || (PrayerTimes.shared.locationCode == null) || (PrayerTimes.shared.locationName == null) || (PrayerTimes.shared.locationName.trim().isEmpty()) || (PrayerTimes.shared.locationCode.trim().isEmpty())) {
            // Blink the warning until the settings are completed
            blinkHandler = new Handler();
            try {
                blinkRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String text = "";
                            // Odd ticks show the warning, plus the location code when one exists,
                            // over a red icon; even ticks blank the text and clear the icon.
                            blinkCounter++;
                            if (blinkCounter % 2 == 0) {
                                text = "";
                                locationInfoText.setText(text);
                                settingsIcon.setBackgroundColor(0x00FFFFFF);
                            } else {
                                text = "Please complete settings for precise prayer times";
                                if ((PrayerTimes.shared.locationCode != null) && (!PrayerTimes.shared.locationCode.isEmpty())) {
                                    text += ", " + PrayerTimes.shared.locationCode;
                                }
                                locationInfoText.setText(text);
                                settingsIcon.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ext) {
                            ext.printStackTrace();
                        }
                        // The next tick follows after (blinkCounter % 2 + 1) seconds: 2 s after a
                        // shown tick and 1 s after a blank one, so the warning is visible two
                        // thirds of the time. The runnable reposts itself until removeCallbacks
                        // stops it.
                        blinkHandler.postDelayed(this, (blinkCounter % 2 + 1) * 1000);
                    }
                };
                // The first tick runs as soon as the looper reaches it, not after a delay.
                blinkHandler.post(blinkRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String methodLocation = "";
                if (PrayerTimes.shared.settingsSaved > 0) {
                    // calculationMethod indexes METHOD_NAMES directly, so it must lie within
                    // that array.
                    methodLocation = PrayerCalculator.METHOD_NAMES[PrayerTimes.shared.calculationMethod] + " & " + (PrayerTimes.shared.juristicMethod == PrayerCalculator.HANAFI ? "Hanafi" : "Sahfii");
                } else {
                    methodLocation = "Please complete settings for precise prayer times";
                }
                // The location code is appended only when it is longer than three characters.
                if (PrayerTimes.shared.locationCode.length() > 3) {
                    methodLocation += ", " + PrayerTimes.shared.locationCode;
                }

                locationInfoText.setText(methodLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // updateRamadanTimes(int day)-----------------------------------------------
    @SuppressLint("DefaultLocale")
    public final void updateRamadanTimes(int day) {
        try {
            // Update the Prayer times
            Object[][] model = HijriCalendarModel.instance.dayTimes;
            Object[] todayPrayer = null;
            // When day is larger than the row count, todayPrayer stays null and the loop's length
            // read throws into the outer catch, so no view changes; day 0 fails the same way on
            // index -1.
            if (model.length >= day)
                todayPrayer = model[day - 1];
            // The row may hold at most eight entries, one per prayer slot.
            for (int j = 0; j < todayPrayer.length; j++) {
                prayerTimeViews[j].setTextColor(Color.WHITE);
                prayerTimeSecondaryViews[j].setTextColor(Color.WHITE);
                prayerTimeViews[j].setText(todayPrayer[j].toString().toUpperCase());
            }

            // Update the Ramadan time length
            if (isArabic && (PrayerTimes.shared.ramadanDisplay == 0 || (PrayerTimes.shared.ramadanDisplay == 1 && HijriCalendarModel.instance.title.toUpperCase().contains("RAMADAN")))) {
                int color = getResources().getColor(R.color.foreground_highlight_5prayertimes);
                prayerTimeSecondaryViews[0].setTextColor(color); // Fajr
                prayerTimeSecondaryViews[4].setTextColor(color); // Sunset
                prayerTimeViews[0].setTextColor(color); // Fajr
                prayerTimeViews[4].setTextColor(color); // Sunset
                try {
                    findViewById(R.id.ramadanDurationContainer).setVisibility(View.VISIBLE);
                    // Extract start and end times
                    String startTime = todayPrayer[0].toString().toUpperCase().replace(" AM", "");  // Fajr time at index 0
                    String endTime = todayPrayer[4].toString().toUpperCase().replace(" PM", "");   // Sunset time at index 4
                    String[] startParts = startTime.split(":");
                    String[] endParts = endTime.split(":");
                    int startHour = Integer.parseInt(startParts[0]);
                    int startMinute = Integer.parseInt(startParts[1]);
                    int startTotalMinutes = startHour * 60 + day * 24 * 60 + startMinute;
                    int endHour = Integer.parseInt(endParts[0]);
                    int endMinute = Integer.parseInt(endParts[1]);
                    // The 720 minutes move the PM sunset hour into 24-hour time. With Fajr "4:30
                    // AM", Sunset "6:45 PM" and day 5, start is 270 + 7200 = 7470, end is 360 +
                    // 720 + 7200 + 45 = 8325, and the fast lasts 855 minutes, shown as "14h 15m".
                    int endTotalMinutes = (endHour * 60) + 720 + day * 24 * 60 + endMinute;
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int minute = Calendar.getInstance().get(Calendar.MINUTE);
                    // The current time is offset by today's Hijri day while start and end use the
                    // shown day. When another day is shown, the whole-day gap pushes passedMinutes
                    // below 0 or above the fast length, and the branches below clamp it.
                    int currentLocalTime = hour * 60 + HijriCalendarModel.instance.todayHijriDay * 24 * 60 + minute;
                    int diffMinutes = endTotalMinutes - startTotalMinutes;
                    int diffHours = diffMinutes / 60;
                    int remainingMinutes = diffMinutes - (diffHours * 60);
                    int fastedHours = 0;
                    int fastedMinutes = 0;

                    // Hours and minutes are zero-padded below 10, for example "09h 05m".
                    String fastingTimeText = "" + (diffHours < 10 ? "0" + diffHours : "" + diffHours) + "h " + (remainingMinutes < 10 ? "0" + remainingMinutes : "" + remainingMinutes) + "m";
                    ((TextView) findViewById(R.id.textRamadanDuration)).setText("Today's Fasting: " + fastingTimeText);
                    int passedMinutes = currentLocalTime - startTotalMinutes;
                    // Time difference
                    if (passedMinutes <= 0) { // Day has not started yet
                        ((TextView) findViewById(R.id.textPassedTime)).setText("Passed 00h 00m");
                        ((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + fastingTimeText);
                        passedMinutes = 0;
                    } else if (passedMinutes >= diffMinutes) { // Day is over
                        ((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + fastingTimeText);
                        ((TextView) findViewById(R.id.textRemainTime)).setText("Remain 00h 00m");
                        passedMinutes = diffMinutes;
                    } else { // Currently fasting
                        fastedHours = passedMinutes / 60;
                        fastedMinutes = passedMinutes - (fastedHours * 60);
                        String passedTimeText = "" + (fastedHours < 10 ? "0" + fastedHours : "" + fastedHours) + "h " + (fastedMinutes < 10 ? "0" + fastedMinutes : "" + fastedMinutes) + "m";
                        ((TextView) findViewById(R.id.textPassedTime)).setText("Passed " + passedTimeText);
                        int remainTime = diffMinutes - passedMinutes;
                        int remainedHours = remainTime / 60;
                        int remainedMinutes = remainTime - (remainedHours * 60);
                        String remainTimeText = "" + (remainedHours < 10 ? "0" + remainedHours : "" + remainedHours) + "h " + (remainedMinutes < 10 ? "0" + remainedMinutes : "" + remainedMinutes) + "m";
                        ((TextView) findViewById(R.id.textRemainTime)).setText("Remain " + remainTimeText);
                    }

                    // Proportionately adjust the passed and remaining minutes
                    if (HijriCalendarModel.instance.todayHijriYear <= HijriCalendarModel.instance.hijriYear) {
                        if (HijriCalendarModel.instance.todayHijriYear >= HijriCalendarModel.instance.hijriYear) {
                            if (HijriCalendarModel.instance.todayHijriYear == HijriCalendarModel.instance.hijriYear) {
                                if (HijriCalendarModel.instance.todayHijriMonth > HijriCalendarModel.instance.hijriMonth) {
                                    passedMinutes = diffMinutes;
                                } else if (HijriCalendarModel.instance.todayHijriMonth < HijriCalendarModel.instance.hijriMonth) {
                                    passedMinutes = 0;
                                }
                            }
                        } else {
                            passedMinutes = 0;
                        }
                    } else {
                        passedMinutes = diffMinutes;
                    }
                    LinearLayout passedLayout = (LinearLayout) findViewById(R.id.ramadanTimePassed);
                    LinearLayout remainLayout = (LinearLayout) findViewById(R.id.ramadanTimeRemains);
                    LinearLayout.LayoutParams ppLayout = (LinearLayout.LayoutParams) passedLayout.getLayoutParams();
                    LinearLayout.LayoutParams prLayout = (LinearLayout.LayoutParams) remainLayout.getLayoutParams();
                    // Linear-layout weights split the bar in proportion, so 300 passed of 855
                    // gives weights 300 and 555.
                    ppLayout.weight = passedMinutes;
                    passedLayout.setLayoutParams(ppLayout);
                    prLayout.weight = diffMinutes - passedMinutes;
                    remainLayout.setLayoutParams(prLayout);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse or layout failure hides the whole fasting block rather than leaving
                    // stale values.
                    findViewById(R.id.ramadanDurationContainer).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.ramadanDurationContainer).setVisibility(View.GONE);
            }
            // Show the current time highlight
            if (HijriCalendarModel.instance.isToday(day)) {
                // Only for today: the returned index picks which of the eight slots is painted
                // black; -1 leaves all slots white.
                PrayerResult result = PrayerTimes.shared.scheduleAlarms(CalendarActivity.this, logTag + "-showUpdatedPrayerTime()");
                if (result.index > -1) {
                    prayerTimeViews[result.index].setTextColor(Color.BLACK);
                    prayerTimeSecondaryViews[result.index].setTextColor(Color.BLACK);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses cell i's background from a bit code: 1 for user notes or events, 16 for a holiday
     * key, 256 for isSelected (today) and 4096 for applyGray (the tapped day). Every one of the 16
     * combinations has a case. For example, today that is a holiday and is tapped gives
     * 16|256|4096 = 4368, which maps to the selected, current and important drawable.
     */
    public final void updateCellBackground(String currentHijriMonth, int i, boolean isSelected, boolean applyGray) {
        int code = 0;
        try {
            // Check the user notes
            code = dayNotes.containsKey("" + i) ? 1 : 0;
        } catch (Exception ignoreE) {
        }
        try {
            // Check the important days
            if (holidayNames.containsKey(currentHijriMonth)) {
                code |= 16;
            }
        } catch (Exception ex) {
        }
        try {
            if (EventStore.instance.hasEventWithId(i)) {
                // Events use the same bit as notes, so a day with both looks the same as a day
                // with either.
                code |= 1;
            }
        } catch (Exception ex) {
        }

        if (isSelected) code |= 256;
        if (applyGray) code |= 4096;
        switch (code) {
            case 0:
                dayCellLayouts[i].setBackgroundResource(R.drawable.bg_date_cell);
                break;
            case 256:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_current_date_bg);
                break;
            case 4096:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_date_bg);
                break;
            case 4352:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_date_bg);
                break;
            case 4097:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_and_important_national_date_bg);
                break;
            case 1:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_national_date_bg);
                break;
            // A holiday that also has notes or events (17) is drawn with the national drawable,
            // the same as bit 1 alone.
            case 17:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_national_date_bg);
                break;
            case 4369:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_and_important_date_bg);
                break;
            case 16:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_important_date_bg);
                break;
            case 257:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_current_and_important_date_bg);
                break;
            case 272:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_current_and_important_date_bg);
                break;
            case 273:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_current_and_important_date_bg);
                break;
            case 4113:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_and_important_national_date_bg);
                break;
            case 4112:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_and_important_national_date_bg);
                break;
            case 4353:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_and_important_date_bg);
                break;
            case 4368:
                dayCellLayouts[i].setBackgroundResource(R.drawable.rounded_rectangle_selected_current_and_important_date_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the highlight from day todayIndex to day selectedCellId. The old cell is redrawn
     * without the gray bit, keeping the today bit if it is today; the new cell is drawn with the
     * gray bit. The new day's prayer times are then shown, and EventsDialog opens when EventStore
     * holds events for its grid index. Ids of 0 or below, including -1 for other-month cells, are
     * ignored.
     */
    public final void onDaySelected() {
        try {
            // Change the selected cell background
            if (selectedCellId > 0) {
                // Change the background to remove highlight on already selected item
                boolean isPreviousDaySelected = false;
                // The old cell's grid index comes from the day number, for example 3 + 10 - 1 =
                // 12. With todayIndex still -1 this points before day 1, and any resulting
                // exception is printed.
                int dayIndex = firstMonthDayIndex + todayIndex - 1;
                if (HijriCalendarModel.instance.isToday(todayIndex)) {
                    isPreviousDaySelected = true;
                }
                // The holiday key is rebuilt the same way renderCalendar built it, so the redrawn
                // cell keeps its holiday bit.
                String str = isArabic ? (HijriCalendarModel.instance.hijriMonth + 1) + "-" + todayIndex : secondaryDates[dayIndex];
                updateCellBackground(str, dayIndex, isPreviousDaySelected, false);
                // From here on the tapped day is the highlighted day that renderCalendar and the
                // next selection start from.
                todayIndex = selectedCellId;
                // Highlight the newly selected item
                dayIndex = firstMonthDayIndex + selectedCellId - 1;
                // The new cell is drawn with the today bit only when it is today.
                isPreviousDaySelected = HijriCalendarModel.instance.isToday(selectedCellId);

                // Same key rule as above, applied to the tapped day.
                str = isArabic ? (HijriCalendarModel.instance.hijriMonth + 1) + "-" + selectedCellId : secondaryDates[dayIndex];
                updateCellBackground(str, dayIndex, isPreviousDaySelected, true);
                // Prayer times follow the tapped day. Events are looked up by grid index, because
                // renderCalendar creates every EventItem with its cell index.
                updateRamadanTimes(selectedCellId);

                // Show the events of the selected day
                if (EventStore.instance.hasEventWithId(dayIndex)) {
                    (new EventsDialog(this, dayIndex, this)).show();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    // ~ LifeCycle methods implementation
    // =========================================================================

    // onCreate()---------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout and the alarm reset happen synchronously; everything else is posted to
        // the main looper, so it runs after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Reset the stored alarm time
        PrayerTimes.shared.updateSetting(this, 0, "ALARM_TIME", "0");

        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Check for the version details
                if (PrayerTimes.shared.versionCode != 48) {
                    Toast.makeText(CalendarActivity.this, "Version code did not match: " + PrayerTimes.shared.versionCode + "!=" + 48, Toast.LENGTH_LONG).show();
                }

                // Default calendar type, replaced below by the stored "is_arabic" setting when
                // that can be parsed.
                isArabic = true;
                calendarDateColor = getResources().getColor(R.color.text_calendar_date);
                currentDateColor = getResources().getColor(R.color.text_current_date);
                otherMonthDateColor = getResources().getColor(R.color.text_other_month_date);

                // Read common settings and turn on the views
                settingsInfoLayout = findViewById(R.id.settingsInformation);
                try {
                    // The settings panel stays visible only until a "prayer_time_settings" entry
                    // exists.
                    if (PrayerTimes.shared.getSetting(CalendarActivity.this, "prayer_time_settings") != null) {
                        settingsInfoLayout.setVisibility(View.INVISIBLE);
                    }
                    // Load the settings
                    PrayerTimes.shared.loadSettings(CalendarActivity.this);

                    // Store the device id
                    try {
                        // The ANDROID_ID value is kept in PrayerTimes.shared; a failure leaves the
                        // old value.
                        PrayerTimes.shared.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    } catch (Exception ignored) {
                    }

                    try {
                        // Runs after loadSettings, so when getCountryName succeeds its result
                        // replaces the location name loaded from settings.
                        PrayerTimes.shared.locationName = PrayerTimes.shared.getCountryName(CalendarActivity.this);
                    } catch (Exception ignored) {
                    }

                    try {
                        // Set current version
                        PrayerTimes.shared.versionCode = 48;
                    } catch (Exception ignored) {
                    }

                    PrayerTimes.shared.packageName = getPackageName();
                    try {
                        // A missing or non-numeric "is_arabic" setting falls back to Hijri mode.
                        isArabic = (Integer.parseInt(PrayerTimes.shared.getSetting(CalendarActivity.this, "is_arabic")) == 1);
                    } catch (Exception ignored) {
                        isArabic = true;
                    }

                    // Load the Islamic holidays keyed by Hijri month-day
                    try {
                        // renderCalendar opens its event database through EventCalculator's
                        // context, so this must be set before the first render.
                        EventCalculator.instance.context = CalendarActivity.this;
                        // Entries are "month-day:name" separated by ";", with 1-based Hijri
                        // months; split drops the trailing empty entry. Hajj is listed on four
                        // separate days. These keys must match the "month-day" strings
                        // renderCalendar and onDaySelected build.
                        String[] keys = ("1-1:Islamic New Year;3-12:Milad un Nabi;7-27:Laylat al-Mi'raj;8-15:Laylat al-Bara'at;9-1:Start of Ramadan;9-27:Laylat al Kadr;10-1:Eid-al-Fitr;12-8:Hajj;12-11:Hajj;12-12:Hajj;12-13:Hajj;12-9:Day of Arafah;12-10:Eid-al-Adha;").split(";");
                        holidayNames.clear();
                        for (int i = 0; i < keys.length; i++) {
                            try {
                                String[] parts = keys[i].split(":");
                                holidayNames.put(parts[0], parts[1]);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Order matters. The settings and holidays must be loaded before the first
                    // render, initViews must fill the view arrays before updateLocationInfo and
                    // renderCalendar use them, and initialize must run before buildGrid.
                    initViews();

                    updateLocationInfo();

                    HijriCalendarModel.instance.initialize(CalendarActivity.this, isArabic);

                    String[][] dateGrid = HijriCalendarModel.instance.buildGrid();

                    renderCalendar(dateGrid);

                    // Attach the touch listener of the main view
                    View uiView = findViewById(R.id.main);
                    // Swipe and touch gestures on the main view go to CalendarGestureListener,
                    // which gets this activity twice, as context and as callback.
                    uiView.setOnTouchListener(new CalendarGestureListener(CalendarActivity.this, CalendarActivity.this));

                    // Update calendar information
                    Handler handler = new Handler();
                    // Posted after the first render, so the task runs once the grid exists.
                    handler.post(new CalendarUpdateTask(CalendarActivity.this));

                } catch (Exception ex) {
                    // Any setup failure is shown as a toast, and needsRefresh is still lowered
                    // afterwards.
                    Toast.makeText(CalendarActivity.this, "Something goes wrong !!" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Initial loading is done
                needsRefresh = false;
            }
        };
        handler.post(runnable);
    }

    // onPause------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // The blink is stopped so its runnable does not keep reposting while the screen is hidden.
        if (blinkHandler != null) {
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler = null;
            blinkRunnable = null;
        }

        try {
            if (null != refreshReceiver) {
                // Unregistering a receiver that was never registered throws; the empty catch
                // absorbs that.
                refreshReceiver.clearAbortBroadcast();
                unregisterReceiver(refreshReceiver);
            }
        } catch (Exception ex) {
        }
    } // onPause()

    // onResume-----------------------------------------------------------------
    @Override
    public void onResume() {
        // As in onCreate, the work is posted so it runs after onResume returns; on the first
        // launch this queues behind the onCreate runnable, which lowers needsRefresh first.
        super.onResume();
        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // remove the system bar
                PrayerTimes.shared.hideSystemUi(CalendarActivity.this);

                // If the settings have been changed
                if (needsRefresh) {
                    // Hide the settings warning once the settings entry exists
                    try {
                        if (PrayerTimes.shared.getSetting(CalendarActivity.this, "prayer_time_settings") != null) {
                            settingsInfoLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                    // Check the language setting
                    try {
                        // A changed "is_arabic" value flips the mode and maps the highlighted day
                        // into the other calendar before the grid is rebuilt.
                        boolean arabic = (Integer.parseInt(PrayerTimes.shared.getSetting(CalendarActivity.this, "is_arabic")) == 1);
                        if (arabic != isArabic) {
                            isArabic = !isArabic;
                            todayIndex = HijriCalendarModel.instance.selectDate(isArabic, todayIndex);
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        // Update the location information
                        updateLocationInfo();
                        // Reload the settings
                        PrayerTimes.shared.loadSettings(HijriCalendarModel.instance.context);
                        HijriCalendarModel.instance.loadYear(HijriCalendarModel.instance.hijriMode ? HijriCalendarModel.instance.hijriYear : HijriCalendarModel.instance.year, HijriCalendarModel.instance.hijriMode);

                        // Rebuild and re render the grid
                        String[][] gridData = HijriCalendarModel.instance.buildGrid();
                        renderCalendar(gridData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Lowered even if the reload threw, so a failed reload is not retried on the
                    // next resume.
                    needsRefresh = false;
                }

                // Ad free mode management
                updateAdVisibility();
                Handler h = new Handler();
                // CalendarInitTask is posted on every resume, after the ad setup has been queued.
                h.post(new CalendarInitTask(CalendarActivity.this));
                // A fresh listener replaces the previous one on each resume; the ad-free button
                // uses whichever is current.
                adManager = new PurchaseUpdateListener(CalendarActivity.this);
                try {
                    // Registered on each resume and unregistered in onPause, so the two calls stay
                    // paired.
                    registerReceiver(refreshReceiver, new IntentFilter(getPackageName() + ".CalendarActivity"));
                } catch (Exception ex) {
                }
            } // run()
        };
        handler.post(runnable);
    } // onResume()


    // capture screen touch events------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_UP acts. The first release applies the stable, hide-navigation and
        // fullscreen layout flags and records that in PrayerTimes.shared; every later release
        // hides the system bars through hideSystemUi.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP: {
                View decorView = getWindow().getDecorView();
                if (PrayerTimes.shared.systemUiLayoutSet) {
                    PrayerTimes.shared.hideSystemUi(this);
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    PrayerTimes.shared.systemUiLayoutSet = true;
                }
            }
        }
        // The event is always passed on to the default handler, so nothing is consumed here.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, hides the system bars again.
        if (hasFocus) {
            PrayerTimes.shared.hideSystemUi(this);
        }
    }

    // onDestroy---------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Media and ads are released before location updates are removed and the activity is torn
        // down.
        releaseMediaResources();
        if (locationListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    } // onDestroy()

    // OnBackPressed()----------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back releases media and ads before the default back handling.
        releaseMediaResources();
        super.onBackPressed();
    }

    // onRequestPermissionsResult-----------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the only request this activity makes, from the "Return" result in onResult.
        if (requestCode != 1) {
            return;
        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        }
    }

    // requestLocationUpdates---------------------------------------------------
    public final void requestLocationUpdates() {
        // Picks the first enabled provider in the order GPS, network, passive; with none enabled
        // nothing is requested. Every exception, including a missing permission, is swallowed.
        try {
            // Location provider
            String locationProvider = LocationManager.GPS_PROVIDER;
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationProvider = null;
            }
            if ((locationProvider == null) && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            }
            if ((locationProvider == null) && (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))) {
                locationProvider = LocationManager.PASSIVE_PROVIDER;
            }

            if (locationProvider != null) {
                try {
                    // The last known fix, when there is one, is applied at once so the grid does
                    // not wait for the first update.
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (location != null) onLocationReceived(location);
                } catch (Exception ex) {
                }
                // Get the phone current location
                // A repeated request replaces this activity's listener; onDestroy removes it.
                if (locationListener != null) locationManager.removeUpdates(locationListener);
                // Updates come at most once an hour (3,600,000 ms) and only after a move of 1000
                // metres; each one goes through onLocationReceived, which reloads and redraws the
                // year.
                locationManager.requestLocationUpdates(locationProvider, 3600000L, 1000.0F, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location != null) onLocationReceived(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }


    // buildNoteHtml method ----------------------------------------------------
    public String buildNoteHtml(String key) {
        // Builds HTML for the notes of one cell, where key is the grid index as a string. Each
        // note "title;;subtitle" becomes an h2, followed by an h3 when the subtitle is not blank;
        // for example, "Trip;;Bring bag" gives "<h2>Trip</h2><h3>Bring bag</h3>". A note without
        // ";;" keeps its h2 and skips the rest. Without notes the result is "".
        String view = "";
        try {
            if (dayNotes.containsKey(key)) {
                JSONArray jsonArray = new JSONArray(dayNotes.get(key));
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String[] keyPairs = jsonArray.getString(i).split(";;");
                        view += "<h2>" + keyPairs[0] + "</h2>";
                        if (keyPairs[1].trim().length() > 0) {
                            view += "<h3>" + keyPairs[1] + "</h3>";
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }
        return view;
    }

    // onConfigurationChanged---------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change locks the activity back to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Child ids c0 to c6 of a row view map to columns 0 to 6 of grid row r.
     */
    public final void bindWeekRow(LinearLayout row, int r) {
        bindDayCell((LinearLayout) row.findViewById(R.id.c0), r, 0);
        bindDayCell((LinearLayout) row.findViewById(R.id.c1), r, 1);
        bindDayCell((LinearLayout) row.findViewById(R.id.c2), r, 2);
        bindDayCell((LinearLayout) row.findViewById(R.id.c3), r, 3);
        bindDayCell((LinearLayout) row.findViewById(R.id.c4), r, 4);
        bindDayCell((LinearLayout) row.findViewById(R.id.c5), r, 5);
        bindDayCell((LinearLayout) row.findViewById(R.id.c6), r, 6);
    }

    /**
     * Stores the cell at grid index r*7+c and its two date views at twice that index and one more;
     * for example, row 2, column 3 is cell 17 with text views 34 and 35.
     */
    public final void bindDayCell(LinearLayout cell, int r, int c) {
        dayCellLayouts[r * 7 + c] = cell;
        dayCellTextViews[(r * 7 + c) * 2 + 0] = (TextView) cell.findViewById(R.id.cell_top);
        dayCellTextViews[(r * 7 + c) * 2 + 1] = (TextView) cell.findViewById(R.id.cell_bl);
    }
}
