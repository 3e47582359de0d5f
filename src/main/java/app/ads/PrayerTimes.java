/*
 * Holds the prayer-time app's shared state in one static instance, together with the helpers that
 * compute and schedule prayer times. loadSettings fills the location and method fields from a
 * stored comma-separated setting. computePrayerTimes turns those fields into eight formatted times
 * for one day, and buildCustomPrayers overlays per-prayer user choices on them. scheduleAlarms
 * chains these to find the next prayer and set an exact alarm, then sets a widget-refresh alarm
 * and event alarms. getSetting and updateSetting read and write the key_value_pairs table through
 * DatabaseHelper, and the remaining methods are UI, network, sharing and formatting helpers.
 */
package app.ads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.alrorex.alarm.DaltaraReceiver;
import com.alrorex.widget.WidgetUpdateReceiver;

import app.event.dialog.EventAlarmReceiver;
import app.event.dialog.EventCalculator;
import app.event.dialog.EventItem;
import app.core.data.DatabaseHelper;
import app.ui.location.CustomPrayer;
import app.ui.location.PrayerCalculator;
import app.ui.location.PrayerResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class PrayerTimes
{
	/**
	 * Single instance through which callers share the location, method and dialog state below.
	 */
	public static PrayerTimes shared =  new PrayerTimes();
	public String siteUrl = "http://www.prayerapps.example/apps/index.php";
	public String deviceId ="";
	public String packageName ="";
	public int versionCode = 48;
	public int screenHeight = -1;
	/**
	 * Offset from UTC in milliseconds; computePrayerTimes divides it by 3,600,000, so the default
	 * 21600000 becomes a timezone of 6.0 hours.
	 */
	public long utcOffset = 21600000;
	public int juristicMethod = 1;
	public int calculationMethod = 3;
	public String locationName = "";
	public String locationCode = "";
	public double	latitude  = 25;
	public double	longitude = 89;
	public int ramadanDisplay = 1;
	public int  settingsSaved = 0;
	public boolean daltaraEnabled = true;
	public int retryCount = 0;
	/**
	 * PendingIntent request code for the prayer alarm, kept distinct from the widget code so that
	 * the two alarms never replace each other.
	 */
	public int daltaraRequestCode = 20151121;
	public int reserveRequestCode = 19860621;
	public int widgetRequestCode = 19900711;
	/**
	 * Delay in milliseconds before the next widget refresh; 900000 ms is 15 minutes.
	 */
	public int widgetUpdateInterval = 900000;
	public boolean showSystemUi = true;
	public boolean systemUiLayoutSet = false;
	/**
	 * The one dialog tracked by showDialog and showSingleDialog, so that a new dialog can dismiss
	 * the previous one.
	 */
	public MessageDialog2 dialog;

	/**
	 * Finds the city's line in the asset country/city/<cntry>.txt, where fields are
	 * comma-separated, field 0 is the city name (matched ignoring case) and field 3 is an offset
	 * in minutes. A value of 330 sets utcOffset to 330*60*1000 = 19,800,000 ms and returns true.
	 * Malformed lines are skipped, and false means there was no match or no readable file.
	 */
	public boolean loadOffsetForCity(Context ctx, String cntry, String city)
	{
		try
		{
			String cntryLst = PrayerTimes.shared.readAssetFile("country/city/" + cntry + ".txt", ctx);
			String [] cntryData = cntryLst.split("\n");
			String [] data;
			for(int i=0; i< cntryData.length; i++)
			{
				try
				{
					data = cntryData[i].split(",");
					if(data[0].equalsIgnoreCase(city))
					{
						utcOffset = Long.parseLong(data[3])*60*1000;
						return true;
					}
				}catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds five CustomPrayer entries for the prayers at computed indices 0, 2, 3, 5 and 6, which
	 * skip sunrise (1), sunset (4) and midnight (7). Each entry starts from the computed time and
	 * is then overwritten from its stored PRAYERTIMES_CUSTOMIZED_INFO_<i> setting. The time list
	 * must hold at least seven entries.
	 */
	public CustomPrayer [] buildCustomPrayers(Context ctx, ArrayList<String> time)
	{
		ArrayList<String> cTime = new ArrayList();
		// initialize customized settings
		final int customSettingsCount = 5;
		CustomPrayer [] customSettings = new CustomPrayer[customSettingsCount];
		for(int i=0 ;i < customSettings.length; i ++ ) customSettings[i] = new CustomPrayer();

		cTime.add(time.get(0));
		cTime.add(time.get(2));
		cTime.add(time.get(3));
		cTime.add(time.get(5));
		cTime.add(time.get(6));

		String []data;
		for(int i=0 ;i < customSettings.length; i ++ )
		{
			customSettings[i].time = cTime.get(i);
			try
			{
				// Stored as "fixed;daltara;label;offsetMinutes;time". A missing key or short value stops
				// parsing at the failing field, keeping the fields already read and the computed
				// time as time.
				data = PrayerTimes.shared.getSetting(ctx, "PRAYERTIMES_CUSTOMIZED_INFO_"+i).split(";");
				customSettings[i].isFixed = Integer.parseInt(data[0]) == 1? true: false;
				customSettings[i].daltaraEnabled = Integer.parseInt(data[1]) == 1? true: false;
				customSettings[i].label = data[2];
				customSettings[i].offsetMinutes = Integer.parseInt(data[3]);
				customSettings[i].time = data[4];
			}catch (Exception ex)
			{
			}
		}
		return customSettings;
	}

	/**
	 * Returns eight time strings, indexed 0 Fajr, 1 sunrise, 2 Dhuhr, 3 Asr, 4 sunset, 5 Maghrib,
	 * 6 Isha and 7 midnight. adjustments holds per-index tuning in minutes. The passed Calendar
	 * has its seconds and milliseconds cleared as a side effect.
	 */
	public ArrayList computePrayerTimes(Calendar today, int []adjustments, int method, int juristicMethod,
										double nlatitude, double nlongitude, long nutcOffset)
	{
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		PrayerCalculator  prayerTime = new PrayerCalculator();
		prayerTime.format = PrayerCalculator.TIME_FORMAT_24;
		prayerTime.method = method;
		prayerTime.juristicMethod = juristicMethod;
		prayerTime.mode = PrayerCalculator.MODE_DEFAULT;
		for (int i = 0; i < adjustments.length; i++) prayerTime.tuning[i] = adjustments[i];

		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int date = today.get(Calendar.DATE);
		prayerTime.latitude = nlatitude;
		prayerTime.longitude = nlongitude;
		prayerTime.timezone = nutcOffset/(1000.0*60*60);

		// convert to julian date
		if(month <= 2)
		{
			year -= 1;
			month += 12;
		}

		double A = Math.floor(year / 100);
		double B = 2 - A + Math.floor(A / 4);
		double JD = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + date + B - 1524.5;
		// Shifts the Julian date by the longitude's fraction of a day, so that times come out in
		// local solar time before the zone correction at the end.
		prayerTime.julianDate = JD - nlongitude / 360.0;

		// compute prayer times
		double [] times = new double[]{5,6,12,13,18,18,18,18};
		for(int i = 1 ; i <= prayerTime.iterations; i ++ )
		{
			for(int j = 0; j < 7; j++) times[j] /= 24;
			times[0] = prayerTime.timeForAngle(180 - prayerTime.methodParams.get(prayerTime.method)[0], times[0]);
			// A depression of 0.833 degrees (180 - 0.833 = 179.167) marks sunrise and sunset,
			// allowing for refraction and the sun's radius.
			times[1] = prayerTime.timeForAngle(179.167, times[1]);
			times[2] = prayerTime.middayTime(times[2]); // Dhuhr
			// The Asr shadow factor is juristicMethod + 1, so method 0 means a shadow of one
			// object length and method 1 means two, plus the noon shadow.
			times[3] = prayerTime.timeForAngle(-prayerTime.toDegrees(Math.atan2(1, prayerTime.juristicMethod + 1 + Math.tan(prayerTime.toRadians(Math.abs(prayerTime.latitude - prayerTime.sunPosition(prayerTime.julianDate + times[3])[0]))))), times[3]); // Asr
			times[4] = prayerTime.timeForAngle(0.833, times[4]); // Sunset
			times[5] = prayerTime.timeForAngle(prayerTime.methodParams.get(prayerTime.method)[2], times[5]);
			times[6] = prayerTime.timeForAngle(prayerTime.methodParams.get(prayerTime.method)[4], times[6]);
			times[7] = 0;
		}

		// Converts from solar time to clock time. With a timezone of 6 and longitude 89, the shift
		// is 6 - 89/15, about 0.067 h or 4 minutes.
		for (int i = 0; i < times.length; i++) times[i] = prayerTime.timezone - prayerTime.longitude / 15 + times[i];

		times[2] += prayerTime.dhuhrOffset / 60; //Dhuhr
		// When flag [1] is 1, Maghrib is param [2] minutes after sunset instead of an angle; flag
		// [3] does the same for Isha with param [4].
		if (prayerTime.methodParams.get(prayerTime.method)[1] == 1) // Maghrib
			times[5] = times[4] + prayerTime.methodParams.get(prayerTime.method)[2] / 60;
		if (prayerTime.methodParams.get(prayerTime.method)[3] == 1) // Isha
			times[6] = times[5] + prayerTime.methodParams.get(prayerTime.method)[4] / 60;
		// Clamps Fajr, Isha and Maghrib to a fraction of the sunset-to-sunrise night when their
		// angle gives NaN (high latitudes) or a gap longer than that fraction. Minute-based
		// methods use 18 degrees for Isha and 4 degrees for Maghrib.
		if (prayerTime.mode != prayerTime.MODE_NONE) {
			double nightTime = prayerTime.timeDifference(times[4], times[1]);
			if (Double.isNaN(times[0]) || prayerTime.timeDifference(times[0] , times[1]) > nightTime * prayerTime.nightFraction(prayerTime.methodParams.get(prayerTime.method)[0]))
				times[0] = times[1] - nightTime * prayerTime.nightFraction(prayerTime.methodParams.get(prayerTime.method)[0]);
			double portion = prayerTime.nightFraction(prayerTime.methodParams.get(prayerTime.method)[3] == 0 ? prayerTime.methodParams.get(prayerTime.method)[4] : 18.0);
			if (Double.isNaN(times[6]) || prayerTime.timeDifference(times[4], times[6]) > nightTime * portion) times[6] = times[4] + nightTime * portion;
			portion = prayerTime.nightFraction(prayerTime.methodParams.get(prayerTime.method)[1] == 0 ? prayerTime.methodParams.get(prayerTime.method)[2] : 4.0);
			if (Double.isNaN(times[5]) || prayerTime.timeDifference(times[4], times[5]) > nightTime * portion) times[5] = times[4] + nightTime * portion;
		}
		// Adds tuning minutes as hours; a tuning of 15 adds 0.25.
		for (int i = 0; i < times.length; i++) times[i] += prayerTime.tuning[i]/60.0;

		ArrayList ret = new ArrayList<>();
		String time;
		if(prayerTime.format == prayerTime.FORMAT_RAW)
		{
			for(double var: times) ret.add(""+var);
		}else
		{
			// Only this branch handles NaN explicitly, turning it into prayerTime.notAvailable;
			// the other two format branches pass the value to formatTime.
			for(int i=0; i<8; i++ )
			{
				if(prayerTime.format == prayerTime.TIME_FORMAT_24) time = prayerTime.formatTime(times[i], false);
				else if(prayerTime.format == prayerTime.TIME_FORMAT_12) time = prayerTime.formatTime(times[i], true);
				else
				{
					double double_time = times[i];
					// NaN Fix
					if(Double.isNaN(double_time))
					{
						time = prayerTime.notAvailable;
					}else
					{
						// round time to the nearest minute
						double  time1 = prayerTime.normalizeTime(double_time + 0.5 / 60.0);
						int hours  = (int) Math.floor(time1);
						double minutes = Math.floor((time1 - hours) * 60);

						if((hours >=0 && hours <=9) && (minutes >= 0 && minutes <=9))
							time= "0"+hours+":0"+Math.round(minutes);
						else
							if((hours >=0 && hours <=9))
								time = "0"+hours+":"+Math.round(minutes);
							else
								if((minutes >= 0 && minutes <=9))
									time = hours+":0"+Math.round(minutes);
								else
									time = hours+":"+Math.round(minutes);
					}
				}
				ret.add(time.toUpperCase());
			}
		}
		return ret;
	}

	/**
	 * Returns column 1 of the first row whose keyname matches, or null when there is none. If the
	 * first query throws, DatabaseHelper.recover runs and the query is retried once; a second
	 * failure propagates to the caller. The helper is opened and closed on every call.
	 */
	public String getSetting(Context con, String keyname) {
		DatabaseHelper databaseManager = new DatabaseHelper(con);
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		String ret = null;
		Cursor cursor;

		try
		{
			cursor = db.rawQuery("SELECT * FROM key_value_pairs WHERE keyname=?", new String[]{String.valueOf(keyname)});
		} catch (Exception e)
		{
			databaseManager.recover(db, e);
			cursor = db.rawQuery("SELECT * FROM key_value_pairs WHERE keyname=?", new String[]{String.valueOf(keyname)});
		}

		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			ret = cursor.getString(1);
		}
		cursor.close();
		databaseManager.close(); // call to close db
		return ret;
	}

	/**
	 * Finds the next prayer after now, schedules an exact broadcast to DaltaraReceiver for it, and
	 * returns the index and "Name time;Name time" text to display. Failures in that part are only
	 * logged. The widget alarm is then always set, and event alarms are set when events exist.
	 */
	public PrayerResult scheduleAlarms(Context mActivity,String message)
	{
		PrayerResult ret = new PrayerResult();
		try
		{
			Calendar nextDay = Calendar.getInstance();
			nextDay.setTimeInMillis(System.currentTimeMillis());
			nextDay.add(Calendar.DATE, 1);

			PrayerTimes.shared.loadSettings(mActivity);
			Calendar today = Calendar.getInstance();
			int []adjustments = new int[]{0,0,0,0,0,0,0};
			// This pass uses no tuning, so buildCustomPrayers gets the plain computed times as
			// defaults for prayers that have no stored time.
			ArrayList<String> time = computePrayerTimes(today, adjustments, calculationMethod, juristicMethod, latitude, longitude, utcOffset);

			// get customized settings
			CustomPrayer[] customSettings = buildCustomPrayers(mActivity, time);

			// The seven tuning slots line up with indices 0 to 6, with sunrise and sunset kept at
			// 0. The same tuning is applied to today's times and to tomorrow's, because tomorrow's
			// Fajr is needed once Isha has passed.
			ArrayList<String> time2 = computePrayerTimes(Calendar.getInstance(), new int[]{
					customSettings[0].offsetMinutes, 0, customSettings[1].offsetMinutes, customSettings[2].offsetMinutes,
					0, customSettings[3].offsetMinutes, customSettings[4].offsetMinutes
			}, calculationMethod, juristicMethod, latitude, longitude, utcOffset);

			ArrayList<String> tomorrow = computePrayerTimes(nextDay, new int[]{
					customSettings[0].offsetMinutes, 0, customSettings[1].offsetMinutes, customSettings[2].offsetMinutes,
					0, customSettings[3].offsetMinutes, customSettings[4].offsetMinutes
			}, calculationMethod, juristicMethod, latitude, longitude, utcOffset);

			// replace customized strings
			int []timeText = new int[]{0, 2, 3, 5, 6};
			for(int i=0 ;i < customSettings.length; i ++ )
			{
				// A fixed prayer replaces the computed string with its stored time on both days,
				// so it must use the same format that setTimeFromString parses.
				if(customSettings[i].isFixed)
				{
					time2.set(timeText[i], customSettings[i].time);
					tomorrow.set(timeText[i], customSettings[i].time);
				}
			}

			Calendar calendar = Calendar.getInstance();
			Calendar current =  Calendar.getInstance();

			String daltaraName = "";
			String fajrTime, sunriseTime;
			int daltaraType = -1;// 0 fajr, 1 dhuhr, 2 asr, 3 magrib, 4 isha
			int timeIndex = -1;

			current.setTimeInMillis(System.currentTimeMillis());
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);

			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			int type = -1;

			// Stops before index 7, so midnight never counts as the next prayer. setTimeFromString
			// changes only the hour and minute on today's date, so each entry is compared with the
			// current minute.
			for(int i = 0; i < time2.size()-1; i++)
			{
				setTimeFromString(calendar, time2.get(i));
				if(calendar.after(current))
				{
					type = i;
					break;
				}
			}

			// After Isha, whatever the hour, the next alarm is tomorrow's Fajr.
			if(type == -1) type = 7;

			switch (type)
			{
				case 0:
					calendar.setTimeInMillis(System.currentTimeMillis());
					setTimeFromString(calendar, time2.get(0));
					timeIndex = 0;
					fajrTime = time2.get(0);
					sunriseTime = time2.get(1);
					daltaraType = 0;
					daltaraName = "Fajr";
					ret.index = timeIndex;
					ret.text = "Fajr"+" "+fajrTime+";"+"Sunrize"+" "+sunriseTime;
					break;
				// When sunrise is next, the alarm goes to Dhuhr with its adhan.
				case 1:
					calendar.setTimeInMillis(System.currentTimeMillis());
					setTimeFromString(calendar, time2.get(2));
					timeIndex = 0;
					fajrTime = time2.get(0);
					sunriseTime = time2.get(1);
					daltaraType = 1;
					daltaraName = "Dhur";
					ret.index = timeIndex;
					ret.text = "Fajr"+" "+fajrTime+";"+"Sunrize"+" "+sunriseTime;
					break;
				case 2:
					calendar.setTimeInMillis(System.currentTimeMillis());
					setTimeFromString(calendar, time2.get(2));
					timeIndex = 2;
					String dhurTime = time2.get(2);
					String asrTime = time2.get(3);
					daltaraType = 1;
					daltaraName = "Dhur";
					ret.index = timeIndex;
					ret.text = "Dhur"+" "+dhurTime+";"+"Asr"+" "+asrTime;
					break;
				case 3:
					calendar.setTimeInMillis(System.currentTimeMillis());
					setTimeFromString(calendar, time2.get(3));
					timeIndex = 3;
					// Asr is alarmed, but while it is more than 2 hours (7,200,000 ms) away, the
					// displayed index stays on Dhuhr.
					if((calendar.getTimeInMillis()-current.getTimeInMillis())>(2*60*60*1000)) timeIndex = 2;
					dhurTime = time2.get(2);
					asrTime = time2.get(3);
					daltaraType = 2;
					daltaraName = "Asr";
					ret.index = timeIndex;
					ret.text = "Dhur"+" "+dhurTime+";"+"Asr"+" "+asrTime;
					break;
				// Index 4 is sunset, so the alarm goes to Maghrib at index 5. The display index
				// falls back to Asr while Maghrib is more than 45 minutes (2,700,000 ms) away.
				case 4:
					calendar.setTimeInMillis(System.currentTimeMillis());
					setTimeFromString(calendar, time2.get(5));
					timeIndex = 5;
					if((calendar.getTimeInMillis()-current.getTimeInMillis())>(45*60*1000)) timeIndex = 3;
					asrTime = time2.get(3);
					String magribTime = time2.get(5);
					daltaraType = 3;
					daltaraName = "Magrib";
					ret.index = timeIndex;
					ret.text = "Asr"+" "+asrTime+";"+"Magrib"+" "+magribTime;
					break;
				// Cases 5 and 6 both mean Isha is the next alarm; the display shows Maghrib until
				// Isha is within 45 minutes.
				case 5:
				case 6:
					calendar.setTimeInMillis(System.currentTimeMillis());
					setTimeFromString(calendar, time2.get(6));
					timeIndex = 6;
					if((calendar.getTimeInMillis()-current.getTimeInMillis())>(45*60*1000)) timeIndex = 5;
					magribTime = time2.get(5);
					String ishaTime = time2.get(6);
					daltaraType = 4;
					daltaraName = "Isha";
					ret.index = timeIndex;
					ret.text = "Magrib"+" "+magribTime+";"+"Isha"+" "+ishaTime;
					break;
				case 7:
					// nextDay is used so that the hour and minute from tomorrow's Fajr land on
					// tomorrow's date.
					calendar.setTimeInMillis(nextDay.getTimeInMillis());
					setTimeFromString(calendar, tomorrow.get(0));
					daltaraType = 0;
					daltaraName = "Fajr";
					timeIndex = 6;
					ishaTime = time2.get(6);
					String midnightTime = time2.get(7);
					ret.index = timeIndex;
					ret.text = "Isha"+" "+ishaTime+";"+"Midnight"+" "+midnightTime;
					break;
				default:
					daltaraName = "";
					break;
			}
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// A missing or non-numeric ALARM_TIME fails to parse and becomes 0, which counts as no
			// stored alarm.
			long lastAlarmTime = 0;
			try
			{
				lastAlarmTime = Long.parseLong(getSetting(mActivity, "ALARM_TIME"));
			}catch (Exception ex)
			{
				lastAlarmTime = 0;
			}

			// only schedule when no alarm is stored or the stored one matches this time
			if(lastAlarmTime == calendar.getTimeInMillis() || lastAlarmTime == 0)
			{
				// The chosen time is stored first, so a later call that computes the same minute
				// passes the check above again.
				PrayerTimes.shared.updateSetting(mActivity, 0, "ALARM_TIME",   ""+calendar.getTimeInMillis());

				AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
				Intent intent2 = new Intent(mActivity, DaltaraReceiver.class);
				intent2.putExtra("athantype", daltaraType);
				intent2.putExtra("timeIndex", ret.index);
				intent2.putExtra("DALTARA", daltaraName);
				intent2.putExtra("alarmTime", calendar.getTimeInMillis());
				// Reusing daltaraRequestCode with FLAG_UPDATE_CURRENT yields the same PendingIntent
				// each time, so setting it replaces any earlier daltara alarm instead of adding one.
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(mActivity, daltaraRequestCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				// On API 23 and up, setExactAndAllowWhileIdle also fires in Doze; API 21 to 22 use
				// setExact, and older versions the plain set.
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
				else if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
				else alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}

		//alarm manager for widget update after specific time interval
		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		Intent refreshAppWidget = new Intent(mActivity, WidgetUpdateReceiver.class);
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(mActivity, widgetRequestCode, refreshAppWidget, PendingIntent.FLAG_UPDATE_CURRENT);
		// Set on every call, even when prayer scheduling failed above, with FLAG_UPDATE_CURRENT on
		// widgetRequestCode, so a single refresh stays pending about widgetUpdateInterval from
		// now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + widgetUpdateInterval, pendingIntent3);

		//event alarm
		try
		{
			ArrayList<EventItem> evItems = EventCalculator.instance.getEvents(false);
			if(evItems.size() > 0)
			{
				AlarmManager eventAlarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
				Intent eventIntent;
				eventIntent = new Intent(mActivity, EventAlarmReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putCharSequence("athantype", "event");
				eventIntent.putExtras(bundle);
				PendingIntent eventAlarmIntent = PendingIntent.getBroadcast(mActivity, 1878, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// l steps the minute per event, so the first event is given 09:00, the second
				// 09:01, and so on.
				int l=0;
				Calendar alarmTime = Calendar.getInstance();
				alarmTime.set(Calendar.HOUR_OF_DAY, 9);
				alarmTime.set(Calendar.SECOND, 0);
				alarmTime.set(Calendar.MILLISECOND, 0);
				// Once today's 09:00 has passed, the alarm is for 09:00 tomorrow.
				if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 9) alarmTime.add(Calendar.DATE, 1);
				for(EventItem item : evItems)
				{
					alarmTime.set(Calendar.MINUTE, l);
					l++;
					if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) eventAlarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), eventAlarmIntent);
					else if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) eventAlarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), eventAlarmIntent);
					else eventAlarm.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), eventAlarmIntent);
				}
			}
		}catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * cmd 0 inserts or updates through DatabaseHelper.put and cmd 1 deletes the key, retrying once
	 * after recover. Any other cmd only closes the helper. Every exception is swallowed, so
	 * callers cannot tell whether the write happened.
	 */
	public void updateSetting(Context con, int cmd, String keyname, String value)
	{
		try
		{
			DatabaseHelper databaseManager = new DatabaseHelper(con);
			SQLiteDatabase db = null;

			switch (cmd)
			{
				case 0:// insert/update
					databaseManager.put(keyname, value);
					break;

				case 1://delete
					db = databaseManager.getWritableDatabase();
					try
					{
						db.delete("key_value_pairs", "keyname = ?", new String[]{keyname});
					} catch (Exception e)
					{
						databaseManager.recover(db, e);
						try
						{
							db.delete("key_value_pairs", "keyname = ?", new String[]{keyname});
						} catch (Exception e2)
						{

						}
					}
					break;
			}

			databaseManager.close();

		} catch (Exception e)
		{
		}
	}

	/**
	 * Strips existing commas, parses the number and reformats it with grouping and at most one
	 * decimal, so "1234567.89" becomes "1,234,567.9". Separators follow the default locale, and
	 * input that fails to parse is returned unchanged.
	 */
	public String formatNumber(String temp, String opt)
	{
		try
		{
			String pattern = "#,###,###.#";
			double value = Double.parseDouble(temp.replaceAll(",", "").trim());
			DecimalFormat myFormatter = new DecimalFormat(pattern);
			temp = myFormatter.format(value).trim();
		}catch (Exception ex){}
		return temp;
	}

	/**
	 * Uses the device's default locale and time zone.
	 */
	public String formatDate(Calendar calendar, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Prefers the SIM's two-letter country code and falls back to the network's code on non-CDMA
	 * phones, then returns the country's display name in the default locale. When neither code is
	 * found, countryName is null, the Locale constructor throws, and null is returned.
	 */
	public String getCountryName(Context context)
	{
		String countryName = null;
		try
		{
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			if(telephonyManager.getSimCountryIso()!= null && telephonyManager.getSimCountryIso().length()==2)
				countryName = telephonyManager.getSimCountryIso().toLowerCase(Locale.US);
			else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				if(telephonyManager.getNetworkCountryIso() != null && telephonyManager.getNetworkCountryIso().length()==2)
					countryName = telephonyManager.getNetworkCountryIso().toLowerCase(Locale.US);
			countryName = new Locale("", countryName).getDisplayCountry();
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return countryName;
	}

	/**
	 * Also records showSystemUi = false, so callers can tell the bars were hidden.
	 */
	public void hideSystemUi(Activity activity)
	{
		// Hide the navigation bar, in sticky immersive mode from Android 4.4 on.
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT)
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else return;
		showSystemUi = false;
	}

	/**
	 * Hands the request to a new ServerTask bound to this instance and starts it; results arrive
	 * through the callback, not a return value.
	 */
	public void loadFromServer(String fileName, String [] params, String [] values, ResultCallback callback)
	{
		ServerTask task = new ServerTask(this, params, values, fileName, callback);
		task.execute(null, null, null);
	}

	public void loadSettings(Context mContext)
	{
		try
		{
			String settings = getSetting(mContext, "prayer_time_settings");
			// Layout: 0 UTC offset in ms, 1 method, 2 location name, 3 code, 4 latitude, 5
			// longitude, 6 juristic method, 8 settings saved, 9 Ramadan display; field 7 is not
			// read. Each field has its own try, so a bad field keeps the previous value. A missing
			// setting throws at split and leaves everything unchanged.
			String []location = settings.split(",");

			try
			{
				// initialize utcOffset info
				if (utcOffset == 0)
					utcOffset = Calendar.getInstance().getTimeZone().getRawOffset();
			}catch (Exception ex) {}
			try
			{
				utcOffset = Long.parseLong(location[0]);
			}catch (Exception ex) {}
			try
			{
				calculationMethod = Integer.parseInt(location[1]);
			}catch (Exception ex) {}
			try
			{
				locationName = location[2];
			}catch (Exception ex) {}
			try
			{
				locationCode = location[3]==null? "": location[3];
			}catch (Exception ex) {}
			try
			{
				latitude = Double.parseDouble(location[4]);
			}catch (Exception ex) {}
			try
			{
				longitude = Double.parseDouble(location[5]);
			}catch (Exception ex) {}
			try
			{
				juristicMethod = Integer.parseInt(location[6]);
			}catch (Exception ex) {}
			try
			{
				// Field 8 is read only when the setting has more than eight fields.
				if(location.length > 8)settingsSaved = Integer.parseInt(location[8]);
			}catch (Exception ex) {}
			// Outside any per-field try, so a missing field 9 leaves ramadanDisplay unchanged
			// while the fields already read are kept.
			ramadanDisplay = Integer.parseInt(location[9]);
		}catch (Exception ex)
		{
		}
	}

	/**
	 * True as soon as any network reports CONNECTED; false when there is no ConnectivityManager or
	 * no network info.
	 */
	public boolean isNetworkConnected(Context mContext)
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			android.net.NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * theme is appended directly after the id in the query string. The market: URI is tried first
	 * and the web URL only when no activity handles it; any other failure shows a toast.
	 */
	public void openPlayStore(Context mContext, String id,String theme)
	{
		try
		{
			try
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+id+theme)));
			} catch (ActivityNotFoundException anfe) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+id+theme)));
			}
		}catch (Exception ex)
		{
			Toast.makeText(mContext, "Failed to open in google play store", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pads to at least two digits while keeping the sign: 7 gives "07", -5 gives "-05" and 123
	 * gives "123".
	 */
	public String formatTwoDigits(int a)
	{
		String text = "";
		String negative = "";
		text = "" + a;

		if(a<0)
		{
			negative = "-";
			a=-a;
		}
		try
		{
			if(a <10) text="0"+a;
			else
				text=""+a;
			text = negative+text;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return text;
	}

	/**
	 * Reads the whole asset line by line, joins the lines with "\n" and trims the result. A
	 * missing asset yields "", which callers must handle as no data.
	 */
	public String  readAssetFile(String fileName, Context context)
	{
		StringBuilder builder = new StringBuilder();

		InputStream inputStream  = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try
		{
			String line;
			AssetManager assetManager =  context.getResources().getAssets();
			inputStream = assetManager.open(fileName, AssetManager.ACCESS_RANDOM);
			inputStreamReader = new InputStreamReader( inputStream );
			bufferedReader = new BufferedReader( inputStreamReader );
			while (( line = bufferedReader.readLine() ) != null )
				builder.append( line + "\n" );
		}catch (Exception ex){}
		finally
		{
			try
			{
				if(inputStreamReader!=null)	inputStreamReader.close();
				if(inputStream!=null) inputStream.close();
				if(bufferedReader!=null) bufferedReader.close();
			}catch (Exception ex){ }
		}
		// whatever was read before a failure is still returned
		return builder.toString().trim();
	}

	/**
	 * For Facebook, the link is sent to an installed app whose package starts with
	 * com.facebook.katana, and otherwise opened on the Facebook sharer web page. Otherwise the
	 * subject and link go through a system chooser. Failures, including having no app to handle
	 * the intent, are silently ignored.
	 */
	public void shareApp(Context contx, boolean isFacebook, String message)
	{
		try
		{
			String link = "https://play.google.com/store/apps/details?id=" + contx.getPackageName();
			Intent propagateIntent;
			if(isFacebook)
			{
				propagateIntent = new Intent(Intent.ACTION_SEND);
				propagateIntent.setType("text/plain");
				propagateIntent.putExtra(Intent.EXTRA_TEXT, link);
				PackageManager pm = contx.getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(propagateIntent, 0);
				boolean found = false;
				for (ResolveInfo app : activityList)
				{
					if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))
					{
						propagateIntent.setPackage(app.activityInfo.packageName);
						found = true;
						break;
					}
				}
				if(!found)
				{
					String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
					propagateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
				}
			}else
			{
				propagateIntent = new Intent(Intent.ACTION_SEND);
				propagateIntent.setType("text/plain");
				propagateIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
				propagateIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);

				//Launch the Activity using the intent chooser
				propagateIntent = Intent.createChooser(propagateIntent, "Share via");
			}
			contx.startActivity(propagateIntent);
		} catch (Exception e){}

	}

	/**
	 * Dismisses any dialog still showing before showing the new one, so only the latest stays in
	 * the shared dialog field.
	 */
	public void showDialog(Context mContext, String MessageHeaderOK, String messageBody, String [] buttons,DialogCallback callBack)
	{
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = new MessageDialog2(mContext, MessageHeaderOK, callBack, buttons, messageBody, null);
		dialog.show();
	}

	public void showSingleDialog(Context mContext, String MessageHeaderOK, String messageBody, String buttons,DialogCallback callBack)
	{
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = new MessageDialog2(mContext, MessageHeaderOK, callBack, new String[]{buttons}, messageBody, null);
		dialog.show();
	}

	/**
	 * Expects "h:mm AM" or "h:mm PM" with a single space; a string without the space throws. Any
	 * suffix other than "am" adds 12 to hours below 12, so "5:30 PM" sets 17:30. Only the hour and
	 * minute change, and the date and seconds are left as they were.
	 */
	public Calendar setTimeFromString(Calendar calendar, String string)
	{
		String time[] =string.split(" ");
		String []sptime=time[0].split(":");
		int	hour;
		if(time[1].equalsIgnoreCase("am"))
		{
			hour = Integer.parseInt(sptime[0]);
		}else
		{
			hour = Integer.parseInt(sptime[0]);
			if(hour <12) hour +=12;
		}

		calendar.set(Calendar.HOUR_OF_DAY,hour);
		calendar.set(Calendar.MINUTE, Integer.parseInt(sptime[1]));
		return calendar;
	}
}
