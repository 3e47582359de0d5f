/*
 * Shared by every row's mute button: the clicked view's id picks the row, that row's CustomPrayer
 * flag flips, and the button's icon is set from the new value.
 */
package app.ui.location;

import android.view.View;

import com.alrorex.prayer.PrayerTimeSettingActivity;

/**
 * Mutes or unmutes a prayer's adhan and swaps its icon; the row index is the view id less 9653.
 */
public class DaltaraToggleListener implements View.OnClickListener {
	public final PrayerTimeSettingActivity activity;

	public DaltaraToggleListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The ids must be 9653 plus the row index, so id 9655 is row 2 (Asr).
		int index = view.getId() - 9653;
		CustomPrayer custom = activity.customTimes[index];
		custom.daltaraEnabled = !custom.daltaraEnabled;
		activity.prayerRows[index].daltaraButton.setImageResource(custom.daltaraEnabled ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
	}
}
