/*
 * Turns a compass dial and a direction arrow as the device moves, using the latitude and longitude
 * stored in PrayerTimes.shared as a fixed location instead of a live fix. registerSensors feeds
 * accelerometer and magnetic-field readings to sensorListener and starts a Timer that runs
 * CompassUpdateTask every 200 ms. rotationHandler applies messages whose what is 1, and
 * rotateImage animates each view from its stored angle to the new one. When an animation ends,
 * AnimationTracker's count drops by one and the timer restarts. onPause unregisters the sensors
 * and cancels the timer, and onResume registers them again.
 */
package com.alrorex.qibla;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.prayertime.R;

import app.core.compass.AnimationTracker;
import app.core.compass.CompassSensorListener;
import app.core.compass.CompassUpdateTask;
import app.ads.PrayerTimes;

import java.util.Timer;

public class QiblaActivity extends Activity implements Animation.AnimationListener {
	/**
	 * Cleared by showScreenDownMessage and read by updateVisibility; this class never sets it back
	 * to true.
	 */
	public boolean screenUp = true;
	public Location currentLocation = null;
	public RotateAnimation rotateAnimation;
	public ImageView arrowImage;
	public ImageView compassImage;
	/**
	 * arrowRotation and compassRotation hold the last target angle passed to rotateImage, and the
	 * next animation for that view starts from it.
	 */
	public double arrowRotation = 0;
	public double compassRotation = 0;
	/**
	 * The last qibla offset applied. A compass-only message reuses it so the arrow keeps its angle
	 * relative to the dial.
	 */
	public double lastQiblaDelta = 0;
	public final CompassSensorListener sensorListener = new CompassSensorListener(this);
	/**
	 * handleMessage sets this back to false once it has applied a message.
	 */
	public boolean updating = false;
	public Timer updateTimer = null;
	public final Handler rotationHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages with any other what code are dropped without changing any state.
			if(msg.what != 1) {
				return;
			}
			Bundle b = msg.getData();
			boolean qibla = b.getBoolean("qibla");
			boolean compass = b.getBoolean("compass");
			double qiblaDelta = 0;
			double compassDelta = 0;
			if(qibla) {
				qiblaDelta = (Double) b.get("qiblaDelta");
			}
			if(compass) {
				compassDelta = (Double) b.get("compassDelta");
			}
			
