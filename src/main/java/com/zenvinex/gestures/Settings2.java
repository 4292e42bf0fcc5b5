/*
 * Holds every user setting as public fields, along with their limits and defaults; the settings
 * pages and the overlay read and change these fields directly. The constructor reads the fixed
 * pixel limits from dimension resources, then setDefaults fills the changeable fields. load
 * overwrites them from the "settings" shared preferences and keeps the current value for any key
 * not stored. save writes them all back in one commit. The exception apps sit in a SelectionStore
 * that load refills and save copies out. Premium ownership is not stored but asked of the billing
 * controller on each call.
 */
package com.zenvinex.gestures;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.zenvinex.gestures.util.SelectionStore;

import java.util.Collections;
import java.util.HashSet;

import navigation.gestures.swipe.buttons.control.R;

/**
 * The app's settings, read by the settings pages and the overlay. Sizes are in pixels,
 * transparencies and the border size are fractions from 0 to 1, and each mode is an index into
 * its label array.
 */
public class Settings2 {
    /**
     * Vibration and sound: 0 on touch down, 1 when an action runs, 2 off.
     */
    public static final String[] VIBRATE_LABELS = {"On touch", "On action", "Off"};
    /**
     * Its indexes mean the same as those of VIBRATE_LABELS.
     */
    public static final String[] SOUND_LABELS = {"On touch", "On action", "Off"};
    /**
     * 1 keeps the bars over the keyboard; 0 lets the keyboard cover them.
     */
    public static final String[] KEYBOARD_LABELS = {"Under the keyboard", "Over the keyboard"};
    /**
     * What a tap on a bar does: hide it for 1 s, for 5 s, or never.
     */
    public static final String[] HIDE_LABELS = {"Hide for 1 second", "Hide for 5 seconds", "Never hide"};
    /**
     * buttonShadow indexes this array; ButtonStyle returns a shadow drawable only for 1.
     */
    public static final String[] SHADOW_LABELS = {"None", "Shadow"};

    private final Context context;
    public final ButtonStyle buttonStyles;
    /**
     * setDefaults leaves this set alone; only load clears and refills it.
     */
    public final SelectionStore exceptionApps = new SelectionStore();

    /**
     * Each of these modes is an index into the label array of the matching name, for example
     * hideDuration into HIDE_LABELS.
     */
    public int vibrate, sound, onKeyboard, hideDuration, buttonShadow;
    public int vibrationDuration, soundVolume;
    public final int levelMin = 10, levelMax = 1000;
    public boolean showArea;
    /**
     * Not part of load or save, so every new instance starts with true.
     */
    public boolean touchEnabled = true;
    public float swipeThreshold;
    public final float swipeThresholdMin, swipeThresholdMax;

    public float buttonSize, indicatorSize, buttonMargin, indicatorMargin;
    /**
     * These limits are read once in the constructor and never change; setDefaults resets the
     * current sizes but not these.
     */
    public final float defaultButtonSize, buttonMinSize, buttonMaxSize;
    public final float defaultIndicatorSize, indicatorMinSize, indicatorMaxSize;
    public final float minButtonMargin = 0, maxButtonMargin, minIndicatorMargin = 0, maxIndicatorMargin;

    public float indicatorTransparent, iconTransparent, buttonBorderSize;
    public final float defaultBorderSize = 0.5f;
    public int iconColor, buttonBlue, buttonGreen, buttonRed, buttonOrange, buttonBorderColor;
    public final int defaultIconColor = Color.WHITE, defaultBorderColor = Color.WHITE;

    public Settings2(Context context) {
        this.context = context;
        buttonStyles = new ButtonStyle(context);
        Resources res = context.getResources();
        // getDimensionPixelSize converts the dimension to whole pixels for this screen's density,
        // so the same limit gives a larger number on a denser screen.
        defaultButtonSize = res.getDimensionPixelSize(R.dimen.button_size);
        buttonMinSize = res.getDimensionPixelSize(R.dimen.button_min_size);
        buttonMaxSize = res.getDimensionPixelSize(R.dimen.button_max_size);
        defaultIndicatorSize = res.getDimensionPixelSize(R.dimen.indicator_size);
        indicatorMinSize = res.getDimensionPixelSize(R.dimen.indicator_min_size);
        indicatorMaxSize = res.getDimensionPixelSize(R.dimen.indicator_max_size);
        maxButtonMargin = res.getDimensionPixelSize(R.dimen.button_max_margin);
        maxIndicatorMargin = res.getDimensionPixelSize(R.dimen.indicator_max_margin);
        swipeThresholdMin = res.getDimensionPixelSize(R.dimen.swipe_threshold_min);
        swipeThresholdMax = res.getDimensionPixelSize(R.dimen.swipe_threshold_max);
        // Called last, after the limits are set, because defaults such as buttonSize copy
        // defaultButtonSize.
        setDefaults();
    }

