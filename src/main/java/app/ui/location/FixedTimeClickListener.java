/*
 * Checkbox handler for a row's fixed time: it flips CustomPrayer.isFixed and sets the checkbox
 * icon and the time text from the new value.
 */
package app.ui.location;

import android.view.View;

import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.prayertime.R;

/**
 * Turns a prayer's fixed time on or off; the row index is the view id less 64561, as
 * refreshPrayerTimes sets it. The row then shows the fixed time or the minute offset.
 */
public class FixedTimeClickListener implements View.OnClickListener {
	public final PrayerTimeSettingActivity activity;

	public FixedTimeClickListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// For example, id 64562 gives row 1 (Dhuhr).
		int index = view.getId() - 64561;
		CustomPrayer custom = activity.customTimes[index];
		// Neither time nor label is cleared, so turning the flag back brings back the value the
		// row showed before.
		custom.isFixed = !custom.isFixed;
		activity.prayerRows[index].fixedTimeButton.setImageResource(custom.isFixed ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
		activity.prayerRows[index].customTimeText.setText(custom.isFixed ? custom.time : custom.label);
	}
}
