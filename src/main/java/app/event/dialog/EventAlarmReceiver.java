/*
 * On each alarm broadcast it points the shared EventCalculator at the receiving context and asks
 * it for the events. It then makes sure the notification channel exists and posts one
 * auto-cancelling notification per event, with text built from remainingDays. All notifications
 * share one PendingIntent.
 */
package app.event.dialog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alrorex.event.EventsActivity;
import com.alrorex.prayertime.R;

import java.util.ArrayList;

/**
 * Fires for the event alarm that scheduleAlarms sets, and posts one notification for each event
 * that is due for notification.
 */
public class EventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before getEvents so that the shared calculator works with this broadcast's context.
        EventCalculator.instance.context = context;
        ArrayList<EventItem> events = EventCalculator.instance.getEvents(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.default_notification_channel_id);
        // Notification channels exist only from Android 8.0 (API 26); creating a channel whose id
        // already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Rewards Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // A tap opens the events list.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1878,
                new Intent(context, EventsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        for (int i = 0; i < events.size(); i++) {
            EventItem event = events.get(i);
            int days = EventCalculator.instance.remainingDays(event.date, event.repeat);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentTitle(event.name);
            // A remainingDays of 0 gives "The event is today.", and 3 gives "3 days are remaining
            // for the event."
            notificationBuilder.setContentText(days == 0 ? "The event is today." : days + " days are remaining for the event.");
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(R.drawable.ic_daltara);

            // Id 0 is the daltara's, so events count from 1, one notification each.
            notificationManager.notify(i + 1, notificationBuilder.build());
        }
    }
}
