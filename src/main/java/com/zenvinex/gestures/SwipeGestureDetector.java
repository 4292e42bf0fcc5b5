package com.zenvinex.gestures;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zenvinex.gestures.BarConfig.Edge;

/**
 * Detects gestures: swipe, scroll, fling and long press
 *
 */
public class SwipeGestureDetector
{
	/**
	 * All touch handling goes through this single implementation; the outer class only forwards
	 * events to it.
	 */
	private final SwipeGestureDetector.GestureTouchListener delegate;
	
	public SwipeGestureDetector(Context ctx, SensorAreaView view, SwipeGestureDetector.GestureListener listener) {
		this(ctx, view, listener, null);
	}

	/**
	 * When a handler is given, timer callbacks run on its looper. Otherwise they run on the looper
	 * of the thread that builds the detector.
	 */
	public SwipeGestureDetector(Context ctx, SensorAreaView view, SwipeGestureDetector.GestureListener listener, Handler handler) {
		delegate = new GestureDetectorImpl(ctx, view, listener, handler);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return delegate.onTouchEvent(ev);
	}
	
	interface GestureTouchListener {
		boolean onTouchEvent(MotionEvent ev);
	}

	/**
	 * Turns one pointer stream into onDown, show press, single tap, scroll, fling and swipe
	 * accept/reject callbacks. Each delayed decision is a message on the timer handler, keyed by
	 * SHOW_PRESS, SWIPE_CHECK and TAP.
	 */
	static class GestureDetectorImpl implements SwipeGestureDetector.GestureTouchListener {
		private int touchSlopSquare;
		private int doubleTapSlopSquare;
		private int minimumFlingVelocity;
		private int maximumFlingVelocity;
		
		
		SensorAreaView view;
		BarConfig.Edge swipeEdge;

		private static final int SHOW_PRESS = 1;
		private static final int TAP = 3;

		private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
		private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
		private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

		// State
		private float lastFocusX;
		private float lastFocusY;
		private float downFocusX;
		private float downFocusY;
		private float lastSlopFocusX;
		private float lastSlopFocusY;
		private float lastRawX;
		private float lastRawY;
		private float prevRawX;
		private float prevRawY;

		private boolean swipeTriggered; 	// the swipe check has fired
		private boolean movedTowardEdge;
		private boolean stillDown;			// the pointer is still down
		private boolean alwaysInTapRegion;
		private boolean inDoubleTap;
		private boolean swipeCheckEnabled;	// always true

		// Listeners
		private final GestureListener listener;
		private GestureDetector.OnDoubleTapListener doubleTapListener;

		private final Handler handler;
		private VelocityTracker velocityTracker;
		private boolean inTapRegion;
		private int touchSlop;
		private MotionEvent currentDownEvent;
		private MotionEvent previousUpEvent;

		public GestureDetectorImpl(Context ctx, SensorAreaView view, SwipeGestureDetector.GestureListener listener, Handler handler) {
			this.view = view;
			// The edge is read from the view once. Changing the view's edge later does not affect
			// this detector.
			this.swipeEdge = view.edge;
			
			Cover activity = (Cover) ctx;

			

			if (handler != null)
				this.handler = new SwipeGestureDetector.GestureDetectorImpl.TimerHandler(handler);
			else
				this.handler = new SwipeGestureDetector.GestureDetectorImpl.TimerHandler();

			this.listener = listener;

			// A listener that also implements OnDoubleTapListener gets double-tap and
			// single-tap-confirmed callbacks without a separate call.
			if (listener instanceof GestureDetector.OnDoubleTapListener)
				setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listener);

			// Throws for a null context or listener, after the fields above are already set.
			init(ctx);
		}

		/**
		 * Removes all timer messages, recycles the velocity tracker, etc.
		 */
		private void reset() {
			handler.removeMessages(SHOW_PRESS);
			handler.removeMessages(SWIPE_CHECK);
			handler.removeMessages(TAP);

			// The tracker is never null here, because onTouchEvent obtains it before dispatching
			// the event that calls reset.
			velocityTracker.recycle();
			velocityTracker = null;

			inDoubleTap = false;
			stillDown = false;
			alwaysInTapRegion = false;
			inTapRegion = false;
			
			if (swipeTriggered)
				swipeTriggered = false;
		}
		
