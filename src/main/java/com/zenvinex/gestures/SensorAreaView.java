/*
 * Turns an edge strip into equal slots along its length, maps each touch to a slot index, and
 * drives the controller's bar view through select, show, scroll and hide. Each event is passed to
 * SwipeGestureDetector first, and then onTouchEvent updates activeIndex. So tap and fling
 * callbacks, which fire during ACTION_UP, still see the slot that was touched before it is reset.
 * Later swipe accept or reject callbacks also read activeIndex. Every callback forwards to the
 * SensorListener only for an index inside the slot range.
 */
package com.zenvinex.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import navigation.gestures.swipe.buttons.control.R;

/**
 * Sensor area along the edge that receives touch and gesture events
 */
public class SensorAreaView extends View implements SwipeGestureDetector.GestureListener {


	public float baseHeight;
	public float baseWidth;
	public float sensorPaddingLeft;
	public float sensorPaddingTop;
	public int sensorCount;
	public float[] sensorOffsets;
	/**
	 * Length of one slot: the configured length divided by sensorCount, set in updateSensors.
	 */
	float sensorStep;
	
	GestureBarController controller;
	BarConfig.Edge edge;
	BarConfig settings;

	PageIndicatorView indicatorView;

	SwipeGestureDetector gestureDetector;
	SensorListener gestureListener;
	
	// activity
	Cover activity;

	/**
	 * Index of button currently touched (-1 if none)
	 */
	int activeIndex = -1;
	private boolean pressed = false;

	/**
	 * Absolute screen position of this view, refreshed on each layout; the bottom and right swipe
	 * thresholds are measured from it.
	 */
	int[] screenLocation = new int[2];

	private boolean touched; // touch active

	private boolean showAreaOnSetting; // indicate this view's position in the settings

	public SensorAreaView(Context context, GestureBarController controller) {
		super(context);
		this.activity = (Cover)context;
		this.controller = controller;
		
		settings = controller.config;
		edge = settings.position;
		

		// Slot offsets must exist before any touch reaches indexAt.
		updateSensors();


		gestureDetector = new SwipeGestureDetector(activity, this, this);
		
	}

