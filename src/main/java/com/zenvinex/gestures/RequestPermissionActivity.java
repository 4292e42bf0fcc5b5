/*
 * Runs one permission or consent request for code that has no activity of its own, then finishes
 * once the answer arrives. A caller builds the intent with createIntent, which can carry an extra
 * Intent. onCreate reads the "request" code and starts either a runtime permission request or the
 * screen-capture consent screen. The matching result callback then acts on the answer before
 * finishing. The static has-checks let callers test a permission without starting the activity.
 */
package com.zenvinex.gestures;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvinex.gestures.util.ToastHelper;

import navigation.gestures.swipe.buttons.control.R;

import screenshot.ScreenshotManager;

/**
 * Asks for one permission, chosen by the "request" extra, for callers that are not activities:
 * the Cover service and the actions it runs. It closes once answered.
 */
public class RequestPermissionActivity extends Activity {
    /**
     * Each code serves both as the "request" extra and as the request code given to the system, so
     * every answer comes back under the value that asked for it.
     */
    public static final int REQUEST_CALL_PHONE = 1;
    public static final int REQUEST_CAPTURE = 2;
    /**
     * Screen capture consent that takes a screenshot once granted.
     */
    public static final int REQUEST_CAPTURE_FLAGGED = 3;
    public static final int REQUEST_WRITE_STORAGE = 4;

    public static boolean hasOverlayPermission(Context context) {
        // Before Marshmallow the overlay permission is granted at install, so only newer versions
        // ask Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static Intent createIntent(Context context, int request) {
        return new Intent(context, RequestPermissionActivity.class).putExtra("request", request);
    }

    public static Intent createIntentWithExtra(Context context, int request, String key, Intent extra) {
        // The extra Intent is stored under key. After a granted call-phone request it is read back
        // as "p1", so that is the key a call must use.
        return createIntent(context, request).putExtra(key, extra);
    }

    /**
     * With explain, a message first tells why storage is needed. The answer comes to the
     * activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestWriteStoragePermission(Activity activity, int requestCode, boolean explain) {
        if (explain) {
            ToastHelper.showInfo(activity, R.string.msg_need_storage);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the request was started before this recreation, so it is not started
        // a second time.
        if (savedInstanceState != null) {
            return;
        }
        int request = getIntent().getIntExtra("request", -1);
        switch (request) {
            case REQUEST_CALL_PHONE:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                break;
            case REQUEST_CAPTURE:
            case REQUEST_CAPTURE_FLAGGED:
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The request code is passed through so onActivityResult can tell a plain capture
                // from the flagged one.
                startActivityForResult(manager.createScreenCaptureIntent(), request);
                break;
            case REQUEST_WRITE_STORAGE:
                // Storage is asked for with the explanatory toast shown first.
                requestWriteStoragePermission(this, REQUEST_WRITE_STORAGE, true);
                break;
            default:
                // An unknown or missing request, read as -1, closes at once.
                finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A granted call goes on to the call that asked for it.
        if (requestCode == REQUEST_CALL_PHONE && granted) {
            Intent call = getIntent().getParcelableExtra("p1");
            if (call != null) {
                SystemToggles.launchIntent(this, call);
            }
        }
        // The activity finishes for every request code, granted or not.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE || requestCode == REQUEST_CAPTURE_FLAGGED) {
            ScreenshotManager screenshots = ScreenshotManager.getInstance();
            // The listener is set before the result is handed over, so it is already in place when
            // capture begins. The flag chooses the listener for REQUEST_CAPTURE_FLAGGED.
            screenshots.setListener(screenshots.createListener(requestCode == REQUEST_CAPTURE_FLAGGED));
            // A refused or cancelled consent passes null instead of the data Intent. The
            // application context is used because this activity finishes right after.
            screenshots.onPermissionResult(getApplicationContext(), resultCode == RESULT_OK ? data : null);
        }
        finish();
    }
}
