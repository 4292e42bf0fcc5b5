/*
 * Drives RequestPermissionActivity and DialogActivity under Robolectric through the permission and
 * consent paths that SystemToggles and the screenshot flow start. Each test triggers a start from
 * the app and reads the recorded intent from ShadowApplication. It then builds the target activity
 * from that intent with open() and either feeds it a permission or activity result or clicks a
 * dialog button through press(). Both helpers idle the main looper afterwards, so work the
 * activity posted has run before the assertions. Recorded starts are cleared before each result is
 * delivered, so the next recorded start is the one that result caused.
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import navigation.gestures.swipe.buttons.control.R;
import screenshot.ScreenshotManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private App app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Clears the ScreenshotManager singleton held in a static field, so screenshot state from
        // an earlier test cannot reach the capture flow tested here.
        ReflectionHelpers.setStaticField(ScreenshotManager.class, "instance", null);
    }

    /**
     * Runs every task already queued on the paused main looper; without it, work the code under
     * test posts would not have happened when a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity from the given intent and takes it through create, start and resume with
     * setup(), then idles so anything it posted while starting, such as a permission request or a
     * for-result start, is recorded.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks a shown dialog's button, given as a DialogInterface button constant, and idles so the
     * handler's activity start and finish() are visible to the assertions.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void callAsksForThePhonePermissionAndCallsOnceGranted() {
        // Without CALL_PHONE granted, launching a call intent starts RequestPermissionActivity
        // rather than the call; the recorded request intent is reused below to open that activity
        // twice.
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:555"));
        SystemToggles.launchIntent(app, call);
        Intent request = shadowApp.getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());

        RequestPermissionActivity denied = open(RequestPermissionActivity.class, request);
        // Cleared so the null check below sees only starts caused by the denied result; a denial
        // must start nothing.
        shadowApp.clearNextStartedActivities();
        denied.onRequestPermissionsResult(RequestPermissionActivity.REQUEST_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowApp.getNextStartedActivity());

        // A second instance from the same intent shows the activity asks for CALL_PHONE; its
        // recorded request code and permissions are passed back with the grant.
        RequestPermissionActivity activity = open(RequestPermissionActivity.class, request);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowApp.clearNextStartedActivities();
        // Granted before the result arrives, since without this permission the call intent was
        // routed to the permission screen.
        shadowApp.grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The grant starts the call carried by the request intent, with its action and tel: data
        // unchanged, and the permission activity finishes.
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:555", started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureConsentHandsTheResultToTheScreenshot() {
        // Opening with REQUEST_CAPTURE_FLAGGED makes the activity start a for-result activity
        // under that same request code.
        RequestPermissionActivity activity = open(RequestPermissionActivity.class,
                RequestPermissionActivity.createIntent(app, RequestPermissionActivity.REQUEST_CAPTURE_FLAGGED));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestPermissionActivity.REQUEST_CAPTURE_FLAGGED, consent.requestCode);

        shadowApp.clearNextStartedActivities();
        // An OK result finishes the activity at once, but the follow-up start comes from posted
        // work, so the looper is advanced 300 ms before looking for it; storage is not granted in
        // this test, so that start is a permission request for REQUEST_WRITE_STORAGE.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent storage = shadowApp.getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), storage.getComponent().getClassName());
        assertEquals(RequestPermissionActivity.REQUEST_WRITE_STORAGE, storage.getIntExtra("request", -1));

        RequestPermissionActivity refused = open(RequestPermissionActivity.class,
                RequestPermissionActivity.createIntent(app, RequestPermissionActivity.REQUEST_CAPTURE_FLAGGED));
        consent = shadowOf(refused).getNextStartedActivityForResult();
        shadowApp.clearNextStartedActivities();
        // A cancelled result with no data must start nothing, even after a full second of posted
        // work has run.
        shadowOf(refused).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void writeSettingsDialogOpensTheSystemPage() {
        // Task 0 is the write-settings prompt: the start is recorded on the application, and the
        // dialog is the latest one the shadow saw.
        SystemToggles.startDialogActivity(app, 0);
        DialogActivity activity = open(DialogActivity.class, shadowApp.getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_need_write_settings), MainActivityTest.message());

        // The positive button opens the system write-settings page for this package through a
        // package: URI, then finishes the dialog activity.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedScreenshotDialogSharesAndOpensTheFile() {
        // As on a device, the public Pictures folder lies under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider caches its path configuration per authority in this static map; clearing it
        // makes the provider build its roots against the directory set just above.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        // Expected content URI: a file under Pictures maps to the provider's pictures path plus
        // the file name.
        Uri uri = Uri.parse("content://com.buttonstrip.FILE_PROVIDER/pictures/shot.png");

        // Task 1 carries the saved file, and the dialog shows its name.
        SystemToggles.startDialogActivityWithData(app, 1, file);
        Intent intent = shadowApp.getNextStartedActivity();
        DialogActivity activity = open(DialogActivity.class, intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("shot.png", MainActivityTest.message());
        // Positive shares the file as ACTION_SEND with the content URI in EXTRA_STREAM and a read
        // grant, so the receiving app can open it.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());

        activity = open(DialogActivity.class, intent);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("image/*", view.getType());
        assertTrue(activity.isFinishing());
    }
}
