/*
 * Checks the qibla compass screen by feeding sensor events through the shadowed SensorManager,
 * with Cairo as the stored place. setUp registers an accelerometer and a magnetometer before
 * building the activity, so it finds both, and sets the shared latitude and longitude it reads.
 * Rotations reach the views through an update timer that works in real time, so runUntil mixes
 * real sleeps with looper idling. tearDown pauses the screen and cancels the timer so nothing
 * carries into the next test.
 */
package com.alrorex.qibla;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.alrorex.prayertime.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.ads.PrayerTimes;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
	// Great-circle bearing from the app's stored place, Cairo (30.0444 N, 31.2357 E), to the Kaaba.
	static final double QIBLA = 136.14;
	ActivityController<QiblaActivity> controller;
	QiblaActivity activity;

	@Before
	public void setUp() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Set before setup(), so the activity computes the bearing from Cairo.
		PrayerTimes.shared.latitude = 30.0444;
		PrayerTimes.shared.longitude = 31.2357;
		controller = Robolectric.buildActivity(QiblaActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Pausing clears the rotation count, which outlives the activity.
		controller.pause();
		// The timer is cancelled so it stops posting after the test.
		activity.updateTimer.cancel();
	}

	void send(int type, float x, float y, float z) {
		// The event is delivered synchronously to every registered listener, so view changes from
		// a reading are visible as soon as send returns.
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(type)).setValues(new float[]{x, y, z}).build());
	}

	// Lets the update timer post and the rotations run out.
	void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms real time and 250 ms looper time, about five seconds of real
		// time, ending as soon as done holds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** The arrow first points at the qibla; then the device lies flat, its top 30 degrees east of north. */
	@Test
	public void sensorReadingsTurnCompassAndArrowToQibla() throws Exception {
		// Before any reading, the arrow rests at the bearing itself.
		runUntil(() -> activity.arrowRotation != 0);
		assertEquals(QIBLA, activity.arrowRotation, 0.05);

		double heading = Math.toRadians(30);
		// Gravity along +z means the device lies face up.
		send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// A horizontal field of 20, turned so magnetic north lies 30 degrees counter-clockwise
		// from the device's y axis, plus a vertical part of -40.
		send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(heading)), (float) (20 * Math.cos(heading)), -40);
		runUntil(() -> activity.compassRotation != 0);

		// The compass turns against the heading, to -30 degrees, and the arrow goes to 136.14 - 30
		// = 106.14.
		assertEquals(-30, activity.compassRotation, 0.5);
		// The arrow keeps the qibla bearing measured from the compass's north.
		assertEquals(QIBLA - 30, activity.arrowRotation, 0.5);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrowImage).getVisibility());
	}

	/** A paused screen's timer hands on no rotations; it starts again with the screen. */
	@Test
	public void pauseStopsTheUpdateTimerAndResumeStartsIt() throws Exception {
		runUntil(() -> activity.arrowRotation != 0);
		controller.pause();
		// what the timer handed on before the pause is dropped
		Thread.sleep(100);
		// Clears what was queued, then marks a compass change so that a timer still running would
		// have a rotation to hand on during the next 600 ms.
		activity.rotationHandler.removeMessages(1);
		activity.updating = false;
		activity.sensorListener.compassChanged = true;
		Thread.sleep(600);
		assertFalse(activity.rotationHandler.hasMessages(1));
		controller.resume();
		// Allows up to three seconds for the restarted timer to post message 1.
		for (int i = 0; i < 60 && !activity.rotationHandler.hasMessages(1); i++) Thread.sleep(50);
		assertTrue(activity.rotationHandler.hasMessages(1));
	}

	@Test
	public void faceDownShowsMessageAndFaceUpBringsCompassBack() {
		// Gravity along -z means the screen faces down.
		send(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.81f);
		assertEquals(activity.getString(R.string.screen_down_text),
				((TextView) activity.findViewById(R.id.noLocationText)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noLocationLayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.compassImage).getVisibility());

		send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.noLocationLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.compassImage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arrowImage).getVisibility());
	}
}
