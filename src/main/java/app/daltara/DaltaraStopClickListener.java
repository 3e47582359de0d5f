/*
 * Click handler that stops and releases the owner's player if it is playing and clears the owner's
 * player field. It always hides daltaraView.
 */
package app.daltara;

import android.media.MediaPlayer;
import android.view.View;

public class DaltaraStopClickListener implements View.OnClickListener {

    public final DaltaraPlayer owner;

    public DaltaraStopClickListener(DaltaraPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            MediaPlayer player = owner.player;
            if (player != null && player.isPlaying()) {
                owner.player.stop();
                owner.player.release();
                owner.player = null;
            }
        } catch (Exception ignored) {
        }
        // This runs outside the try, so the view is hidden even when player is null or isPlaying
        // throws.
        owner.daltaraView.setVisibility(View.INVISIBLE);
    }

}
