/*
 * Holds the site, day and method settings as public fields and turns them into sun times.
 * sunPosition gives declination and equation of time for a Julian date; middayTime and
 * timeForAngle call it with julianDate plus a day fraction; normalizeTime keeps every result in
 * [0, 24). Callers set latitude, timezone, julianDate and the method fields before asking for
 * times. formatTime turns an hour value into text and shows NaN as notAvailable. The constructor
 * fills methodParams once, keyed by the same index as METHOD_NAMES.
 */
package app.ui.location;

import java.util.HashMap;

/**
 * Sun-position arithmetic behind PrayerTimes.computePrayerTimes. Times are hours of local solar
 * time until computePrayerTimes shifts them to the clock; angles are degrees.
 */
public class PrayerCalculator {
	// Output forms of computePrayerTimes. TIME_FORMAT_24 is the form the app uses: "hh:mm am" or
	// "hh:mm pm" (formatTime with the suffix); TIME_FORMAT_12 drops the suffix; FORMAT_RAW gives the
	// hours as numbers; any other value gives "HH:mm".
	public static final int TIME_FORMAT_24 = 1;
	public static final int TIME_FORMAT_12 = 2;
	public static final int FORMAT_RAW = 3;

	// High-latitude handling: MODE_DEFAULT caps Fajr, Isha and an angle-based Maghrib at angle/60
	// of the night; MODE_NONE leaves them as computed.
	public static final int MODE_NONE = 0;
	public static final int MODE_DEFAULT = 1;

	// Asr shadow factor less one: the shadow is once (Shafii) or twice (Hanafi) the object's length
	// plus its noon shadow.
	public static final int SHAFII = 0;
	public static final int HANAFI = 1;

	/** Indexed by PrayerTimes.calculationMethod; index 3 is the default. */
	public static final String[] METHOD_NAMES = new String[]{
			"Muslim World League",
			"Islamic Society of North America",
			"Egyptian General Authority of Survey",
			"University of Islamic Sciences, Karachi",
			"Umm al-Qura University, Makkah",
			"Institute of Geophysics, University of Tehran",
			"Shia Ithna Ashari, Leva Institute, Qum"
	};

	/**
	 * Method index -> {Fajr angle, Maghrib-is-minutes flag, Maghrib angle or minutes after sunset,
	 * Isha-is-minutes flag, Isha angle or minutes after Maghrib}.
	 */
	public HashMap<Integer, double[]> methodParams = new HashMap<>();

	/**
	 * These defaults hold until a caller sets the fields; method 3 is METHOD_NAMES index 3.
	 */
	public int format = TIME_FORMAT_24;
	public int method = 3;
	public int juristicMethod = SHAFII;
	public int mode = MODE_DEFAULT;
	/** Minutes added to Fajr, sunrise, Dhuhr, Asr, sunset, Maghrib, Isha and midnight. */
	public int[] tuning = new int[8];
	public double latitude;
	public double longitude;
	/** Hours east of UTC. */
	public double timezone;
	/** Julian date of the day's 0h at the site's longitude. */
	public double julianDate;
	public int iterations = 1;
	/** Minutes after the sun's transit for Dhuhr. */
	public double dhuhrOffset = 0;
	/**
	 * formatTime returns this for a NaN time, such as an angle the sun never reaches on that day
	 * at that latitude.
	 */
	public String notAvailable = "-----";

	public PrayerCalculator() {
		// Keys 0 to 6 line up with METHOD_NAMES. For example, key 4 has an Isha flag of 1 and the
		// value 90, so Isha falls 90 minutes after Maghrib. Keys 5 and 6 set Maghrib by angle, 4.5
		// and 4 degrees.
		methodParams.put(0, new double[]{18, 1, 0, 0, 17});
		methodParams.put(1, new double[]{15, 1, 0, 0, 15});
		methodParams.put(2, new double[]{19.5, 1, 0, 0, 17.5});
		methodParams.put(3, new double[]{18, 1, 0, 0, 18});
		methodParams.put(4, new double[]{18.5, 1, 0, 1, 90});
		methodParams.put(5, new double[]{17.7, 0, 4.5, 0, 14});
		methodParams.put(6, new double[]{16, 0, 4, 0, 14});
	}

	public double toRadians(double degrees) {
		return degrees * Math.PI / 180.0;
	}

	public double toDegrees(double radians) {
		return radians * 180.0 / Math.PI;
	}

