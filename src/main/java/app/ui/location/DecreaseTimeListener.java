/*
 * Minus button handler: the view id picks the row, adjustCustomTime changes that prayer's setting
 * and returns the new text, and the row shows it.
 */
package app.ui.location;

import android.view.View;

import com.alrorex.prayer.PrayerTimeSettingActivity;

/**
 * One minute earlier for a prayer's fixed time or offset; the row index is the view id less 5454.
 */
public class DecreaseTimeListener implements View.OnClickListener {
	public final PrayerTimeSettingActivity activity;

	public DecreaseTimeListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// For example, id 5456 gives row 2 (Asr).
		int index = view.getId() - 5454;
		// true asks for an earlier time; IncreaseTimeListener passes false.
		activity.prayerRows[index].customTimeText.setText(PrayerTimeSettingActivity.adjustCustomTime(activity, true, index));
	}
}
