/*
 * Reuses HelpDialog's window with the dialog_allah layout, and its Return button only dismisses.
 */
package app.hijri;

import android.view.View;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

import app.ads.HelpDialog;

/**
 * Full-screen page with the Allah artwork: HelpDialog's page with its own layout; Return and back
 * close it.
 */
public class AllahDialog extends HelpDialog {
	public AllahDialog(CalendarActivity activity) {
		super(activity);
		// setContentView replaces any content HelpDialog set, and it has to run before
		// findViewById can find btnReturn.
		setContentView(R.layout.dialog_allah);

		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
