/*
 * Runs on each city selection: reads the city's offset from cityCoordinates, records the index,
 * and detaches the activity's listeners from every timezone wheel. Then applyTimezone moves the
 * wheels, and the timezone label and prayer times are refreshed. Any exception is printed, and the
 * remaining steps are skipped.
 */
package app.ui.location;

import android.view.View;
import android.widget.AdapterView;

import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.androidqa.wheel.WheelView;

/**
 * Runs when a city is picked: selects it, places the timezone wheels at its offset and recomputes
 * the shown times.
 */
public class CitySelectedListener implements AdapterView.OnItemSelectedListener {
	public final PrayerTimeSettingActivity activity;

	public CitySelectedListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
		try {
			// The offset is read first, so a position outside cityCoordinates throws before
			// selectedCityIndex changes.
			long offset = (long) activity.cityCoordinates[position][2];
			activity.selectedCityIndex = position;
			// applyTimezone adds the wheel listeners again, so the old ones are taken off first.
			for (WheelView wheel : activity.timezoneWheels) {
				wheel.q.remove(activity.wheelChangeListener);
				wheel.r.remove(activity.wheelViewListener);
			}
			activity.applyTimezone(offset);
			// Both refreshes run only after applyTimezone has moved the wheels.
			PrayerTimeSettingActivity.refreshTimezoneLabel(activity);
			PrayerTimeSettingActivity.refreshPrayerTimes(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
