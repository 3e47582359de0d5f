/*
 * Starts a SiteServer, points PrayerTimes.shared at its URL, sets the SIM country to bd and builds
 * whatever activity the launcher intent names. It checks that this is CalendarActivity and that
 * all eight times read as hh:mm AM or PM. It then draws the window into a bitmap and writes it as
 * a PNG. The finally block stops the server even when an assertion fails.
 */
package com.alrorex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ads.PrayerTimes;
import site.SiteServer;

/**
 * The app's start (README): the site stand-in comes up, the launcher intent of the manifest starts
 * its activity, and a screenshot of the first screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        SiteServer site = SiteServer.start(0);
        try {
            PrayerTimes.shared.siteUrl = site.url();
            Context ctx = RuntimeEnvironment.getApplication();
            shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimCountryIso("bd");
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // The class is read from the intent's component, so a launcher pointing elsewhere
            // fails the assertion below.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads a second of real time to post back, and the
            // second idle runs what they posted.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(CalendarActivity.class, launcher);
            CalendarActivity calendar = (CalendarActivity) activity;
            assertTrue(calendar.firstMonthDayIndex >= 0);
            for (int i = 0; i < 8; i++) assertTrue(calendar.prayerTimeViews[i].getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

            View decor = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes the draw produce real pixels; at w360dp-h720dp-xhdpi the
            // window is about 720 by 1440 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            site.stop();
        }
    }
}