		/**
		 * Removes all timer messages
		 */
		private void cancelPending() {
			handler.removeMessages(SHOW_PRESS);
			handler.removeMessages(SWIPE_CHECK);
			handler.removeMessages(TAP);
			
			inDoubleTap = false;
			alwaysInTapRegion = false;
			inTapRegion = false;

			if (swipeTriggered)
				swipeTriggered = false;
			
		}
		private static final int SWIPE_CHECK = 2;

		/**
		 * Notifies the listener whether the swipe is accepted or rejected,
		 * based on the last raw position relative to the threshold.
		 */
		private void checkSwipe() {

			float thres = view.getSwipeThesholdPosition();

			

			// Drops the pending single-tap confirmation so a decided swipe is not also reported as
			// a tap.
			handler.removeMessages(TAP);
			// While this is set, MOVE events are ignored and ACTION_UP reports neither tap nor
			// fling.
			swipeTriggered = true;

			if (swipeEdge == Edge.LEFT) {
				if (lastRawX < thres)
					listener.onSwipeAccept(lastRawX, lastRawY);
				else
					listener.onSwipeReject(lastRawX, lastRawY);			
				
			} else if (swipeEdge == Edge.RIGHT) {

				if (lastRawX > thres)
					listener.onSwipeAccept(lastRawX, lastRawY);
				else
					listener.onSwipeReject(lastRawX, lastRawY);

			} else if (swipeEdge == Edge.BOTTOM) {


				if (lastRawY > thres)
					listener.onSwipeAccept(lastRawX, lastRawY);
				else
					listener.onSwipeReject(lastRawX, lastRawY);
			}

			
		}

		private void init(Context context) {
			if (context == null)
				throw new IllegalArgumentException("Context must not be null");

			if (listener == null)
				throw new IllegalArgumentException("OnGestureListener must not be null");

			swipeCheckEnabled = true;

			int doubleTapSlop;

			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
			minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
			
			// Squared so distances can be compared without a square root. A slop of 8 px gives 64.
			this.touchSlopSquare = touchSlop * touchSlop;
			this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
		}

		/**
		 * Analyzes the given motion event and if applicable triggers the
		 * appropriate callbacks on the OnGestureListener supplied.
		 */
		public boolean onTouchEvent(MotionEvent ev) {
			int action = ev.getAction();

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}

			velocityTracker.addMovement(ev);

			// On ACTION_POINTER_UP the lifting pointer is left out of the focal point. With
			// pointers at x=100 and x=200 and the second one lifting, the focus is 100 / 1 = 100.
			final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
			final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

			// Determine focal point
			float sumX = 0, sumY = 0;
			final int count = ev.getPointerCount();
			for (int i = 0; i < count; i++) {
				if (skipIndex == i)
					continue;
				sumX += ev.getX(i);
				sumY += ev.getY(i);
			}
			final int div = pointerUp ? count - 1 : count;
			final float focusX = sumX / div;
			final float focusY = sumY / div;

			boolean handled = false;


			// Both the threshold and the position are in screen coordinates, and they are only
			// compared on ACTION_UP.
			float thres = view.getSwipeThesholdPosition();

			final float x = ev.getRawX();
			final float y = ev.getRawY();

