/*
 * Holds one event's date as yyyy-mm-dd, its name, its repeat, reminder and notification codes as
 * stored in settings, and a fixed flag.
 */
package app.event.dialog;

public class EventItem {
    public int eventId;
    public String date;
    public String name;
    public String repeat;
    public String reminder;
    public String notification;
    public boolean fixed;

    public EventItem(int eventId_, String date_, String name_,
                     String repeat_, String reminder_, String notification_, boolean fixed_) {
        eventId = eventId_;
        date = date_;
        name = name_;
        repeat = repeat_;
        reminder = reminder_;
        notification = notification_;
        fixed = fixed_;
    }
}
