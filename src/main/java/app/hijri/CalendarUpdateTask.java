/*
 * Runs the calendar screen's startup steps in order. It first wires the shared DaltaraPlayer to
 * the screen's notification views and launching intent. Only with a network connection does it go
 * on to a version check, a calendar refresh request, ad and purchase setup, and finally a location
 * disclosure dialog or location updates. Each step has its own try block, so a failure is logged
 * or dropped and the later steps still run.
 */
package app.hijri;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

import app.ads.AdManager;
import app.ads.PrayerTimes;
import app.ads.UpdateChecker;
import app.daltara.DaltaraPlayer;
import app.daltara.DaltaraStopClickListener;
import app.billing.PurchaseUpdateListener;
import app.util.helper.ActivityHelper;

/**
 * Startup work for the calendar screen: daltara controls, an update check, a calendar refresh, ads
 * and billing, then location.
 */
public class CalendarUpdateTask implements Runnable {
	public final CalendarActivity activity;

	@Override
	public void run() {
		// A failure in the daltara setup is only logged, so the network steps below still run.
		try {
			final DaltaraPlayer instance = DaltaraPlayer.INSTANCE;
            // The player gets its context and views before handleAlarm receives the launching
            // intent, and the notification container starts hidden.
            instance.appContext = activity;
            instance.daltaraView  = (LinearLayout) activity.findViewById(R.id.daltaraNotificationContainer);
            instance.daltaraView.setVisibility(View.INVISIBLE);
            instance.iconView = (ImageView) activity.findViewById(R.id.stopButton);
            instance.iconView.setOnClickListener(new DaltaraStopClickListener(instance));
            instance.handleAlarm(activity.getIntent());
            ActivityHelper.init(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

        if (PrayerTimes.shared.isNetworkConnected(activity)) {
			// check for updates
			final UpdateChecker checker = UpdateChecker.instance;
            // The version check runs only while the shared checker is marked active, and the
            // checker is passed to the AppUpdater request.
            if (checker.active) {
                checker.context = activity;
                if (PrayerTimes.shared.isNetworkConnected(activity)) {
					final String packageName = activity.getPackageName();
                    try {
                    	checker.updateUri = "market://details?id=" + packageName;
                    } catch (android.content.ActivityNotFoundException anfe) {
                    	checker.updateUri = "https://play.google.com/store/apps/details?id=" + packageName;
                    }

                    if(checker.updateUri!=null) {
                    	try {
							// Any error from the version request is ignored without logging.
							PrayerTimes.shared.loadFromServer("AppUpdater", new String[] { "action" }, new String[] { "versioncheck" }, checker);
						} catch (Exception err) {
						}
                    }
                }
            }

            try {
            	// The last calendar update time, or an empty string if none is stored, is sent
            	// with the location name. That name falls back to the device country when it is
            	// null or empty.
            	String updatedTime = PrayerTimes.shared.getSetting(activity, "UPDATED_CALENDAR_TIME");
            	String countryName = PrayerTimes.shared.locationName==null || PrayerTimes.shared.locationName.isEmpty() ? PrayerTimes.shared.getCountryName(activity) : PrayerTimes.shared.locationName; 
            	PrayerTimes.shared.loadFromServer(activity.logTag + "/onCreate()", new String[] { "action", "updated_time", "calendarfor" }, new String[] { "updated_calendar2", updatedTime==null ? "" : updatedTime, countryName }, activity);
            } catch (Exception e) {
				e.printStackTrace();
            }
            
            try {
            	// Ads are initialised before their visibility is updated, and a failure here skips
            	// creating the purchase listener.
            	AdManager.instance.init(activity);
            	activity.updateAdVisibility();
				activity.adManager = new PurchaseUpdateListener(activity);
            } catch (Exception e) {
				e.printStackTrace();
            }
			try {
				// Before Android 6.0 updates are requested directly. From 6.0 on, the disclosure
				// dialog appears only when neither coarse nor fine location is granted, and no
				// updates are requested then.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && activity.getApplicationContext().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					PrayerTimes.shared.showSingleDialog(activity, "Disclosure",
							"<b>Muslim Prayer Times App</b> collects location data to evaluate the precise prayer times according to your current location, even when the app is closed or not in use.<br/><br/>However, your location data is never used for tracking you.", "Return", activity);
				} else {
					activity.requestLocationUpdates();
                }
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
	}

	public CalendarUpdateTask(CalendarActivity activity) {
		this.activity = activity;
	}
}
