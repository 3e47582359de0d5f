/*
 * Shows the owning DaltaraPlayer's daltaraView as soon as AlarmTask's player is prepared, then
 * starts playback, so the view is visible throughout the sound.
 */
package app.daltara;

import android.media.MediaPlayer;
import android.view.View;

public final class DaltaraPreparedListener implements MediaPlayer.OnPreparedListener {

    public final DaltaraPlayer.AlarmTask task;

    public DaltaraPreparedListener(DaltaraPlayer.AlarmTask task) {
        this.task = task;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        task.getOwner().daltaraView.setVisibility(View.VISIBLE);
        player.start();
    }

}
