/*
 * Keeps one shared set of ad state for the app. init reads wait-time and attempt settings, draws a
 * random interstitial threshold, and starts the banner when daltara is enabled and the network is
 * up. showBanner builds the banner view once, keeps it hidden until its load callback fires, and
 * later moves it into whichever activity's container is passed. showInterstitial starts a load
 * through InterstitialLoadCallback, counts calls while an ad is ready, and posts
 * InterstitialDisplayTask once the count reaches the threshold. The callback classes write back
 * into this instance's public flags, and reset clears them and detaches the banner.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.alrorex.prayertime.R;

import java.util.Random;

/**
 * @info: Banner and interstitial ad handling
 */
public class AdManager {

    /**
     * Single shared instance; UpdateChecker writes directly into its public fields, and the
     * callback classes write into the manager they were given.
     */
    @SuppressLint("StaticFieldLeak")
    public static final AdManager instance = new AdManager();

    /**
     * Created once by showBanner and reused after that; reset drops it so the next showBanner
     * builds a new one.
     */
    public d.c.b.a.a.h bannerView;
    /**
     * activity is used for view lookups, the ad size and showing interstitials; context starts as
     * the application context, but showInterstitial overwrites it with the caller's context.
     */
    public Activity activity;
    public Context context;

    /**
     * Milliseconds after a recorded interstitial click during which nothing is loaded or shown;
     * 5*60*1000 is 300000, five minutes, until init or UpdateChecker replaces it.
     */
    public int MAX_INTERSTITIAL_WAIT_TIME = 5*60*1000;

    /**
     * isBannerLoading stops init from starting the banner twice; isBannerCreated and isBannerShown
     * select among the cases in showBanner.
     */
    public boolean isBannerLoading = false;
    public boolean isBannerCreated = false;
    public boolean isBannerShown = false;

    /**
     * Loading is set when a request starts and cleared by either load callback; ready holds from a
     * successful load until the ad is cleared after showing, and only then does showInterstitial
     * count calls.
     */
    public boolean isInterstitialLoading = false;
    public boolean isInterstitialReady = false;

    /**
     * Refreshed from the CLICKED_TIME_INTERSTITIAL setting on each showInterstitial call; a
     * setting that fails to parse leaves the previous value in place.
     */
    public boolean isRecentlyClicked = false;
    public d.c.b.a.a.x.a interstitialAd = null;

    /**
     * attemptThreshold is minInterstitialThreshold plus 0 or 1, redrawn in init and reset; the
     * minimum can come from the MIN_INTERSTITIAL_ATTEMPT_COUNT setting or from UpdateChecker.
     */
    public int attemptThreshold = 1;
    public int minInterstitialThreshold = 2;

    /**
     * InterstitialDisplayTask sets this to -5 after showing, so with a threshold of 2, seven more
     * ready calls are needed before the next count-based show.
     */
    public int interstitialCounter = 0;

    public FrameLayout bannerContainer = null;
    public int selectedGroupId;

    /**
     * Needs an activity whose layout has adViewContainer. A setting read that throws or fails to
     * parse leaves the current value unchanged.
     */
    public void init(Activity context) {
        this.activity = context;
        this.context = context.getApplicationContext();

        try{
            MAX_INTERSTITIAL_WAIT_TIME = Integer.parseInt(PrayerTimes.shared
                .getSetting(this.context, "INTERSTITIAL_AD_WAIT_TIME"));
        }catch (Exception ignored){}

        try{
            minInterstitialThreshold = Integer.parseInt(PrayerTimes.shared.getSetting(this.context, "MIN_INTERSTITIAL_ATTEMPT_COUNT"));
        }catch (Exception ignored){}

        // With a minimum of 2, an even draw gives a threshold of 2 and an odd draw gives 3.
        Random rand = new Random();
        int attempt = rand.nextInt();
        // negative values count as 0
        attemptThreshold = (attempt = (attempt < 0 ? attempt - attempt : attempt)) % 2 + minInterstitialThreshold;

        try {
            // init ads
            if (PrayerTimes.shared.daltaraEnabled && PrayerTimes.shared.isNetworkConnected(this.context)) {
                // isBannerLoading stays true until reset, so later init calls on the same instance
                // skip ad setup and leave the banner as it is.
                if (!isBannerLoading) {
                    isBannerLoading = true;

                    /// initialize the ads library
                    c.u.a.m(this.activity, AdInitListener.INSTANCE);

                    /// prepare for ad showing
                    showBanner(activity, PrayerTimes.shared.daltaraEnabled);
                }
            } else {
                // With daltara disabled or no network, the banner area is hidden.
                activity.findViewById(R.id.adViewContainer).setVisibility(View.GONE);
            }
        } catch (Exception ignored){}
    }

