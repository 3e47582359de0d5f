/*
 * Collects one or two trimmed text values in a modal, non-cancelable dialog and reports them
 * through a DialogCallback as a String array whose first three entries are a status, the type and
 * the index as text. Cancel dismisses first and then reports "cancelled"; OK validates and reports
 * "ok" but never dismisses, so the callback side must close the dialog.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.prayertime.R;

public class EditFieldDialog extends Dialog {
	public EditFieldDialog(final Context context, String title, final DialogCallback callback, final String type, final int index) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_other_field);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
		
		TextView tv1 = (TextView) findViewById(R.id.textViewCategory);
		TextView tv2 = (TextView) findViewById(R.id.textViewItemName);
		final EditText et1 = (EditText) findViewById(R.id.editTextCategory);
		final EditText et2 = (EditText) findViewById(R.id.editTextItemName);
		
		// type must be non-null; any value other than "category" removes the first label and
		// input, leaving only et2 to be read.
		if(!type.equals("category")) {
			((LinearLayout) tv2.getParent()).removeView(tv1);
			((LinearLayout) tv2.getParent()).removeView(et1);
		}
		
		if(type.equals("payby")) {
			tv2.setText("Pay By");
			et2.setHint("Enter new payment type");
		}
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(type.equals("category")) {
					if(et1.getText().toString().trim().length() == 0 || et2.getText().toString().trim().length() == 0) {
						Toast.makeText(context, "Field can not be empty.", Toast.LENGTH_LONG).show();
						return;
					}
					// Whitespace-only input counts as empty and fires no callback; for index 3 a
					// valid entry yields {"ok", "category", "3", category, item name}.
					callback.onResult(new String[]{"ok", type, "" + index, et1.getText().toString().trim(), et2.getText().toString().trim()});
				} else {
					if(et2.getText().toString().trim().length() == 0) {
						Toast.makeText(context, "Field can not be empty.", Toast.LENGTH_LONG).show();
						return;
					}
					callback.onResult(new String[]{"ok", type, "" + index, et2.getText().toString().trim()});
				}
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				callback.onResult(new String[]{"cancelled", type, "" + index});
			}
		});
	}
}
