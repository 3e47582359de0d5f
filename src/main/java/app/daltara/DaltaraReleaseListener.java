/*
 * Completion listener for ContextAlarmTask's player that only releases the player, leaving the
 * shared player field and every view untouched.
 */
package app.daltara;

import android.media.MediaPlayer;

public final class DaltaraReleaseListener implements MediaPlayer.OnCompletionListener {

    public final DaltaraPlayer.ContextAlarmTask task;

    public DaltaraReleaseListener(DaltaraPlayer.ContextAlarmTask task) {
        this.task = task;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
    }

}