			// The dial turns to compassDelta. If the message has no qibla value, the arrow goes to
			// compassDelta plus lastQiblaDelta, so compassDelta 30 with a stored offset of 100
			// sends the arrow to 130.
			if(compass) {
				compassRotation = rotateImage(compassDelta, compassRotation, compassImage);
				if(!qibla && qiblaDelta != 0) {
					lastQiblaDelta = qiblaDelta;
					arrowRotation = rotateImage(compassDelta + qiblaDelta, arrowRotation, arrowImage);
				} else if(!qibla && qiblaDelta == 0){
					arrowRotation = rotateImage(compassDelta + lastQiblaDelta, arrowRotation, arrowImage);
				}
			}
			// This runs after the compass block, so compassRotation already holds the new dial
			// angle when both flags are set. For example, dial 30 plus qiblaDelta 100 gives an
			// arrow target of 130.
			if(qibla) {
				lastQiblaDelta = qiblaDelta;
				arrowRotation = rotateImage(compassRotation + qiblaDelta, arrowRotation, arrowImage);
			}
			updating = false;		
		} 
	};
	
	/**
	 * Hides the arrow, the dial, qiblaLayout and textLayout, then reuses noLocationLayout and its
	 * text to show the screen-down message.
	 */
	public void showScreenDownMessage() {
		screenUp = false;
	    String mainText = getString(R.string.screen_down_text);
	    ((TextView)findViewById(R.id.location_text_line2)).setText("");
	    ((TextView)findViewById(R.id.location_text_line2)).setVisibility(View.INVISIBLE);
	    findViewById(R.id.arrowImage).setVisibility(ImageView.INVISIBLE);
	    findViewById(R.id.compassImage).setVisibility(ImageView.INVISIBLE);
	    findViewById(R.id.qiblaLayout).setVisibility(ImageView.INVISIBLE);
	    ((TextView)findViewById(R.id.noLocationText)).setText(mainText);
	    findViewById(R.id.noLocationLayout).setVisibility(ImageView.VISIBLE);
	    findViewById(R.id.textLayout).setVisibility(View.INVISIBLE);
	}
	
    /**
     * A cancelled java.util.Timer cannot schedule again, so a restart always builds a new Timer.
     * The task runs at once and then every 200 ms.
     */
    public final void restartUpdateTimer() {
        if(updateTimer == null) {
            updateTimer = new Timer();
            updateTimer.schedule(new CompassUpdateTask(this), 0, 200);
        } else {
            updateTimer.cancel();
            updateTimer = new Timer();
            updateTimer.schedule(new CompassUpdateTask(this), 0, 200);
        }
    }
    
    public final void initLocationViews() {
        try {
            // The exception handler below catches and prints any failure here, such as a null name
            // or code, and leaves the field unchanged. The return button is wired either way.
            if (!PrayerTimes.shared.locationName.isEmpty() && !PrayerTimes.shared.locationCode.isEmpty()) {
                ((TextView) findViewById(R.id.locationInfo)).setText(PrayerTimes.shared.locationCode + ", " + PrayerTimes.shared.locationName);
                findViewById(R.id.locationInfo).setEnabled(false);
                findViewById(R.id.locationInfo).setClickable(false);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qibla);
		
		initLocationViews();

	    // registerSensors also calls setFixedLocation, so the stored place is applied twice during
	    // creation. The image fields are filled only after both calls.
	    registerSensors();
	    setFixedLocation();
		arrowImage = (ImageView)findViewById(R.id.arrowImage);
		compassImage = (ImageView)findViewById(R.id.compassImage);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Keeps the shared counter from going below zero when more animations end than were
		// counted.
		if(AnimationTracker.getActiveCount() <= 0) {
			Log.d("namaz", "An animation ended but no animation was on run!!!!!!!!!");
		} else {
			AnimationTracker.activeCount.decrementAndGet();
		}
		
		// Every finished animation restarts the timer, which makes the next update begin 0 ms
		// later.
		restartUpdateTimer();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Zeroes the shared animation count, so animation ends that arrive later only hit the
	    // guard in onAnimationEnd.
	    AnimationTracker.activeCount.set(0);
	    AnimationTracker.lock.readLock();
	    SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    Sensor accelerometer = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
	    Sensor magneticSensor = sm.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
	    // The same listener is detached from each sensor that registerSensors attached it to.
	    sm.unregisterListener(sensorListener, accelerometer);
	    sm.unregisterListener(sensorListener, magneticSensor);
	    // The update timer stops with them; registerSensors starts it again.
	    if (updateTimer != null) updateTimer.cancel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// System UI is hidden again on resume and whenever the window regains focus.
		PrayerTimes.shared.hideSystemUi(this);
		registerSensors();

		initLocationViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			PrayerTimes.shared.hideSystemUi(this);
		}
	}

	public final void registerSensors() {
	    try {
            setFixedLocation();
            // Both sensors report at SENSOR_DELAY_GAME. Any exception in this block is swallowed,
            // which leaves the sensors or the timer unstarted.
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            Sensor magneticSensor = sm.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
            sm.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sm.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
            restartUpdateTimer();
        }catch(Exception ex){
        }
	}
	
	public final void updateVisibility() {
		ImageView arrowImage = (ImageView) findViewById(R.id.arrowImage);
		ImageView compassImage = (ImageView) findViewById(R.id.compassImage);
		FrameLayout qiblaLayout = (FrameLayout) findViewById(R.id.qiblaLayout);
		LinearLayout noLocationLayout = (LinearLayout) findViewById(R.id.noLocationLayout);
		
		// The compass views appear only with the screen up and a location set. With the screen up
		// but no location, nothing changes.
		if (screenUp && currentLocation != null) {
            findViewById(R.id.textLayout).setVisibility(View.VISIBLE);
            noLocationLayout.setVisibility(View.INVISIBLE);
			qiblaLayout.setVisibility(FrameLayout.VISIBLE);
			arrowImage.setVisibility(ImageView.VISIBLE);
			compassImage.setVisibility(ImageView.VISIBLE);
		} else if (!screenUp) {
			showScreenDownMessage();
		}
	}
	
	/**
	 * Example: direction 370 and old rotation 350 give newDegree 10 and difference (350 - 10) %
	 * 360 = 340, so the animation lasts 2000*340/360 = 1888 ms. Java's % keeps the sign, so -30
	 * stays -30. The difference then folds to -20, but only the log uses the folded value; the
	 * animation itself runs straight from 350 to 10.
	 */
	public final double rotateImage(double qiblaDirection, double oldRotation, ImageView imageView) {
		double newDegree = qiblaDirection % 360;
		double degreeDifference = (oldRotation - newDegree) % 360;
		
        // rotate in at most ~2 seconds
		long msToRotate = (long) (2000 * Math.abs(degreeDifference) / 360);
		if (degreeDifference > 180) {
			degreeDifference = degreeDifference - 360; 
		} 
		
		FrameLayout qiblaLayout = (FrameLayout) findViewById(R.id.qiblaLayout);

		// The pivot is half of qiblaLayout's width and height, given as offsets inside the
		// animated view.
		rotateAnimation = new RotateAnimation((float) oldRotation, (float) (newDegree % 360), Math.abs(qiblaLayout.getRight() - qiblaLayout.getLeft()) / 2.0F, Math.abs(qiblaLayout.getBottom() - qiblaLayout.getTop()) / 2.0F);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setDuration(msToRotate);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// Fill-after holds the view at its end angle, because the next animation starts from the
		// returned value.
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(this);
		Log.d("namaz", "rotating image from degree:" + oldRotation + " degree to rotate: " + degreeDifference + " ImageView: " + imageView.getId());
		imageView.startAnimation(rotateAnimation);
		
		return (float) (newDegree % 360);
	}
	
    /**
     * Feeds the app's stored place to the listener in place of a location fix. Setting
     * currentLocation lets updateVisibility show the compass views.
     */
    public final void setFixedLocation() {
        Location location = new Location("");
        location.setLatitude(PrayerTimes.shared.latitude);
        location.setLongitude(PrayerTimes.shared.longitude);
        // The listener gets the location before currentLocation is set, and updateVisibility then
        // reads the new value.
        sensorListener.onLocationChanged(location);
        currentLocation = location;
        updateVisibility();
    }
}
