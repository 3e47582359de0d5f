/*
 * Binds event rows showing each event's name, its date with a short month name, and the days
 * remaining from EventCalculator, in red when that count is negative. The edit and delete buttons
 * open an EventDialog or a MessageDialog2 confirmation, each with this adapter as its callback.
 * onResult deletes a confirmed event by clearing its stored setting and dropping its row, or
 * reloads the activity's events after an update.
 */
package app.event.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorex.event.EventsActivity;
import com.alrorex.prayertime.R;

import app.ads.DialogCallback;
import app.ads.MessageDialog2;
import app.ads.PrayerTimes;

import java.util.ArrayList;

/**
 * @desc: Events list adapter
 */
public class EventsAdapter extends ArrayAdapter<EventItem> implements DialogCallback {
    public EventsActivity activity;
    public LayoutInflater inflater;
    public EventRowHolder holder;

    public ArrayList<EventItem> events;

    public EventsAdapter(EventsActivity context, LayoutInflater inflater,
                         int resourceId, ArrayList<EventItem> listEvents) {
        super(context, resourceId, listEvents);

        this.inflater = inflater;
        this.activity = context;

        this.events = listEvents;
    }

    /**
     * holder is rebound on each call, either to a new holder for a fresh row or to the tag of a
     * recycled one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_events, null);
            holder = new EventRowHolder();

            holder.nameView = (TextView)convertView.findViewById(R.id.c0);
            holder.dateView = (TextView)convertView.findViewById(R.id.c1);
            holder.daysView = (TextView)convertView.findViewById(R.id.c2);

            holder.editButton = (ImageView) convertView.findViewById(R.id.c3);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.c4);

            convertView.setTag(holder);
        } else {
            holder = (EventRowHolder) convertView.getTag();
        }
        // The buttons carry the row position as their view id, set at each bind since rows are
        // recycled. Delete ids are offset by 3423423 so the two kinds of id stay apart.
        holder.editButton.setId(position);
        holder.deleteButton.setId(3423423+position);

        // Text and listeners are set only when the list is non-empty and the entry is not null.
        if(events!=null&&events.size()>0&&events.get(position)!=null) {
            holder.nameView.setText(events.get(position).name);
            try {
                // Dates split on "-" into year, month and day; a month part of "03" picks
                // shortMonthNames[2], followed by the day part, a comma and the year part. A
                // malformed date is printed and the date text is left as it was.
                String[] dateParts = events.get(position).date.split("-");
                int pos = Integer.parseInt(dateParts[1]);
                holder.dateView.setText(EventCalculator.instance.shortMonthNames[pos-1]+" "+dateParts[2]+", "+dateParts[0]);
            }catch(Exception ex) {
                ex.printStackTrace();
            }

            int remainingDays = EventCalculator.instance.remainingDays(events.get(position).date,
                    events.get(position).repeat);
            // The colour is reset on every bind so a recycled row that was red does not stay red
            // for a non-negative count.
            holder.daysView.setTextColor(parent.getResources().getColor(R.color.text_events));
            holder.daysView.setText(remainingDays+" days");
            if(remainingDays<0) {
                holder.daysView.setTextColor(parent.getResources().getColor(R.color.text_events_red));
            }

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The clicked view's id is the row position set during binding.
                        int pos = v.getId();
                        new EventDialog(activity, events.get(pos), EventsAdapter.this).show();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The delete button of row 2 has id 3423425, which gives back 2.
                        int pos = v.getId()-3423423;
                        EventItem event = events.get(pos);
                        String date = event.date;
                        String[] dateParts = date.split("-");
                        int month = Integer.parseInt(dateParts[1]);
                        String dateVal = EventCalculator.instance.shortMonthNames[month-1]+" "+dateParts[2]+", "+dateParts[0];
                        // The position goes in as a string; onResult reads a reply starting with
                        // Yes followed by digits as the row to delete.
                        new MessageDialog2(activity, "Delete Event", EventsAdapter.this, new String[] {"No", "Yes"},
                                "Do you really want to delete the event?<br><br>"+event.name+" on "+dateVal, pos+"").show();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Kept in each row's tag so recycled rows skip the view lookups.
     */
    public class EventRowHolder{
        public TextView nameView, dateView, daysView;
        public ImageView editButton, deleteButton;
    }

    @Override
    public void onResult(Object data) {
        try {
            if(data!=null) {
                String msg = (String)data;
                if(msg.startsWith("Yes")) {
                    String val = msg.substring(3);
                    int pos = Integer.parseInt(val);
                    EventItem event = events.get(pos);
                    String key = "EVENT|"+event.date+"|"+event.name;
                    PrayerTimes.shared.updateSetting(activity, 1, key, "");
                    events.remove(pos);
                    notifyDataSetInvalidated();
                }else if(msg.startsWith("UpdateEvent")) {
                    activity.loadEvents();
                    notifyDataSetInvalidated();
                }else{
                    return;
                }

                notifyDataSetInvalidated();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
