package app.quran.player;

import android.media.MediaPlayer;

/**
 * Single process-wide holder. All listeners reach the shared player through instance.
 */
public class PlayerHolder {
	public MediaPlayer mediaPlayer;
	public String statusText = "Nothing to play";

	public String currentPath = null;
	public static PlayerHolder instance = new PlayerHolder();

	/**
	 * Creates the player when there is none, at first and after a track has played to its end.
	 * Later calls keep the existing player and its status text.
	 */
	public void initPlayer() {
		if (this.mediaPlayer == null) {
			this.statusText = "Nothing to play";
			this.mediaPlayer = new MediaPlayer();
			
			// Listeners
			this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						PlayerHolder.this.mediaPlayer.release();
						PlayerHolder.this.mediaPlayer = null;
					} catch (Exception e) {
					}
				}
						
			});
		}
	}

}
