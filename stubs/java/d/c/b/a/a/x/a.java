// Stand-in for the ads SDK's interstitial ad (obfuscated name d.c.b.a.a.x.a): no ad network; a load
// hands a placeholder to the load callback, and showing it opens a full-screen dialog with the
// word "Ad" and a Close button, reported through the full-screen callback.
package d.c.b.a.a.x;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import d.c.b.a.a.e;
import d.c.b.a.a.k;
import d.c.b.a.a.l;

public class a {
    public k callback;

    /* Loads like a network request: the callback hears later on the main thread. */
    public static void a(Context context, final String adUnitId, e request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a null or empty ad unit id fails here, and the context and request are
                // ignored; the ads SDK sends the request with each load and can also fail on a
                // network error or when no ad is available.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    loadCallback.a(new l(1, "No ad unit id"));
                } else {
                    loadCallback.b(new a());
                }
            }
        });
    }

    public void b(k callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) callback.b(new d.c.b.a.a.a(2, "No activity to show the ad in"));
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(0xFF607D8B);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        page.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        page.addView(close);
        dialog.setContentView(page);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                if (callback != null) callback.c();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (callback != null) callback.a();
            }
        });
        dialog.show();
    }
}
