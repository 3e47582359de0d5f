/*
 * Prayer-time settings screen: a two-wheel timezone picker, Asr school and Ramadan radio groups,
 * method, country and city spinners, and five prayer rows with fixed-time, minus, plus and daltara
 * controls. Most changes call refreshPrayerTimes, which recomputes the day's times from the
 * current choices and rebinds every row, while the timezone wheels also rewrite the timezone label
 * text. Saving reads the controls and the label back into PrayerTimes.shared, stores one settings
 * record plus one record per prayer, schedules alarms and closes the screen. The public fields are
 * the state shared with the listener classes built with this activity.
 */
package com.alrorex.prayer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidqa.wheel.WheelView;
import com.alrorex.prayertime.R;

import app.ads.PrayerTimes;
import app.ads.RepeatTouchListener;
import app.ui.location.DaltaraToggleListener;
import app.ui.location.CitySelectedListener;
import app.ui.location.CitySelectionListener;
import app.ui.location.CustomPrayer;
import app.ui.location.DecreaseTimeListener;
import app.ui.location.FixedTimeClickListener;
import app.ui.location.IncreaseTimeListener;
import app.ui.location.MethodSelectedListener;
import app.ui.location.PinWidgetClickListener;
import app.ui.location.PrayerCalculator;
import app.ui.location.SaveRunnable;

