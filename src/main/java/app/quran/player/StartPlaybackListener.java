/*
 * Restarts the activity's current sura through playSura on a tap, doing nothing unless both its
 * name and its path are set and non-empty.
 */
package app.quran.player;

import android.view.View;

import com.alrorex.quran.MediaActivity;

public class StartPlaybackListener implements View.OnClickListener {
	public final MediaActivity activity;

	public StartPlaybackListener(MediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.currentSuraName != null && this.activity.currentPath != null && !this.activity.currentSuraName.isEmpty() && !this.activity.currentPath.isEmpty())
			this.activity.playSura(this.activity.currentSuraName, this.activity.currentPath);
	}
}