    /**
     * With show true, the first call builds and requests the banner; once it is shown, the
     * existing view is moved into this activity's container; while it is created but not yet
     * shown, control falls through to the hide below. With show false the container is just
     * hidden. Exceptions are printed, not thrown.
     */
    public void showBanner(final Activity activity, boolean show) {
        try {
            FrameLayout bannerFrameView = (FrameLayout)activity.findViewById(R.id.adViewContainer);
            if(show) {
                try {
                    if (!isBannerCreated && !isBannerShown) {
                        isBannerCreated = true;

                        bannerFrameView.setVisibility(View.GONE);
                        bannerContainer = bannerFrameView;

                        // create ad view
                        bannerView = new d.c.b.a.a.h(activity);
                        bannerView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
                        bannerContainer.addView(bannerView);

                        d.c.b.a.a.e.a builder = new d.c.b.a.a.e.a();
                        d.c.b.a.a.e adRequest = new d.c.b.a.a.e(builder);
                        // The size comes from the activity's current screen width; see getAdSize.
                        bannerView.setAdSize(getAdSize());
                        bannerView.a(adRequest);
                        bannerView.setAdListener(new d.c.b.a.a.c_2() {
                            @Override
                            public void b() {
                            }

                            @Override
                            public void c(d.c.b.a.a.l loadAdError) {
                                // Clearing the created flag lets a later showBanner call build and
                                // request a new view.
                                isBannerCreated = false;
                            }

                            @Override
                            public void f() {
                                // Empties the container before re-adding the view so it holds only
                                // the banner, then marks the banner shown, so later calls move it
                                // instead of rebuilding it.
                                try {
                                    bannerContainer.removeAllViews();
                                    bannerContainer.addView(bannerView);
                                    bannerContainer.setVisibility(View.VISIBLE);
                                    isBannerShown = true;
                                    logEvent(AdManager.this, "banner", "loaded");
                                }catch(Exception ex) {
                                    isBannerCreated = false;
                                }
                            }

                            @Override
                            public void G() {
                                logEvent(AdManager.this, "banner", "clicked");
                            }
                        });
                    } else if (isBannerShown) {
                        // Android rejects adding a view that still has a parent, so both the new
                        // and the old container are cleared before the banner is added.
                        bannerFrameView.removeAllViews();
                        bannerContainer.removeAllViews();
                        bannerFrameView.addView(bannerView);
                        bannerFrameView.setVisibility(View.VISIBLE);

                        bannerContainer = bannerFrameView;
                        // Returns early so the final hide does not run for the moved banner.
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Reached on every path except the moved banner; for a newly built banner it repeats
            // the hide already done.
            bannerFrameView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing, including no listener call, while daltara is disabled. Otherwise it may load or
     * show an interstitial and then forwards groupId.
     */
    public void showInterstitial(Context ctx, DialogCallback listener, int groupId) {
        if (!PrayerTimes.shared.daltaraEnabled) {
            return;
        }

        // Replaces the context set in init, so the setting reads and the ad load below use the
        // caller's context.
        context = ctx;
        selectedGroupId = groupId;

        try {
            // With the default wait of 300000 ms, a click recorded 120000 ms ago sets
            // isRecentlyClicked and skips loading, counting and showing for this call.
            long previousClickedTime = Long.parseLong(PrayerTimes.shared.getSetting(context, "CLICKED_TIME_INTERSTITIAL"));
            isRecentlyClicked = System.currentTimeMillis() - previousClickedTime < MAX_INTERSTITIAL_WAIT_TIME;
        } catch (Exception ex) {
        }

        if(PrayerTimes.shared.daltaraEnabled && !isRecentlyClicked) {
            // load interstitial if needed
            if (interstitialAd == null) {
                try {
                    long previousClickedTime = Long.parseLong(PrayerTimes.shared.getSetting(context, "CLICKED_TIME_INTERSTITIAL"));
                    isRecentlyClicked = System.currentTimeMillis() - previousClickedTime < MAX_INTERSTITIAL_WAIT_TIME;
                } catch (Exception ex) {
                }

                if (PrayerTimes.shared.daltaraEnabled) {
                    // A new load starts only when no ad is held and none is loading or ready;
                    // InterstitialLoadCallback later stores the ad and flips these flags.
                    if (!isInterstitialLoading && !isInterstitialReady && !isRecentlyClicked) {
                        try {
                            String adUnitId = context.getString(R.string.interstitial_ad_unit_id);

                            isInterstitialLoading = true;
                            isInterstitialReady = false;

                            d.c.b.a.a.e.a builder = new d.c.b.a.a.e.a();
                            d.c.b.a.a.e adRequest = new d.c.b.a.a.e(builder);
                            d.c.b.a.a.x.a.a(context, adUnitId, adRequest, new InterstitialLoadCallback(this));
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            if (isInterstitialReady) {
                interstitialCounter++;
            }

            // Shows once the counter reaches the threshold, or at once for groupId -1 when an ad
            // is ready. The task is posted, so it runs after this method returns and after the
            // listener call below; new Handler() needs the calling thread to have a Looper.
            if (interstitialCounter >= attemptThreshold || (groupId==-1 && isInterstitialReady)) {
                // showing
                new Handler().post(new InterstitialDisplayTask(this));
            }
        }

        // Only positive group ids reach the listener, so 0 and -1 get no callback; it runs whether
        // or not an ad was loaded or shown.
        if(listener!=null&&selectedGroupId>0) {
            listener.onResult(selectedGroupId);
        }
    }

    /**
     * Redraws the threshold from the current minimum and detaches the banner so the next
     * showBanner builds a new one. interstitialAd, activity and context keep their values, so an
     * ad already held survives.
     */
    public void reset() {
        isBannerLoading = false;
        isBannerCreated = false;
        isBannerShown = false;
        isInterstitialLoading = false;
        isInterstitialReady = false;
        isRecentlyClicked = false;
        interstitialCounter = 0;

        Random rand = new Random();
        int attempt = rand.nextInt();
        // negative values count as 0
        attemptThreshold = (attempt < 0 ? attempt - attempt : attempt) % 2 + minInterstitialThreshold;

        if (bannerView != null) {
            try {
                bannerView.removeAllViews();
            }catch(Exception ex){}
        }

        if(bannerContainer!=null)
            bannerContainer.removeAllViews();

        bannerContainer = null;
        bannerView = null;
    } // end of reset()

    /**
     * Converts the screen width from pixels to density-independent units, e.g. 1080 pixels at
     * density 2.625 gives 411. Needs init to have set activity.
     */
    public final d.c.b.a.a.f getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int)(adWidthPixels / density);
        d.c.b.a.a.f adSize = getCurrentOrientationAnchoredAdaptiveBannerAdSize(adWidth);
        adSize.d_4 = true;
        return adSize;
    } // end getAdSize()

    /**
     * Clamps a width-based height between 50 and a cap taken from the screen height. When context,
     * resources, metrics or configuration is missing, it returns the preset f.q instead.
     */
    private d.c.b.a.a.f getCurrentOrientationAnchoredAdaptiveBannerAdSize(int adWidth) {
        Context con = activity;

        DisplayMetrics dm;
        Resources se;
        Configuration c;
        int hlt = -1;
        if(con==null || (se=((con.getApplicationContext() != null)? con.getApplicationContext() : con).getResources())==null || (dm=se.getDisplayMetrics())==null || (c=se.getConfiguration())==null)
            hlt = -1;
        else {
            int co;
            if((co=c.orientation)==co)
                hlt = Math.round((float)dm.heightPixels / dm.density);
            else
                hlt = Math.round((float)dm.widthPixels / dm.density);
        }

        if (hlt == -1) {
            return d.c.b.a.a.f.q;
        }
        int adHeight;
        // A height of 869 gives round(130.35) = 130, so the cap is 90; a height of 300 gives 45,
        // and the later max with 50 then overrides the cap.
        int maxAdHeight = Math.min(90, Math.round((float) hlt * 0.15f));
        // Widths above 655 scale from 728x90, 633 to 655 get 81, 527 to 632 scale from 468x60, 433
        // to 526 get 68, and narrower widths scale from 320x50, e.g. 411 gives round(64.22) = 64.
        if (adWidth > 655) {
            adHeight = Math.round((adWidth / 728f) * 90);
        } else if (adWidth > 632) {
            adHeight = 81;
        } else if (adWidth > 526) {
            adHeight = Math.round((adWidth / 468f) * 60);
        } else if (adWidth > 432) {
            adHeight = 68;
        } else {
            adHeight = Math.round((adWidth / 320f) * 50);
        }
        adHeight = Math.max(Math.min(adHeight, maxAdHeight), 50);
        return new d.c.b.a.a.f(adWidth, adHeight);
    } // end getCurrentOrientationAnchoredAdaptiveBannerAdSize()

    public static void logEvent(AdManager manager, String actionType, String status) {
        try{
            // building success message
            String actionsKey = "action", adTypesKey = "adtype", statusTypesKey = "actiontype";
            String actionsVal = "ad_info", adTypesVal = actionType, statusTypesVal = status;

            String[] keys = {actionsKey, adTypesKey, statusTypesKey};
            String[] vals = {actionsVal, adTypesVal, statusTypesVal};

            PrayerTimes.shared.loadFromServer("@AdManager", keys, vals, null);
        }catch (Exception ignored){}
    }
}
