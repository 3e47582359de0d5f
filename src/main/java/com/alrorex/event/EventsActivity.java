/*
 * Shows stored events in a list under a label with today's date, a banner and a back button. The
 * screen is set up in onCreate, which then calls loadEvents. loadEvents reads rows whose key
 * starts with EVENT| from the key-value table and turns each into an EventItem. The key is split
 * on '|' to give the date at index 1 and the name at index 2. The value is split into three or
 * four fields, and having a fourth sets the last EventItem argument. A same-named entry is dropped
 * when the new row's date is later.
 */
package com.alrorex.event;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.prayertime.R;

import app.event.dialog.EventCalculator;
import app.event.dialog.EventItem;
import app.event.dialog.EventsAdapter;
import app.ads.AdManager;
import app.ads.PrayerTimes;
import app.core.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class EventsActivity extends Activity {

    public String tag = "@EventsActivity";
    public ListView eventsList;

    public void loadEvents() {
        try {
            // Emptied first, so a reload after the last event is deleted shows no stale rows.
            this.eventsList.setAdapter(null);
            DatabaseHelper db = new DatabaseHelper(this);

            String sql = "SELECT * FROM key_value_pairs WHERE keyname LIKE 'EVENT|%'";
            // Every row matching the LIKE pattern is read.
            Cursor cursor = db.query(sql);
            // With no matching rows the adapter stays null from the reset above, so the list is
            // empty.
            if (cursor.getCount() > 0) {
                ArrayList<EventItem> events = new ArrayList<EventItem>();
                while (cursor.moveToNext()) {
                    try {
                        // The '|' is escaped because split takes a regex, where a bare | means
                        // alternation.
                        String[] baseArray = cursor.getString(0).split("\\|");
                        String[] dataArray = cursor.getString(1).split("\\|");

                        // Replace an earlier entry of the same event by this one
                        for (int i = 0; i < events.size(); i++) {
                            // Only the first same-named entry for which isLaterDate holds is
                            // removed. Entries it returns false for stay, so one name can appear
                            // more than once.
                            if (baseArray[2].equals(events.get(i).name)) {
                                if (EventCalculator.instance.isLaterDate(baseArray[1], events.get(i).date)) {
                                    events.remove(i);
                                    break;
                                }
                            }
                        }

                        // A key or value with too few '|' fields throws an index error here or in
                        // the name check. The inner catch logs it and skips only that row.
                        EventItem item = new EventItem(99,
                                baseArray[1],
                                baseArray[2],
                                dataArray[0],
                                dataArray[1],
                                dataArray[2], dataArray.length == 4
                        );

                        events.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                EventsAdapter adapter = new EventsAdapter(this, (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.row_events, events);
                this.eventsList.setAdapter(adapter);
                // The one-second delay lets the new adapter lay out its rows before scrolling.
                this.eventsList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Aiming one past the last position leaves the list scrolled to its end.
                        eventsList.smoothScrollToPosition(eventsList.getCount() + 1);
                    }
                }, 1000);
            }

            // These are skipped if an exception is thrown above.
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        AdManager.instance.showBanner(this, PrayerTimes.shared.daltaraEnabled);

        this.eventsList = findViewById(R.id.listEvents);

        Calendar currentDate = Calendar.getInstance();

        // The pattern gives the full weekday and month names, a two-digit day and a four-digit
        // year.
        String label = "Today: " + PrayerTimes.shared.formatDate(currentDate, "EEEE, MMMM dd, yyyy");

        TextView labelToday = findViewById(R.id.labelToday);
        labelToday.setText(label);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list is built only here and is not reloaded in onResume.
        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrayerTimes.shared.hideSystemUi(this);
        // The banner is requested again on each return to the screen, not only at creation.
        AdManager.instance.showBanner(this, PrayerTimes.shared.daltaraEnabled);
    }
}
