/*
 * Shows a non-cancelable form for adding or editing one event on a fixed date, and writes the
 * result both to settings and to the in-memory EventStore list. The constructor inflates the
 * layout, builds the spinner's name list and wires the repeat radios and toggles. When the passed
 * event has a name, it also restores that event's repeat, reminder and notification codes into the
 * controls. bt1 deletes the event, and bt2 validates it and saves it under the key EVENT|date|name
 * with the value repeat|reminder|notification. Both buttons then dismiss the dialog and report
 * UpdateEvent to the callback.
 */
package app.event.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.ads.DialogCallback;
import app.ads.PrayerTimes;
import com.alrorex.prayertime.R;

import java.util.ArrayList;

public class EventDialog extends Dialog {
    /**
     * Receives onResult("UpdateEvent") after either button closes the dialog; it may be null, and
     * each call checks for that.
     */
    public DialogCallback listener;
    public Context context;
    
    /**
     * This is the event being added or edited; an empty name means a new event on event.date.
     */
    public EventItem event;
    /**
     * These are the spinner choices: seven preset names, plus the edited event's name when it is
     * not already among them.
     */
    public ArrayList<String> eventNames = new ArrayList<String>();

    public EditText eventNameInput;
    public RadioButton neverRadio;
    public RadioButton yearRadio;
    public RadioButton monthRadio;
    public RadioButton weekRadio;
    public RadioButton everyDaysRadio;
    public RadioButton afterDaysRadio;
    public EditText everyDaysInput;
    public EditText afterDaysInput;
    public EditText reminderDaysInput;
    public CheckBox reminderCheckBox;
    public CheckBox notificationCheckBox;
    public Spinner eventNameSpinner;

    public EventDialog(Context context, EventItem eventItem, DialogCallback listener_) {
        super(context, R.style.w90);
        this.context = context;
        event = eventItem;
        listener = listener_;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_add_event);
        // Neither outside touches nor the back key close the dialog, so it closes only through bt1
        // or bt2.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        try {
            ((TextView) findViewById(R.id.eventDate)).setText(EventStore.instance.formatDate(eventItem.date));

            String[] arr = new String[]{
                    "Birthday",
                    "Marriage Anniversary",
                    "Pubic Hairshave",
                    "Visa Expiration",
                    "Passport Expiration",
                    "Akama Expiration",
                    "Home Coming"
            };
            
