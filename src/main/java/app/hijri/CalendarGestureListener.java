/*
 * Passes the context to GestureTouchListener's constructor and stores the activity in a final
 * field; no gesture handling is added here.
 */
package app.hijri;

import android.content.Context;

import com.alrorex.prayertime.CalendarActivity;

import app.ads.GestureTouchListener;

/**
 * Gesture listener that only keeps a reference to the calendar activity.
 */
public class CalendarGestureListener extends GestureTouchListener {
    public final CalendarActivity activity;

    public CalendarGestureListener(CalendarActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }
}
