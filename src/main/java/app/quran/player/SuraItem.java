/*
 * One sura row's display text, file id and downloaded flag.
 */
package app.quran.player;

public class SuraItem {
	public String title = "";
	public String duration = "Duration: 00:00";
	public String fileId = "";
	public String size = "";
	public boolean downloaded = false;
}
