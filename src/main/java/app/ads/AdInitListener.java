/*
 * Single shared instance of a callback whose a() does nothing, so it can be passed wherever a
 * c.u.a.b is expected.
 */
package app.ads;

/**
 * Completion listener handed to the ads library's initialize call. Banners and interstitials are
 * requested without waiting for it, so there is nothing left to do when it reports.
 */
public final class AdInitListener implements c.u.a.b {
    public static final AdInitListener INSTANCE = new AdInitListener();

    @Override
    public void a() {
    }
}
