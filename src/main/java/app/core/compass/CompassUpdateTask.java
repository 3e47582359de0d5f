/*
 * On each timer tick it takes AnimationTracker's write lock and returns early while rotations run
 * or an update is still pending. Otherwise it takes and clears the listener's changed flags, packs
 * both angles into a message, and raises the running count before sending.
 */
package app.core.compass;

import android.os.Bundle;
import android.os.Message;

import com.alrorex.qibla.QiblaActivity;

import java.util.TimerTask;

/**
 * Runs on the activity's update timer. While no rotation runs, it hands the changed compass and
 * qibla angles to the activity's rotationHandler, which turns the images.
 */
public class CompassUpdateTask extends TimerTask {
	public final QiblaActivity activity;

	public CompassUpdateTask(QiblaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CompassSensorListener listener = activity.sensorListener;
		AnimationTracker.lock.writeLock().lock();
		try {
			if (AnimationTracker.getActiveCount() > 0 || activity.updating) {
				return;
			}
			boolean compass = listener.compassChanged;
			boolean qibla = listener.qiblaChanged;
			if (!compass && !qibla) {
				return;
			}
			listener.compassChanged = false;
			listener.qiblaChanged = false;

			Bundle b = new Bundle();
			b.putBoolean("compass", compass);
			b.putBoolean("qibla", qibla);
			// The Delta keys carry the listener's absolute angles, not differences.
			b.putDouble("compassDelta", listener.compassAngle);
			b.putDouble("qiblaDelta", listener.qiblaAngle);
			Message msg = activity.rotationHandler.obtainMessage(1);
			msg.setData(b);

			activity.updating = true;
			// A compass change turns the compass and the arrow, a qibla change alone the arrow.
			AnimationTracker.activeCount.addAndGet(compass ? 2 : 1);
			activity.rotationHandler.sendMessage(msg);
		} finally {
			AnimationTracker.lock.writeLock().unlock();
		}
	}
}
