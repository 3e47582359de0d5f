package app.ui.location;

/**
 * What PrayerTimes.scheduleAlarms reports: the prayer to highlight and the two times around now.
 */
public class PrayerResult {
	/** Index in the eight computed times of the prayer to highlight; -1 when none. */
	public int index = -1;
	/** Two "Name hh:mm AM" parts joined by ";", as the widget shows them. */
	public String text = "";
}
