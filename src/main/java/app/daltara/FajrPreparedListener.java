/*
 * Prepared listener for ContextAlarmTask's player that starts playback right away without showing
 * any view.
 */
package app.daltara;

import android.media.MediaPlayer;

public final class FajrPreparedListener implements MediaPlayer.OnPreparedListener {

    public final DaltaraPlayer.ContextAlarmTask task;

    public FajrPreparedListener(DaltaraPlayer.ContextAlarmTask task) {
        this.task = task;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        player.start();
    }

}
