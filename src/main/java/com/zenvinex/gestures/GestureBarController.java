/*
 * Builds and positions the touch-sensing view and the indicator view for one bar and turns sensor
 * callbacks into actions. Fling, accept and reject use gesture types 0, 1 and 2 of the BarConfig,
 * and the chosen action and intent go to the SwipeAction repository; a tap schedules a timed hide.
 * Visibility follows four flags, and any one of them hides the bar through the host Cover. Each
 * public layout setter follows the same order: change the config, let gestureView recompute its
 * sensors, rebuild params from them, then have the host apply the new layout.
 */
package com.zenvinex.gestures;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;

/**
 * Drives one edge's gesture bar overlay. params sizes the window to the sensor area;
 * indicatorParams is a full-screen window that lets touches fall through to windows below.
 */
public class GestureBarController implements SensorAreaView.SensorListener {
	/**
	 * Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
	 * older versions use TYPE_PHONE.
	 */
	private static final int overlayType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? LayoutParams.TYPE_PHONE : LayoutParams.TYPE_APPLICATION_OVERLAY;
	SensorAreaView gestureView;
	LayoutParams params;
	LayoutParams indicatorParams;
	/**
	 * Starts true, so showOverlay does nothing until hideOverlay has run once.
	 */
	private boolean visible = true;
	Cover host;
	BarConfig config;
	Settings2 settings;
	SwipeAction actions;
	/**
	 * If any of these four flags is true, the bar is hidden; updateVisibility combines them.
	 */
	public boolean delayPending;
	public boolean menuOpen;
	public boolean hiddenInApp;
	public boolean settingsOpen;
	/**
	 * Last distance from the anchored edge set by moveTo. updateLayout reuses it as x for side
	 * bars and as y for a touch-enabled bottom bar.
	 */
	private int lastOffset;
	/**
	 * Clears only the timed hide, so the bar reappears only if no menu, listed-app or settings flag
	 * still holds it hidden.
	 */
	private final Runnable delayedUpdate = new Runnable(){

        @Override
        public void run() {
            delayPending = false;
            updateVisibility();
        }
    };
	/**
	 * Created on the constructing thread's looper, which is where delayedUpdate runs.
	 */
	Handler handler = new Handler();
	PageIndicatorView barView;
	/** The bottom or right bar's overflow correction, removed again by release. */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * setUp builds the views at once, so settings and actions must be assigned before it is
	 * called.
	 */
	public GestureBarController(Cover cover, BarConfig config) {
		this.host = cover;
		this.config = config;
		this.settings = cover.settings;
		actions = ((App)cover.getApplication()).getRepository();
		this.setUp();
	}
	// Keyboard modes 0 and 2 additionally let the overlay sit above the input method
	public static int indicatorFlags(Settings2 settings) {
		int onKeyboard = settings.onKeyboard;
		// FLAG_NOT_TOUCHABLE makes the full-screen indicatorParams window pass every touch to the
		// windows beneath it.
		return (onKeyboard != 0 && onKeyboard != 2
				? LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE
				: LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE)
				| LayoutParams.FLAG_NOT_TOUCHABLE;
	}
	/**
	 * Same base flags as indicatorFlags, but the window stays touchable and FLAG_LAYOUT_NO_LIMITS
	 * lets moveTo push it partly past the screen edge.
	 */
	public static int sensorFlags(Settings2 settings) {
		int onKeyboard = settings.onKeyboard;
		return (onKeyboard != 0 && onKeyboard != 2
				? LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE
				: LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE)
				| LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	}
	/**
	 * Detaches through the host and marks the bar hidden; the visible guard makes repeated hides
	 * do nothing.
	 */
	private void hideOverlay() {
		if (!isVisible()) {
            return;
        }
		
		host.detachBar(this, true);
		
        visible = false;
	}
	
	private void showOverlay() {
		if (isVisible()) {
            return;
        }
		
		// A bar that is inactive or has no view is only marked visible, not attached.
		if (gestureView != null && config.active) host.attachBar(this);
		
        visible = true;
	}
	
	public void refreshButtons() {
	    // A changed button count needs the indicator items rebuilt; otherwise refreshing them in
	    // place is enough.
	    if(barView.itemCount != config.buttonCount) {
	        barView.rebuild();
        } else {
            barView.refresh();
        }
        barView.invalidate();
    }

