/*
 * Toggles the shared player between playing and paused on a tap, and sets the activity's pause
 * button to the start image while paused and the pause image while playing.
 */
package app.quran.player;

import android.view.View;
import android.widget.ImageView;

import com.alrorex.prayertime.R;
import com.alrorex.quran.MediaActivity;

public class PlayPauseListener implements View.OnClickListener {
	public final MediaActivity activity;

	public PlayPauseListener(MediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Errors, such as there being no player yet, are swallowed.
		try{
			if(PlayerHolder.instance.mediaPlayer.isPlaying()){
				PlayerHolder.instance.mediaPlayer.pause();
				this.activity.pauseButton.setImageResource(R.drawable.start);
			} else {
				PlayerHolder.instance.mediaPlayer.start();				
				this.activity.pauseButton.setImageResource(R.drawable.pause);				
			}
		}catch(Exception e){
			
		}
	}
}
