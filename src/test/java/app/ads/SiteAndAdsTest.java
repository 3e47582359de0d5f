/*
 * Robolectric tests that run CalendarActivity against a local SiteServer. setUp resets the shared
 * singletons, points PrayerTimes at the server, stores the Dhaka settings, sets a "bd" SIM and
 * grants location. Each test then starts the activity, waits for the server's answers while
 * pumping the main looper, and checks the stored settings, the dialogs and the AdManager state.
 * The tests cover the update prompt, synced calendar notes, the banner and interstitial flow, and
 * the two purchase states.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.event.dialog.EventsDialog;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SiteAndAdsTest {
    // Dhaka, method 3, settings complete (saved)
    static final String SETTINGS = "21600000,3,Bangladesh,Dhaka,23.8103,90.4125,1,-1,10,1";
    Context ctx;
    SiteServer site;
    /**
     * start() replaces it with a new activity each time, so a test that starts twice holds only
     * the second one.
     */
    CalendarActivity a;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // the shared objects outlive a test
        PrayerTimes.shared = new PrayerTimes();
        // The update checker and ad manager are reset too, and the interstitial is dropped, so no
        // ad or update state carries over from an earlier test.
        UpdateChecker.instance = new UpdateChecker();
        AdManager.instance.reset();
        AdManager.instance.interstitialAd = null;
        // Each test gets a fresh server, and tearDown stops it.
        site = SiteServer.start(0);
        PrayerTimes.shared.siteUrl = site.url();
        PrayerTimes.shared.updateSetting(ctx, 0, "prayer_time_settings", SETTINGS);
        // The SIM country "bd" agrees with the stored country, Bangladesh.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimCountryIso("bd");
        // Location is granted by default; the update test denies it first so that the disclosure
        // appears.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    void start() {
        // setup() drives the launch intent through create, start and resume; the idle that follows
        // runs whatever those steps posted.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        a = Robolectric.buildActivity(CalendarActivity.class, launch).setup().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the site's answers have come back. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about 5 seconds in all. The main looper is idled
        // on each round so that callbacks posted from the server's answers can run. The final
        // assert fails the test when time runs out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    String setting(String key) {
        return PrayerTimes.shared.getSetting(ctx, key);
    }

    String title() {
        return ((TextView) a.findViewById(R.id.monthTitle1)).getText().toString();
    }

    View find(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any part of the text and ignores case, so "Close" also finds a
        // longer label that contains it.
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    Dialog adDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is showing and has a Close button counts as the ad; anything else
            // gives null.
            if (d.isShowing() && find(d, "Close") != null) return d;
        }
        return null;
    }

    @Test
    public void newerVersionOnSiteBringsUpdateDialogAndUpdateOpensItsUri() throws Exception {
        // the site's own data name the app's version: the disclosure stays until its Return asks for location
        shadowOf((Application) ctx).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        await(() -> setting("BANNER_AD_WAIT_TIME") != null);
        Dialog disclosure = PrayerTimes.shared.dialog;
        assertEquals("Disclosure", ((TextView) disclosure.findViewById(R.id.title)).getText().toString());
        assertTrue(disclosure.isShowing());
        find(disclosure, "Return").performClick();
        // Return requests both location permissions; entry 1 of the request is the fine one.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The second start has location granted and a site version the app treats as newer, so the
        // update dialog shows this time.
        site.version = 49;
        start();
        await(() -> PrayerTimes.shared.dialog != null && PrayerTimes.shared.dialog.isShowing());
        Dialog d = PrayerTimes.shared.dialog;
        assertEquals("Update App", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.message)).getText().toString().startsWith("A new version"));
        // the ad timing the site sent is kept
        assertEquals("60000", setting("BANNER_AD_WAIT_TIME"));
        assertEquals("300000", setting("INTERSTITIAL_AD_WAIT_TIME"));
        assertEquals("2", setting("MIN_INTERSTITIAL_ATTEMPT_COUNT"));

        // bt2, the update button, opens the store page and closes the dialog.
        d.findViewById(R.id.bt2).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.alrorex.prayertime", open.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void notesFromSiteReplaceTheCountrysNotesAndShowOnTheirDay() throws Exception {
        PrayerTimes.shared.updateSetting(ctx, 0, "is_arabic", "0");
        // A stale note for the same country, which the site's notes must remove.
        PrayerTimes.shared.updateSetting(ctx, 0, "CE:Bangladesh:2026-12-01", "[\"Withdrawn;;note\"]");
        // a first start before the settings are saved keeps only the sync time; after Save a new
        // start, with nothing changed since that time, still brings all the notes
        PrayerTimes.shared.updateSetting(ctx, 0, "prayer_time_settings", SETTINGS.replace(",10,", ",0,"));
        start();
        await(() -> setting("UPDATED_CALENDAR_TIME") != null);
        // The saved settings are restored before the second start, which is the start that brings
        // the notes.
        PrayerTimes.shared.updateSetting(ctx, 0, "prayer_time_settings", SETTINGS);
        start();
        await(() -> setting("CE:Bangladesh:2026-12-16") != null);
        assertEquals("2026-01-04 09:00:00", setting("UPDATED_CALENDAR_TIME"));
        assertEquals("[\"Victory Day;;Public holiday\"]", setting("CE:Bangladesh:2026-12-16"));
        // The old day's note is gone, so the site's list replaces the country's notes rather than
        // adding to them.
        assertNull(setting("CE:Bangladesh:2026-12-01"));

        // to December 2026 with the arrows
        Calendar now = Calendar.getInstance();
        // The number of months from now to December 2026, which is month index 11. For example,
        // from March 2025 it is 2026 * 12 + 11 - (2025 * 12 + 2) = 21 taps on the right arrow; a
        // negative count means taps on the left arrow.
        int months = 2026 * 12 + 11 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        // Stepping by the sign lets i reach months in either direction, and a count of zero skips
        // the loop.
        for (int i = 0; i != months; i += Integer.signum(months)) {
            // onResult takes the arrow's id as a string, the same path a tap on the arrow takes.
            a.onResult("" + (months > 0 ? R.id.rightArrow : R.id.leftArrow));
        }
        // firstMonthDayIndex is the cell of day 1, so adding 15 gives December 16.
        a.dayCellLayouts[a.firstMonthDayIndex + 15].performClick();
        EventsDialog day = (EventsDialog) ShadowDialog.getLatestDialog();
        assertEquals("Victory DayPublic holiday", day.events.get(0).name);
        assertEquals("NATIONAL", day.events.get(0).notification);
    }

    @Test
    public void bannerShowsAndButtonsGoThroughTheInterstitial() throws Exception {
        start();
        await(() -> site.adInfo.contains("banner loaded"));
        FrameLayout box = a.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, box.getVisibility());

        // the first tap starts loading, then each tap counts until the threshold shows the ad;
        // every tap still turns the month
        int taps = 1 + AdManager.instance.attemptThreshold;
        for (int i = 1; i <= taps; i++) {
            assertNull(adDialog());
            String before = title();
            a.findViewById(R.id.rightArrow).performClick();
            assertNotEquals(before, title());
            idle();
        }
        Dialog ad = adDialog();
        await(() -> site.adInfo.contains("intersti loaded") && site.adInfo.contains("intersti showed"));
        // Once shown, the interstitial is cleared from AdManager.
        assertNull(AdManager.instance.interstitialAd);
        find(ad, "Close").performClick();
        idle();
        assertFalse(ad.isShowing());

        // after the show a fresh ad is loaded, and the taps go on doing their job
        String before = title();
        a.findViewById(R.id.rightArrow).performClick();
        assertNotEquals(before, title());
        // The next tap starts loading a replacement, so the count begins again.
        assertTrue(AdManager.instance.isInterstitialLoading);
    }

    @Test
    public void aRecentInterstitialClickHoldsBackTheLoadedAd() throws Exception {
        start();
        // One tap starts the interstitial load.
        a.findViewById(R.id.rightArrow).performClick();
        await(() -> AdManager.instance.isInterstitialReady);
        // A click time of now counts as recent, so reaching the threshold still shows no ad.
        PrayerTimes.shared.updateSetting(ctx, 0, "CLICKED_TIME_INTERSTITIAL", "" + System.currentTimeMillis());
        for (int i = 0; i < AdManager.instance.attemptThreshold; i++) {
            a.findViewById(R.id.rightArrow).performClick();
            idle();
        }
        assertNull(adDialog());
    }

    @Test
    public void adFreeFlowEndsUnpaidAndAdsStay() throws Exception {
        start();
        await(() -> site.adInfo.contains("banner loaded"));
        // The purchase attempt ends with status "0". The banner, the ad-free button and the
        // daltaraEnabled flag all stay as before.
        a.findViewById(R.id.btnAdfree).performClick();
        await(() -> setting("PURCHASE_STATUS") != null);
        idle();
        assertEquals("0", setting("PURCHASE_STATUS"));
        assertTrue(PrayerTimes.shared.daltaraEnabled);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAdfree).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void purchaseStatus7HidesAdsAndButtonsActAtOnce() throws Exception {
        // Stored before start(), so the activity reads it on its first pass.
        PrayerTimes.shared.updateSetting(ctx, 0, "PURCHASE_STATUS", "7");
        start();
        await(() -> setting("BANNER_AD_WAIT_TIME") != null);
        assertFalse(PrayerTimes.shared.daltaraEnabled);
        assertEquals(View.GONE, a.findViewById(R.id.btnAdfree).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adViewContainer).getVisibility());
        assertNull(AdManager.instance.bannerView);

        String before = title();
        a.findViewById(R.id.rightArrow).performClick();
        assertNotEquals(before, title());
        // With ads hidden, taps never start an interstitial load.
        assertFalse(AdManager.instance.isInterstitialLoading);
    }
}
