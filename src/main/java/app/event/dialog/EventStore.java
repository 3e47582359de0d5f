/*
 * Keeps one shared in-memory list of EventItem entries that EventDialog edits and removes, and
 * formats stored yyyy-mm-dd dates for display.
 */
package app.event.dialog;

import java.util.ArrayList;

public class EventStore {
    public static EventStore instance = new EventStore();
    public ArrayList<EventItem> events = new ArrayList();

    /**
     * A month of 03 picks index 2, and the day text is kept as written, leading zero included.
     */
    public String formatDate(String date) {
        String[] arr = date.split("-");
        return EventCalculator.instance.monthNames[Integer.parseInt(arr[1]) - 1] + " " + arr[2] + ", " + arr[0];
    }

    public void addEvent(int eventId, String date, String name, String repeat, String reminder, String notification, boolean fixed) {
        events.add(new EventItem(eventId, date, name, repeat, reminder, notification, fixed));
    }

    /**
     * Returns true only for an entry with that id and a non-empty name.
     */
    public boolean hasEventWithId(int eventId) {
        boolean found;
        for (EventItem event: events) {
            boolean match = event.eventId == eventId;

            found = match && !event.name.isEmpty();

            if (found)
                return true;
        }
        return false;
    }
}
