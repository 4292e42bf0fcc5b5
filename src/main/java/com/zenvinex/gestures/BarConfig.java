/*
 * Holds and persists the layout and action settings of one gesture bar on one screen edge in one
 * orientation. load reads a SharedPreferences file chosen by edge and orientation, fills defaults
 * for missing keys, and resets the action arrays when their sizes disagree with buttonCount; save
 * writes the same keys back. Actions sit in three parallel int arrays and intents in three
 * parallel Intent arrays, indexed first by gesture type 0, 1 or 2 and then by button. The setters
 * keep these arrays buttonCount long and recompute the bar's screen offsets, using clamping bounds
 * fixed by the last load.
 */
package com.zenvinex.gestures;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

import navigation.gestures.swipe.buttons.control.R;

public class BarConfig {
	public enum Edge {
		LEFT, RIGHT, BOTTOM
	}
	
	/**
	 * Parallel per-button action ids for gesture types 0, 1 and 2; load and the resize methods
	 * keep all three buttonCount long.
	 */
	private int[] swipeActions, holdActions, swipeAndHoldActions;
	/**
	 * Per-button intents for the same three gesture types. Each stays null until load finds stored
	 * data or setIntent allocates it, and a null array means no button of that type has an intent.
	 */
	private Intent[] swipeIntents, holdIntents, swipeAndHoldIntents;
	/**
	 * Four-button defaults for the side edges; load copies this array, so later edits never change
	 * it.
	 */
	static final int[] defaultActions = new int[] {
			SwipeAction.ACTION_RECENTS,
			SwipeAction.ACTION_BACK,
			SwipeAction.ACTION_HOME,
			SwipeAction.ACTION_NOTIFICATIONS
    };

	/**
	 * Three-button defaults, used only for the bottom edge.
	 */
	static final int[] defaultBottomActions = new int[] {
			SwipeAction.ACTION_BACK,
			SwipeAction.ACTION_HOME,
			SwipeAction.ACTION_RECENTS,
	};

	public final Edge position;
	public boolean portrait;
	Settings2 appState;
	public int buttonCount;
	public boolean active;
	/**
	 * barSize is the full edge length set by load: the screen width for the bottom edge, the
	 * height for the sides.
	 */
	public float barSize, baseOffset, length;
	
	/**
	 * Clamping bounds for length, fixed by load; setLength reads these cached values and does not
	 * call maxLength() again.
	 */
	private float maxLength, minLength;	
	public float minBarWeight;
	public float weight;
	public float center; // Centre line
	public float defaultWeight;
	/**
	 * Top-left corner of the bar in screen pixels, derived from center, length and weight by
	 * updateOffsets.
	 */
	public float offsetX, offsetY;
	
	private Point screenSize = new Point();
	public int onKeyboard = 0;
	Context context;
	/**
	 * The host's application context must be an App, and fillScreenSize casts context itself to
	 * App, so host is expected to be the App. Nothing is read from preferences until load runs.
	 */
	public BarConfig(Context host, Edge position, boolean portrait) {
		this.context = host;
		this.appState = ((App)host.getApplicationContext()).getSettings();
		this.position = position;
		this.portrait = portrait;
	}
	/**
	 * Centres the bar on center along its edge and places its thickness, weight, against the edge.
	 * For example, a bottom bar with center 540, length 400 and weight 60 on a 2340-high screen
	 * gets offsetX 340 and offsetY 2280. The left edge keeps offsetX at 0.
	 */
	private void updateOffsets(float center, int width, int height) {
		if (position == Edge.BOTTOM) {
			offsetY = height - weight;
			offsetX = center - length / 2;
		} else if (position == Edge.RIGHT) {
			offsetX = width - weight;
			offsetY = center - length / 2;
		} else if (position == Edge.LEFT) {
			offsetX = 0; 
			offsetY = center - length / 2;
		}
	}
	private static int[] filledArray(int v, int length) {
		int[] res = new int[length];
		Arrays.fill(res, v);
		return res;
	}
	