	/// Gesture listener
	
	
	private void updateBackground() {
		// The rounded highlight appears only during a touch when showArea is on; otherwise the
		// settings highlight or no background.
		if (touched && controller.settings.showArea) {
			setBackgroundResource((R.drawable.rounded_rectangle));
		} else {


			if (showAreaOnSetting) {
				setBackgroundColor(ContextCompat.getColor(activity, com.zenvinex.gestures.BarConfig.Edge.LEFT == edge ? R.color.sensor_area_in_setting
						: R.color.sensor_area_in_setting));
				
			}  else {
				
				setBackground(null);
			}

		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		indicatorView = controller.barView;

		
		// The bounds check skips -1, which means no slot was hit, and any index left over after
		// the slot count shrank.
		if (activeIndex >= 0 && activeIndex<sensorCount) {
			gestureListener.onSensorFling(activeIndex);
		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Gives feedback on every down; returning false leaves the decision to the detector.
		activity.feedback(0);

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		indicatorView = controller.barView;
		
		if (activeIndex >= 0 && activeIndex<sensorCount) {
			gestureListener.onSensorTap(activeIndex);

		}
		
		return true;
	}

	@Override
	public void onSwipeAccept(float rawX, float rawY) {
		
		indicatorView = controller.barView;
		
		if (activeIndex >= 0 && activeIndex<sensorCount) {
			gestureListener.onSensorAccept(activeIndex);
			// An accepted swipe shows the item's secondary icon; a vibrate setting of 2 suppresses
			// feedbackAll.
			indicatorView.setIcon(activeIndex, indicatorView.getItem(activeIndex).secondaryState);
			if (controller.settings.vibrate!=2)
				activity.feedbackAll();
		}

	}

	@Override
	public void onSwipeReject(float rawX, float rawY) {
		
		indicatorView = controller.barView;
		
		if (activeIndex >= 0 && activeIndex<sensorCount) {
			gestureListener.onSensorReject(activeIndex);
			// A rejected swipe shows the tertiary icon instead.
			indicatorView.setIcon(activeIndex, indicatorView.getItem(activeIndex).tertiaryState);
			if (controller.settings.vibrate!=2)
				activity.feedbackAll();
		}
		
	}

	
	
	/// Util
	
	/**
	 * @return The lowest Y point of the bar
	 */
	public int getSensorBottom() {
		return (int) (screenLocation[1] + getSensorHeight());
	}

	/**
	 * @return The height of the sensor in pixels
	 */
	public float getSensorHeight() {

		
		// On the bottom edge the strip lies horizontally, so its height is the configured weight;
		// on the side edges it is the length.
		return this.edge == BarConfig.Edge.BOTTOM ? baseWidth : baseHeight;
	
	}

	/**
	 * @return The right-most X point of the bar
	 */
	public int getSensorRight() {
		return (int) (screenLocation[0] + getSensorWidth());
	}

	/**
	 * @return The width of the sensor in pixels
	 */
	public float getSensorWidth() {
		return this.edge == BarConfig.Edge.BOTTOM ? baseHeight : baseWidth;
	}

	/**
	 * Gives the raw coordinate the detector compares against. For example, on the right edge with
	 * the view's right at 1080 and a threshold of 100, the result is 980; on the left edge the
	 * threshold is returned as an absolute X.
	 */
	public float getSwipeThesholdPosition() {
		

		float rel = controller.settings.swipeThreshold;
		switch (edge) {
		case BOTTOM:
			return getSensorBottom() - rel;
			

		case RIGHT:
			return getSensorRight() - rel;

			

		default:
		case LEFT:
			return rel;
		}
	}

	
	int indexAtY(float y) {
		for (int i=0;i<sensorCount;i++) {
			// Both ends are inclusive, so a shared boundary goes to the lower slot: with length
			// 300 and 3 slots, y=100 gives index 0.
			if (sensorOffsets[i]<=y && (sensorOffsets[i]+sensorStep)>=y) {
				return i;
			}

		}
		return -1;
	}


	int indexAt(MotionEvent event) {
		return edge == BarConfig.Edge.BOTTOM ? indexAtX(event.getX()) : indexAtY(event.getY());
	}
	
	/**
	 * Get the button ID at X position <br/> (only for bottom position)
	 * 
	 * @param x X Position in the View coordinates
	 */
	int indexAtX(float x) {
		for (int i=0;i<sensorCount;i++) {
			if (sensorOffsets[i]<=x && (sensorOffsets[i]+sensorStep)>=x) {
				return i;
			}

		}
		return -1;

	}

	

	public boolean isShowAreaOnSetting() {
		return showAreaOnSetting;
	}

	/**
	 * Recalculates the offsets and lengths of the sensors
	 * 
	 */
	public void updateSensors() {

		int newCount = settings.buttonCount;
		// The array is reallocated only when the count changes. With a count of 0 there are no
		// slots, and every lookup returns -1.
		if (sensorCount != newCount) {
			sensorCount = newCount;
			sensorOffsets = new float[sensorCount];
			
		}

		baseHeight = settings.length;
		baseWidth = settings.weight;
		sensorPaddingLeft = settings.offsetX;
		sensorPaddingTop = settings.offsetY;
		// Float division: a length of 250 with 3 slots gives slots about 83.3 px long.
		sensorStep = baseHeight/sensorCount;
		
		for (int i=0;i<sensorCount;i++) {
			sensorOffsets[i]=sensorStep*i;
		}
	}

	public void updateScreenLocation() {
		getLocationOnScreen(screenLocation);
	}

	/// Overrides
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Keeps screenLocation current so the thresholds follow the view if it moves.
		updateScreenLocation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		indicatorView = controller.barView;
		
		// The detector must see the event before activeIndex changes; otherwise ACTION_UP taps and
		// flings would read -1.
		gestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int index = indexAt(event);
			if (index >= 0) {
				indicatorView.selectItem(index);
				pressed = true;
				activeIndex = index;
			}

			// The bar is shown on every down, even one that lands between slots.
			indicatorView.showAll();
			
			touched = true;
			updateBackground();
			// Returning true on down keeps the rest of the stream coming to this view.
			return true;

		case MotionEvent.ACTION_UP:
			indicatorView.hideAll();
			indicatorView.deselectItem();
			pressed = false;
			activeIndex = -1;
			
			touched = false;
			updateBackground();
			break;

		case MotionEvent.ACTION_MOVE: {
			// Moves are ignored unless the down landed on a slot.
			if (!pressed)
				break;

			index = indexAt(event);

			// Uses the raw axis across the edge: Y for the bottom edge, X for the side edges.
			boolean beyondEdge = indicatorView.isBeyondEdge(edge == BarConfig.Edge.BOTTOM ? event.getRawY() : event.getRawX());
			if (beyondEdge) {
				indicatorView.updateAll();

				if (index != activeIndex) {
					// set new selection
					if (index >= 0) {
						indicatorView.selectItem(index);
						
						activeIndex = index;
					} else {
						indicatorView.deselectItem();
						activeIndex = -1;
					}
				}
			} else {

				// Before the bar edge is passed, the active item follows the finger instead of
				// switching selection.
				if (activeIndex >= 0) {
					indicatorView.resetAnimator(activeIndex);
					indicatorView.scrollItem(activeIndex, edge == BarConfig.Edge.BOTTOM ? event.getRawY() : event.getRawX());
				}

			}

			break;
		}
		}

		

		

		// UP and MOVE fall through to the default View handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Binds an interface that listens for sensor events
	 */
	public void setOnGestureListener(SensorListener listener) {
		gestureListener = listener;
	}

	public void setShowAreaOnSetting(boolean draw) {
		showAreaOnSetting = draw;
		updateBackground();
	}
	
	/// Internal listener
	public static interface SensorListener {
		void onSensorTap(int index);

		void onSensorFling(int index);
		
		void onSensorAccept(int index);
		
		void onSensorReject(int index);
	}

	
}
