/*
 * Shared holder that decides whether an alarm intent should play a sound, and if so starts it on a
 * new thread. Both entry points read the prayer index from the "athantype" extra and skip prayers
 * whose customized-info setting has 1 in its second field. They treat a player that is already
 * playing as started, and they refuse alarms more than ten minutes old. handleAlarm uses
 * appContext and shows daltaraView through AlarmTask and its listeners. handleAlarmWithContext
 * stores the given context and uses ContextAlarmTask, which never touches the view.
 */
package app.daltara;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrorex.prayertime.R;

import app.ads.PrayerTimes;

import java.util.Calendar;
import java.util.TimerTask;

public class DaltaraPlayer {

    /**
     * All state lives in fields of this one instance, so both entry points and every listener see
     * the same player and daltaraType.
     */
    public static DaltaraPlayer INSTANCE = new DaltaraPlayer();

    public int daltaraType;
    public Context receiverContext;
    public long alarmTime;
    public Context appContext;
    public MediaPlayer player;
    public ImageView iconView;
    public LinearLayout daltaraView;

    /* Starts the daltara for the alarm intent; returns true when it is started or already playing. */
    public boolean handleAlarm(Intent intent) {
        try {
            daltaraType = intent.getIntExtra("athantype", -1);
            try {
                // A missing setting, a value without a second field, or a non-numeric field throws
                // and is ignored, and the alarm then goes ahead.
                if (Integer.parseInt(PrayerTimes.shared.getSetting(appContext, "PRAYERTIMES_CUSTOMIZED_INFO_" + daltaraType).split(";")[1]) == 1) {
                    /* Skip when the second field of this prayer's customized info is 1. */
                    return false;
                }
            } catch (Exception ignored) {
            }
            try {
                // Before the first alarm, player is null; the resulting exception is caught and
                // playback is started below.
                if (player.isPlaying()) {
                    daltaraView.setVisibility(View.VISIBLE);
                    return true;
                }
            } catch (Exception ignored) {
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            alarmTime = intent.getLongExtra("alarmTime", System.currentTimeMillis());
            // Example: an alarm for 12:00:00 received at 12:10:01 is 601,000 ms late, which
            // exceeds 600,000, so it returns false. A future alarmTime gives a negative difference
            // and passes. A missing extra defaults to now, giving a difference near zero.
            if (calendar.getTimeInMillis() - alarmTime > 10 * 60 * 1000) {
                /* Do not play the daltara when the alarm time is more than 10 min in the past. */
                return false;
            }
            // -1 is the default when the intent has no athantype extra, so such intents return
            // false.
            if (daltaraType != -1) {
                new Thread(new AlarmTask()).start();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /* Same as handleAlarm, using the given context and without showing the daltara view. */
    public boolean handleAlarmWithContext(Context context, Intent intent) {
        receiverContext = context;
        try {
            daltaraType = intent.getIntExtra("athantype", -1);
            try {
                if (Integer.parseInt(PrayerTimes.shared.getSetting(receiverContext, "PRAYERTIMES_CUSTOMIZED_INFO_" + daltaraType).split(";")[1]) == 1) {
                    return false;
                }
            } catch (Exception ignored) {
            }
            try {
                if (player.isPlaying()) {
                    return true;
                }
            } catch (Exception ignored) {
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            alarmTime = intent.getLongExtra("alarmTime", System.currentTimeMillis());
            if (calendar.getTimeInMillis() - alarmTime > 10 * 60 * 1000) {
                return false;
            }

            if (daltaraType != -1) {
                new Thread(new ContextAlarmTask()).start();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    final class AlarmTask extends TimerTask {
        @Override
        public void run() {
            try {
                int resId;
                // Index 0 selects the fajr sound; every other index selects the daltara sound.
                if (daltaraType == 0) {
                    resId = R.raw.fajr;
                } else {
                    resId = R.raw.daltara;
                }
                player = MediaPlayer.create(appContext, resId);
                player.setOnPreparedListener(new DaltaraPreparedListener(this));
                player.setOnCompletionListener(new DaltaraCompletionListener(this));
            } catch (Exception ignored) {
            }
        }

        /**
         * Gives the listeners access to the outer instance's fields, such as daltaraView and
         * appContext.
         */
        DaltaraPlayer getOwner() {
            return DaltaraPlayer.this;
        }
    }

    final class ContextAlarmTask extends TimerTask {
        @Override
        public void run() {
            try {
                int resId;
                if (daltaraType == 0) {
                    resId = R.raw.fajr;
                } else {
                    resId = R.raw.daltara;
                }
                player = MediaPlayer.create(receiverContext, resId);
                // These listeners only start and release the player, with no view changes and no
                // follow-up task.
                player.setOnPreparedListener(new FajrPreparedListener(this));
                player.setOnCompletionListener(new DaltaraReleaseListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
