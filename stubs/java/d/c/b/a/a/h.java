// Stand-in for the ads SDK's banner view (obfuscated name d.c.b.a.a.h): no ad network; a load
// fills the view with a plain placeholder (a solid box with the word "Ad") of the set size and
// reports to the listener set at that time.
package d.c.b.a.a;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class h extends FrameLayout {
    public String adUnitId;
    public f adSize;
    public c_2 listener;

    public h(Context context) {
        super(context);
    }

    /**
     * The id can be set again here, while the SDK's banner throws IllegalStateException when its
     * ad unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(f adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /* Loads like a network request: the result arrives later on the main thread. */
    public void a(e request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing id or size is reported to the listener as a load failure with code 1,
                // while the SDK's banner throws IllegalStateException from the load call.
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null || adSize.width <= 0 || adSize.height <= 0) {
                    if (listener != null) listener.c(new l(1, "No ad unit id or ad size"));
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView box = new TextView(getContext());
                box.setText("Ad");
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.WHITE);
                box.setBackgroundColor(0xFF607D8B);
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.G();
                    }
                });
                removeAllViews();
                addView(box, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
                if (listener != null) listener.f();
            }
        });
    }
}
