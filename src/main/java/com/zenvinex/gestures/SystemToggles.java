/*
 * Static helpers for a gesture app. They resize, copy and trim parallel int and Intent arrays,
 * turn them into "<p>"-delimited strings and back, and check whether an accessibility service is
 * enabled. They also flip system states (volume, ringer, brightness, Bluetooth, Wi-Fi, sync,
 * rotation) and report each outcome through a ToastHelper. Every launch except the two URL openers
 * goes through launchPendingIntent, which takes a fresh request code from the shared
 * requestCounter. Settings writes are gated by ensureWriteSettings, which returns false so the
 * caller stops, and the two brightness toggles share savedBrightness.
 */
package com.zenvinex.gestures;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zenvinex.gestures.util.ToastHelper;

import java.io.Serializable;
import java.util.Arrays;

import navigation.gestures.swipe.buttons.control.R;

public class SystemToggles {
    /**
     * Incremented on every launchPendingIntent call so each PendingIntent gets a distinct request
     * code. An equal intent with the same code would make getActivity hand back the earlier
     * PendingIntent with its old extras.
     */
    private static int requestCounter = 0;
    /**
     * nextId returns the current value and then increments it, so the first call yields 128, the
     * next 129.
     */
    private static int idCounter = 0x80;
    /**
     * -1 means no level is saved. Otherwise it holds the brightness seen before a min or max
     * toggle, and either toggle may restore it.
     */
    private static int savedBrightness = -1;

    /**
     * Fills the new array with defaultValue and then copies the old contents over the front, so it
     * can only grow. For example, [4,7] with newSize 4 and default 0 gives [4,7,0,0]. A newSize
     * below data.length makes arraycopy throw.
     */
    public static int[] resizeIntArray(int[] data, int newSize, int defaultValue) {
        int[] temp = new int[newSize];
        Arrays.fill(temp, defaultValue);
        System.arraycopy(data, 0, temp, 0, data.length);
        return temp;
    }

    /**
     * Same as resizeIntArray, but null input returns null. Every added slot refers to the same
     * defaultValue instance.
     */
    public static Intent[] resizeIntents(Intent[] data, int newSize, Intent defaultValue) {
        if (data == null) return null;
        Intent[] temp = new Intent[newSize];
        Arrays.fill(temp, defaultValue);
        System.arraycopy(data, 0, temp, 0, data.length);
        return temp;
    }

    /**
     * Keeps the first size elements. A size larger than data.length makes arraycopy throw.
     */
    public static int[] copyIntArray(int[] data, int size) {
        int[] temp = new int[size];
        System.arraycopy(data, 0, temp, 0, size);
        return temp;
    }

    /**
     * Null input is passed through as null. Otherwise this behaves like copyIntArray.
     */
    public static Intent[] copyIntents(Intent[] data, int size) {
        if (data == null) return null;
        Intent[] temp = new Intent[size];
        System.arraycopy(data, 0, temp, 0, size);
        return temp;
    }

    /**
     * Builds a copy one shorter, skipping index. For example, [1,2,3] with index 1 gives [1,3].
     * The index must be in range: otherwise no element is skipped and the last write overflows. An
     * empty array fails at allocation with a negative size.
     */
    public static int[] removeIntArrayElement(int[] data, int index) {
        int[] newArray = new int[data.length - 1];
        for (int i = 0, c = 0; i < data.length; i++) {
            if (i == index) continue;
            newArray[c++] = data[i];
        }
        return newArray;
    }

    /**
     * Same removal as removeIntArrayElement for Intents, with null input returned as null.
     */
    public static Intent[] removeIntentElement(Intent[] data, int index) {
        if (data == null) return null;
        Intent[] newArray = new Intent[data.length - 1];
        for (int i = 0, c = 0; i < data.length; i++) {
            if (i == index) continue;
            newArray[c++] = data[i];
        }
        return newArray;
    }

    /**
     * Unboxes b, falling back to defaultValue when it is null.
     */
    public static boolean booleanOrDefault(Boolean b, boolean defaultValue) {
        return b == null ? defaultValue : b;
    }

