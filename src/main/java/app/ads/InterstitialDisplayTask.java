/*
 * Posted by showInterstitial to show the held ad on the manager's activity and then drop the
 * counter to -5; with no ad held, the exception is swallowed.
 */
package app.ads;

public final class InterstitialDisplayTask implements Runnable {
    public final AdManager manager;

    public InterstitialDisplayTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            this.manager.interstitialAd.d(this.manager.activity);
            this.manager.interstitialCounter = -5;
        } catch (Exception ignored) {}
    }
}