	public void redraw() {
        barView.invalidate();
    }
	/**
	 * Sizes the window to the sensor area and places it by edge. The right bar is anchored to the
	 * right, so x is its distance inward from that edge. A touch-enabled bottom bar is anchored to
	 * the bottom with y as its lift; otherwise it is placed from the top at sensorPaddingTop.
	 */
	void updateLayout(int flags) {
		if (params == null) {
			this.params = new LayoutParams((int)gestureView.getSensorWidth(), (int)gestureView.getSensorHeight(), overlayType, flags, PixelFormat.TRANSLUCENT);
		} else {
		    params.width = (int)gestureView.getSensorWidth();
		    params.height = (int)gestureView.getSensorHeight();
		    params.type = overlayType;
			params.flags = flags;
		}
		switch (config.position) {
			case RIGHT:
				params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.x = lastOffset;
                params.y = (int)gestureView.sensorPaddingTop;
				break;
			case BOTTOM:
			    if(settings.touchEnabled) {
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    params.x = (int) gestureView.sensorPaddingLeft;
                    params.y = lastOffset;
                } else {
			        params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.x = (int) gestureView.sensorPaddingLeft;
                    params.y = (int) gestureView.sensorPaddingTop;
                }
				break;
			case LEFT:
				params.gravity = Gravity.TOP | Gravity.LEFT;
                params.x = lastOffset;
                params.y = (int)gestureView.sensorPaddingTop;
				break;
		}
	}
	/**
	 * Recomputes both flag sets from the current settings.onKeyboard; only the params objects
	 * change here.
	 */
	public void applyFlags() {
		params.flags = sensorFlags(settings);
		indicatorParams.flags = indicatorFlags(settings);
	}
	@Override
	public void onSensorReject(int index) {
		if (index < 0 || index >= config.buttonCount) return;
		host.feedback(1);
		launchAction(config.actionAt(2, index), config.intentAt(2, index));
	}
	@Override
	public void onSensorAccept(int index) {
		if (index < 0 || index >= config.buttonCount) return;
		host.feedback(1);
		launchAction(config.actionAt(1, index), config.intentAt(1, index));
	}
	@Override
	public void onSensorFling(int index) {
		if (index < 0 || index >= config.buttonCount) return;
		host.feedback(1);
		launchAction(config.actionAt(0, index), config.intentAt(0, index));
	}
	@Override
	public void onSensorTap(int index) {
		host.feedback(1);
		// Duration 0 hides the bar for 1 second and 1 for 5 seconds; 2 or any other value leaves
		// it shown.
		switch (settings.hideDuration) {
			case 0:
				scheduleHide(1000);
				break;
			case 1:
				scheduleHide(5000);
				break;
			case 2:
				break;
		}
	}
	/**
	 * Calling this again changes nothing, because hideOverlay and showOverlay return early when
	 * already in the target state.
	 */
	public void updateVisibility() {
		if (delayPending || menuOpen || hiddenInApp || settingsOpen) {
			hideOverlay();
		} else {
			showOverlay();
		}
	}
	public void setUp() {
		gestureView = new SensorAreaView(host, this);
		gestureView.setOnGestureListener(this);
		barView = new PageIndicatorView(host, gestureView, this);
		updateLayout(sensorFlags(settings));
		if(config.position == BarConfig.Edge.BOTTOM) {
            // After each layout, a bottom bar whose lower edge runs past the real screen height is
            // lifted by the overflow. With a top of 2300, a height of 100 and a real height of
            // 2340, it moves by 60: a bottom-anchored bar to y 60, a top-anchored one to y 2240.
            gestureView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                int[] location = new int[2];

                @Override
                public void onGlobalLayout() {

                    ((App) host.getApplication()).updateScreenSize();

                    gestureView.getLocationOnScreen(location);
                    int bottom = location[1] + gestureView.getHeight();

                    if ((bottom) > ((App) host.getApplication()).getRealHeight()) {

                        int overflow = bottom - ((App) host.getApplication()).getRealHeight();
                        moveTo(-1, settings.touchEnabled ? overflow : params.y - overflow);
                        System.out.println("========== duoi");

                    } else if ((bottom) < ((App) host.getApplication()).getRealHeight() & settings.touchEnabled) {
                        if (params.y > 0) {
                            moveTo(-1, 0);
                            System.out.println("========== tren");
                        }
                    }
                }
            });
        } else if(config.position == BarConfig.Edge.RIGHT) {

            // Works like the bottom listener but horizontally. A right edge past the real width is
            // pulled in by the overflow, e.g. right 1100 on a 1080-wide screen gives moveTo(20,
            // -1). A touch-enabled bar short of the edge with x above 0 is reset to 0.
            gestureView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                int[] location = new int[2];

                @Override
                public void onGlobalLayout() {

                    ((App) host.getApplication()).updateScreenSize();

                    gestureView.getLocationOnScreen(location);
                    int right = location[0] + gestureView.getWidth();

                    if ((right) > ((App) host.getApplication()).getRealWidth()) {
                        int overflow = right - ((App) host.getApplication()).getRealWidth();
                        moveTo(overflow, -1);

                    } else if ((right) < ((App) host.getApplication()).getRealWidth() & settings.touchEnabled){
                        if(params.x > 0) {
                            moveTo(0, -1);
                        }
                    }
                }
            });
        }
		// Full-screen, untouchable window for drawing the indicators, anchored at the top left.
		this.indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, overlayType,
				indicatorFlags(settings), PixelFormat.TRANSLUCENT);
		indicatorParams.gravity = Gravity.TOP | Gravity.LEFT;
	}
	/**
	 * Marks the hide as pending and hides at once; delayedUpdate clears the flag after delay
	 * milliseconds.
	 */
	public void scheduleHide(int delay) {
		delayPending = true;
		handler.postDelayed(delayedUpdate, delay);
		updateVisibility();
	}
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Stops a pending timed hide and removes the edge listener, so neither callback acts on a
	 * discarded view.
	 */
	public void release() {
		handler.removeCallbacks(delayedUpdate);
		gestureView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	}
	
	// Returns true if the action performed successfully
	boolean launchAction(int id, Intent intent) {
		// Actions that need an intent, and any action while the sensor area is shown for settings,
		// are scheduled 300 ms later and reported as successful without knowing the outcome. All
		// others run at once and return their result.
		if (!SwipeAction.requiresIntent(id) && !gestureView.isShowAreaOnSetting()) {
		    return actions.performAction(host, id, intent);
		} else {
			actions.scheduleAction(host, id, intent, 300L); // Performed after a short delay
            return true;
		}
	}
	public void removeButton(int index) {
		// An out-of-range index or a bar with no buttons leaves everything unchanged.
		if (index < 0 || index >= config.buttonCount || config.buttonCount <= 0) return;
		config.removeButton(index);
		gestureView.updateSensors();
		updateLayout(params.flags);
		host.updateBar(this);
	}
	/**
	 * Same order as the other setters: config, then sensors, then params with the current flags,
	 * then the host.
	 */
	public void setButtonCount(int count) {
		config.setButtonCount(count);
		gestureView.updateSensors();
		updateLayout(params.flags);
		host.updateBar(this);
	}
	public void setCenter(float center) {
		config.setCenter(center);
		gestureView.updateSensors();
		updateLayout(params.flags);
		host.updateBar(this);
	}
	public void setLength(float length) {
		config.setLength(length);
		gestureView.updateSensors();
		updateLayout(params.flags);
		host.updateBar(this);
	}

	/**
	 * A negative coordinate leaves that axis alone, and -1 is the value callers use for this. Both
	 * axes write lastOffset, so when both are given, y wins. For example, moveTo(-1, 60) sets
	 * sensorPaddingTop and params.y to 60.
	 */
	public void moveTo(float x, float y) {
		if(x>=0) {
			gestureView.sensorPaddingLeft = x;
			params.x = lastOffset = (int) x;
		}
		if(y>=0) {
            gestureView.sensorPaddingTop = y;
            params.y = lastOffset = (int) y;
        }
        host.updateBar(this);
    }

	public void setHiddenInApp(boolean hidden) {
		hiddenInApp = hidden;
		updateVisibility();
	}
	public void setSettingsOpen(boolean open) {
		this.settingsOpen = open;
		updateVisibility();
	}
	public void setMenuOpen(boolean open) {
		menuOpen = open;
		updateVisibility();
	}
	/**
	 * This flag also affects launchAction: while the area is shown, every action is delayed.
	 */
	public void setShowArea(boolean showAreaOnSet) {
		gestureView.setShowAreaOnSetting(showAreaOnSet);
	}
	public void setWeight(float weight) {
		config.setWeight(weight);
		gestureView.updateSensors();
		updateLayout(params.flags);
		host.updateBar(this);
	}
	/**
	 * Always rebuilds, unlike refreshButtons, which rebuilds only when the count has changed.
	 */
	public void refresh() {
        barView.rebuild();
        barView.invalidate();
	}
    public void loadIcons() {
		barView.loadIcons();
    }
}
