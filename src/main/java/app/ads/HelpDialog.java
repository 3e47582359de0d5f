/*
 * Shows the help layout as a full-screen, title-less dialog that ignores outside touches and
 * closes only through its return button or the back key.
 */
package app.ads;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

public class HelpDialog extends Dialog {
	public HelpDialog(CalendarActivity activity) {
		super(activity, R.style.full_screen_dialog);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_help);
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
	 * Needed because setCancelable(false) makes the default back handling ignore the key; this
	 * override dismisses directly.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}
}
