/*
 * Robolectric tests of the Cover accessibility service and the gesture strips it places. Setup
 * saves an active left portrait strip whose button 1 holds home as type 1 and notifications as
 * type 2, plus an active right landscape strip, and then connects the service. Touches go straight
 * to the left strip's gesture view, and the shadow window manager's view list shows which strip
 * windows are attached. Time moves only when the main looper is idled, so holds and delayed
 * reshows are reached through idle.
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.zenvinex.gestures.BarConfig.Edge;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoverTest {
    /**
     * Longer than the tap timeout plus the long-press timeout, with 50 ms to spare, so a touch
     * held this long counts as a hold.
     */
    private static final long HOLD = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50;

    private App app;
    private Cover cover;
    private GestureBarController bar;
    private float buttonY;
    private long downTime;

    @Before
    public void connect() {
        ShadowSettings.setCanDrawOverlays(true);
        app = (App) RuntimeEnvironment.getApplication();
        BarConfig left = app.getBar(Edge.LEFT, true);
        left.setActive(true);
        left.setAction(1, 1, SwipeAction.ACTION_HOME);
        left.setAction(2, 1, SwipeAction.ACTION_NOTIFICATIONS);
        left.save();
        app.getBar(Edge.RIGHT, false).setActive(true);
        cover = Robolectric.setupService(Cover.class);
        cover.onServiceConnected();
        idle(0);
        bar = cover.getBar(Edge.LEFT, true);
        // One and a half sensor steps down hits button 1, the button the setup configured, as the
        // swipe and hold results confirm.
        buttonY = bar.gestureView.sensorStep * 1.5f;
    }

    @After
    public void tearDown() {
        cover.onDestroy();
    }

    @Test
    public void currentOrientationBarsAttachedRotationSwapsAndSwitchOffRemoves() {
        // Only the current portrait strip is attached at start, as two windows: the gesture view,
        // then the bar view.
        assertEquals(Arrays.asList(bar.gestureView, bar.barView), attached());
        assertNull(cover.getBar(Edge.RIGHT, false));

        Configuration landscape = new Configuration(cover.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape removes the portrait strip and attaches the active landscape one.
        cover.onConfigurationChanged(landscape);
        GestureBarController right = cover.getBar(Edge.RIGHT, false);
        assertNull(cover.getBar(Edge.LEFT, true));
        assertEquals(Arrays.asList(right.gestureView, right.barView), attached());

        BarConfig config = app.getBar(Edge.RIGHT, false);
        config.setActive(false);
        // Switching a strip off and reporting it through onBarChanged removes both of its windows.
        cover.onBarChanged(config);
        assertNull(cover.getBar(Edge.RIGHT, false));
        assertTrue(attached().isEmpty());
    }

    @Test
    public void topAnchoredBottomBarLiftsByItsOverflowUntilRemoved() {
        cover.settings.touchEnabled = false;
        BarConfig config = app.getBar(Edge.BOTTOM, true);
        config.setActive(true);
        cover.onBarChanged(config);
        GestureBarController bottom = cover.getBar(Edge.BOTTOM, true);
        idle(0);
        int top = bottom.params.y;
        ViewTreeObserver observer = bottom.gestureView.getViewTreeObserver();

        // The real screen ends 20 px above the bar's lower edge.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(top + bottom.params.height - 20);
        // The global-layout listener lifts the bar by its 20 px overflow, so its lower edge meets
        // the real screen's end.
        observer.dispatchOnGlobalLayout();
        assertEquals(top - 20, bottom.params.y);

        // A removed bar no longer follows layouts.
        config.setActive(false);
        cover.onBarChanged(config);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(top + bottom.params.height - 30);
        observer.dispatchOnGlobalLayout();
        // y keeps its earlier value although the overflow grew to 30, so the listener went away
        // with the strip.
        assertEquals(top - 20, bottom.params.y);
    }

    @Test
    public void swipeHoldAndSwipeAndHoldRunTheButtonsActions() {
        List<Integer> actions = shadowOf(cover).getGlobalActionsPerformed();

        touch(MotionEvent.ACTION_DOWN, 10, 0);
        // Moving 240 px sideways within 40 ms is a swipe, which runs button 1's type 0 action,
        // back here.
        touch(MotionEvent.ACTION_MOVE, 250, 20);
        touch(MotionEvent.ACTION_UP, 250, 40);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), actions);

        idle(1000);
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        // The hold action runs while the finger is still down, and the button's icon switches to
        // its secondary drawable.
        idle(HOLD);
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) actions.get(1));
        assertNotNull(bar.barView.getItem(1).icon);
        assertSame(bar.barView.getItem(1).secondaryState.drawable, bar.barView.getItem(1).icon);
        touch(MotionEvent.ACTION_UP, 10, HOLD);

        idle(1000);
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        touch(MotionEvent.ACTION_MOVE, 250, 20);
        // A swipe followed by a hold runs the type 2 action, notifications.
        idle(HOLD);
        touch(MotionEvent.ACTION_UP, 250, HOLD);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), actions);
    }

    @Test
    public void tapHidesTheBarForASecond() {
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        // A short touch without movement is a tap: both windows are gone at 900 ms and back by
        // 1100 ms, and no action runs.
        touch(MotionEvent.ACTION_UP, 10, 30);
        idle(900);
        assertTrue(attached().isEmpty());
        idle(200);
        assertEquals(2, attached().size());
        assertTrue(shadowOf(cover).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void vibrationFollowsTheSetting() {
        Vibrator vibrator = (Vibrator) cover.getSystemService(Context.VIBRATOR_SERVICE);
        cover.settings.vibrationDuration = 77;
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        // The down event vibrates for the configured 77 ms.
        assertEquals(77, shadowOf(vibrator).getMilliseconds());
        touch(MotionEvent.ACTION_UP, 10, 30);

        idle(2000);
        // With vibrate set to 2, neither the down nor the hold starts a 55 ms vibration, so the
        // shadow still reports 77.
        cover.settings.vibrate = 2;
        cover.settings.vibrationDuration = 55;
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        idle(HOLD);
        touch(MotionEvent.ACTION_UP, 10, HOLD);
        assertEquals(77, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void barsHideInListedAppsAndOverThePackageInstaller() {
        cover.settings.exceptionApps.add("com.example.video");
        // A window from a listed package detaches both strip windows, and a window from another
        // package brings them back.
        windowChanged("com.example.video", "com.example.video.Player");
        assertTrue(attached().isEmpty());
        windowChanged("com.example.mail", "com.example.mail.Inbox");
        assertEquals(2, attached().size());

        // The package installer hides the strips although it is not in the exception list.
        windowChanged("com.google.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        assertTrue(attached().isEmpty());
        windowChanged("com.example.mail", "com.example.mail.Inbox");
        assertEquals(2, attached().size());
    }

    private void touch(int action, float x, long at) {
        if (action == MotionEvent.ACTION_DOWN) {
            // The down time is kept so that later events of the same gesture share it, each with
            // its own offset "at".
            downTime = SystemClock.uptimeMillis();
        }
        // Every event uses buttonY, which keeps the finger on button 1; only x and time change.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, buttonY, 0);
        bar.gestureView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void windowChanged(String pkg, String cls) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(cls);
        cover.onAccessibilityEvent(event);
    }

    private List<?> attached() {
        WindowManager wm = (WindowManager) cover.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views added to the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
