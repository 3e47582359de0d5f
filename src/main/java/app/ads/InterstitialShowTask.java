package app.ads;

/**
 * Posted after an interstitial loads. Any exception from the call is swallowed here.
 */
public final class InterstitialShowTask implements Runnable {
    public final InterstitialLoadCallback listener;

    public InterstitialShowTask(InterstitialLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        InterstitialLoadCallback interstitialLoadCallback = this.listener;
        try {
            interstitialLoadCallback.manager.interstitialAd.b(new InterstitialAdCallback(interstitialLoadCallback));
        } catch (Exception ignored) {}
    }
}
