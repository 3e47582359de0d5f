/*
 * Runs five seconds after AlarmTask playback ends and asks AdManager.instance to show an
 * interstitial using the owner's appContext; any failure is swallowed.
 */
package app.daltara;

import app.ads.AdManager;

public final class DaltaraRestartTask implements Runnable {

    public final DaltaraPlayer.AlarmTask task;

    public DaltaraRestartTask(DaltaraPlayer.AlarmTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            AdManager.instance.showInterstitial(task.getOwner().appContext, null, -1);
        } catch (Exception ignored) {
        }
    }

}
