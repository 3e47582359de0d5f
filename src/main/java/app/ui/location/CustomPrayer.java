package app.ui.location;

/**
 * One prayer's custom setting, stored as "fixed;daltara;label;offsetMinutes;time" under
 * PRAYERTIMES_CUSTOMIZED_INFO_ plus the row index (Fajr, Dhuhr, Asr, Magrib, Isha).
 */
public class CustomPrayer {
	/** When set, time replaces the computed time. */
	public boolean isFixed = false;
	/** When set, this prayer's adhan is muted (DaltaraPlayer skips it) and the row shows the silent icon. */
	public boolean daltaraEnabled = false;
	/** The offset as the settings row shows it. */
	public String label = "+ 00 mins";
	/** Minutes added to the computed time. */
	public int offsetMinutes = 0;
	/** The fixed time, "hh:mm AM" or "hh:mm PM"; buildCustomPrayers starts it at the computed time. */
	public String time = "";
}
