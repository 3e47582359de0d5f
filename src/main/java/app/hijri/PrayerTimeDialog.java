/*
 * Fills a full-screen dialog from the shared HijriCalendarModel instance: the title comes from
 * model.title, followed by a header row and one row per entry of model.dayTimes, each row built by
 * addRow from equal-width cells.
 */
package app.hijri;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.prayertime.R;

/**
 * Full-screen table of the shown month's prayer times, a row a day from
 * HijriCalendarModel.dayTimes; Return and back close it.
 */
public class PrayerTimeDialog extends Dialog {
	/**
	 * Gives the column order: times[j] in every row sits under NAMES[j].
	 */
	public static final String[] NAMES = { "Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha", "Midnight" };

	public PrayerTimeDialog(Context context) {
		super(context, R.style.full_screen_dialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prayer_time);
		// Applied after setContentView so that the window fills the screen instead of wrapping its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		HijriCalendarModel model = HijriCalendarModel.instance;
		((TextView) findViewById(R.id.title)).setText(model.title);

		// Row i holds day i + 1 of the shown month, in the calendar the grid shows
		LinearLayout list = (LinearLayout) findViewById(R.id.listPrayerTimes);
		addRow(list, "Day", NAMES, 0xFFB2DFDB);
		for (int i = 0; i < model.dayTimes.length; i++) {
			// Rows alternate by index: day 1 white, day 2 grey, day 3 white.
			addRow(list, "" + (i + 1), model.dayTimes[i], i % 2 == 0 ? Color.WHITE : 0xFFECEFF1);
		}

		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * times must hold at least NAMES.length entries; any extra entries are ignored, and toString
	 * lets any object be shown.
	 */
	public final void addRow(LinearLayout list, String day, Object[] times, int color) {
		LinearLayout row = new LinearLayout(getContext());
		row.setBackgroundColor(color);
		row.addView(cell(day));
		for (int j = 0; j < NAMES.length; j++) {
			row.addView(cell(times[j].toString()));
		}
		list.addView(row);
	}

	public final TextView cell(String text) {
		TextView view = new TextView(getContext());
		// Width 0 with weight 1 shares the row equally, so the day column and the eight time
		// columns each get one ninth.
		view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 6, 0, 6);
		view.setTextSize(10);
		view.setTextColor(0xFF212121);
		view.setText(text);
		return view;
	}
}
