/*
 * Seeks the shared player back by the activity's skipBackMs on a tap, updates the activity's
 * positionMs to match and confirms in a toast.
 */
package app.quran.player;

import android.view.View;
import android.widget.Toast;

import com.alrorex.quran.MediaActivity;

public class SeekBackListener implements View.OnClickListener {
	public final MediaActivity activity;

	public SeekBackListener(MediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// check if the position after seeking backward is greater than 0 sec

		if (((int) this.activity.positionMs - this.activity.skipBackMs) > 0) {
			// Only a result above zero is applied: with skipBackMs 5000, a position of 5001 ms
			// becomes 1 ms while 5000 ms is refused.
			this.activity.positionMs = this.activity.positionMs - this.activity.skipBackMs;
			try {
				PlayerHolder.instance.mediaPlayer.seekTo((int) this.activity.positionMs);
				Toast.makeText(this.activity.getApplicationContext(), "You have Jumped backward 5 seconds", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}

		} else {
			Toast.makeText(this.activity.getApplicationContext(), "Cannot jump backward 5 seconds", Toast.LENGTH_SHORT).show();
		}
	}
}
