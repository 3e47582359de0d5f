/*
 * Plus button handler: the view id picks the row, adjustCustomTime changes that prayer's setting
 * and returns the new text, and the row shows it.
 */
package app.ui.location;

import android.view.View;

import com.alrorex.prayer.PrayerTimeSettingActivity;

/**
 * One minute later for a prayer's fixed time or offset; the row index is the view id less 65465.
 */
public class IncreaseTimeListener implements View.OnClickListener {
	public final PrayerTimeSettingActivity activity;

	public IncreaseTimeListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// For example, id 65469 gives row 4 (Isha).
		int index = view.getId() - 65465;
		// false asks for a later time; DecreaseTimeListener passes true.
		activity.prayerRows[index].customTimeText.setText(PrayerTimeSettingActivity.adjustCustomTime(activity, false, index));
	}
}
