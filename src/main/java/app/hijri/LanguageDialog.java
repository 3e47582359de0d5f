/*
 * Builds a small dialog from dialog_language and reports the choice through DialogCallback. The
 * button for the current calendar is marked and only closes the dialog. The other button sends the
 * calendar title's id as a string, and Go sends the typed year. Each button dismisses the dialog
 * before calling back.
 */
package app.hijri;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorex.prayertime.R;

import app.ads.DialogCallback;

/**
 * Calendar type and year jump, opened by a long press on the month title. Choosing the other
 * calendar reports the title's id, as a tap on the title does; Go reports {"JumpYear", year}.
 */
public class LanguageDialog extends Dialog {
	public LanguageDialog(Context context, final DialogCallback callback, final boolean isArabic) {
		super(context);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_language);

		// The shown calendar is marked; only the other one switches
		TextView current = (TextView) findViewById(isArabic ? R.id.btnHijri : R.id.btnGregorian);
		TextView other = (TextView) findViewById(isArabic ? R.id.btnGregorian : R.id.btnHijri);
		current.setBackgroundColor(0xFFB2DFDB);
		current.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		other.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				callback.onResult("" + R.id.calendar_title);
			}
		});

		// The years CalendarActivity accepts for the shown calendar
		final EditText yearInput = (EditText) findViewById(R.id.editYear);
		yearInput.setHint(isArabic ? "Year 1400 - 1471" : "Year 1980 - 2050");
		findViewById(R.id.btnGo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// The text is only trimmed, so an empty or out-of-range year reaches the callback
				// exactly as typed.
				callback.onResult(new String[] { "JumpYear", yearInput.getText().toString().trim() });
			}
		});
	}
}
