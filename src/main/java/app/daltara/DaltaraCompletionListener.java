/*
 * Runs when AlarmTask's playback ends. It releases the player and hides the owner's daltaraView.
 * If PrayerTimes.shared.daltaraEnabled is set, it also schedules a DaltaraRestartTask five seconds
 * later. Any exception in these steps is ignored.
 */
package app.daltara;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import app.ads.PrayerTimes;

public final class DaltaraCompletionListener implements MediaPlayer.OnCompletionListener {

    public final DaltaraPlayer.AlarmTask task;

    public DaltaraCompletionListener(DaltaraPlayer.AlarmTask task) {
        this.task = task;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.release();
        try {
            task.getOwner().daltaraView.setVisibility(View.INVISIBLE);
            if (PrayerTimes.shared.daltaraEnabled) {
                new Handler().postDelayed(new DaltaraRestartTask(task), 5000L);
            }
        } catch (Exception ignored) {
        }
    }

}
