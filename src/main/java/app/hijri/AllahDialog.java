package app.hijri;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

/**
 * Full-screen page with the Allah artwork, like HelpDialog; Return and back close it.
 */
public class AllahDialog extends Dialog {
	public AllahDialog(CalendarActivity activity) {
		super(activity, R.style.full_screen_dialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_allah);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * setCancelable(false) would otherwise ignore back; back and Return both close.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}
}
