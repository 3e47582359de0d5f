/*
 * Receives sensor events and keeps the latest accelerometer and magnetometer readings; once both
 * exist, it turns them into a compass angle from the azimuth. Location updates become the qibla
 * bearing. Each result sets a volatile changed flag, which CompassUpdateTask reads and clears from
 * its timer thread. Accelerometer readings also drive the activity's screen-facing state.
 */
package app.core.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.alrorex.qibla.QiblaActivity;

/**
 * Turns accelerometer and magnetic field readings into the compass angle, and a location into the
 * qibla bearing. The update task picks both up and clears the changed flags.
 */
public class CompassSensorListener implements SensorEventListener {
	/**
	 * Kaaba position in decimal degrees, the target of the bearing in onLocationChanged.
	 */
	public static final double KAABA_LATITUDE = 21.4225;
	public static final double KAABA_LONGITUDE = 39.8262;

	public final QiblaActivity activity;
	/**
	 * Both stay null until the first event from each sensor arrives; no angle is computed before
	 * both exist.
	 */
	public float[] gravity = null;
	public float[] geomagnetic = null;
	/** Angle of the compass image: north as seen from the top of the device, in degrees. */
	public volatile double compassAngle = 0;
	public volatile boolean compassChanged = false;
	/** Great-circle bearing from the location toward the Kaaba, clockwise from north, 0 to 360. */
	public volatile double qiblaAngle = 0;
	public volatile boolean qiblaChanged = false;

	public CompassSensorListener(QiblaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values array is copied, so the reading kept here is this listener's own.
			gravity = event.values.clone();
			// Gravity along the screen's z axis turns negative when the screen faces the ground.
			boolean facingDown = gravity[2] < 0;
			if (facingDown && activity.screenUp) {
				activity.showScreenDownMessage();
			} else if (!facingDown && !activity.screenUp) {
				activity.screenUp = true;
				activity.updateVisibility();
			}
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		if (gravity == null || geomagnetic == null) {
			return;
		}
		float[] rotation = new float[9];
		// getRotationMatrix returns false when it cannot build a matrix from the readings;
		// compassAngle then keeps its last value and no change is flagged.
		if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			// orientation[0] is the azimuth, the heading of the device's top; the compass turns the
			// other way so that its north stays on north.
			compassAngle = -Math.toDegrees(orientation[0]);
			compassChanged = true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onLocationChanged(Location location) {
		double lat1 = Math.toRadians(location.getLatitude());
		double lat2 = Math.toRadians(KAABA_LATITUDE);
		// Longitude difference toward the Kaaba, with east positive.
		double deltaLon = Math.toRadians(KAABA_LONGITUDE - location.getLongitude());
		double y = Math.sin(deltaLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);
		// atan2 gives -180 to 180, and adding 360 before the remainder maps it to 0 to 360: -30
		// becomes 330. Due south of the Kaaba on its meridian, deltaLon and y are 0, so the
		// bearing is 0, due north.
		qiblaAngle = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		qiblaChanged = true;
	}
}
