/*
 * Accessibility service that draws the gesture bars as overlay windows and keeps them in step with
 * orientation, settings and the app in front. When connected, it records the orientation and, if
 * overlay permission is granted, adds every active bar config for that orientation from App; a
 * rotation removes all bars and adds those of the new orientation. Window-state events hide the
 * bars over the package installer screens and over apps in the exception list. Other code reaches
 * the running service through the static instance and calls its update, refresh and feedback
 * methods. Only bars of the current orientation are ever placed in the six slots.
 */
package com.zenvinex.gestures;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.zenvinex.gestures.BarConfig.Edge;
import com.zenvinex.gestures.util.SelectionStore;
import com.zenvinex.gestures.util.ToastHelper;

public class Cover extends AccessibilityService {


    // Portrait bars use slots 0-2, landscape bars slots 3-5.
    public static int barIndex(Edge position, boolean portrait) {
        if (portrait) {
            switch (position) {
                case LEFT:
                    return 0;
                case BOTTOM:
                    return 1;
                case RIGHT:
                    return 2;
            }
        } else {
            switch (position) {
                case LEFT:
                    return 3;
                case BOTTOM:
                    return 4;
                case RIGHT:
                    return 5;
            }
        }
        // An unknown edge gives -1, so an array lookup such as getBar throws for it.
        return -1;
    }


    GestureBarController[] bars = new GestureBarController[6];
    private WindowManager windowManager;
    Settings2 settings;

    static private Cover instance;
    public boolean active;
    boolean portrait;


    public static Cover getInstance() {
        return instance;
    }


    public void addBar(BarConfig config) {

        Log.d("COVER","add bar : edge=" + config.position +"; ori=" + config.portrait);
        // If the slot already holds a controller whose config is active, the bar is treated as
        // shown and adding it again is skipped.
        if (hasBar(getBar(config.position, config.portrait)))

            return;

        // Configs for the other orientation are ignored here; addAllBars adds them after a
        // rotation.
        if (config.portrait != portrait)
            return;

        GestureBarController bar = new GestureBarController(this, config);
        int index = barIndex(config.position, config.portrait);
        bars[index] = bar;
        attachBar(bar);
    }

    public Cover() {
        new Handler();
    }