			switch (action & MotionEvent.ACTION_MASK) {
			// Re-anchoring the focus when a pointer is added keeps the next scroll delta from
			// jumping.
			case MotionEvent.ACTION_POINTER_DOWN:
				lastFocusX = focusX;
				downFocusX = focusX;
				lastFocusY = focusY;
				downFocusY = focusY;
				// Cancel pending long press, swipe check and taps
				cancelPending();
				break;

			case MotionEvent.ACTION_DOWN:
				movedTowardEdge = false;
				boolean hadTapMessage = false;

				if (doubleTapListener != null) {
					// A still-pending TAP means the previous up happened less than
					// DOUBLE_TAP_TIMEOUT ago.
					hadTapMessage = handler.hasMessages(TAP);
					if (hadTapMessage)
						handler.removeMessages(TAP);

					if ((currentDownEvent != null) && (previousUpEvent != null)
							&& hadTapMessage && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
						// This is a second tap
						inDoubleTap = true;
						// Give a callback with the first tap of the double-tap
						handled |= doubleTapListener.onDoubleTap(currentDownEvent);
						// Give a callback with down event of the double-tap
						handled |= doubleTapListener.onDoubleTapEvent(ev);
					} else {
						// This is a first tap
						handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
					}
				}

				lastFocusX = focusX;
				downFocusX = focusX;
				lastFocusY = focusY;
				downFocusY = focusY;
				if (currentDownEvent != null) {
					currentDownEvent.recycle();
				}
				// Keeps a copy, because the framework may reuse the event it passed in.
				currentDownEvent = MotionEvent.obtain(ev);
				alwaysInTapRegion = true;
				inTapRegion = true;
				stillDown = true;
				swipeTriggered = false;


				if (swipeCheckEnabled) {
					lastSlopFocusX = focusX;
					lastSlopFocusY = focusY;
					lastRawX = x;
					lastRawY = y;

					handler.removeMessages(SWIPE_CHECK);
					// The time is absolute, measured from the down time. With a 100 ms tap timeout
					// and a 500 ms long-press timeout, the check fires 600 ms after down unless a
					// move restarts it.
					handler.sendEmptyMessageAtTime(SWIPE_CHECK, currentDownEvent.getDownTime() + TAP_TIMEOUT
							+ LONG_PRESS_TIMEOUT);
				}
				// The SHOW_PRESS message delivers onShowPress, not a long-press callback.
				handler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);

				handled |= listener.onDown(ev);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				lastFocusX = focusX;
				downFocusX = focusX;
				lastFocusY = focusY;
				downFocusY = focusY;

				// Check the dot product of current velocities.
				// If the pointer that left was opposing another velocity vector, clear.
				velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
				final int upIndex = ev.getActionIndex();
				final int id1 = ev.getPointerId(upIndex);
				final float x1 = velocityTracker.getXVelocity(id1);
				final float y1 = velocityTracker.getYVelocity(id1);