    /**
     * Puts the separator "<p>" between elements, with none trailing. For example, [5,12] gives
     * "5<p>12" and an empty array gives "". The capacity is only a guess of three characters per
     * element.
     */
    public static String joinIntArray(int[] data) {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i]);
            if (i < data.length - 1) {
                sb.append("<p>");
            }
        }
        return sb.toString();
    }

    public static int[] parseIntArray(String data, int defaultValue) {
        // "<p>" has no regex metacharacters, so split treats it literally. Trailing empty pieces
        // are dropped, and an empty string still yields one piece.
        String[] list = data.split("<p>");
        int[] output = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            int val;
            try {
                val = Integer.parseInt(list[i]);
            } catch (Exception e) {
                // Any piece that fails to parse takes defaultValue. For example, "5<p>x<p>12" with
                // default -1 gives [5,-1,12], and "" gives a one-element array holding the
                // default.
                val = defaultValue;
            }
            output[i] = val;
        }
        return output;
    }

    /**
     * Null entries are written as the literal "null" and the others as URIs built with
     * toUri(flag). The same flag has to be passed to parseIntentArray to read them back.
     */
    public static String joinIntents(Intent[] data, int flag) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i] == null ? "null" : data[i].toUri(flag));
            if (i < data.length - 1) {
                sb.append("<p>");
            }
        }
        return sb.toString();
    }

    public static Intent[] parseIntentArray(String data, Intent defaultValue, int flag) {
        String[] uris = data.split("<p>");
        Intent[] intents = new Intent[uris.length];
        for (int i = 0; i < uris.length; i++) {
            Intent intent;
            // Both the "null" marker and a URI that fails to parse become defaultValue, so several
            // slots may share that one instance.
            if (uris[i].equals("null")) {
                intent = defaultValue;
            } else {
                try {
                    intent = Intent.parseUri(uris[i], flag);
                } catch (Exception e) {
                    intent = defaultValue;
                }
            }
            intents[i] = intent;
        }
        return intents;
    }

    /**
     * Returns true only when the global accessibility switch reads 1 and some entry in the
     * colon-separated list of enabled services contains both strings. If the switch setting is
     * missing, its value stays 0 and the result is false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, String packageName, String serviceName) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("=== tools ", "accessibility: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("=== tools ", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.d("=== tools ", "accessibility is enabled");
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("=== tools ", "all active services: " + settingValue);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d("=== tools ", "service: " + accessibilityService);
                    // This is a substring test, so a component whose name merely contains
                    // packageName and serviceName also counts as a match.
                    if (accessibilityService.contains(packageName) && accessibilityService.contains(serviceName)) {
                        Log.d("=== tools ", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.d("=== tools ", "accessibility is disabled");
        }

        return false;
    }

    // SYSTEM TOGGLE FUNCS ===========================

    public static void launchIntent(Context context, Intent intent) {
        // An ACTION_CALL without the call permission is handed to RequestPermissionActivity, with
        // the original intent attached under "p1". Other intents, including those with no action,
        // launch directly.
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_CALL) && !RequestPermissionActivity.hasCallPhonePermission(context)) {
            launchPendingIntent(context, RequestPermissionActivity.createIntentWithExtra(context, RequestPermissionActivity.REQUEST_CALL_PHONE, "p1", intent), false);
            // put original intent
        } else {
            launchPendingIntent(context, intent, false);
        }
    }

    public static void showInputMethodPicker(Context context) {
        InputMethodManager mInputMethodManager =
                (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service is looked up through the application context, so the picker does not depend
        // on the caller's lifetime.
        mInputMethodManager.showInputMethodPicker();
    }

    /**
     * Unmuting sets the music stream to its maximum, not to any earlier level. FLAG_SHOW_UI shows
     * the system volume panel.
     */
    public static void toggleMusicMute(Context context, boolean mute, ToastHelper toast) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            toast.showMessage(R.string.msg_action_not_avail);
            return;
        }
        int musicVolume;
        if (mute) {
            musicVolume = 0;
        } else {
            musicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, AudioManager.FLAG_SHOW_UI);
        toast.showMessage(mute ? R.string.msg_min_music_volume_on : R.string.msg_max_music_volume_on);
    }

    public static void adjustMusicVolume(Context context, ToastHelper toast) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            toast.showMessage(R.string.msg_action_not_avail);
            return;
        }
        // ADJUST_SAME leaves the level unchanged. The call only shows the volume panel for the
        // stream the system picks.
        mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The "OK" button has no listener, so tapping it only dismisses the dialog. show() builds and
     * displays in one step.
     */
    public static void showAlertDialog(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null); // Set up positive button, but do not provide a listener, so it will just close the dialog when tapped
        // Display the alert dialog to the user
        builder.show();
    }

    /**
     * Does nothing below API 23 or when access is already granted. Otherwise it opens the
     * policy-access settings screen and shows a toast.
     */
    public static void requestNotificationPolicyAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SystemToggles.launchPendingIntent(context, intent, false);
                ToastHelper.showToast(context, R.string.msg_need_access_notification_policy);
            }
        }
    }

    /**
     * Silent and vibrate both go to normal, while normal or any other value goes to vibrate, so
     * this never selects silent. A SecurityException shows no toast and only asks for notification
     * policy access.
     */
    @SuppressLint("NewApi")
    public static void toggleRingerMode(Context context, ToastHelper toast) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            toast.showMessage(R.string.msg_action_not_avail);
            return;
        }
        try {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    toast.showMessage(R.string.msg_ring_mode_on);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    toast.showMessage(R.string.msg_ring_mode_on);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    toast.showMessage(R.string.msg_vibration_mode_on);
                    break;
            }
        } catch (SecurityException e) {
            // Changing the ringer mode may need notification policy access
            requestNotificationPolicyAccess(context);
        }

    }

    /**
     * Trace: at 120 with nothing saved, it writes 0 and saves 120; called again at 0, it restores
     * 120. At 0 with nothing saved, it writes 0 again and reports the minimum. A missing setting
     * reads as -1, so -1 is saved, which still means nothing saved.
     */
    public static void toggleMinBrightness(Context context, ToastHelper toast) {
        if (!ensureWriteSettings(context, true)) return;
        ContentResolver contentResolver = context.getContentResolver();
        int brightness = getScreenBrightness(context);
        if (brightness == 0 && savedBrightness != -1) {
            Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            toast.showMessage(R.string.msg_normal_brightness_on);
        } else {
            Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
            // A reading of 0 is never saved, so a later restore cannot bring back the minimum it
            // is leaving.
            if (brightness != 0) savedBrightness = brightness;
            toast.showMessage(R.string.msg_min_brightness_on);
        }
    }

    /**
     * Mirrors toggleMinBrightness at 255. Because savedBrightness is shared, running min and then
     * max saves 0 on the way up, and a second max call restores 0.
     */
    public static void toggleMaxBrightness(Context context, ToastHelper toast) {

        if (!ensureWriteSettings(context, true)) return;
        ContentResolver contentResolver = context.getContentResolver();
        int brightness = getScreenBrightness(context);
        if (brightness >= 255 && savedBrightness != -1) {
            Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            toast.showMessage(R.string.msg_normal_brightness_on);
        } else {
            Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
            if (brightness < 255) savedBrightness = brightness;
            toast.showMessage(R.string.msg_max_brightness_on);
        }
    }

    public static void toggleBluetooth(Context context, ToastHelper toast) {

        // getDefaultAdapter returns null when the device has no Bluetooth.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            toast.showMessage(R.string.msg_toggle_action_not_avail);
            return;
        }
        // The boolean results of disable and enable are ignored, so the toast reports the
        // requested state rather than a confirmed one.
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
            toast.showMessage(R.string.msg_bluetooth_off);
        } else {
            mBluetoothAdapter.enable();
            toast.showMessage(R.string.msg_bluetooth_on);
        }
    }

    /**
     * Tries the app's own URI scheme first and opens the web page only if no activity handles it.
     * The id is concatenated without escaping.
     */
    public static void openYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    /**
     * Same two-step fallback as openYoutubeVideo: the store scheme first, then the web listing.
     */
    public static void openPlayStoreListing(Context context, String packageName) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    public static void toggleWifi(Context context, ToastHelper toast) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            boolean isOn = wifiManager.isWifiEnabled();
            // The result of setWifiEnabled is ignored, so the toast reflects the requested state.
            wifiManager.setWifiEnabled(!isOn);
            toast.showMessage(isOn ? R.string.msg_wifi_off : R.string.msg_wifi_on);
        } else {
            toast.showMessage(R.string.msg_toggle_action_not_avail);
        }
    }

    public static void toggleAutoSync(Context context, ToastHelper toast) {

        // Flips the device-wide master auto-sync flag, not the sync setting of any single account.
        boolean isOn = ContentResolver.getMasterSyncAutomatically();
        ContentResolver.setMasterSyncAutomatically(!isOn);
        toast.showMessage(isOn ? R.string.msg_auto_sync_off : R.string.msg_auto_sync_on);

    }

    public static void toggleAutoRotate(Context context, ToastHelper toast) {

        if (!ensureWriteSettings(context, true)) return;
        try {
            ContentResolver contentResolver = context.getContentResolver();

            // Only the values 0 and 1 are acted on, and a toast appears only when putInt reports
            // success. A missing setting just prints the stack trace.
            int accelerometerRotation = Settings.System.getInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION);
            if (accelerometerRotation == 0 && Settings.System.putInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, 1)) {
                toast.showMessage(R.string.msg_auto_rotate_on);
            } else if (accelerometerRotation == 1 && Settings.System.putInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, 0)) {
                toast.showMessage(R.string.msg_auto_rotate_off);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void toggleAutoBrightness(Context context, ToastHelper toast) {
        try {
            if (!ensureWriteSettings(context, true)) return;
            ContentResolver contentResolver = context.getContentResolver();
            // -1 marks a mode that could not be read, which the next check turns into the "not
            // available" message.
            int brightnessMode = -1;
            try {
                brightnessMode = Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (brightnessMode == -1) {
                toast.showMessage(R.string.msg_toggle_action_not_avail);
                return;
            }
            if (brightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                toast.showMessage(R.string.msg_auto_brightness_off);
            } else {
                Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                toast.showMessage(R.string.msg_auto_brightness_on);
            }
        } catch (Exception e) {
            toast.showMessage(R.string.msg_toggle_action_not_avail);
        }
    }

    @SuppressLint("NewApi")
    public static boolean ensureWriteSettings(Context context, boolean prompt) {
        // Below API 23 a manifest declaration is enough, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Settings.System.canWrite(context)) {
            return true;
        }
        // With prompt set, it starts DialogActivity with task 0 and still returns false, so the
        // caller abandons its write.
        if (prompt) startDialogActivity(context, 0);
        return false;
    }

    public static void startDialogActivity(Context context, int task) {
        // The task number travels as the "task" extra. Launching with noHistory keeps the dialog
        // out of the back stack.
        Intent dialogIntent = new Intent(context, DialogActivity.class).putExtra("task", task);
        launchPendingIntent(context, dialogIntent, true);
    }

    public static void startDialogActivityWithData(Context context, int task, Serializable data) {
        // Like startDialogActivity, but it also attaches the Serializable under "data".
        Intent dialogIntent = new Intent(context, DialogActivity.class).putExtra("task", task).putExtra("data", data);
        launchPendingIntent(context, dialogIntent, true);
    }

    /**
     * Returns -1 when the setting is missing, which callers compare against 0 and 255.
     */
    private static int getScreenBrightness(Context context) {
        int brightness = -1;
        try {
            brightness = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    public static Dialog createAlertDialog(Context activity, int title, int msg, int positiveButton, int negativeButton,
                                           DialogInterface.OnClickListener onPosListener, DialogInterface.OnClickListener onNegListener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // A value of 0 or less skips that part, since resource ids are positive. A cancel listener
        // is set only when it is non-null.
        if (title > 0) dialogBuilder.setTitle(title);
        if (msg > 0) dialogBuilder.setMessage(msg);
        if (positiveButton > 0)
            dialogBuilder.setPositiveButton(positiveButton, onPosListener);
        if (negativeButton > 0)
            dialogBuilder.setNegativeButton(negativeButton, onNegListener);
        if (onCancelListener != null)
            dialogBuilder.setOnCancelListener(onCancelListener);
        return dialogBuilder.show();
    }

    public static void launchPendingIntent(Context context, Intent intent, boolean noHistory) {
        // NEW_TASK is needed when the context is not an activity. CLEAR_TASK replaces any task
        // already running for the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (noHistory) intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Each call uses a new request code, so a fresh PendingIntent is sent every time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCounter++, intent, 0);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static void tintDrawable(Drawable d, int color) {
        // On Lollipop and later this applies the tint. Older versions multiply the color into the
        // drawable through a color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(d, color);
        } else {
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Returns the shared counter and then increments it, starting at 0x80.
     */
    public static int nextId() {
        return idCounter++;
    }

    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID string from the secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