	/** Hours brought into [0, 24). */
	public double normalizeTime(double hours) {
		// Subtracting whole days works for any sign. For example, -1.5 gives -1.5 - 24 *
		// floor(-0.0625) = 22.5, and 49 gives 1.
		hours = hours - 24.0 * Math.floor(hours / 24.0);
		return hours < 0 ? hours + 24 : hours;
	}

	/** Hours from t1 forward to t2, wrapping past midnight. */
	public double timeDifference(double t1, double t2) {
		// For example, from 18.5 to 5.0 is 5 - 18.5 = -13.5, which normalizes to 10.5 hours.
		return normalizeTime(t2 - t1);
	}

	/** The part of the night (sunset to sunrise) allowed before sunrise or after sunset. */
	public double nightFraction(double angle) {
		// For example, an 18 degree Fajr angle allows 0.3 of the night.
		return angle / 60.0;
	}

	/**
	 * Sun's declination (degrees) and equation of time (hours) at a Julian date, from the mean
	 * anomaly and mean longitude with the first two terms of the equation of centre.
	 */
	public double[] sunPosition(double jd) {
		// d counts days from Julian date 2451545.0. g is the mean anomaly, q the mean longitude,
		// lambda the ecliptic longitude and e the obliquity, all in degrees until they are
		// converted.
		double d = jd - 2451545.0;
		double g = toRadians(357.529 + 0.98560028 * d);
		double q = 280.459 + 0.98564736 * d;
		double lambda = toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = toRadians(23.439 - 0.00000036 * d);
		double declination = toDegrees(Math.asin(Math.sin(e) * Math.sin(lambda)));
		// atan2 keeps the right ascension in the same quadrant as lambda. Dividing by 15 turns
		// degrees into hours.
		double rightAscension = toDegrees(Math.atan2(Math.cos(e) * Math.sin(lambda), Math.cos(lambda))) / 15.0;
		double equation = normalizeTime(q / 15.0 - rightAscension);
		// The equation of time stays in (-12, 12]. For example, a normalized 23.9 becomes -0.1
		// hours.
		if (equation > 12) equation -= 24;
		return new double[]{declination, equation};
	}

	/** Solar time of the sun's transit on the day, in hours. */
	public double middayTime(double dayFraction) {
		// For example, an equation of time of 0.25 hours puts the transit at 11.75.
		return normalizeTime(12 - sunPosition(julianDate + dayFraction)[1]);
	}

	/**
	 * Time at which the sun stands at the given angle: an angle over 90 is 180 minus a depression
	 * before noon (162 is 18 degrees below the horizon in the morning); otherwise a positive angle
	 * is a depression and a negative one an altitude, after noon. NaN when the sun never gets there.
	 */
	public double timeForAngle(double angle, double dayFraction) {
		double declination = toRadians(sunPosition(julianDate + dayFraction)[0]);
		double noon = middayTime(dayFraction);
		double lat = toRadians(latitude);
		// Worked case at latitude 0 with declination 0: angle 18 gives cosHour = -sin 18 = -0.309,
		// acos gives 108 degrees, which is 7.2 hours after noon. Angle 162 gives the same value,
		// but it is taken before noon, so 12 - 7.2 = 4.8, or 04:48. When |cosHour| > 1, acos gives
		// NaN.
		double cosHour = (-Math.sin(toRadians(angle)) - Math.sin(declination) * Math.sin(lat))
				/ (Math.cos(declination) * Math.cos(lat));
		double hourAngle = toDegrees(Math.acos(cosHour)) / 15.0;
		// Only angles over 90 count as morning. A small negative angle, such as the Asr altitude,
		// is still taken after noon.
		return noon + (angle > 90 ? -hourAngle : hourAngle);
	}

	/**
	 * "hh:mm am" or "hh:mm pm", rounded to the minute; hours 0 to 11 are am (0 stays 0), 12 stays
	 * 12 and is pm. Without the suffix only "hh:mm" is given.
	 */
	public String formatTime(double time, boolean noSuffix) {
		if (Double.isNaN(time)) return notAvailable;
		// Half a minute is added so that truncation rounds. For example, 13.9999 becomes 14.0083,
		// which is 14 hours and 0 minutes, shown as "02:00 pm".
		double rounded = normalizeTime(time + 0.5 / 60.0);
		int hours = (int) Math.floor(rounded);
		int minutes = (int) Math.floor((rounded - hours) * 60);
		String suffix = hours >= 12 ? "pm" : "am";
		// 12.5 stays "12:30 pm", while 23.75 becomes "11:45 pm".
		if (hours > 12) hours -= 12;
		String text = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
		return noSuffix ? text : text + " " + suffix;
	}
}
