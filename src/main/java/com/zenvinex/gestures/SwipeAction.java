/*
 * Maps each numeric action id to a label, an icon, a permission need and a premium class, and runs
 * the action for the Cover accessibility service. Static helpers answer questions about an id
 * without an instance. An instance, made with a context, looks up resources and runs actions,
 * either at once through performAction or later on the main thread through scheduleAction.
 * performAction sends back, home, recents and notifications to the service's global actions and
 * launches stored intents for apps and shortcuts. It hands the other actions to SystemToggles,
 * Flashlight or ScreenshotManager, using the app's ToastHelper to tell the user.
 */
package com.zenvinex.gestures;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.launcher.IconLabelIndexItem;

import com.zenvinex.gestures.util.ToastHelper;

import flashlight.Flashlight;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

import screenshot.ScreenshotManager;

/**
 * The actions a bar button can run. An action's id is stored by BarConfig, so an id never
 * changes its meaning; each id indexes LABELS and ICONS.
 */
public class SwipeAction {
    /**
     * Ids run from 0 to 20 without gaps and match positions in LABELS and ICONS, so a new action
     * needs the next id and an entry at that position in both arrays.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_BACK = 1;
    public static final int ACTION_HOME = 2;
    public static final int ACTION_RECENTS = 3;
    public static final int ACTION_NOTIFICATIONS = 4;
    public static final int ACTION_LAUNCH_APP = 5;
    public static final int ACTION_SHORTCUTS = 6;
    public static final int ACTION_WIFI = 7;
    public static final int ACTION_BLUETOOTH = 8;
    public static final int ACTION_AUTO_SYNC = 9;
    public static final int ACTION_AUTO_ROTATE = 10;
    public static final int ACTION_AUTO_BRIGHTNESS = 11;
    public static final int ACTION_MIN_BRIGHTNESS = 12;
    public static final int ACTION_MAX_BRIGHTNESS = 13;
    public static final int ACTION_RINGER_MODE = 14;
    public static final int ACTION_MUTE_MUSIC = 15;
    public static final int ACTION_MAX_MUSIC = 16;
    public static final int ACTION_MUSIC_VOLUME = 17;
    public static final int ACTION_INPUT_METHOD = 18;
    public static final int ACTION_FLASHLIGHT = 19;
    public static final int ACTION_SCREENSHOT = 20;

    private static final int[] LABELS = {
            R.string.action_none, R.string.action_back, R.string.action_home, R.string.action_recents,
            R.string.action_notifications, R.string.action_launch_app, R.string.action_shortcuts,
            R.string.action_wifi, R.string.action_bluetooth, R.string.action_auto_sync,
            R.string.action_auto_rotate, R.string.action_auto_brightness, R.string.action_min_brightness,
            R.string.action_max_brightness, R.string.action_ringer_mode, R.string.action_mute_music,
            R.string.action_max_music, R.string.action_music_volume, R.string.action_input_method,
            R.string.action_flashlight, R.string.action_screenshot
    };

    /**
     * Position 0 holds 0 so that ACTION_NONE has no icon.
     */
    private static final int[] ICONS = {
            0, R.drawable.ic_action_back, R.drawable.ic_action_home, R.drawable.ic_action_recents,
            R.drawable.ic_action_notifications, R.drawable.ic_action_launch_app, R.drawable.ic_action_shortcuts,
            R.drawable.ic_action_wifi, R.drawable.ic_action_bluetooth, R.drawable.ic_action_auto_sync,
            R.drawable.ic_action_auto_rotate, R.drawable.ic_action_auto_brightness, R.drawable.ic_action_min_brightness,
            R.drawable.ic_action_max_brightness, R.drawable.ic_action_ringer_mode, R.drawable.ic_action_mute_music,
            R.drawable.ic_action_max_music, R.drawable.ic_action_music_volume, R.drawable.ic_action_input_method,
            R.drawable.ic_action_flashlight, R.drawable.ic_action_screenshot
    };

    private final Context context;
    final float buttonSize;
    /**
     * Bound to the main looper, so scheduled actions run on the UI thread whichever thread
     * schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SwipeAction(Context context, float buttonSize) {
        this.context = context;
        this.buttonSize = buttonSize;
    }

    public static boolean isIntentAction(int id) {
        return id == ACTION_LAUNCH_APP || id == ACTION_SHORTCUTS;
    }

    /**
     * Apps and shortcuts start another activity from the stored intent.
     */
    public static boolean requiresIntent(int id) {
        return isIntentAction(id);
    }

    /**
     * Everything beyond none, back, home, recents and notifications is premium-only.
     */
    public static boolean isAdvancedAction(int id) {
        // Relies on the id order: ids 0 to 4 are free, and every id from 5, launch app, upward
        // counts as advanced.
        return id > ACTION_NOTIFICATIONS;
    }

    /**
     * 0, or a message for an action this SDK can't run: screen capture needs Lollipop.
     */
    public static int getUnavailableStringRes(int id) {
        // Example: on an SDK below Lollipop, ACTION_SCREENSHOT gets the not-available message;
        // every other id, and the screenshot on newer SDKs, gets 0.
        if (id == ACTION_SCREENSHOT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return R.string.msg_action_not_avail;
        }
        return 0;
    }

