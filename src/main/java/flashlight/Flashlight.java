/*
 * Switches the camera flash on and off as a torch through a single process-wide instance. On
 * Android M and later it finds the cameras that report a flash and switches them all through
 * CameraManager; torch callbacks record the reported state, and the ones toggle registers also
 * show or hide the notification. On earlier versions it opens the legacy Camera, flips its flash
 * mode between torch and off, and keeps the camera open while the light is on. torchOn holds the
 * last known state on both paths.
 */
package flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.zenvinex.gestures.SystemToggles;

import navigation.gestures.swipe.buttons.control.R;

public class Flashlight {
    /**
     * Taken once, when the class loads, from SystemToggles.nextId, and used both to show and to
     * cancel the torch notification.
     */
    private static int torchNotificationId = SystemToggles.nextId();
    private static Flashlight instance;
    Camera camera;
    Context context;
    /**
     * Room for 16 flash camera ids. Only the first cameraCount entries are in use.
     */
    String[] cameraIds = new String[16];
    /**
     * -1 means no flash camera has been recorded, so toggle and turnOff call loadCameraIds again
     * while it stays -1.
     */
    int cameraCount = -1;
    private boolean torchOn;
    CameraManager cameraManager;
    FlashNotifier notifier;

    @SuppressLint("InlinedApi")
    private Flashlight(Context context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        notifier = new FlashNotifier(context);
    }

    /**
     * Created lazily under a lock on the class. The application context is stored instead of the
     * caller's context.
     */
    public static Flashlight getInstance(Context context) {
        if (instance == null) {
            synchronized (Flashlight.class) {
                if (instance == null)
                    instance = new Flashlight(context.getApplicationContext());
            }
        }
        return instance;
    }

    void showNotification() {
        if (notifier == null)
            notifier = new FlashNotifier(context);
        notifier.show(torchNotificationId, R.drawable.ic_lightbulb_on_outline_black_24dp, context.getString(R.string.msg_notification_flashlight_on_title),
                context.getString(R.string.msg_notification_flashlight_on_description));
    }

    @SuppressLint("NewApi")
    public void loadCameraIds() {
        try {
            // cameraManager is set only on M and later, so this method is meant to run only there.
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds == null || cameraIds.length == 0)
                return;

            for (int i = 0; i < cameraIds.length; i++) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraIds[i]);
                if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    // The first match raises cameraCount from -1 to 0 before it is used as an
                    // index. For example, two cameras with a flash fill slots 0 and 1 and leave
                    // cameraCount at 2.
                    this.cameraCount = Math.max(this.cameraCount, 0);
                    this.cameraIds[this.cameraCount++] = cameraIds[i];
                }
            }
        } catch (Exception ex) {
            // On failure, any ids already collected are kept. cameraCount stays -1 if none were
            // found.
            ex.printStackTrace();
        }
    }

    void hideNotification() {
        notifier.cancel(torchNotificationId);
    }

    /** Lets go of the legacy camera, which also turns its torch off. */
    void releaseCamera() {
        if (camera != null)
            camera.release();
        // Clearing the field makes the next toggle or turnOff open the camera again.
        camera = null;
    }

    @SuppressLint("NewApi")
    public boolean toggle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraCount == -1)
                loadCameraIds();
            if (cameraCount == -1)
                return false;

            // A new callback is registered on every toggle. When it sees the torch enabled it
            // shows the notification and stays registered. When it sees the torch disabled it
            // hides the notification and unregisters itself. A null handler means callbacks arrive
            // on the current thread's looper.
            cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    torchOn = enabled;
                    if (enabled) {
                        showNotification();
                    } else {
                        hideNotification();
                        cameraManager.unregisterTorchCallback(this);
                    }
                }
            }, null);
            // The new state comes from the last recorded torchOn, not from the device. For
            // example, false becomes true, and every flash camera then gets setTorchMode(id,
            // true).
            torchOn = !torchOn;
            try {
                for (int i = 0; i < cameraCount; i++)
                    cameraManager.setTorchMode(cameraIds[i], torchOn);
            } catch (CameraAccessException ex) {
                ex.printStackTrace();
            }
            // Returns the requested state. The callback may still change torchOn later.
            return torchOn;
        }
        try {
            // The camera is kept open while the torch is on, so it is opened only when not held.
            if (camera == null)
                camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();

            String flashMode = parameters.getFlashMode();
            // No flash mode means the camera has no usable flash, so the camera is released and
            // false is returned.
            if (flashMode == null) {
                releaseCamera();
                return false;
            }
            // At this point torchOn means the torch was on before this call. The return value
            // negates it to give the new state.
            torchOn = flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            // The notification follows the new state: it is hidden when the torch turns off and
            // shown when it turns on.
            if (torchOn)
                hideNotification();
            else
                showNotification();
            camera.setParameters(parameters);
            camera.startPreview();
            // Releasing the camera would turn the light off, so it is released only when the
            // torch goes off.
            if (torchOn)
                releaseCamera();
            return !torchOn;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Releasing on any error makes the next call start with a freshly opened camera.
            releaseCamera();
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void turnOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraCount == -1)
                loadCameraIds();
            if (cameraCount == -1)
                return;
            // This callback only records the reported state and unregisters itself once the torch
            // is off. It does not touch the notification.
            cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    torchOn = enabled;
                    if (!enabled)
                        cameraManager.unregisterTorchCallback(this);
                }
            }, null);
            // torchOn is still the last recorded value here. The callback registered above updates
            // it only when it runs, and unregisters itself once the torch reports off.
            if (!torchOn)
                return;
            try {
                // Every recorded flash camera is told to switch off, not just the first one.
                for (int i = 0; i < cameraCount; i++)
                    cameraManager.setTorchMode(cameraIds[i], false);
            } catch (CameraAccessException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // A camera still held from a toggle that left the torch on is reused here.
                // Otherwise the camera is opened.
                if (camera == null)
                    camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();

                String flashMode = parameters.getFlashMode();
                if (flashMode == null) {
                    releaseCamera();
                    return;
                }
                torchOn = flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
                // The torch is already off, so the camera is only released.
                if (!torchOn) {
                    releaseCamera();
                    return;
                }
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.startPreview();
                // The camera is released once the flash is off, so the next toggle opens it again.
                releaseCamera();
            } catch (Exception ex) {
                ex.printStackTrace();
                releaseCamera();
            }
        }
    }
}
