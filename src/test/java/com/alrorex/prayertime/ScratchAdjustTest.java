package com.alrorex.prayertime;

import static org.junit.Assert.*;
import android.content.Context;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.ads.PrayerTimes;
import app.hijri.HijriCalendarModel;

@RunWith(RobolectricTestRunner.class)
public class ScratchAdjustTest {
    Context ctx;
    String snap() {
        StringBuilder b = new StringBuilder();
        for (int y = 1444; y <= 1454; y++) b.append(PrayerTimes.shared.getSetting(ctx, "ARABIC:" + y)).append("\n#\n");
        for (int y = 2022; y <= 2032; y++) b.append(PrayerTimes.shared.getSetting(ctx, "GREGORIAN:" + y).replace(",\n", "\n").replaceAll(",$", "")).append("\n#\n");
        return b.toString();
    }
    void consistent(String label) {
        Map<String, String> h2g = new HashMap<>();
        for (int y = 1444; y <= 1454; y++) {
            String[] lines = PrayerTimes.shared.getSetting(ctx, "ARABIC:" + y).split("\n");
            assertEquals(12, lines.length);
            for (int m = 0; m < 12; m++) { String[] d = lines[m].split(","); for (int i = 0; i < d.length; i++) h2g.put(y + "-" + (m + 1) + "-" + (i + 1), d[i]); }
        }
        int bad = 0;
        for (int y = 2023; y <= 2031; y++) {
            String[] lines = PrayerTimes.shared.getSetting(ctx, "GREGORIAN:" + y).split("\n");
            assertEquals(12, lines.length);
            for (int m = 0; m < 12; m++) { String[] d = lines[m].split(",");
                assertEquals(label + " len " + y + "-" + (m+1), java.time.YearMonth.of(y, m + 1).lengthOfMonth(), d.length);
                for (int i = 0; i < d.length; i++) { String g = y + "-" + (m + 1) + "-" + (i + 1); if (!g.equals(h2g.get(d[i]))) { if (bad++ < 3) System.out.println(label + " mismatch " + g + " -> " + d[i] + " -> " + h2g.get(d[i])); } } }
        }
        assertEquals(label, 0, bad);
    }
    @Test public void adjust() {
        ctx = RuntimeEnvironment.getApplication();
        HijriCalendarModel m = HijriCalendarModel.instance;
        m.initialize(ctx, true);
        String orig = snap();
        consistent("orig");
        int[][] cases = {{1446, 7}, {1449, 3}, {1446, 5}, {1448, 8}, {1447, 0}, {1448, 11}};
        for (int[] c : cases) {
            m.hijriYear = c[0]; m.hijriMonth = c[1];
            int len = PrayerTimes.shared.getSetting(ctx, "ARABIC:" + c[0]).split("\n")[c[1]].split(",").length;
            if (len == 29) { m.hijriYear = c[0]; m.hijriMonth = c[1]; m.loadHijriGrid(); consistent("plus " + c[0] + "-" + c[1]);
                m.hijriYear = c[0]; m.hijriMonth = c[1]; m.removeHijriDay(); }
            else { m.removeHijriDay(); consistent("minus " + c[0] + "-" + c[1]); m.hijriYear = c[0]; m.hijriMonth = c[1]; m.loadHijriGrid(); }
            consistent("back " + c[0] + "-" + c[1]);
            assertEquals("roundtrip " + c[0] + "-" + c[1], orig, snap());
        }
    }
}
