/*
 * Checks the brightness and ringer toggles of SystemToggles against the shadowed system settings
 * and audio service, including the toast each step shows.
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import navigation.gestures.swipe.buttons.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemTogglesTest {
    private App app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // savedBrightness is static and keeps the level to restore between toggles; setting it
        // back to -1 stops a level from an earlier test from being restored here.
        ReflectionHelpers.setStaticField(SystemToggles.class, "savedBrightness", -1);
        app = (App) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void minAndMaxBrightnessSaveAndRestoreTheLevel() {
        // Worked sequence: from 120, min sets 0 and its next call restores 120; max then sets 255
        // and its next call restores the same 120, so the saved level survives a min round trip.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        SystemToggles.toggleMinBrightness(app, app.toastHelper);
        assertEquals(0, brightness());
        assertEquals(app.getString(R.string.msg_min_brightness_on), ShadowToast.getTextOfLatestToast());
        SystemToggles.toggleMinBrightness(app, app.toastHelper);
        assertEquals(120, brightness());
        assertEquals(app.getString(R.string.msg_normal_brightness_on), ShadowToast.getTextOfLatestToast());

        SystemToggles.toggleMaxBrightness(app, app.toastHelper);
        assertEquals(255, brightness());
        assertEquals(app.getString(R.string.msg_max_brightness_on), ShadowToast.getTextOfLatestToast());
        SystemToggles.toggleMaxBrightness(app, app.toastHelper);
        assertEquals(120, brightness());
    }

    @Test
    public void ringerModeGoesNormalToVibrateAndBackToNormal() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // From normal the toggle goes to vibrate, and from vibrate it returns to normal, with a
        // toast for each mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SystemToggles.toggleRingerMode(app, app.toastHelper);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(app.getString(R.string.msg_vibration_mode_on), ShadowToast.getTextOfLatestToast());
        SystemToggles.toggleRingerMode(app, app.toastHelper);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(app.getString(R.string.msg_ring_mode_on), ShadowToast.getTextOfLatestToast());
    }

    private int brightness() {
        // Reads the stored brightness, or -1 when none is set.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
    }
}