				for (int i = 0; i < count; i++) {
					if (i == upIndex)
						continue;

					final int id2 = ev.getPointerId(i);
					final float productX = x1 * velocityTracker.getXVelocity(id2);
					final float productY = y1 * velocityTracker.getYVelocity(id2);

					// A negative dot product means the remaining pointer moves against the one
					// that left. The mixed history is cleared so it cannot produce a fling.
					final float dot = productX + productY;
					if (dot < 0) {
						velocityTracker.clear();
						break;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				stillDown = false;
				MotionEvent currentUpEvent = MotionEvent.obtain(ev);

				// The order matters. A double tap comes first. Next, an already decided swipe
				// suppresses everything. A release still inside touch slop is a tap. Only a
				// release after leaving slop is tested for a fling.
				if (inDoubleTap) {
					handled |= doubleTapListener.onDoubleTapEvent(ev);
				} else if (swipeTriggered) {
					handler.removeMessages(TAP);
					swipeTriggered = false;
				} else if (alwaysInTapRegion) {
					handled = listener.onSingleTapUp(ev);
				} else {
					final VelocityTracker velocityTracker = this.velocityTracker;
					final int pointerId = ev.getPointerId(0);

					// Compute pixels/second velocity vectors.
					velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);

					final float velocityY = velocityTracker.getYVelocity(pointerId);
					final float velocityX = velocityTracker.getXVelocity(pointerId);

					if (swipeEdge == Edge.LEFT) {
						// velocityY is compared signed, not by magnitude. A release at or past the
						// threshold also counts as a fling unless a move toward the edge set
						// movedTowardEdge. For example, with a minimum of 50 px/s, vx=800 and
						// vy=200 fling.
						if ((velocityX >= minimumFlingVelocity && velocityY < velocityX) || (x >= thres && !movedTowardEdge)) {
							handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
						}
					} else if (swipeEdge == Edge.RIGHT) {
						if (((-velocityX) >= minimumFlingVelocity && velocityY < -velocityX)  || (x <= thres && !movedTowardEdge) ) {
							handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
						}


					} else if (swipeEdge == Edge.BOTTOM) {
						if (((-velocityY) >= minimumFlingVelocity && velocityX < -velocityY) || (y <= thres && !movedTowardEdge)) {
							handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
						}


					}

				}

				if (previousUpEvent != null) {
					previousUpEvent.recycle();
				}

				// Hold the event we obtained above - listeners may have changed the original.
				previousUpEvent = currentUpEvent;

				if (velocityTracker != null) {
					// This may have been cleared when we called out to the
					// application above.
					velocityTracker.recycle();
					velocityTracker = null;
				}
				inDoubleTap = false;
				// TAP is left pending, so onSingleTapConfirmed can still fire once the double-tap
				// timeout passes.
				handler.removeMessages(SHOW_PRESS);
				handler.removeMessages(SWIPE_CHECK);
				break;

			case MotionEvent.ACTION_CANCEL:
				reset();

				break;

			case MotionEvent.ACTION_MOVE:
				// The break only leaves the switch, so prevRawX/prevRawY are still updated below.
				if (swipeTriggered) {



					break;

				}

				// The flag is set when one move goes back toward the edge by at least touchSlop.
				// With a slop of 8 on LEFT, prevRawX 120 to x 110 sets it. It stays set until the
				// next ACTION_DOWN.
				if (swipeEdge == Edge.LEFT) {
					// Check touch slop
					if ((prevRawX - x) >= this.touchSlop) {
						movedTowardEdge = true;
					} 

				} else if (swipeEdge == Edge.RIGHT) {
					// Check touch slop
					if ((x - prevRawX) >= this.touchSlop) {
						movedTowardEdge = true;
					} 
					

				} else if (swipeEdge == Edge.BOTTOM) {
					// Check touch slop
					if ((y - prevRawY) >= this.touchSlop) {
						movedTowardEdge = true;
					} 


				}

				// Restart the swipe check once the focus moved beyond the touch slop
				final float slopDeltaX = focusX - lastSlopFocusX;
				final float slopDeltaY = focusY - lastSlopFocusY;
				if (slopDeltaX * slopDeltaX + slopDeltaY * slopDeltaY > touchSlopSquare) {
					lastSlopFocusX = focusX;
					lastSlopFocusY = focusY;
					lastRawX = x;
					lastRawY = y;
					handler.removeMessages(SWIPE_CHECK);
					handler.sendEmptyMessageDelayed(SWIPE_CHECK, TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
				}

				// The distance is last minus current, so it is positive when the focus moves left
				// or up.
				final float scrollX = lastFocusX - focusX;
				final float scrollY = lastFocusY - focusY;
				if (inDoubleTap) {
					handled |= doubleTapListener.onDoubleTapEvent(ev);
				} else if (alwaysInTapRegion) {
					// Deltas are truncated before squaring. Deltas of 3.9 and 4.9 become 3 and 4,
					// giving 25.
					int deltaX = (int) (focusX - downFocusX);
					int deltaY = (int) (focusY - downFocusY);
					int distance = deltaX * deltaX + deltaY * deltaY;
					// The first exit from slop ends the tap phase. It cancels the tap and show
					// press, but the pending swipe check stays.
					if (distance > touchSlopSquare) {

						handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);

						lastFocusX = focusX;
						lastFocusY = focusY;
						alwaysInTapRegion = false;
						handler.removeMessages(TAP);
						handler.removeMessages(SHOW_PRESS);
					}

					if (distance > touchSlopSquare) {
						inTapRegion = false;
					}

				} else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {

					handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
					lastFocusX = focusX;
					lastFocusY = focusY;
				}
				break;
			}

			// Updated for every action, so the first MOVE is compared with the DOWN position.
			prevRawX = x;
			prevRawY = y;

