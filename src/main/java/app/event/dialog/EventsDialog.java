/*
 * Lists the events for one calendar day, taken from EventStore by dayKey, under a header that
 * gives the date and its distance from today. Rows with both repeat and reminder set open an
 * EventDialog for editing, NATIONAL rows show a note dialog, and the add button opens an
 * EventDialog for a new event on that day. Add and edit results come back through onResult, which
 * reloads the list and marks it changed. On return, a changed list is reported to the caller as
 * UpdateEvent.
 */
package app.event.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

import app.ads.DialogCallback;
import app.ads.MessageDialog;

import java.util.ArrayList;

/**
 * @desc: Events Dialog
 */
public class EventsDialog extends Dialog implements DialogCallback {
    public String tag = "@AddEventDialog";
    public CalendarActivity activity;
    public ListView listView;
    public DateEventsAdapter adapter;
    public int dayKey;

    /**
     * Filled by loadEvents and shared with the adapter, so clearing and refilling it changes what
     * the list shows.
     */
    public ArrayList<EventItem> events = new ArrayList<>();

    public DialogCallback callback;
    /**
     * Set when an add or update result arrives, and read only by the return button.
     */
    public boolean eventsChanged = false;

    /**
     * Not cancelable, so the return button is the only way to close it and report changes.
     */
    public EventsDialog(final CalendarActivity context, int dayKey, DialogCallback callback) {
        super(context, R.style.w90);

        this.activity = context;
        this.callback = callback;
        this.dayKey = dayKey;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_date_events);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        loadEvents();

        // The header uses the first listed event's date; with no events, the layout's own text
        // stays.
        if(events.size()>0) {
            String date = events.get(0).date;

            ((TextView)findViewById(R.id.eventDate)).setText("Events on "+EventStore.instance.formatDate(date));
            int daysFromToday = EventCalculator.instance.daysFromToday(date);
            // A value of -3 reads "Events were 3 days ago", and 5 reads "5 days are remaining for
            // the events".
            if(daysFromToday==0) {
                ((TextView) findViewById(R.id.labelEventDateInfo)).setText("Events are on today");
            }else{
                ((TextView) findViewById(R.id.labelEventDateInfo)).setText((daysFromToday<0 ? "Events were "+(-daysFromToday)+" days ago" :
                        daysFromToday+" days are remaining for the events"));
            }
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new DateEventsAdapter(inflater, R.layout.row_date_events, events);
        listView = (ListView)findViewById(R.id.listEvents);
        listView.setAdapter(adapter);

        // One second after construction, the list scrolls toward its end.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(listView.getCount()+1);
            }
        }, 1000);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses first, then tells the caller only if something was added or updated;
                // EventsAdapter.onResult, for one, reloads the activity's events on this string.
                if(callback!=null&&eventsChanged) {
                    callback.onResult("UpdateEvent");
                }
            }
        });

        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new event takes this dialog's dayKey and that day's date from the calendar.
                new EventDialog(activity, new EventItem(EventsDialog.this.dayKey, activity.dayKeys[EventsDialog.this.dayKey], "",
                        "", "", "", false), EventsDialog.this).show();
            }
        });
    }

    /**
     * Clears first so repeated calls do not duplicate rows; only events whose eventId equals
     * dayKey and whose name is not empty are kept.
     */
    public final void loadEvents() {
        events.clear();

        for (EventItem item : EventStore.instance.events) {
            if (dayKey == item.eventId && !item.name.isEmpty()) {
                events.add(item);
            }
        }
    }

    @Override
    public void onResult(Object data) {
        try {
            if (data != null) {
                String msg = (String) data;
                // Any other reply, such as a cancel, leaves the list and eventsChanged untouched.
                if (msg.startsWith("AddEvent") || msg.startsWith("UpdateEvent")) {
                    loadEvents();
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                    eventsChanged = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inner adapter over the dialog's events list; its click handlers read the outer events and
     * activity when clicked.
     */
    public class DateEventsAdapter extends ArrayAdapter<EventItem> {
        public DateEventRowHolder holder;
        public LayoutInflater inflater;

        public DateEventsAdapter(LayoutInflater inflater, int resourceId,
                          ArrayList<EventItem> listEvents) {
            super(activity, resourceId, listEvents);

            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_date_events, null);
                holder = new DateEventRowHolder();

                holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.rowContainer);

                holder.titleView = (TextView)convertView.findViewById(R.id.c0);
                holder.arrowView = (LinearLayout)convertView.findViewById(R.id.rightArrow);

                convertView.setTag(holder);
            } else {
                holder = (DateEventRowHolder) convertView.getTag();
            }
            // The row position is stored as the container's id, which the click listeners use
            // to pick the event. It is set at each bind since rows are recycled.
            holder.rowContainer.setId(position);

            if(events!=null&&events.size()>0&&events.get(position)!=null) {
                holder.titleView.setText(events.get(position).name);

                // A row with both repeat and reminder non-empty is editable: the arrow shows, and
                // a click opens EventDialog for the event at the container's id.
                if(!events.get(position).repeat.isEmpty()&&!events.get(position).reminder.isEmpty()) {
                    holder.arrowView.setVisibility(View.VISIBLE);

                    holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                new EventDialog(activity, events.get(view.getId()), EventsDialog.this).show();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }else{
                    // INVISIBLE still reserves the arrow's space in the layout.
                    holder.arrowView.setVisibility(View.INVISIBLE);
                    if(events.get(position).notification.equals("NATIONAL")) {
                        holder.rowContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    // The note comes from the activity for the event's eventId; a
                                    // month part of "09" picks monthNames[8], "September", which
                                    // the title follows with the day part.
                                    String msg = activity.buildNoteHtml(events.get(view.getId()).eventId+"");
                                    if (msg != ""){
                                        String date = events.get(view.getId()).date;
                                        String[] dateParts = date.split("-");
                                        String[] monthNames = new String[] {
                                                "January", "February", "March",
                                                "April", "May", "June",
                                                "July", "August", "September",
                                                "October", "November", "December"
                                        };
                                        int pos = Integer.parseInt(dateParts[1]);

                                        new MessageDialog(activity, "On "+monthNames[pos-1]+" "+dateParts[2], msg).show();
                                    }
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }else{
                        // Clearing the listener stops a recycled row from keeping a handler set
                        // for an earlier event.
                        holder.rowContainer.setOnClickListener(null);
                    }
                }
            }

            return convertView;
        }

        public class DateEventRowHolder{
            public LinearLayout rowContainer;
            public TextView titleView;
            public LinearLayout arrowView;
        }
    }
}
