/*
 * Turns fling gestures into navigation of the shared HijriCalendarModel instance and re-renders
 * through the CalendarActivity held by the CalendarGestureListener subclass. onTouch forwards
 * every event to a GestureDetector, whose FlingListener picks month or year steps by the dominant
 * axis of movement.
 */
package app.ads;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alrorex.prayertime.CalendarActivity;

import app.hijri.CalendarGestureListener;
import app.hijri.HijriCalendarModel;

public class GestureTouchListener implements View.OnTouchListener {
	public final GestureDetector gestureDetector;

	/**
	 * Works only when this listener is a CalendarGestureListener. Otherwise the cast in onFling
	 * throws, is caught, and the fling reports false.
	 */
	public GestureTouchListener(Context ctx) {
		gestureDetector = new GestureDetector(ctx, new FlingListener());
	}

	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	// Horizontal swipes change the month, vertical swipes change the year.
	public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true on down lets the detector keep tracking the gesture, so onFling can be
		 * reached.
		 */
		public boolean onDown(MotionEvent e) { return true; }
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			
			try {
			    float diffY = e2.getY() - e1.getY();
			    float diffX = e2.getX() - e1.getX();
			    
			    // Ties go to the vertical branch. A fling must travel more than 100 pixels and
			    // exceed 100 pixels per second on its dominant axis; otherwise false is returned
			    // and nothing changes.
			    if (Math.abs(diffX) > Math.abs(diffY)) {
			        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
			            CalendarActivity activity = ((CalendarGestureListener) GestureTouchListener.this).activity;
			            // Swiping right (positive diffX) goes to the previous month, swiping left
			            // to the next.
			            if (diffX > 0) {
			            	activity.renderCalendar(HijriCalendarModel.instance.previousMonth());
			            } else {
			            	activity.renderCalendar(HijriCalendarModel.instance.nextMonth());
			            }
			        } else {
			            return result;
			        }
			    } else {
			        if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
			            CalendarActivity activity = ((CalendarGestureListener) GestureTouchListener.this).activity;
			            // Swiping down (positive diffY) steps back one year in the active
			            // calendar; swiping up steps forward.
			            if (diffY > 0) {
			            	boolean isHijri = HijriCalendarModel.instance.hijriMode;
			            	
			            	int intY = (isHijri ? HijriCalendarModel.instance.hijriYear : HijriCalendarModel.instance.year) - 1;
			            	
			            	// Hijri mode accepts 1400 to 1471 and writes hijriYear; the range 1980
			            	// to 2050 writes year. A rejected year leaves the model as is, yet the
			            	// grid is still rebuilt, e.g. Gregorian 2050 swiped up gives 2051,
			            	// skipped, so 2050 is redrawn.
			            	if(isHijri && intY > 1399 && intY < 1472) {
			            		HijriCalendarModel.instance.loadYear(HijriCalendarModel.instance.hijriYear = intY, isHijri);
			            	} else if(intY > 1979 && intY < 2051) {
			            		HijriCalendarModel.instance.loadYear(HijriCalendarModel.instance.year = intY, isHijri);
			            	}
			            	
			        		activity.renderCalendar(HijriCalendarModel.instance.buildGrid());
			            } else {
			            	boolean isHijri = HijriCalendarModel.instance.hijriMode;
			            	
			            	int intY = (isHijri ? HijriCalendarModel.instance.hijriYear : HijriCalendarModel.instance.year) + 1;
			            	
			            	if(isHijri && intY > 1399 && intY < 1472) {
			            		HijriCalendarModel.instance.loadYear(HijriCalendarModel.instance.hijriYear = intY, isHijri);
			            	} else if(intY > 1979 && intY < 2051) {
			            		HijriCalendarModel.instance.loadYear(HijriCalendarModel.instance.year = intY, isHijri);
			            	}
			            	
			        		activity.renderCalendar(HijriCalendarModel.instance.buildGrid());
			            }
			        } else {
			            return result;
			        }
			    }
			    result = true;
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
			return result;
		}
	}
}
