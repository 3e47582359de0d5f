/*
 * Shows a non-cancelable message dialog with up to three text buttons labelled from items; a tap
 * passes the button text, with suffix appended when non-null, to the callback and then dismisses.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.prayertime.R;

public class MessageDialog2 extends Dialog {
	public MessageDialog2(final Context context, String title, final DialogCallback callback, final String[] items, String message, final String suffix) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.btnPanel);
		((TextView) findViewById(R.id.message)).setText(Html.fromHtml(message));
		TextView tvs[] = new TextView[] {
			(TextView) findViewById(R.id.bt1), 
			(TextView) findViewById(R.id.bt2), 
			(TextView) findViewById(R.id.bt3)
		};
		
		// Items past the third are ignored and unused button views are removed; e.g. items
		// {"Yes","No"} with suffix ":2" drops bt3, and tapping No reports "No:2".
		for(int i = 0; i < 3; i++) {
			if(i < items.length) {
				tvs[i].setText(items[i]);
				tvs[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(callback != null) {
							// Without a suffix the callback gets the CharSequence itself, not a
							// String.
							if(suffix == null) {
								callback.onResult(((TextView) v).getText());
							} else {
								if(callback != null) {
									callback.onResult(((TextView) v).getText() + suffix);
								}
							}
						}
						dismiss();
					}
				});
			} else {
				ll.removeView(tvs[i]);
			}
		}
	}
}
