/*
 * Spinner listener that hands every selection to refreshPrayerTimes, which reads the method from
 * the activity.
 */
package app.ui.location;

import android.view.View;
import android.widget.AdapterView;

import com.alrorex.prayer.PrayerTimeSettingActivity;

/**
 * Runs when a calculation method is picked: recomputes the shown times with it.
 */
public class MethodSelectedListener implements AdapterView.OnItemSelectedListener {
	public final PrayerTimeSettingActivity activity;

	public MethodSelectedListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
		// position and id go unused, so picking the same method again still recomputes.
		PrayerTimeSettingActivity.refreshPrayerTimes(activity);
	}

	/**
	 * A cleared selection leaves the shown times as they were.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