	/**
	 * Maps gesture type 0 (swipe), 1 (hold) and 2 (swipe and hold) to its array. Any other type
	 * gives null, so actionAt and setAction would then throw NullPointerException.
	 */
	private int[] actionsFor(int gestureType) {
		switch(gestureType) {
			case 0: return swipeActions;
			case 1: return holdActions;
			case 2: return swipeAndHoldActions;
		}
		return null;
	}
	/**
	 * With alloc true, a missing array is created buttonCount long and filled with nulls; with
	 * alloc false, a missing array stays null.
	 */
	private Intent[] intentsFor(int gestureType, boolean alloc) {
		switch(gestureType) {
			case 0: 
				if (swipeIntents == null && alloc) 
					swipeIntents = new Intent[buttonCount];
				return swipeIntents;
			case 1: 
				if (holdIntents == null && alloc) 
					holdIntents = new Intent[buttonCount];
				return holdIntents;
			case 2: 
				if (swipeAndHoldIntents == null && alloc) 
					swipeAndHoldIntents = new Intent[buttonCount];
				return swipeAndHoldIntents;
		}
		return null;
	}
	/**
	 * Multiplies the per-button size from resources by buttonCount and clamps the result to
	 * minLength..maxLength; 4 buttons of 120 px give 480 unless a bound cuts it. The width and
	 * height arguments are not read.
	 */
	private float computeDefaultLength(int width, int height) {
		float ret;
		ret = (float) context.getResources().getDimensionPixelSize(position == Edge.BOTTOM ? 
				R.dimen.button_layout_weight_short_edge : R.dimen.button_layout_weight_long_edge) * buttonCount;
		if (ret > this.maxLength) ret = maxLength;
		else if (ret < minLength) ret = minLength;
		return ret;
	}
	private SharedPreferences prefs() {
		String fileName = "";
		switch (position) {
		case LEFT:
			fileName = portrait ? "left_portrait" : "left_landscape";
			break;
		case BOTTOM:
			fileName = portrait ? "bottom_portrait" : "bottom_landscape";
			break;
		case RIGHT:
			fileName = portrait ? "right_portrait" : "right_landscape";
			break;
		}
		// The file name pairs the edge with the orientation, for example "bottom_portrait".
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
	
	public int actionAt(int gestureType, int index) {
		return actionsFor(gestureType)[index]; 
	}
	public Intent intentAt(int gestureType, int index) {
		Intent[] intents = intentsFor(gestureType, false);
		// Returns null when the type has no intent array yet, without allocating one.
		return intents == null ? null : intents[index];
	}
	public String shortcutName(Intent i) {
		return i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
	}
	/**
	 * Bottom bars may span the whole width; side bars get 90% of the height, e.g. 1800 on a
	 * 2000-pixel-high screen.
	 */
	public float maxLength() {
		fillScreenSize(screenSize);
		int width = screenSize.x;
		int height = screenSize.y;
		return position == BarConfig.Edge.BOTTOM ? width : height * 0.9f;
	}
	
	/**
	 * Smallest allowed length: the resource minimum per button times buttonCount, so it scales
	 * with the count at the time of the call.
	 */
	public float minWeight() {
		return buttonCount * 
				context.getResources().getDimensionPixelSize(R.dimen.button_layout_min_weight);
	}
	/**
	 * Reads the app's screen size and swaps width and height when they disagree with this config's
	 * orientation. A portrait config therefore gets width ≤ height and a landscape one width ≥
	 * height.
	 */
	void fillScreenSize(Point point) {
        int width = ((App) context).getScreenWidth();
        int height = ((App) context).getScreenHeight();
		boolean isPortrait = portrait;

		if (((isPortrait && width > height) || (!isPortrait && width < height))) {
			int temp = ((App) context).getScreenWidth();
			width = height;
			height = temp;
		}

		point.set(width, height);
	}
	public void load() {
		Edge pos = position;
		SharedPreferences p = prefs();
		// A bar stays inactive unless the file says otherwise.
		this.active = p.getBoolean("active", false);
		
		int[] defaults = pos == Edge.BOTTOM ? defaultBottomActions : defaultActions;
		// The stored count is read before the arrays and checked against their lengths further
		// down.
		buttonCount = p.getInt("buttonCount", defaults.length);
		String storedActions = p.getString("swipeActions", "");
		swipeActions = storedActions.isEmpty() ? Arrays.copyOf(defaults, defaults.length) : 
			SystemToggles.parseIntArray(storedActions, SwipeAction.ACTION_NONE);
		storedActions = p.getString("holdActions", "");
		// Missing hold and swipe-and-hold arrays default to ACTION_NONE, sized to the swipe array
		// so the three stay parallel.
		holdActions = storedActions.isEmpty() ? filledArray(SwipeAction.ACTION_NONE, swipeActions.length) :
			SystemToggles.parseIntArray(storedActions, SwipeAction.ACTION_NONE);
		storedActions = p.getString("swipeAndHoldActions", "");
		swipeAndHoldActions = storedActions.isEmpty() ? filledArray(SwipeAction.ACTION_NONE, swipeActions.length) :
			SystemToggles.parseIntArray(storedActions, SwipeAction.ACTION_NONE);
		
		String storedIntents = p.getString("swipeIntents", "");
		// A missing or empty string leaves the intents null; intentsFor allocates them on demand
		// later.
		swipeIntents = storedIntents.isEmpty() ? null : SystemToggles.parseIntentArray(storedIntents, null, 1);
		storedIntents = p.getString("holdIntents", "");
		holdIntents = storedIntents.isEmpty() ? null : SystemToggles.parseIntentArray(storedIntents, null, 1);
		storedIntents = p.getString("swipeAndHoldIntents", "");
		swipeAndHoldIntents = storedIntents.isEmpty() ? null : SystemToggles.parseIntentArray(storedIntents, null, 1);
		
		fillScreenSize(screenSize);
		int width = this.screenSize.x;
		int height = this.screenSize.y;
		
		// Both bounds must be set before computeDefaultLength reads them.
		this.maxLength = maxLength();
		minLength = minWeight();
		
		minBarWeight = context.getResources().getDimensionPixelSize(R.dimen.min_bar_weight);
		
		// One third of the oriented height, e.g. 780 for a height of 2340.
		this.defaultWeight = height / 3.0f;
		this.baseOffset = 0;
		this.barSize = pos == Edge.BOTTOM ? width : height;
		
		// Uses the stored buttonCount, before the consistency check below may reset it.
		float defaultLength = computeDefaultLength(width, height);
		
		// If any array length differs from buttonCount, e.g. a stored count of 5 with 4 swipe
		// actions, the user sees a toast and all three action arrays and the count fall back to
		// the edge defaults. Intent arrays are left as loaded.
		if (swipeActions.length != this.buttonCount || holdActions.length != buttonCount || this.buttonCount != swipeAndHoldActions.length) {
			Log.e(BarConfig.class.getSimpleName(), swipeActions.length + " " + holdActions.length + " " + swipeAndHoldActions.length + " " + this.buttonCount);
			Toast.makeText(context, BarConfig.class.getSimpleName() + ": Data error.", Toast.LENGTH_SHORT).show();
			this.buttonCount = defaults.length;
			swipeActions = Arrays.copyOf(defaults, defaults.length);
			holdActions = filledArray(SwipeAction.ACTION_NONE, swipeActions.length);
			swipeAndHoldActions = filledArray(SwipeAction.ACTION_NONE, swipeActions.length);
		}
		
		// The default length is truncated to whole pixels; a stored length is used without
		// clamping.
		length = p.getFloat("length", (int)defaultLength);
		weight = p.getFloat("weight", pos == Edge.BOTTOM ? 
				context.getResources().getDimensionPixelSize(R.dimen.weight_short_edge) : 
					context.getResources().getDimensionPixelSize(R.dimen.weight_long_edge));
		
		// The default center is the middle of the edge, so the bar starts centred.
		center = p.getFloat("center", pos == Edge.BOTTOM ? width / 2.0f : (float)height / 2);
		updateOffsets(center, width, height);
		// Keeps the field's current value when the key is absent.
		this.onKeyboard = p.getInt("onKeyboard", onKeyboard);
	}
	/**
	 * Drops index from all six arrays and shrinks the count. Callers must check the index first,
	 * as GestureBarController.removeButton does.
	 */
	public void removeButton(int index) {
		this.swipeActions = SystemToggles.removeIntArrayElement(swipeActions, index);
		this.holdActions = SystemToggles.removeIntArrayElement(holdActions, index);
		this.swipeAndHoldActions = SystemToggles.removeIntArrayElement(swipeAndHoldActions, index);
		this.buttonCount -= 1;
		this.swipeIntents = SystemToggles.removeIntentElement(swipeIntents, index);
		this.holdIntents = SystemToggles.removeIntentElement(holdIntents, index);
		this.swipeAndHoldIntents = SystemToggles.removeIntentElement(swipeAndHoldIntents, index);
	}
	/**
	 * Writes every key that load reads, except that a null intent array skips its key and leaves
	 * any earlier stored value in the file. commit writes synchronously.
	 */
	public void save() {
		SharedPreferences.Editor editor = prefs().edit();
		
		editor.putBoolean("active", active);
		editor.putInt("buttonCount", buttonCount);
		editor.putString("swipeActions", SystemToggles.joinIntArray(swipeActions));
		editor.putString("holdActions", SystemToggles.joinIntArray(holdActions));
		editor.putString("swipeAndHoldActions", SystemToggles.joinIntArray(swipeAndHoldActions));
		if (swipeIntents != null) editor.putString("swipeIntents", SystemToggles.joinIntents(swipeIntents, 1));
		if (holdIntents != null) editor.putString("holdIntents", SystemToggles.joinIntents(holdIntents, 1));
		if (swipeAndHoldIntents != null) editor.putString("swipeAndHoldIntents", SystemToggles.joinIntents(swipeAndHoldIntents, 1));
		editor.putFloat("length", length);
		editor.putFloat("weight", weight);
		editor.putFloat("center", center);
		editor.putInt("onKeyboard", this.onKeyboard);
		editor.commit();
	}
	public void setActive(boolean isChecked) {
		active = isChecked;
	}
	public void setAction(int gestureType, int whichButton, int whichAction) {
		int[] actions = actionsFor(gestureType);
		actions[whichButton] = whichAction;
	}
	/**
	 * Growing pads the action arrays with ACTION_NONE and the intent arrays with null; shrinking
	 * keeps the first n entries; an equal n changes nothing.
	 */
	public void setButtonCount(int n) {
		int previous = this.buttonCount;
		if (n > previous) {
			swipeActions = SystemToggles.resizeIntArray(swipeActions, n, SwipeAction.ACTION_NONE);
			holdActions = SystemToggles.resizeIntArray(holdActions, n, SwipeAction.ACTION_NONE);
			swipeAndHoldActions = SystemToggles.resizeIntArray(swipeAndHoldActions, n, SwipeAction.ACTION_NONE);
			buttonCount = n;
			
			swipeIntents = SystemToggles.resizeIntents(swipeIntents, n, null);
			holdIntents = SystemToggles.resizeIntents(holdIntents, n, null);
			swipeAndHoldIntents = SystemToggles.resizeIntents(swipeAndHoldIntents, n, null);
			
		} else if (n < previous) {
			swipeActions = SystemToggles.copyIntArray(swipeActions, n);
			holdActions = SystemToggles.copyIntArray(holdActions, n);
			swipeAndHoldActions = SystemToggles.copyIntArray(swipeAndHoldActions, n);
			buttonCount = n;
			
			swipeIntents = SystemToggles.copyIntents(swipeIntents, n);
			holdIntents = SystemToggles.copyIntents(holdIntents, n);
			swipeAndHoldIntents = SystemToggles.copyIntents(swipeAndHoldIntents, n);
		}
	}
	public void setIntent(int gestureType, int whichButton, Intent intent) {
		// Allocates the type's intent array on first use, so whichButton must be below buttonCount
		// at that moment.
		Intent[] intents = intentsFor(gestureType, true);
		intents[whichButton] = intent;
	}
	// Set the center of the bar
	public void setCenter(float n) {
		this.center = n;
		fillScreenSize(screenSize);
		updateOffsets(center, screenSize.x, screenSize.y);
	}
	/**
	 * Clamps to the bounds cached by load, so 3000 becomes 1080 for a bottom bar on a 1080-wide
	 * screen. It then refreshes screenSize so the offsets follow the current size.
	 */
	public void setLength(float n) {
		fillScreenSize(screenSize);
		length = n;
		if (n > maxLength) length = maxLength;
		else if (n < minLength) length = minLength; 
		updateOffsets(center, screenSize.x, screenSize.y);
	}
	public void setWeight(float n) {
		this.weight = n;
	}
}