            // The bound of 7 matches the preset array's length.
            for (int i = 0; i < 7; i++) {
                eventNames.add(arr[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        eventNameInput = (EditText) findViewById(R.id.tfEventName);
        neverRadio = (RadioButton) findViewById(R.id.radioNever);
        yearRadio = (RadioButton) findViewById(R.id.radioEveryYear);
        monthRadio = (RadioButton) findViewById(R.id.radioEveryMonth);
        weekRadio = (RadioButton) findViewById(R.id.radioEveryWeek);
        everyDaysRadio = (RadioButton) findViewById(R.id.radioEvery_Days);
        afterDaysRadio = (RadioButton) findViewById(R.id.radioAfter_Days);
        everyDaysInput = (EditText) findViewById(R.id.tfEvery_Days);
        afterDaysInput = (EditText) findViewById(R.id.tfAfter_Days);
        reminderDaysInput = (EditText) findViewById(R.id.tfRemind_Days);
        reminderCheckBox = (CheckBox) findViewById(R.id.checkboxReminder);
        notificationCheckBox = (CheckBox) findViewById(R.id.checkboxNotification);
        // Each radio listener clears all six repeat radios and then checks its own, so only one
        // repeat choice stays selected.
        neverRadio.setOnClickListener(new NeverRadioListener(EventDialog.this));
        yearRadio.setOnClickListener(new YearRadioListener(EventDialog.this));
        monthRadio.setOnClickListener(new MonthRadioListener(EventDialog.this));
        weekRadio.setOnClickListener(new WeekRadioListener(EventDialog.this));
        everyDaysRadio.setOnClickListener(new EveryDaysRadioListener(EventDialog.this));
        afterDaysRadio.setOnClickListener(new AfterDaysRadioListener(EventDialog.this));

        findViewById(R.id.labelNever).setOnClickListener(new NeverLabelListener(EventDialog.this));
        findViewById(R.id.labelEveryYear).setOnClickListener(new YearLabelListener(EventDialog.this));
        findViewById(R.id.labelEveryMonth).setOnClickListener(new MonthLabelListener(EventDialog.this));
        findViewById(R.id.labelEveryWeek).setOnClickListener(new WeekLabelListener(EventDialog.this));
        findViewById(R.id.containerEvery_Days).setOnClickListener(new EveryDaysLabelListener(EventDialog.this));
        findViewById(R.id.containerAfter_Days).setOnClickListener(new AfterDaysLabelListener(EventDialog.this));
        findViewById(R.id.containerReminder).setOnClickListener(new ReminderToggleListener(EventDialog.this));
        findViewById(R.id.containerNotification).setOnClickListener(new NotificationToggleListener(EventDialog.this));

        try {
            // A new event starts with bt1 relabelled Back and Never preselected.
            if (eventItem.name.isEmpty()) {
                ((TextView) findViewById(R.id.bt1)).setText("Back");
                neverRadio.setChecked(true);
            } else {
                String eventName = eventItem.name;
                // Appending a custom name lets the spinner select it further down.
                if (!eventNames.contains(eventName)) {
                    eventNames.add(eventName);
                }
                
                eventNameInput.setText(eventName);

                // Repeat codes map to the radios, and an unrecognised code leaves every radio
                // cleared; EVERY:n and AFTER:n also put n in their day box.
                clearRadioSelection();
                if (eventItem.repeat.equals("NEVER")) {
                    neverRadio.setChecked(true);
                } else if (eventItem.repeat.equals("YEAR")) {
                    yearRadio.setChecked(true);
                } else if (eventItem.repeat.equals("MONTH")) {
                    monthRadio.setChecked(true);
                } else if (eventItem.repeat.equals("WEEK")) {
                    weekRadio.setChecked(true);
                } else if (eventItem.repeat.startsWith("EVERY:")) {
                    everyDaysRadio.setChecked(true);
                    String[] arr = eventItem.repeat.split(":");
                    everyDaysInput.setText(arr[1]);
                } else if (eventItem.repeat.startsWith("AFTER:")) {
                    afterDaysRadio.setChecked(true);
                    String[] arr = eventItem.repeat.split(":");
                    afterDaysInput.setText(arr[1]);
                }
                // A REMINDER:n code checks the reminder box and fills in n, while NONE leaves the
                // box unchecked.
                if (!eventItem.reminder.isEmpty() && eventItem.reminder.startsWith("REMINDER:")) {
                    reminderCheckBox.setChecked(true);
                    String[] arr = eventItem.reminder.split(":");
                    reminderDaysInput.setText(arr[1]);
                }
                if (!eventItem.notification.isEmpty() && eventItem.notification.equals("NOTIFICATION")) {
                    notificationCheckBox.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String eventName = eventItem.name;

        eventNameSpinner = (Spinner) findViewById(R.id.spinner_eventsName);
        ArrayAdapter adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, eventNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventNameSpinner.setAdapter(adapter);
        eventNameSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(EventDialog.this));

        findViewById(R.id.dropDownBtn).setOnClickListener(new ClickDelegateListener(EventDialog.this));

        // Selects the first entry matching the event's name, ignoring case; a new event's empty
        // name matches nothing, so the spinner keeps its first entry.
        for (int i = 0; i < eventNames.size(); i++) {
            if (eventNames.get(i).equalsIgnoreCase(eventName)) {
                eventNameSpinner.setSelection(i);
                break;
            }
        }

        // delete
        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!event.name.isEmpty()) {
                    // The key is rebuilt from the event's stored date and name, in the same form
                    // the save button writes.
                    String key = "EVENT|" + event.date + "|" + event.name;

                    // Mode 1 with an empty value is sent for this key; save sends the same mode
                    // for the key it replaces.
                    PrayerTimes.shared.updateSetting(context, 1, key, "");

                    EventStore store = EventStore.instance;
                    int eventId = event.eventId;
                    String name = event.name;
                    // Only the first in-memory entry with the same id and name is removed.
                    for (int i = 0; i < store.events.size(); i++) {
                        if (store.events.get(i).eventId == eventId && store.events.get(i).name.equals(name)) {
                            store.events.remove(i);
                            break;
                        }
                    }
                }
                EventDialog.this.dismiss();
                if (listener != null) {
                    listener.onResult("UpdateEvent");
                }
            }
        });

        // save
        findViewById(R.id.bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // repeat stays NEVER when no radio is checked.
                String repeat = "NEVER";
                String reminder = "NONE";
                String notification;
                // Each failed check appends one line, so several problems are reported together.
                String error = "";

                String name = eventNameInput.getText().toString();
                // The saved name is the text field's content, and it must be 4 to 32 characters
                // long.
                if (name.length() < 4 || name.length() > 32) {
                    error = error + "Username is 4 to 32 characters.\n";
                }

                if (neverRadio.isChecked()) {
                    repeat = "NEVER";
                } else if (yearRadio.isChecked()) {
                    repeat = "YEAR";
                } else if (monthRadio.isChecked()) {
                    repeat = "MONTH";
                } else if (weekRadio.isChecked()) {
                    repeat = "WEEK";
                } else if (everyDaysRadio.isChecked()) {
                    if (everyDaysInput.getText().toString().isEmpty()) {
                        error = error + " Please insert the value of repeat days.\n";
                    } else {
                        try {
                            // Non-numeric text, or a number beyond int range, throws and is
                            // reported as invalid; 0 and negative values get their own message.
                            int days = Integer.parseInt(everyDaysInput.getText().toString());
                            if (days >= 1) {
                                repeat = "EVERY:" + days;
                            } else {
                                error = error + " Repeat days should be at least 1.\n";
                            }
                        } catch (Exception e) {
                            error = error + " Invalid value for repeat days.\n";
                        }
                    }
                } else if (afterDaysRadio.isChecked()) {
                    if (afterDaysInput.getText().toString().isEmpty()) {
                        error = error + " Please insert the value of after days.\n";
                    } else {
                        try {
                            int days = Integer.parseInt(afterDaysInput.getText().toString());
                            if (days >= 1) {
                                repeat = "AFTER:" + days;
                            } else {
                                error = error + " After days should be at least 1.\n";
                            }
                        } catch (Exception e) {
                            error = error + " Invalid value for after days.\n";
                        }
                    }
                }

                // The reminder lead time follows the same rule, at least 1, and is stored as
                // REMINDER:n.
                if (reminderCheckBox.isChecked()) {
                    if (reminderDaysInput.getText().toString().isEmpty()) {
                        error = error + " Please insert the value of reminder days.\n";
                    } else {
                        try {
                            int days = Integer.parseInt(reminderDaysInput.getText().toString());
                            if (days >= 1) {
                                reminder = "REMINDER:" + days;
                            } else {
                                error += " Reminder days should be at least 1.\n";
                            }
                        } catch (Exception e) {
                            error = error + " Invalid value for reminder days.\n";
                        }
                    }
                } else
                    reminder = "NONE";

                if (notificationCheckBox.isChecked()) {
                    notification = "NOTIFICATION";
                } else
                    notification = "NONE";

                // On any error, only the message dialog is shown and nothing is written; this
                // dialog still closes below.
                if (error.length() > 0) {
                    PrayerTimes.shared.showSingleDialog(context, "Error info", error, "Back", null);
                } else {
                    String key = "EVENT|" + event.date + "|" + name;

                    // stored value: repeat|reminder|notification
                    String value = repeat + "|" + reminder + "|" + notification;

                    // Editing sends the old key with mode 1 and the new key with mode 0; when the
                    // name is unchanged, both calls use the same key.
                    if (!event.name.isEmpty()) {
                        String key2 = "EVENT|" + event.date + "|" + event.name;
                        
                        // Keeping the fourth |TRUE field lets getEvents still read the event as
                        // fixed, because it tests for four value fields.
                        if (event.fixed) {
                            value = value + "|TRUE";
                        }

                        PrayerTimes.shared.updateSetting(context, 1, key2, value);
                        PrayerTimes.shared.updateSetting(context, 0, key, value);

                        EventStore store = EventStore.instance;
                        int eventId = event.eventId;
                        String date = event.date;
                        String name2 = event.name;
                        boolean fixed = event.fixed;
                        // The loop variable shadows the field, so event here is the store entry;
                        // id, date and fixed are copied back unchanged, and only name, repeat,
                        // reminder and notification take new values.
                        for (int i = 0; i < store.events.size(); i++) {
                            EventItem event = store.events.get(i);
                            boolean match = event.eventId == eventId && event.name.equals(name2);

                            if (match) {
                                event.eventId = eventId;
                                event.date = date;
                                event.name = name;
                                event.repeat = repeat;
                                event.reminder = reminder;
                                event.notification = notification;
                                event.fixed = fixed;
                            }
                            if (match) {
                                break;
                            }
                        }
                    } else {
                        PrayerTimes.shared.updateSetting(context, 0, key, value);
                        // New events enter the store unfixed, with the id this dialog was given.
                        EventStore.instance.addEvent(event.eventId, event.date, name, repeat, reminder, notification, false);
                    }

                    // The task is posted to the current thread's looper, so it runs only after
                    // this click handler returns.
                    new Handler().post(new ApplyPrayerSettingsTask(EventDialog.this));
                }
                EventDialog.this.dismiss();
                if (listener != null) {
                    listener.onResult("UpdateEvent");
                }
            }
        });
    }

    /**
     * Unchecks all six repeat radios; each caller then checks one, so only that one remains
     * selected.
     */
    public final void clearRadioSelection() {
        neverRadio.setChecked(false);
        yearRadio.setChecked(false);
        monthRadio.setChecked(false);
        weekRadio.setChecked(false);
        everyDaysRadio.setChecked(false);
        afterDaysRadio.setChecked(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A tap outside the focused text field clears its focus and hides the soft keyboard; the
        // touch still goes to super, so the tapped view receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, matching the global rectangle from
                // getGlobalVisibleRect.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