    /**
     * The views are removed before they are added, so calling this for a bar already on screen
     * re-adds its two windows instead of duplicating them; errors from either step are only
     * printed.
     */
    void attachBar(GestureBarController b) {

        detachBar(b, true);

        try {
            // The touch area and the visible bar are two separate windows, each with its own
            // layout params.
            windowManager.addView(b.gestureView, b.params);
            windowManager.addView(b.barView, b.indicatorParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAllBars() {
        for (GestureBarController b : bars) {

            if (b != null)
                removeBar(b);
        }

    }


    public GestureBarController getBar(Edge position, boolean portrait) {

        return bars[barIndex(position, portrait)];
    }


    AudioManager audioManager;

    public void feedbackAll() {
        // A value of 2 turns that kind of feedback off; any other value lets feedbackAll play it.
        if (settings.vibrate != 2)
            vibrate();
        if (settings.sound != 2)
            playClickSound();
    }

    /**
     * Each kind of feedback plays only when its setting equals the requested style, and never when
     * the setting is 2.
     */
    public void feedback(int style) {
        if (settings.vibrate == style)
            if (settings.vibrate != 2)
                vibrate();
        if (settings.sound == style)
            if (settings.sound != 2)
                playClickSound();
    }

    public void addAllBars() {

        for (int i = 0; i < ((App) getApplication()).bars.length; i++) {
            BarConfig g = ((App) getApplication()).bars[i];

            // Inactive configs and configs for the other orientation are skipped before addBar
            // checks them again.
            if (!g.active || g.portrait != portrait)
                continue;

            addBar(g);

        }
        // active becomes true even when no bar was added.
        active = true;


    }

    public boolean hasBar(GestureBarController b) {
        // A bar counts as present only if its slot is filled and its config is still active.
        return b != null && b.config.active;
    }


    private boolean barsDisplayed = true;

    public void playClickSound() {
        // The volume setting is divided by 1000, so a stored 500 plays at 0.5.
        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, settings.soundVolume / 1000f);
    }

    public void removeBar(GestureBarController b) {

        if (b == null)
            return;

        detachBar(b, false);

        int i = barIndex(b.config.position, b.config.portrait);
        // Clearing the slot lets a later addBar for the same edge create a new controller.
        bars[i] = null;

        Log.d("COVER","remove bar "+i);

    }

    void detachBar(GestureBarController b, boolean keepController) {
        // release is skipped when the views are only being re-attached, so attachBar can reuse the
        // controller.
        if (!keepController)
            b.release();


        try {
            // Both removals share one try, so if removing the bar view throws, the gesture view is
            // not removed.
            windowManager.removeView(b.barView);
            windowManager.removeView(b.gestureView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBarsHiddenInApp(boolean hidden) {
        for (GestureBarController b : bars) {
            if (b != null)
                b.setHiddenInApp(hidden);
        }
    }

    public void setBarsHidden(boolean hidden) {
        for (GestureBarController b : bars) {
            if (b != null)
                b.setSettingsOpen(hidden);
        }
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();

        // Only window-state changes, which occur when a new window comes to the front, drive the
        // hiding logic.
        if (eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            return;

        CharSequence pckName = event.getPackageName();

        String mCurPckName = pckName == null ? null : pckName.toString();

        // The bars are hidden while the package installer or its permission screen is in front.
        if (mCurPckName != null && mCurPckName.equalsIgnoreCase("com.google.android.packageinstaller")) {


            CharSequence clsName = event.getClassName();
            String mCurClsName = clsName == null ? null : clsName.toString();

            // The installer activity and its permission screens hide the bars; any other installer
            // screen shows them again.
            if (mCurClsName != null && (mCurClsName
                    .equalsIgnoreCase("com.android.packageinstaller.PackageInstallerActivity") || mCurClsName.contains("com.android.packageinstaller.permission.ui"))) {
                setBarsHidden(true);
                return;
            }
            else setBarsHidden(false);
        } else setBarsHidden(false);

        // barsDisplayed tracks the in-app state, so setBarsHiddenInApp is called only when
        // entering or leaving an excepted app, not on every event.
        SelectionStore list = settings.exceptionApps;

        // A missing or empty list leaves the in-app hiding state as it is.
        if (list != null && !list.isEmpty()) {

            if (mCurPckName != null && list.contains(mCurPckName)) {
                if (barsDisplayed) {
                    setBarsHiddenInApp(true);
                    barsDisplayed = false;
                }
            } else {
                if (!barsDisplayed) {
                    setBarsHiddenInApp(false);
                    barsDisplayed = true;
                }
            }

        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("===========", "cc");

        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape, including undefined, counts as portrait.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        boolean nPort = !landscape;

        // Bars are rebuilt only when the orientation flips, not on other configuration changes.
        if (nPort != portrait) {

            portrait = nPort;

            removeAllBars();
            addAllBars();
        }
    }

    Vibrator vibrator;

    @Override
    public void onCreate() {
        super.onCreate();


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Settings are the single object held by App, so changes made elsewhere in the app are
        // seen here.
        settings = ((App) getApplication()).getSettings();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        new ToastHelper(this);
    }

    @Override
    public void onDestroy() {
        removeAllBars();
        active = false;
        // Clearing the static reference makes getInstance return null once the service is gone.
        instance = null;
        System.out.println("on destroy");

        super.onDestroy();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        System.out.println(" ====== service connected");

        ((App) getApplication()).updateScreenSize();
        Configuration conf = getResources().getConfiguration();
        boolean landscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;

        portrait = !landscape;
        instance = this;
        // active stays false if overlay permission is missing and the method returns early; only
        // addAllBars sets it to true.
        active = false;

        if (!RequestPermissionActivity.hasOverlayPermission(getApplicationContext())) {
            // Without overlay permission, no bar is added and MainActivity is opened instead.
            SystemToggles.launchPendingIntent(this, new Intent(this, MainActivity.class), false);
            return;
        }
        addAllBars();
    }

    @Override
    public void onInterrupt() {

    }

    public void setBarsDisabled(boolean disabled) {

        for (GestureBarController b : bars) {
            if (b != null)
                b.setMenuOpen(disabled);
        }

    }

    public void resetBars() {
        for (GestureBarController b : bars) {
            if (b != null) {
                b.refresh();

            }
        }
    }

    public void updateBar(GestureBarController b) {


        // Applies the gesture window's current params to the window manager before the buttons are
        // refreshed.
        windowManager.updateViewLayout(b.gestureView, b.params);

        b.refreshButtons();
    }

    public void onBarChanged(BarConfig config) {

        boolean portrait = config.portrait;
        if (portrait != this.portrait)
            return;

        // The controller is looked up before any change, so removeBar gets whatever is in the
        // slot; if that is null, removeBar does nothing.
        GestureBarController bar = getBar(config.position, portrait);

        // If the bar for an active config is already shown, addBar's own check skips it.
        if (config.active)
            addBar(config);
        else
            removeBar(bar);


    }

    public void refreshBars() {
        for (GestureBarController b : bars) {
            if (b != null) {
                b.loadIcons();
                b.redraw();
            }
        }
    }

    public void layoutBars() {
        for (GestureBarController b : bars) {
            if (b != null) {
                b.refreshButtons();
            }
        }
    }

    public void rebindBars() {
        for (GestureBarController b : bars) {
            // applyFlags runs for every filled slot, but only bars whose config is active are
            // re-attached, which removes and re-adds their windows.
            if (b != null)
                b.applyFlags();


            if (hasBar(b))
                attachBar(b);
        }

    }

    public void updateBarsState() {
        for (GestureBarController b : bars) {
            if (b != null) {
                b.redraw();
            }
        }
    }

    public void vibrate() {
        // The duration is read from settings on every call, so changes apply at once.
        vibrator.vibrate(settings.vibrationDuration);
    }
}
