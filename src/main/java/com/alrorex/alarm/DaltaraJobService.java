/*
 * Runs each queued intent on the service's worker thread: it reads the top activity of the first
 * running task and sends a broadcast whose action is that activity's class name. Any failure is
 * swallowed.
 */
package com.alrorex.alarm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

public class DaltaraJobService extends IntentService {
    public DaltaraJobService() {
        super("DaltaraJobService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // An empty task list makes get(0) throw, so nothing is broadcast.
            ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
            ComponentName currentActivity = info.topActivity;
            Intent broadcastIntent = new Intent(currentActivity.getClassName());
            sendBroadcast(broadcastIntent);
        } catch (Exception ignored) {
        }
    }

}
