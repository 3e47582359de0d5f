/*
 * Receives events for a shown interstitial; c clears the manager's held ad and both flags and logs
 * "showed", which lets the next showInterstitial call start a fresh load.
 */
package app.ads;

public class InterstitialAdCallback extends d.c.b.a.a.k {
    public final InterstitialLoadCallback listener;

    public InterstitialAdCallback(InterstitialLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void a() {
    }

    @Override
    public void b(d.c.b.a.a.a adError) {
    }

    @Override
    public void c() {
        listener.manager.interstitialAd = null;
        listener.manager.isInterstitialLoading = false;
        listener.manager.isInterstitialReady = false;

        AdManager.logEvent(listener.manager, "intersti", "showed");
    }
}
