/*
 * Button handler that passes WidgetUpdateReceiver to AppWidgetManager.requestPinAppWidget, so the
 * launcher can offer to place the widget.
 */
package app.ui.location;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;

import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.widget.WidgetUpdateReceiver;

/**
 * Asks the launcher to pin the prayer-time widget to the home screen (Android 8.0 and later).
 */
public class PinWidgetClickListener implements View.OnClickListener {
	public final PrayerTimeSettingActivity activity;

	public PinWidgetClickListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// No configuration extras and no success callback are given, so the activity is never told
		// whether the widget was placed; a launcher without pinning support makes the call return
		// false.
		AppWidgetManager.getInstance(activity)
				.requestPinAppWidget(new ComponentName(activity, WidgetUpdateReceiver.class), null, null);
	}
}
