/*
 * Exercises SwipeAction.performAction against a connected Cover service, one test per action,
 * checking the system state each action changes and the toast or activity start it produces.
 * Before each test the Flashlight and ScreenshotManager singletons are cleared and overlay drawing
 * is reported as allowed. Cover is then created and connected, and the app's repository supplies
 * the SwipeAction; the service is destroyed after each test. System services come from Robolectric
 * shadows, so a test can set camera, app-op and permission state first and read the result back.
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import flashlight.Flashlight;

import navigation.gestures.swipe.buttons.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import screenshot.ScreenshotManager;

@RunWith(RobolectricTestRunner.class)
public class SwipeActionTest {
    private App app;
    private Cover cover;
    private SwipeAction actions;

    @Before
    public void connect() {
        // Cleared so each test builds a new torch and screenshot manager instead of reusing one
        // from an earlier test.
        ReflectionHelpers.setStaticField(Flashlight.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenshotManager.class, "instance", null);
        // Reports permission to draw over other apps as granted before the service connects.
        ShadowSettings.setCanDrawOverlays(true);
        app = (App) RuntimeEnvironment.getApplication();
        cover = Robolectric.setupService(Cover.class);
        // Called directly, as the system would after connecting the service, before any action
        // runs.
        cover.onServiceConnected();
        actions = app.getRepository();
    }

    @After
    public void tearDown() {
        // Destroyed so the service does not outlive the test that created it.
        cover.onDestroy();
    }

    @Test
    public void wifiToggleFlipsWifiAndToasts() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wasOn = wifi.isWifiEnabled();
        // The toggle reports success, flips whichever state Wi-Fi was in, and toasts the new
        // state.
        assertTrue(actions.performAction(cover, SwipeAction.ACTION_WIFI, null));
        assertEquals(!wasOn, wifi.isWifiEnabled());
        assertEquals(app.getString(wasOn ? R.string.msg_wifi_off : R.string.msg_wifi_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchTurnsOnWithNotificationWhoseTapTurnsItOff() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A single camera "0" that reports a flash unit, so the torch has a camera to switch on.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        actions.performAction(cover, SwipeAction.ACTION_FLASHLIGHT, null);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Lighting the torch posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Sending the notification's content intent and idling runs its handler, which must switch
        // the torch off and remove the notification.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(0, shadowOf(notifications).size());
        // Every torch callback has let go once the torch went off.
        assertTrue(((Set<?>) ReflectionHelpers.getStaticField(ShadowCameraManager.class, "torchCallbacks")).isEmpty());
    }

    @Test
    public void legacyTorchHoldsTheCameraOnlyWhileItIsOn() {
        int sdk = Build.VERSION.SDK_INT;
        // Sets the API level to 22 so the torch takes the android.hardware.Camera path; the
        // finally block restores the real level, since this static change would otherwise carry
        // into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // A probe camera supplies the Parameters through which the assertions below read the
            // torch's flash mode; setting it to off first gives the camera a flash mode, so the
            // torch finds a flash.
            Camera probe = Camera.open();
            Camera.Parameters parameters = probe.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            probe.release();

            // The first toggle opens and keeps a camera with torch mode set; the second releases
            // it and turns flash mode off.
            actions.performAction(cover, SwipeAction.ACTION_FLASHLIGHT, null);
            Flashlight torch = Flashlight.getInstance(app);
            Camera held = ReflectionHelpers.getField(torch, "camera");
            assertFalse(shadowOf(held).isReleased());
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());

            actions.performAction(cover, SwipeAction.ACTION_FLASHLIGHT, null);
            assertTrue(shadowOf(held).isReleased());
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());

            // Turning off an unlit torch, or toggling a camera without a flash, keeps no camera.
            torch.turnOff();
            assertNull(ReflectionHelpers.getField(torch, "camera"));
            // Removing the flash-mode key leaves a camera without a flash: the toggle then keeps
            // no camera and toasts that the flashlight is off.
            parameters.remove("flash-mode");
            actions.performAction(cover, SwipeAction.ACTION_FLASHLIGHT, null);
            assertNull(ReflectionHelpers.getField(torch, "camera"));
            assertEquals(app.getString(R.string.msg_flashlight_off), ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void appActionStartsTheAppOrToastsWithoutIntent() {
        // An intent with an explicit component is started as given, and the action returns true.
        Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        assertTrue(actions.performAction(cover, SwipeAction.ACTION_LAUNCH_APP, launch));
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // A null intent returns false, toasts that the action is unavailable and starts nothing.
        assertFalse(actions.performAction(cover, SwipeAction.ACTION_LAUNCH_APP, null));
        assertEquals(app.getString(R.string.msg_action_not_avail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void writeSettingsActionAsksForAccessThenFlipsTheSetting() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the write-settings app op errored, auto-rotate starts DialogActivity with task 0
        // and leaves accelerometer rotation at 0.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        actions.performAction(cover, SwipeAction.ACTION_AUTO_ROTATE, null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(0, dialog.getIntExtra("task", -1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        // Once the op is allowed, the same action flips rotation from 0 to 1 and toasts that
        // auto-rotate is on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        actions.performAction(cover, SwipeAction.ACTION_AUTO_ROTATE, null);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(app.getString(R.string.msg_auto_rotate_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenshotAsksForStorageThenForCaptureConsent() {
        // Without storage permission the screenshot first asks for REQUEST_WRITE_STORAGE; once
        // WRITE_EXTERNAL_STORAGE is granted it moves on to REQUEST_CAPTURE_FLAGGED, each through
        // RequestPermissionActivity with the code in the request extra.
        actions.performAction(cover, SwipeAction.ACTION_SCREENSHOT, null);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(RequestPermissionActivity.REQUEST_WRITE_STORAGE, request.getIntExtra("request", -1));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        actions.performAction(cover, SwipeAction.ACTION_SCREENSHOT, null);
        request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(RequestPermissionActivity.REQUEST_CAPTURE_FLAGGED, request.getIntExtra("request", -1));
    }
}
