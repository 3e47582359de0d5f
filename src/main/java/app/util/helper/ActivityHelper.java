/*
 * A single shared instance passes its Context to PrayerTimes.shared.scheduleAlarms.
 */
package app.util.helper;

import android.app.Activity;
import android.content.Context;

import app.ads.PrayerTimes;

/**
 * Re-arms the adhan, widget and event alarms from the stored settings.
 */
public class ActivityHelper
{
	public static final ActivityHelper shared = new ActivityHelper();

	public static void init(Activity activity)
	{
		shared.apply(activity);
	}

	public void apply(Context context)
	{
		// The PrayerResult that scheduleAlarms returns is dropped; only the re-arming matters
		// here.
		PrayerTimes.shared.scheduleAlarms(context, "");
	}
}
