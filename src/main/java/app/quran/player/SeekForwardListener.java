/*
 * Seeks the shared player forward by the activity's skipForwardMs on a tap, keeps positionMs in
 * step and confirms in a toast.
 */
package app.quran.player;

import android.view.View;
import android.widget.Toast;

import com.alrorex.quran.MediaActivity;

public class SeekForwardListener implements View.OnClickListener {
	public final MediaActivity activity;

	public SeekForwardListener(MediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The target may equal durationMs: with 60000 and a 5000 skip, 55000 ms moves to 60000,
		// while 55001 ms is refused and positionMs stays unchanged.
		if (((int) this.activity.positionMs + this.activity.skipForwardMs) <= this.activity.durationMs) {
			// forward song
			this.activity.positionMs = this.activity.positionMs + this.activity.skipForwardMs;
			try {
				PlayerHolder.instance.mediaPlayer.seekTo((int) this.activity.positionMs);
				Toast.makeText(this.activity.getApplicationContext(), "You have Jumped forward 5 seconds", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		} else {
			// cannot jump forward 5 seconds
			Toast.makeText(this.activity.getApplicationContext(), "Cannot jump forward 5 seconds", Toast.LENGTH_SHORT).show();
		}

	}
}