    /**
     * 1: needs write-settings access, 2: needs storage, 0: nothing.
     */
    public static int getPermissionLevel(int id) {
        // Example: ACTION_MAX_BRIGHTNESS gives 1, ACTION_SCREENSHOT gives 2 and ACTION_WIFI gives
        // 0, since only the listed ids match.
        switch (id) {
            case ACTION_AUTO_ROTATE:
            case ACTION_AUTO_BRIGHTNESS:
            case ACTION_MIN_BRIGHTNESS:
            case ACTION_MAX_BRIGHTNESS:
                return 1;
            case ACTION_SCREENSHOT:
                return 2;
        }
        return 0;
    }

    public ArrayList<IconLabelIndexItem> getActions() {
        // One item per id, in id order, so an item's position in the list equals its id.
        ArrayList<IconLabelIndexItem> items = new ArrayList<>(LABELS.length);
        for (int id = 0; id < LABELS.length; id++) {
            items.add(new IconLabelIndexItem(getActionIcon(id), getActionLabel(id), id));
        }
        return items;
    }

    public String getActionLabel(int id) {
        // An id outside 0 to 20 throws ArrayIndexOutOfBoundsException here, as it does in
        // getActionIcon.
        return context.getString(LABELS[id]);
    }

    /**
     * Null for ACTION_NONE, which shows no icon.
     */
    public Drawable getActionIcon(int id) {
        return ICONS[id] == 0 ? null : ContextCompat.getDrawable(context, ICONS[id]);
    }

    /**
     * An app or shortcut shows the name stored in its intent; every other action its label.
     */
    public String getCustomLabel(int gestureType, int index, BarConfig config) {
        // The id and the intent come from the same gesture type and index of config.
        int id = config.actionAt(gestureType, index);
        Intent intent = config.intentAt(gestureType, index);
        // A null intent, or one with no stored name, falls back to the action's label.
        if (isIntentAction(id) && intent != null && config.shortcutName(intent) != null) {
            return config.shortcutName(intent);
        }
        return getActionLabel(id);
    }

    public void scheduleAction(final Cover cover, final int id, final Intent intent, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The id and intent are the ones captured when the action was scheduled, so later
                // changes to the bar do not change what runs after the delay.
                performAction(cover, id, intent);
            }
        }, delayMs);
    }

    // Returns true if the action ran
    public boolean performAction(Cover cover, int id, Intent intent) {
        // Taken from the service's App once, before the switch, for the cases that report to the
        // user.
        ToastHelper toast = ((App) cover.getApplication()).toastHelper;
        switch (id) {
            case ACTION_BACK:
                // The four global actions return what the service reports, so false means the
                // system did not perform the action.
                return cover.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            case ACTION_HOME:
                return cover.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
            case ACTION_RECENTS:
                return cover.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            case ACTION_NOTIFICATIONS:
                return cover.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            case ACTION_LAUNCH_APP:
            case ACTION_SHORTCUTS:
                // An app or shortcut with no stored intent tells the user and counts as not run.
                if (intent == null) {
                    toast.showMessage(R.string.msg_action_not_avail);
                    return false;
                }
                SystemToggles.launchIntent(cover, intent);
                return true;
            case ACTION_WIFI:
                // From here on, each case returns true once the call is made; the result of the
                // toggle itself is not checked.
                SystemToggles.toggleWifi(cover, toast);
                return true;
            case ACTION_BLUETOOTH:
                SystemToggles.toggleBluetooth(cover, toast);
                return true;
            case ACTION_AUTO_SYNC:
                SystemToggles.toggleAutoSync(cover, toast);
                return true;
            case ACTION_AUTO_ROTATE:
                SystemToggles.toggleAutoRotate(cover, toast);
                return true;
            case ACTION_AUTO_BRIGHTNESS:
                SystemToggles.toggleAutoBrightness(cover, toast);
                return true;
            case ACTION_MIN_BRIGHTNESS:
                SystemToggles.toggleMinBrightness(cover, toast);
                return true;
            case ACTION_MAX_BRIGHTNESS:
                SystemToggles.toggleMaxBrightness(cover, toast);
                return true;
            case ACTION_RINGER_MODE:
                SystemToggles.toggleRingerMode(cover, toast);
                return true;
            case ACTION_MUTE_MUSIC:
                // ACTION_MUTE_MUSIC passes true and ACTION_MAX_MUSIC passes false to the same
                // toggleMusicMute call.
                SystemToggles.toggleMusicMute(cover, true, toast);
                return true;
            case ACTION_MAX_MUSIC:
                SystemToggles.toggleMusicMute(cover, false, toast);
                return true;
            case ACTION_MUSIC_VOLUME:
                SystemToggles.adjustMusicVolume(cover, toast);
                return true;
            case ACTION_INPUT_METHOD:
                SystemToggles.showInputMethodPicker(cover);
                return true;
            case ACTION_FLASHLIGHT:
                // The torch's own notification tells that it is on.
                if (!Flashlight.getInstance(cover).toggle()) {
                    // This message shows only when toggle returns false.
                    toast.showMessage(R.string.msg_flashlight_off);
                }
                return true;
            case ACTION_SCREENSHOT:
                ScreenshotManager screenshots = ScreenshotManager.getInstance();
                // The listener is set on the shared manager before capture starts; it is built
                // with the same flag that RequestPermissionActivity uses for
                // REQUEST_CAPTURE_FLAGGED.
                screenshots.setListener(screenshots.createListener(true));
                screenshots.takeScreenshot(cover);
                return true;
        }
        // ACTION_NONE and any unknown id reach this line and run nothing.
        return false;
    }
}
