/*
 * Turns yearly calendar tables into month rows. loadYear reads the text stored under an ARABIC: or
 * GREGORIAN: key in PrayerTimes settings. When that entry is missing or empty, or a reload is
 * asked for, preloadYears first fills the settings from bundled asset files. The text is then
 * split into comma-separated month lines. saveYear writes such text back under the same key
 * format.
 */
package app.hijri;

import android.content.Context;

import app.ads.PrayerTimes;

public class CalendarDataLoader {
	public Context context;
	public String[][] loadYear(int year, boolean arabic, boolean reload) {
		// If anything below throws, such as a key still being missing after preloading, these
		// twelve null rows are returned.
		String[][] monthData = new String[12][];
		try {
			String cacheKey = arabic ? "ARABIC:"+year : "GREGORIAN:"+year;
			String cached = null;
			if(!reload) {
				cached = PrayerTimes.shared.getSetting(context, cacheKey);
			}
			if(cached==null || cached.length()==0) {
				preloadYears();
				cached = PrayerTimes.shared.getSetting(context, cacheKey);
			}

			String[] lines = cached.split("\n");
			// More than twelve month lines makes the call repeat with reload set, which refills
			// every year from the assets.
			if(lines.length>12)
				return loadYear(year, arabic, true);

			monthData = new String[lines.length][];
			for(int i=0; i<monthData.length; i++) {
				lines[i] = lines[i].trim();
				if(lines[i].startsWith(",")) {
					lines[i] = lines[i].substring(1);
				} else if(lines[i].endsWith(",")) {
					lines[i] = lines[i].substring(0, lines[i].length()-1);
				}
				monthData[i] = lines[i].split(",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monthData;
	}

	public final void preloadYears() {
		String yearData;
		for(int j=1980; j<2051; j++) {
			yearData = PrayerTimes.shared.readAssetFile("arabic/e2a/"+j+".txt", context);
			PrayerTimes.shared.updateSetting(context, 0, "GREGORIAN:"+j, yearData);
		}
		for(int k=1400; k<1473; k++) {
			yearData = PrayerTimes.shared.readAssetFile("arabic/a2e/"+k+".txt", context);
			PrayerTimes.shared.updateSetting(context, 0, "ARABIC:"+k, yearData);
		}
	}

	public final String saveYear(String[] dates, int year, boolean arabic) {
		String cacheKey = arabic ? "ARABIC:"+year : "GREGORIAN:"+year;
		String cacheValue = "";
		for(int j=0; j<11; j++) {
			dates[j] = dates[j].trim();
			if(dates[j].startsWith(",")) {
				dates[j] = dates[j].substring(1);
			} else if(dates[j].endsWith(",")) {
				dates[j] = dates[j].substring(0, dates[j].length()-1);
			}
			cacheValue += dates[j]+"\n";
		}
		cacheValue += dates[11];
		PrayerTimes.shared.updateSetting(context, 0, cacheKey, cacheValue);
		return cacheValue;
	}

	public CalendarDataLoader(Context context) {
		this.context = context;
	}
}