import d.b.a.a;
import d.b.a.b_2;
import d.b.a.d_2;
import d.b.a.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PrayerTimeSettingActivity extends Activity {

    /**
     * Passed to scheduleAlarms when the settings are saved.
     */
    public String logTag = "@PrayerTimeSettingActivity";

    public String[] labels;

    /**
     * Index 0 is the hour wheel and index 1 the half-hour wheel; timezoneOffsets holds their label
     * arrays at the same indexes, built by applyTimezone.
     */
    public WheelView[] timezoneWheels = new WheelView[2];

    /**
     * Applied to both timezone wheels by setupWheel.
     */
    public int visibleWheelItems = 5;
    public String[][] timezoneOffsets = new String[2][];
    public Spinner methodSpinner;
    public Spinner countrySpinner;
    public Spinner citySpinner;
    public TextView timeZoneLabel;
    /**
     * Row index into both cityNames and cityCoordinates; onCreate resets it to 0, and both
     * refreshPrayerTimes and the save handler read it.
     */
    public int selectedCityIndex = 0;
    public int selectedCountryIndex = 0;
    public String[] countryNames;
    /**
     * Per city: column 0 is saved as latitude, column 1 as longitude, and column 2 is truncated to
     * long and passed as the last argument to computePrayerTimes.
     */
    public double[][] cityCoordinates;
    public String[] cityNames;
    public RadioButton radioShafii;
    public RadioButton radioHanafi;

    public RadioButton radioRamadanAlways;
    public RadioButton radioRamadanInRamadan;
    public RadioButton radioRamadanNever;

    /**
     * Views of one prayer row, looked up inside that row's layout by bindPrayerRow and filled in
     * by refreshPrayerTimes.
     */
    public class PrayerRowViews {
        public TextView nameText;

        public TextView defaultTimeText;
        public TextView customTimeText;

        public ImageView fixedTimeButton;
        public ImageView decreaseButton;
        public ImageView increaseButton;
        public ImageView daltaraButton;
    }

    /**
     * Rows 0 to 4 are Fajr, Dhuhr, Asr, Magrib and Isha, the order bindPrayerRow is called in
     * onCreate.
     */
    public PrayerRowViews[] prayerRows = new PrayerRowViews[5];
    public static final int FIRST_INDEX = 0;
    /**
     * Parallel to prayerRows; refreshPrayerTimes replaces the whole array with what
     * buildCustomPrayers returns, and the save handler writes one record per entry.
     */
    public CustomPrayer[] customTimes = new CustomPrayer[5];

    /**
     * Joins the two selected wheel labels, so hour item 21 and minute item 1 give "Timezone: -
     * 05:30"; the save handler parses this exact text back into milliseconds.
     */
    public static void refreshTimezoneLabel(PrayerTimeSettingActivity activity) {
        int hoursInx = activity.timezoneWheels[FIRST_INDEX].getCurrentItem();
        int minInx = activity.timezoneWheels[1].getCurrentItem();
        String tz = "Timezone: " + activity.timezoneOffsets[FIRST_INDEX][hoursInx] + ":"
                + activity.timezoneOffsets[1][minInx];
        activity.timeZoneLabel.setText(tz);
    }

    /**
     * Steps one prayer's custom value by one minute and returns the new text: a fixed time moves
     * its clock time, otherwise the minute offset changes. If anything throws, the exception is
     * printed and whatever label held so far is returned, which for a fixed time is the unchanged
     * time string.
     */
    public static String adjustCustomTime(PrayerTimeSettingActivity activity, boolean decrease, int index) {
        String label = "";
        try {
            int hours = 0;
            // Fixed times are kept as "hh:mm AM" or "hh:mm PM" text and converted to minutes since
            // midnight for the step.
            if (activity.customTimes[index].isFixed) {
                String timeStr = activity.customTimes[index].time;
                label = timeStr;
                boolean isPM = false;
                if (timeStr.contains("PM")) {
                    isPM = true;
                }
                timeStr = timeStr.replace(" AM", "");
                timeStr = timeStr.replace(" PM", "");
                String[] components = timeStr.split(":");

                hours = Integer.parseInt(components[0]);
                // Only PM hours 1 to 11 gain 12, so "12:xx PM" stays at hour 12.
                if (isPM && (hours >= 1 && hours <= 11))
                    hours += 12;
                int minutes = Integer.parseInt(components[1]);
                // Example: "01:59 PM" gives hours 13 and 13 * 60 + 59 = 839; an increase makes
                // 840.
                minutes = (hours * 60) + minutes;
                if (decrease) {
                    minutes--;
                } else {
                    minutes++;
                }
                // wrap around midnight
                if (minutes < 0) {
                    // A step below 00:00 wraps to 1439 (11:59 PM) and a step past 1439 wraps to 0.
                    minutes = 1439;
                }
                if (minutes > 1439) {
                    minutes = 0;
                }
                if (minutes < 0 || minutes >= 1500) {
                    return label;
                }
                // Converting back, 840 gives hours 14 and minutes 0; 14 is at least 12, so PM, and
                // the hour becomes 2.
                hours = minutes / 60;
                int mins = minutes - hours * 60;
                int am_pm = 0;
                if (hours >= 12) {
                    am_pm = 1;
                }
                if (hours > 12) {
                    hours -= 12;
                }
                StringBuilder time = new StringBuilder();
                time.append(PrayerTimes.shared
                        .formatTwoDigits(hours))
                        .append(":")
                        .append(PrayerTimes.shared
                                .formatTwoDigits(mins))
                        .append(am_pm == 1 ? " PM" : " AM");
                label = time.toString();
                activity.customTimes[index].time = label;

            } else {
                // Offset mode: the stored minute offset moves by one and the label is rebuilt from
                // it.
                if (decrease) {
                    hours = --activity.customTimes[index].offsetMinutes;
                } else {
                    hours = ++activity.customTimes[index].offsetMinutes;
                }
                activity.customTimes[index].offsetMinutes = hours;
                label = PrayerTimes.shared
                        .formatTwoDigits(activity.customTimes[index].offsetMinutes);
                // Negative offsets get a space after the minus sign and positive or zero ones get
                // a "+ " prefix, then " mins" is appended.
                if (activity.customTimes[index].offsetMinutes < 0) {
                    label = label.replace("-", "- ");
                } else {
                    label = "+ " + label;
                }
                label += " mins";
                activity.customTimes[index].label = label;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Both callbacks are empty; setupWheel registers this object on each timezone wheel.
     */
    public f wheelViewListener = new f() {
        @Override
        public void a(WheelView wheel) {
        }

        @Override
        public void b(WheelView wheel) {
        }
    };

    /**
     * Fires with the old and new item of a wheel and refreshes both the prayer times and the
     * timezone label from the current wheel positions.
     */
    public final d_2 wheelChangeListener = new d_2() {
        @Override
        public void a(WheelView wheel, int oldValue, int newValue) {
            refreshPrayerTimes(PrayerTimeSettingActivity.this);
            refreshTimezoneLabel(PrayerTimeSettingActivity.this);
        }
    };

    /**
     * Recomputes today's times from the Asr radio, the method spinner and the selected city, then
     * rebinds every row. Any exception is printed and ends the refresh, leaving the rows not yet
     * reached as they were.
     */
    public static void refreshPrayerTimes(PrayerTimeSettingActivity activity) {
        try {
            int juristicMethod = PrayerCalculator.SHAFII;
            if (activity.radioHanafi.isChecked()) {
                juristicMethod = PrayerCalculator.HANAFI;
            }
            // Rows show entries 0, 2, 3, 5 and 6 of the computed list, so the Dhuhr row shows
            // entry 2.
            int[] prayerIndexes = new int[]{0, 2, 3, 5, 6};
            String[] prayerNames = new String[]{"Fajr", "Dhuhr", "Asr", "Magrib", "Isha"};
            int method = activity.methodSpinner.getSelectedItemPosition();
            // The seven zeros are passed as the per-entry adjustments.
            ArrayList<String> times = PrayerTimes.shared
                    .computePrayerTimes(Calendar.getInstance(), new int[]{0, 0, 0, 0, 0, 0, 0},
                            method, juristicMethod,
                            activity.cityCoordinates[activity.selectedCityIndex][0],
                            activity.cityCoordinates[activity.selectedCityIndex][1],
                            (long) activity.cityCoordinates[activity.selectedCityIndex][2]);

            // Custom values are rebuilt on every refresh from the newly computed times.
            activity.customTimes = PrayerTimes.shared
                    .buildCustomPrayers(activity, times);
            for (int i = 0; i < activity.prayerRows.length; i++) {
                activity.prayerRows[i].nameText.setText(prayerNames[i]);
                activity.prayerRows[i].defaultTimeText.setText(times.get(prayerIndexes[i]));
                // Each button id is a fixed base plus the row index, so every row's buttons get
                // distinct ids; the Asr (row 2) decrease button gets 5456.
                activity.prayerRows[i].fixedTimeButton.setId(64561 + i);
                activity.prayerRows[i].fixedTimeButton.setOnClickListener(new FixedTimeClickListener(activity));
                activity.prayerRows[i].fixedTimeButton.setImageResource(activity.customTimes[i].isFixed ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
                // A fixed prayer shows its clock time, an unfixed one its offset label.
                activity.prayerRows[i].customTimeText.setText(activity.customTimes[i].isFixed ? activity.customTimes[i].time : activity.customTimes[i].label);
                activity.prayerRows[i].decreaseButton.setId(5454 + i);
                activity.prayerRows[i].decreaseButton.setOnTouchListener(new RepeatTouchListener(400, 100, new DecreaseTimeListener(activity)));
                activity.prayerRows[i].increaseButton.setId(65465 + i);
                activity.prayerRows[i].increaseButton.setOnTouchListener(new RepeatTouchListener(400, 100, new IncreaseTimeListener(activity)));
                activity.prayerRows[i].daltaraButton.setId(9653 + i);
                activity.prayerRows[i].daltaraButton.setOnClickListener(new DaltaraToggleListener(activity));
                // The silent-mode icon shows when daltara is enabled for the row.
                activity.prayerRows[i].daltaraButton.setImageResource(activity.customTimes[i].daltaraEnabled ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a wheel with the given labels, selects currentItem and makes it cyclic so scrolling
     * wraps from the last label back to the first. Each call adds both listeners again, so a wheel
     * set up twice would receive each callback twice.
     */
    public final void setupWheel(WheelView wheel, String[] values,
                                 int currentItem) {
        a adapter = new b_2<String>(
                getApplicationContext(), values);
        adapter.c = 24;
        adapter.b = getResources().getColor(R.color.labels_color);

        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(visibleWheelItems);
        wheel.setCurrentItem(currentItem);
        wheel.setCyclic(true);
        wheel.q.add(wheelChangeListener);
        wheel.r.add(wheelViewListener);

    }

    /**
     * Setup order matters: the wheels are placed from the saved offset, then the radios, buttons
     * and rows are bound, and the spinners come last so their selection listeners find the rows
     * already bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_time_setting);

        timeZoneLabel = (TextView) findViewById(R.id.timeZone);

        timezoneWheels[FIRST_INDEX] = (WheelView) findViewById(R.id.p1);
        timezoneWheels[1] = (WheelView) findViewById(R.id.p2);
        applyTimezone(PrayerTimes.shared.utcOffset);

        radioShafii = (RadioButton) findViewById(R.id.radioShafii);
        radioHanafi = (RadioButton) findViewById(R.id.radioHanafi);
        // The Asr school is stored in juristicMethod as PrayerCalculator.SHAFII or HANAFI. Only
        // the Hanafi value changes the checks here.
        if (PrayerTimes.shared.juristicMethod == PrayerCalculator.HANAFI) {
            radioShafii.setChecked(false);
            radioHanafi.setChecked(true);
        }
        // The two Asr radios are checked by hand so exactly one stays on, and each click
        // recomputes the times with the new school.
        radioShafii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioShafii.setChecked(true);
                radioHanafi.setChecked(false);
                refreshPrayerTimes(PrayerTimeSettingActivity.this);
            }
        });
        radioHanafi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioShafii.setChecked(false);
                radioHanafi.setChecked(true);
                refreshPrayerTimes(PrayerTimeSettingActivity.this);
            }
        });

        radioRamadanAlways = (RadioButton) findViewById(R.id.radioShowRamadanAlways);
        radioRamadanInRamadan = (RadioButton) findViewById(R.id.radioShowRamadanInRamadan);
        radioRamadanNever = (RadioButton) findViewById(R.id.radioShowRamadanNever);
        // ramadanDisplay values 0, 1 and 2 select the three Ramadan options, and the save handler
        // writes the same values back. Unlike the Asr choice, these clicks do not recompute
        // anything.
        radioRamadanAlways.setChecked(PrayerTimes.shared.ramadanDisplay == 0);
        radioRamadanInRamadan.setChecked(PrayerTimes.shared.ramadanDisplay == 1);
        radioRamadanNever.setChecked(PrayerTimes.shared.ramadanDisplay == 2);
        radioRamadanAlways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioRamadanAlways.setChecked(true);
                radioRamadanInRamadan.setChecked(false);
                radioRamadanNever.setChecked(false);
            }
        });
        radioRamadanInRamadan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioRamadanAlways.setChecked(false);
                radioRamadanInRamadan.setChecked(true);
                radioRamadanNever.setChecked(false);
            }
        });
        radioRamadanNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioRamadanAlways.setChecked(false);
                radioRamadanInRamadan.setChecked(false);
                radioRamadanNever.setChecked(true);
            }
        });


        // Saves everything shown on screen and closes the screen.
        final Button savePrayerTimesButton = (Button) findViewById(R.id.btnSave);
        savePrayerTimesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String time = timeZoneLabel.getText().toString();
                // Stripping the prefix, plus signs and spaces turns "Timezone: - 05:30" into
                // "-05:30" and "Timezone: + 05:30" into "05:30".
                time = time.replace("Timezone: ", "").replace("+", "").replace(" ", "");
                String components[] = time.split(":");
                // Example: "-05:30" gives -5 * 3600000 plus -1800000, which is -19800000. If the
                // label lacks two numbers split by a colon, parsing throws, the exception is
                // printed and utcOffset keeps its previous value.
                try {
                    long minutesPart = Long.parseLong(components[1]) * 1000 * 60;
                    // a negative hour part makes the half hour negative too
                    if (components[0].startsWith("-")) {
                        minutesPart = -minutesPart;
                    }
                    PrayerTimes.shared.utcOffset = Long.parseLong(components[0]) * 1000 * 60 * 60 + minutesPart;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PrayerTimes.shared.juristicMethod = PrayerCalculator.SHAFII;
                if (radioHanafi.isChecked()) {
                    PrayerTimes.shared.juristicMethod = PrayerCalculator.HANAFI;
                }

                // If none of the three Ramadan radios is checked, ramadanDisplay keeps its
                // previous value.
                if (radioRamadanAlways.isChecked()) {
                    PrayerTimes.shared.ramadanDisplay = 0;
                } else if (radioRamadanInRamadan.isChecked()) {
                    PrayerTimes.shared.ramadanDisplay = 1;
                } else if (radioRamadanNever.isChecked()) {
                    PrayerTimes.shared.ramadanDisplay = 2;
                }

                PrayerTimes.shared.settingsSaved = 1;
                PrayerTimes.shared.calculationMethod = methodSpinner.getSelectedItemPosition();

                // The location name is the selected country and the location code is the selected
                // city name.
                PrayerTimes.shared.locationName = countryNames[countrySpinner.getSelectedItemPosition()];
                PrayerTimes.shared.locationCode = cityNames[selectedCityIndex];
                PrayerTimes.shared.latitude = cityCoordinates[selectedCityIndex][0];
                PrayerTimes.shared.longitude = cityCoordinates[selectedCityIndex][1];

                // Comma-separated settings record. The field order, the constant "-1" slot and
                // settingsSaved forced to 1 make up the stored format.
                String data = PrayerTimes.shared.utcOffset + "," + PrayerTimes.shared.calculationMethod + ","
                        + PrayerTimes.shared.locationName + "," + PrayerTimes.shared.locationCode + ","
                        + PrayerTimes.shared.latitude + "," + PrayerTimes.shared.longitude + ","
                        + PrayerTimes.shared.juristicMethod + ",-1," + PrayerTimes.shared.settingsSaved + ","
                        + PrayerTimes.shared.ramadanDisplay;
                PrayerTimes.shared
                        .updateSetting(PrayerTimeSettingActivity.this, 0, "prayer_time_settings", data);

                // Stores one record per prayer as "fixed;daltara;label;offsetMinutes;time", with the
                // flags written as 1 or 0, under PRAYERTIMES_CUSTOMIZED_INFO_ plus the row index.
                // A failure on one row skips only that row.
                for (int i = 0; i < customTimes.length; i++) {
                    try {
                        data = (customTimes[i].isFixed ? "1" : "0")
                                + ";" + (customTimes[i].daltaraEnabled ? 1 : 0);
                        data += ";" + customTimes[i].label;
                        data += ";" + customTimes[i].offsetMinutes;
                        data += ";" + customTimes[i].time;
                        PrayerTimes.shared.updateSetting(PrayerTimeSettingActivity.this, 0, "PRAYERTIMES_CUSTOMIZED_INFO_" + i, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Posted to the main-thread queue, so SaveRunnable runs after this handler
                // returns, which is after finish() has been called.
                new Handler().post(new SaveRunnable(PrayerTimeSettingActivity.this));

                // Clear the stored alarm time, so the alarm moves to the new next prayer
                PrayerTimes.shared.updateSetting(PrayerTimeSettingActivity.this, 0, "ALARM_TIME", "0");
                PrayerTimes.shared
                        .scheduleAlarms(PrayerTimeSettingActivity.this, logTag);
                finish();

            }
        });
        // Opens the store page of this app's own package.
        View reviewButton = findViewById(R.id.btnReview);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrayerTimes.shared
                        .openPlayStore(PrayerTimeSettingActivity.this, getPackageName(), "&reviewId=0");
            }
        });

        // Every row layout uses the same child ids, which is why the lookups run inside each row
        // view.
        bindPrayerRow((LinearLayout) findViewById(R.id.rowFajr), 0);
        bindPrayerRow((LinearLayout) findViewById(R.id.rowDhuhr), 1);
        bindPrayerRow((LinearLayout) findViewById(R.id.rowAsr), 2);
        bindPrayerRow((LinearLayout) findViewById(R.id.rowMagrib), 3);
        bindPrayerRow((LinearLayout) findViewById(R.id.rowIsha), 4);

        // The spinner position is the calculation method number: it is selected from
        // calculationMethod and saved back into it.
        methodSpinner = (Spinner) findViewById(R.id.method);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item,
                PrayerCalculator.METHOD_NAMES);
        methodSpinner.setAdapter(adapter);
        methodSpinner.setSelection(PrayerTimes.shared.calculationMethod);
        methodSpinner.setOnItemSelectedListener(new MethodSelectedListener(this));

        countrySpinner = (Spinner) findViewById(R.id.country);
        citySpinner = (Spinner) findViewById(R.id.cityName);

        try {
            // Country names come from an asset file with one name per line.
            countryNames = PrayerTimes.shared.readAssetFile("country/countries.txt",
                    PrayerTimeSettingActivity.this).split("\n");
            // A saved location name is appended to the list so it can always be selected; when the
            // file already contains it, the search below stops at the file's entry first.
            if (PrayerTimes.shared.locationName != null && !PrayerTimes.shared.locationName.isEmpty()) {
                countryNames = Arrays.copyOf(countryNames, countryNames.length + 1);
                countryNames[countryNames.length - 1] = PrayerTimes.shared.locationName;
            } else {
                PrayerTimes.shared.locationName = PrayerTimes.shared.getCountryName(this);
            }

            // Falls back to item 17 when no name matches the saved location, compared ignoring
            // case.
            selectedCountryIndex = 17;
            for (int i = 0; i < countryNames.length; i++) {
                if (countryNames[i].equalsIgnoreCase(PrayerTimes.shared.locationName)) {
                    selectedCountryIndex = i;
                    break;
                }
            }
            selectedCityIndex = 0;

            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, countryNames);
            countrySpinner.setAdapter(adapter);

            // The city spinner shows a single placeholder item until a country selection replaces
            // its contents.
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, new String[]{"Select country first"});
            citySpinner.setAdapter(adapter);
            countrySpinner.setOnItemSelectedListener(new CitySelectionListener(this));
            citySpinner.setOnItemSelectedListener(new CitySelectedListener(this));
            // Both selection listeners are attached before this call, so the chosen country
            // reaches CitySelectionListener.
            countrySpinner.setSelection(this.selectedCountryIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button button = (Button) findViewById(R.id.pinWidget);
        // Pinning a widget from an app needs Android 8.0 (API 26) or later; on older versions the
        // button is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            button.setOnClickListener(new PinWidgetClickListener(this));
        } else {
            button.setVisibility(View.GONE);
        }

    }

    /**
     * The system UI is hidden again each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrayerTimes.shared.hideSystemUi(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and other windows close, so the system UI is hidden again
        // then.
        if (hasFocus) {
            PrayerTimes.shared.hideSystemUi(this);
        }
    }
    /**
     * Binds the views of one prayer row into prayerRows at index vid, which must be from 0 to 4.
     */
    public final void bindPrayerRow(LinearLayout view, int vid) {
        prayerRows[vid] = new PrayerRowViews();
        prayerRows[vid].nameText = (TextView) view.findViewById(R.id.textPrayerName);
        prayerRows[vid].defaultTimeText = (TextView) view.findViewById(R.id.textDefaultPrayerTime);
        prayerRows[vid].customTimeText = (TextView) view.findViewById(R.id.textCustomPrayerTime);

        prayerRows[vid].fixedTimeButton = (ImageView) view.findViewById(R.id.btnFixedTime);
        prayerRows[vid].decreaseButton = (ImageView) view.findViewById(R.id.btnDecreaseTime);
        prayerRows[vid].increaseButton = (ImageView) view.findViewById(R.id.btnIncreaseTime);
        prayerRows[vid].daltaraButton = (ImageView) view.findViewById(R.id.btnDaltaraSound);
    }

    /**
     * Places both timezone wheels for an offset in milliseconds. Hours truncate toward zero and
     * the rest becomes the minute part, so -19800000 (-5:30) gives hours -5 and minutes -30, which
     * selects item 21 ("- 05") and item 1 ("30"). Any nonzero minute part selects "30".
     */
    public final void applyTimezone(long offset) {

        int hours = (int) (offset / 3600000);
        // Whole minutes minus the hours, so 19800000 gives 330 - 300 = 30 and -19800000 gives -330
        // + 300 = -30.
        int minutes = (int) (offset / (60 * 1000) - hours * 60);

        // hour wheel: items 0-14 are "+" hours, 15-25 are "- 11" down to "- 01", 26 is "- 00"
        timezoneOffsets[FIRST_INDEX] = new String[27];
        // Hours 0 to 9 get a leading zero ("+ 05"); 10 to 14 do not ("+ 12").
        for (int i = 0; i < 15; i++) {
            timezoneOffsets[FIRST_INDEX][i] = "+ " + i;
            if (i < 10) {
                timezoneOffsets[FIRST_INDEX][i] = "+ 0" + i;
            }
        }
        int s = 11;
        for (int i = 15; i < 26; i++) {
            timezoneOffsets[FIRST_INDEX][i] = "- " + s;
            if (s < 10) {
                timezoneOffsets[FIRST_INDEX][i] = "- 0" + s;
            }
            // A negative hour is turned into its item index here. For -5 the match comes when s is
            // 5, at i 21. Hours from 0 to 14 are already their own index and are left as they are.
            if (hours == -s) {
                hours = i;
            }
            s--;
        }
        timezoneOffsets[FIRST_INDEX][26] = "- 00";

        // Offsets between zero and minus one hour truncate to hours 0, so the sign survives only
        // in the minutes. Item 26 ("- 00") keeps it, so -1800000 selects "- 00" and "30".
        if (minutes < 0) {
            minutes = -minutes;
            if (hours == 0) {
                hours = 26;
            }
        }
        timezoneOffsets[1] = new String[2];
        timezoneOffsets[1][0] = "00";
        timezoneOffsets[1][1] = "30";

        setupWheel(timezoneWheels[FIRST_INDEX], timezoneOffsets[FIRST_INDEX], hours);
        // The minute wheel only offers "00" and "30".
        setupWheel(timezoneWheels[1], timezoneOffsets[1], minutes == 0 ? 0
                : 1);

    }

    /**
     * Leaves the screen without running any of the save handler's writes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
