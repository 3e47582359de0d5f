/*
 * Sends an explicit ACTION_APPWIDGET_UPDATE to WidgetUpdateReceiver with the ids of all its placed
 * widgets, so each widget runs onUpdate and shows the newly saved times.
 */
package app.ui.location;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.widget.WidgetUpdateReceiver;

/**
 * Posted by Save: asks the home-screen widgets to show the new times.
 */
public class SaveRunnable implements Runnable {
	public final PrayerTimeSettingActivity activity;

	public SaveRunnable(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Context context = activity.getApplicationContext();
		ComponentName provider = new ComponentName(context, WidgetUpdateReceiver.class);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Setting the component makes the broadcast explicit, so only this provider receives it.
		intent.setComponent(provider);
		// Because the ids extra is present, WidgetUpdateReceiver.onReceive passes the intent to
		// the standard handling and skips its refresh-alarm branch.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(provider));
		context.sendBroadcast(intent);
	}
}