			return handled;
		}

		/**
		 * Set the callback object that will receive OnDoubleTapEvent.
		 */
		public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
			this.doubleTapListener = listener;
		}

		/**
		 * Handles the delayed show press, swipe check and single tap confirmation messages.
		 */
		private class TimerHandler extends Handler {
			TimerHandler() {
			}

			TimerHandler(Handler handler) {
				super(handler.getLooper());
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TAP:
					// A single tap is confirmed only when the pointer is already up as the
					// double-tap timeout ends.
					if (doubleTapListener != null && (!stillDown)) {
						doubleTapListener.onSingleTapConfirmed(currentDownEvent);
					}
					break;

				case SHOW_PRESS:
					listener.onShowPress(currentDownEvent);
					break;

				case SWIPE_CHECK:
					checkSwipe();

					break;

				default:
					throw new RuntimeException("Unknown message " + msg);
				}
			}
		}

		/**
		 * Reports if a double-tap has occured.
		 * 
		 * @param firstDown
		 *            the down event of the first tap.
		 * @param firstUp
		 *            the up event of the first tap.
		 * @param secondDown
		 *            the down event of the second tap.
		 * @return true if a double-tap has occured.
		 */
		private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
			// inTapRegion still belongs to the previous gesture here, because ACTION_DOWN sets it
			// only after this check. Positions are view-local and truncated to int.
			if (!inTapRegion)
				return false;

			// The gap is measured from the first up to the second down, not between the two downs.
			if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT)
				return false;

			int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
			int deltaY = (int) firstDown.getY() - (int) secondDown.getY();

			return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
		}
	}

	

	/**
	 * The listener that is used to notify when gestures occur.
	 */
	interface GestureListener {

		/**
		 * Notified when a tap occurs with the down {@link MotionEvent} that
		 * triggered it. This will be triggered immediately for every down event.
		 * All other events should be preceded by this.
		 * 
		 * @param e
		 *            The down motion event.
		 */
		boolean onDown(MotionEvent e);

		/**
		 * Notified when a reject gesture occurs
		 * 
		 * @param rawX
		 *            The raw x position.
		 * @param rawY
		 *            The raw y position.
		 */
		void onSwipeReject(float rawX, float rawY);

		/**
		 * Notified when an accept gesture occurs
		 * 
		 * @param rawX
		 *            The raw x position.
		 * @param rawY
		 *            The raw y position.
		 */
		void onSwipeAccept(float rawX, float rawY);
		/**
		 * The user has performed a down {@link MotionEvent} and not performed a
		 * move or up yet. This event is commonly used to provide visual feedback
		 * to the user to let them know that their action has been recognized i.e.
		 * highlight an element.
		 * 
		 * @param e
		 *            The down motion event
		 */
		void onShowPress(MotionEvent e);

		/**
		 * Notified when a tap occurs with the up {@link MotionEvent} that
		 * triggered it.
		 * 
		 * @param e
		 *            The up motion event that completed the first tap
		 * @return true if the event is consumed, else false
		 */
		boolean onSingleTapUp(MotionEvent e);

		/**
		 * Notified when an event within a fling has occurred.
		 * 
		 * @param e1
		 *            The first down motion event that started the fling.
		 * @param e2
		 *            The move motion event that triggered the current onFling.
		 * @param velocityX
		 *            The velocity of this fling measured in pixels per second
		 *            along the x axis.
		 * @param velocityY
		 *            The velocity of this fling measured in pixels per second
		 *            along the y axis.
		 * @return true if the event is consumed, else false
		 */
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		/**
		 * Notified when a scroll occurs with the initial on down {@link MotionEvent}
		 * and the current move {@link MotionEvent}. The distance in x and y is
		 * also supplied for convenience.
		 * 
		 * @param e1
		 *            The first down motion event that started the scrolling.
		 * @param e2
		 *            The move motion event that triggered the current onScroll.
		 * @param distanceX
		 *            The distance along the X axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance between
		 *            {@code e1} and {@code e2}.
		 * @param distanceY
		 *            The distance along the Y axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance between
		 *            {@code e1} and {@code e2}.
		 * @return true if the event is consumed, else false
		 */
		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

	}

	
}
