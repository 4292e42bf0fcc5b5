/*
 * Checks the strips page that MainActivity shows after setUp. Toggling a row's switch saves its
 * BarConfig as active, and a connected Cover service then adds or drops the portrait bar. Clicking
 * a row starts ButtonSettingActivity for that strip, and a shadow counts interstitial ads shown.
 * Saved state is read through a fresh BarConfig loaded from storage, and tearDown destroys any
 * Cover so the next test starts without one.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.zenvinex.gestures.App;
import com.zenvinex.gestures.BarConfig;
import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.MainActivity;
import com.zenvinex.gestures.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import navigation.gestures.swipe.buttons.control.R;
import ui.strips.ButtonSettingActivity;

/**
 * A 360x640dp screen is portrait, which the switch test relies on when it expects an active
 * landscape strip to get no bar in Cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StripSettingsFragmentTest {
    private App app;
    private MainActivity activity;

    /**
     * Shadow that makes every InterstitialAd report itself as loaded and counts calls to show in a
     * static counter. That counter outlives a test, so each test that uses it resets it first.
     */
    @Implements(InterstitialAd.class)
    public static class LoadedInterstitial {
        static int shown;

        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }

    @After
    public void tearDown() {
        // Cover is reached through a static instance, so it is destroyed here so that one test's
        // service does not carry into the next.
        if (Cover.getInstance() != null) {
            Cover.getInstance().onDestroy();
        }
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Rows under the strips page: 1-3 portrait left/bottom/right, 6-8 landscape.
    private View row(int index) {
        return ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(index);
    }

    private void toggle(int index) {
        row(index).findViewById(R.id.switch_button_ios).performClick();
        idle();
    }

    private static BarConfig stored(BarConfig.Edge edge, boolean portrait) {
        BarConfig config = new BarConfig(RuntimeEnvironment.getApplication(), edge, portrait);
        config.load();
        return config;
    }

    @Test
    public void switchSavesTheStripAndTheRunningOverlayFollows() {
        Cover cover = Robolectric.setupService(Cover.class);
        // Runs Cover's onServiceConnected by reflection. The assertions on getBar below rely on
        // the Cover having gone through it.
        ReflectionHelpers.callInstanceMethod(cover, "onServiceConnected");
        assertNull(cover.getBar(BarConfig.Edge.LEFT, true));

        toggle(1);
        assertTrue(stored(BarConfig.Edge.LEFT, true).active);
        assertNotNull(cover.getBar(BarConfig.Edge.LEFT, true));

        // Row 7 is the landscape bottom strip. It is saved as active, but the Cover, on this
        // portrait screen, holds no bar for it.
        toggle(7);
        assertTrue(stored(BarConfig.Edge.BOTTOM, false).active);
        assertNull(cover.getBar(BarConfig.Edge.BOTTOM, false));

        toggle(1);
        assertFalse(stored(BarConfig.Edge.LEFT, true).active);
        assertNull(cover.getBar(BarConfig.Edge.LEFT, true));
        // With the service running, toggling never opens a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void switchWithoutTheServiceAsksToTurnItOn() {
        // With no Cover running the switch still saves. The message then shown is the
        // msg_enable_accessibility string.
        toggle(3);
        assertTrue(stored(BarConfig.Edge.RIGHT, true).active);
        assertEquals(app.getString(R.string.msg_enable_accessibility), MainActivityTest.message());
    }

    @Test
    public void rowOpensTheStripEditor() {
        row(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ButtonSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Passes the same extra value that ButtonSettingActivityTest uses for the portrait left
        // strip.
        assertEquals("LP", intent.getStringExtra("S"));
    }

    @Test
    @Config(shadows = LoadedInterstitial.class, instrumentedPackages = "com.google.android.gms.ads")
    public void everySecondOpeningShowsAnInterstitialUnlessPremium() {
        // Counting from zero, the first opening shows no ad and the second shows one. The third
        // and fourth openings add one more, so an ad comes on every second opening.
        LoadedInterstitial.shown = 0;
        row(1).performClick();
        assertEquals(0, LoadedInterstitial.shown);
        row(2).performClick();
        assertEquals(1, LoadedInterstitial.shown);
        row(3).performClick();
        row(6).performClick();
        assertEquals(2, LoadedInterstitial.shown);

        // With premium owned, four more openings, which would include two ad openings, show none.
        app.billingDataSource.setOwnedForTest("premium");
        idle();
        for (int i = 0; i < 4; i++) {
            row(1).performClick();
        }
        assertEquals(2, LoadedInterstitial.shown);
    }
}
