/*
 * Shows a dialog without a title bar whose title and message are rendered from HTML, with a single
 * button, bt1, that dismisses it.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrorex.prayertime.R;

/**
 * @desc: A custom message showing Dialog
 */
public class MessageDialog extends Dialog {

    public MessageDialog(final Context context, String title, String message) {
        super(context);

        // requestWindowFeature must come before setContentView, and the views below can only be
        // found after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calendar_events);
        // Neither back nor an outside touch closes it, so bt1 is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // showing dialog

        ((TextView)findViewById(R.id.title)).setText(Html.fromHtml(title));
        ((TextView)findViewById(R.id.message)).setText(Html.fromHtml(message));

        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
