package app.hijri;

import app.ads.AdManager;
import app.ads.PrayerTimes;

import com.alrorex.prayertime.CalendarActivity;

/**
 * Initialises ads for the calendar screen and shows the banner, passing the daltaraEnabled flag.
 */
public class CalendarInitTask implements Runnable {
	public final CalendarActivity activity;

	@Override
	public void run() {
		AdManager adManager = AdManager.instance;
		adManager.init(activity);
		adManager.showBanner(activity, PrayerTimes.shared.daltaraEnabled);
	}

	public CalendarInitTask(CalendarActivity activity) {
		this.activity = activity;
	}
}
