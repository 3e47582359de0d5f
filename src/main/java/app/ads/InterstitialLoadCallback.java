/*
 * Receives the result of the load started in showInterstitial. A failure clears the ad and both
 * flags so a later call can retry; success stores the ad, marks it ready, logs "loaded" and posts
 * an InterstitialShowTask.
 */
package app.ads;

import android.os.Handler;

public class InterstitialLoadCallback extends d.c.b.a.a.x.b_2 {
    public final AdManager manager;

    public InterstitialLoadCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(d.c.b.a.a.l loadAdError) {
        manager.interstitialAd = null;

        manager.isInterstitialLoading = false;
        manager.isInterstitialReady = false;
    }

    @Override
    public void b(Object interstitialAd) {
        manager.interstitialAd = (d.c.b.a.a.x.a) interstitialAd;

        manager.isInterstitialLoading = false;
        manager.isInterstitialReady = true;

        AdManager.logEvent(manager, "intersti", "loaded");

        new Handler().post(new InterstitialShowTask(this));
    }
}
