package com.alrorex.alarm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alrorex.prayertime.CalendarActivity;
import com.alrorex.prayertime.R;

import app.daltara.DaltaraPlayer;
import app.ads.PrayerTimes;

/**
 * Handles an daltara alarm. It plays in the app if the app is in front, otherwise it posts a
 * notification, and it always reschedules the alarms afterwards.
 */
public class DaltaraReceiver extends BroadcastReceiver {
    public String tag = "DaltaraReceiver";

    public DaltaraReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String appPackage = context.getPackageName();

            boolean isAppRunning = false;

            // Any failure here, such as an empty task list or a null top activity, leaves
            // isAppRunning false, so the notification path is taken.
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
                ComponentName currentActivity = info.topActivity;

                String topPackage = currentActivity.getPackageName();

                // This is a substring match, so a package whose name merely contains this one also
                // counts as running.
                if (topPackage.contains(appPackage)) {
                    isAppRunning = true;
                }

            } catch (Exception ignored) {
            }

            if (isAppRunning) {
                DaltaraPlayer.INSTANCE.handleAlarm(intent);
            } else {
                // The app is not in the foreground, so announce the daltara with a notification
                String prayerName = intent.getStringExtra("DALTARA");
                // Without an DALTARA extra, nothing is posted or played while the app is in the
                // background.
                if (prayerName != null) {
                    Intent callingIntent = new Intent(context, CalendarActivity.class);
                    callingIntent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras each time.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context,
                            PrayerTimes.shared.daltaraRequestCode,
                            callingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Creating a channel that already exists with the same id does not create a
                    // second one, so this runs on every alarm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel;
                        notificationChannel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), "Rewards Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription("Channel description");
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.GREEN);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    // An extra of "Asr" gives the title "Asr Daltara".
                    String message = prayerName + " Daltara";

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
                    notificationBuilder.setContentTitle(message);
                    notificationBuilder.setContentText("Click here to open the app.");
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setSound(null);

                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setSmallIcon(R.drawable.ic_daltara);

                    // A fixed id of 0 makes each daltara replace the previous notification instead
                    // of stacking.
                    notificationManager.notify(0, notificationBuilder.build());

                    DaltaraPlayer.INSTANCE.handleAlarmWithContext(context, intent);
                }
            }
        } catch (Exception ignored) {
        }

        // This is kept in its own try so alarms are rescheduled even when the code above throws.
        try {
            // This alarm is done: clear its stored time, or scheduleAlarms keeps it and arms no next one.
            PrayerTimes.shared.updateSetting(context, 0, "ALARM_TIME", "0");
            PrayerTimes.shared.scheduleAlarms(context, tag + "-onReceive()");
        } catch (Exception ignored) {
        }
    }
}