    /**
     * Puts every setting back to its default. The apps where the bars are off are kept.
     */
    public void setDefaults() {
        Resources res = context.getResources();
        vibrate = 0;
        // Sound starts at 2, which is off, while vibration starts at 0, on touch.
        sound = 2;
        onKeyboard = 0;
        hideDuration = 0;
        buttonShadow = 1;
        vibrationDuration = 40;
        soundVolume = 500;
        showArea = true;
        // The starting threshold comes from resources like the limits, so it is in the same pixel
        // units as swipeThresholdMin and swipeThresholdMax.
        swipeThreshold = res.getDimensionPixelSize(R.dimen.swipe_threshold);
        buttonSize = defaultButtonSize;
        indicatorSize = defaultIndicatorSize;
        buttonMargin = res.getDimensionPixelSize(R.dimen.button_margin);
        indicatorMargin = res.getDimensionPixelSize(R.dimen.indicator_margin);
        // A half-transparent indicator and a fully opaque icon, on the 0 to 1 scale.
        indicatorTransparent = 0.5f;
        iconTransparent = 1f;
        buttonBorderSize = defaultBorderSize;
        iconColor = defaultIconColor;
        buttonBorderColor = defaultBorderColor;
        // Colours are packed ARGB ints, stored by save exactly as they are.
        buttonBlue = 0xFF2196F3;
        buttonGreen = 0xFF4CAF50;
        buttonRed = 0xFFF44336;
        buttonOrange = 0xFFFF9800;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void load() {
        SharedPreferences p = prefs();
        // Each read falls back to the field's present value, so a key that was never saved keeps
        // the default or whatever was set before load.
        vibrate = p.getInt("vibrate", vibrate);
        sound = p.getInt("sound", sound);
        onKeyboard = p.getInt("onKeyboard", onKeyboard);
        hideDuration = p.getInt("hideDuration", hideDuration);
        buttonShadow = p.getInt("buttonShadow", buttonShadow);
        vibrationDuration = p.getInt("vibrationDuration", vibrationDuration);
        soundVolume = p.getInt("soundVolume", soundVolume);
        showArea = p.getBoolean("showArea", showArea);
        swipeThreshold = p.getFloat("swipeThreshold", swipeThreshold);
        buttonSize = p.getFloat("buttonSize", buttonSize);
        indicatorSize = p.getFloat("indicatorSize", indicatorSize);
        buttonMargin = p.getFloat("buttonMargin", buttonMargin);
        indicatorMargin = p.getFloat("indicatorMargin", indicatorMargin);
        indicatorTransparent = p.getFloat("indicatorTransparent", indicatorTransparent);
        iconTransparent = p.getFloat("iconTransparent", iconTransparent);
        buttonBorderSize = p.getFloat("buttonBorderSize", buttonBorderSize);
        iconColor = p.getInt("iconColor", iconColor);
        buttonBorderColor = p.getInt("buttonBorderColor", buttonBorderColor);
        buttonBlue = p.getInt("buttonBlue", buttonBlue);
        buttonGreen = p.getInt("buttonGreen", buttonGreen);
        buttonRed = p.getInt("buttonRed", buttonRed);
        buttonOrange = p.getInt("buttonOrange", buttonOrange);
        // Cleared first so that apps removed from the stored set do not linger; a missing key
        // leaves the set empty.
        exceptionApps.clear();
        exceptionApps.addAll(p.getStringSet("exceptionApps", Collections.<String>emptySet()));
    }

    public void save() {
        // All keys go through one editor, and commit writes them synchronously before returning.
        // The exception apps are copied into a new HashSet rather than handing the store itself to
        // the preferences.
        prefs().edit()
                .putInt("vibrate", vibrate)
                .putInt("sound", sound)
                .putInt("onKeyboard", onKeyboard)
                .putInt("hideDuration", hideDuration)
                .putInt("buttonShadow", buttonShadow)
                .putInt("vibrationDuration", vibrationDuration)
                .putInt("soundVolume", soundVolume)
                .putBoolean("showArea", showArea)
                .putFloat("swipeThreshold", swipeThreshold)
                .putFloat("buttonSize", buttonSize)
                .putFloat("indicatorSize", indicatorSize)
                .putFloat("buttonMargin", buttonMargin)
                .putFloat("indicatorMargin", indicatorMargin)
                .putFloat("indicatorTransparent", indicatorTransparent)
                .putFloat("iconTransparent", iconTransparent)
                .putFloat("buttonBorderSize", buttonBorderSize)
                .putInt("iconColor", iconColor)
                .putInt("buttonBorderColor", buttonBorderColor)
                .putInt("buttonBlue", buttonBlue)
                .putInt("buttonGreen", buttonGreen)
                .putInt("buttonRed", buttonRed)
                .putInt("buttonOrange", buttonOrange)
                .putStringSet("exceptionApps", new HashSet<>(exceptionApps))
                .commit();
    }

    /**
     * True only while billing reports the product "premium" owned.
     */
    public boolean isDeviceAuthorized() {
        // The application context is cast to App, which holds the billing controller. With no
        // controller, or no value reported yet, the answer is false.
        App app = (App) context.getApplicationContext();
        return app.billingController != null
                && Boolean.TRUE.equals(app.billingController.observePurchase("premium").getValue());
    }
}
