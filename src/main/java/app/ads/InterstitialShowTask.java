/*
 * Posted after a successful load; hands the held ad a new InterstitialAdCallback and swallows any
 * exception, such as one from a cleared ad.
 */
package app.ads;

public final class InterstitialShowTask implements Runnable {
    public final InterstitialLoadCallback listener;

    public InterstitialShowTask(InterstitialLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            listener.manager.interstitialAd.b(new InterstitialAdCallback(listener));
        } catch (Exception ignored) {}
    }
}
