/*
 * Captures the screen through a MediaProjection and saves it as a PNG in the public Pictures
 * folder. requestPermission launches the permission activity, and onPermissionResult stores the
 * returned Intent and tells the listener. The listener from createListener then posts
 * takeScreenshot, which checks storage permission, builds a fresh projection from the stored
 * Intent, mirrors the display into an ImageReader and turns the first frame into a bitmap.
 * ScreenshotTask writes that bitmap on a background thread and then opens the save dialog. The
 * singleton's resultData, listener, projection and timeoutRunnable are shared across these steps,
 * and setListener must run before any path that reaches the listener, because it is dereferenced
 * without a null check.
 */
package screenshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.RequestPermissionActivity;
import com.zenvinex.gestures.SystemToggles;

import com.zenvinex.gestures.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import navigation.gestures.swipe.buttons.control.R;

@SuppressLint("NewApi")
public class ScreenshotManager {

    static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.buttonstrip.FILE_PROVIDER", file);
        }
        else {
            return Uri.fromFile(file);
        }
    }

    /**
     * The file goes both into EXTRA_STREAM and into the data with a generic image type. The
     * read-grant flag lets the receiving app open the content URI.
     */
    public static void shareScreenshot(Context context, File file, String action) {
        Intent share = new Intent();
        Uri uri = getFileUri(context, file);
        share.setAction(action);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        share.putExtra(Intent.EXTRA_STREAM, uri);
        if (uri != null) {
            share.setDataAndType(uri, "image/*");
        }

        context.startActivity(share);
    }

    private ScreenshotManager() {
    }

    private static ScreenshotManager instance;
    private MediaProjection projection;
    private Handler handler;

    /**
     * Lazily creates the one shared instance that holds the capture state between the permission
     * callback and the capture itself.
     */
    public static ScreenshotManager getInstance() {
        if (instance == null) {
            instance = new ScreenshotManager();
        }
        return instance;
    }

    /**
     * When capture is true, a granted permission schedules takeScreenshot on the singleton 300 ms
     * later. It passes the application context so the posted task does not keep the caller's
     * context. The start and done callbacks disable and then re-enable the Cover bars around the
     * capture.
     */
    public ScreenshotListener createListener(final boolean capture) {
        return new ScreenshotListener() {
            @Override
            public void onPermissionGranted(final Context context) {
                if (capture) {
                    // new Handler() binds to the Looper of the thread that first gets here, and
                    // the handler is reused on later grants.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenshotManager.getInstance().takeScreenshot(context.getApplicationContext());
                        }
                    }, 300);
                }
            }

            @Override
            public void onPermissionDenied(Context context) {
            }

            @Override
            public void onBitmapReady() {
            }

            @Override
            public void onCaptureDone() {
                // Cover.getInstance can return null, and in that case there are no bars to
                // restore.
                Cover coverService = Cover.getInstance();
                if (coverService != null) {
                    coverService.setBarsDisabled(false);
                }
            }

            @Override
            public void onCaptureStart() {
                Cover coverService = Cover.getInstance();
                if (coverService != null) {
                    coverService.setBarsDisabled(true);
                }
            }

            @Override
            public void onCaptureFailed() {
            }

            @Override
            public void onSaved(File file) {
            }
        };
    }

    /**
     * The capture flag picks between the flagged and the plain capture request code. The request
     * is then launched as a pending intent through SystemToggles.
     */
    public static void requestPermission(Context context, boolean capture) {
        Intent permission = RequestPermissionActivity.createIntent(context, capture ? RequestPermissionActivity.REQUEST_CAPTURE_FLAGGED : RequestPermissionActivity.REQUEST_CAPTURE);
        SystemToggles.launchPendingIntent(context, permission, false);
    }

    /**
     * Returns null until onPermissionResult has stored a non-null result. Each call builds a new
     * projection from a clone of the stored Intent, so resultData stays available for later
     * captures.
     */
    public MediaProjection createMediaProjection(Context context) {
        if (resultData == null) {
            return null;
        }
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return projectionManager.getMediaProjection(Activity.RESULT_OK, ((Intent) resultData.clone()));
    }

    /**
     * A null file means saving failed, so only an error toast is shown. Otherwise the dialog
     * activity is started with id 1 and the file.
     */
    void showSaveDialog(Context context, File file) {
        if (file == null) {
            ToastHelper.showError(context, "Cannot save screenshot!");
            return;
        }
        System.out.println("======== show dialog " + file.getAbsolutePath());
        SystemToggles.startDialogActivityWithData(context, 1, file);
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    MediaProjectionManager projectionManager;

    /**
     * The result is stored before the listener is told, so a grant that leads to
     * createMediaProjection already sees it. A null result also clears any earlier grant, so the
     * next takeScreenshot asks again.
     */
    public void onPermissionResult(Context context, Intent resultData) {
        this.resultData = resultData;
        if (resultData == null) {
            listener.onPermissionDenied(context);
        }
        else {
            listener.onPermissionGranted(context);
        }
    }

    public interface ScreenshotListener {
        void onPermissionGranted(Context context);
        void onPermissionDenied(Context context);
        void onCaptureStart();
        void onCaptureFailed();
        void onBitmapReady();
        void onSaved(File file);
        void onCaptureDone();
    }

    ScreenshotListener listener;
    Intent resultData;

    /**
     * saveBitmap runs on the AsyncTask's worker thread, and saveTask keeps only the most recent
     * task.
     */
    void startSave(Context context, Bitmap bitmap) {
        saveTask = new ScreenshotTask(context);
        saveTask.execute(bitmap);
    }

    ScreenshotTask saveTask;
    Runnable timeoutRunnable;

    public void takeScreenshot(final Context context) {
        long startTime = System.currentTimeMillis();
        // Without write permission, the code requests it and returns without capturing. The
        // capture permission is checked only after this, and a missing projection triggers a
        // flagged capture request instead.
        if (!RequestPermissionActivity.hasWriteStoragePermission(context)) {
            Intent intent = RequestPermissionActivity.createIntent(context, RequestPermissionActivity.REQUEST_WRITE_STORAGE);
            SystemToggles.launchPendingIntent(context, intent, false);
            return;
        }
        projection = createMediaProjection(context);
        if (projection == null) {
            requestPermission(context, true);
            return;
        }
        // onCaptureStart fires before the virtual display exists, so the bars are already disabled
        // when the first frame is rendered.
        listener.onCaptureStart();
        final WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point displaySize = new Point();
        // getRealSize includes the system bar areas, so the capture covers the whole physical
        // screen. The metrics are used only for the density.
        display.getRealSize(displaySize);

        final int width = displaySize.x, height = displaySize.y;

        final int density = metrics.densityDpi, flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

        // RGBA_8888 matches the byte layout that copyPixelsFromBuffer expects for an ARGB_8888
        // bitmap. A maxImages of 2 is the minimum that acquireLatestImage needs.
        final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // This handler is bound to the calling thread's Looper, so both the timeout and the image
        // callback run on that thread.
        final Handler imageHandler = new Handler();
        projection.createVirtualDisplay("screen-mirror",
                width, height, density, flags, imageReader.getSurface(), null, imageHandler);
        // Give up if no frame arrives within 5 seconds
        imageHandler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The image listener is detached first, so a frame arriving late cannot start a
                // save on the closed reader. Failed is then sent before done, so the bars come
                // back after a timeout.
                imageReader.setOnImageAvailableListener(null, imageHandler);
                imageReader.close();
                projection.stop();
                System.out.println("Timeout");
                listener.onCaptureFailed();
                listener.onCaptureDone();
            }
        }, 5000);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // Detaching at once means only the first frame is processed. onCaptureDone fires
                // before any processing, so the bars reappear immediately.
                imageReader.setOnImageAvailableListener(null, imageHandler);
                listener.onCaptureDone();
                Image image = null;
                Bitmap realBitmap = null;
                Bitmap bitmap = null;
                try {
                    image = imageReader.acquireLatestImage();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // For example, with width 1080, pixelStride 4 and rowStride 4352, rowPadding
                    // is 4352 - 4320 = 32 bytes, which is 8 pixels.
                    int rowPadding = rowStride - pixelStride * width;

                    // create bitmap
                    realBitmap = Bitmap.createBitmap(width + (int) ((float) rowPadding / pixelStride), height, Bitmap.Config.ARGB_8888);
                    // The bitmap is width + rowPadding / pixelStride pixels wide (1088 in the
                    // example), so each padded buffer row fills exactly one bitmap row during the
                    // copy.
                    realBitmap.copyPixelsFromBuffer(buffer);

                    // crop off the row padding
                    bitmap = Bitmap.createBitmap(realBitmap, 0, 0, width, realBitmap.getHeight());
                    // onBitmapReady fires before the save task is created.
                    listener.onBitmapReady();
                    startSave(context, bitmap);

                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any throwable ends here, including the NullPointerException raised when
                    // acquireLatestImage returns null. onCaptureDone has already fired by this
                    // point.
                    listener.onCaptureFailed();

                } finally {
                    // The image, reader and projection are released on both the success and the
                    // failure path. Each capture uses its own projection, because
                    // createMediaProjection builds a new one every time.
                    if (image != null) {
                        image.close();
                    }

                    imageReader.close();
                    projection.stop();
                    if (realBitmap != null) {
                        realBitmap.recycle();
                    }
                }
                // Cancelling the timeout keeps it from closing the reader, stopping the projection
                // and reporting failure a second time.
                if (timeoutRunnable != null) {
                    imageHandler.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
                if (bitmap != null) {
                    System.currentTimeMillis();
                }
                return;
            }
        }, imageHandler);
    }

    /**
     * Builds the name from a timestamp with millisecond precision, so captures in the same second
     * still get distinct names. Any exception while creating or writing the file returns null, and
     * so does a failed close.
     */
    private File saveBitmap(Bitmap bitmap) {

        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        String imgName = String.format(Locale.getDefault(), "screenshot_%s.png", timeStamp);

        FileOutputStream out = null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored, so a directory that cannot be made shows up as an
        // exception from createNewFile.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, imgName);

        System.out.println("Saving screenshot to " + file.getAbsolutePath());
        try {
            // create a new file
            dir.mkdirs();
            file.createNewFile();
            out = new FileOutputStream(file.getAbsolutePath());
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            // Because the return sits in finally, a failed close makes the method return null even
            // after compress succeeded.
            try {
                // close the streams
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker.
     * The class is an inner class so it can reach saveBitmap, listener and showSaveDialog.
     */
    class ScreenshotTask extends AsyncTask<Bitmap, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The toast is shown on the main thread before the background write starts.
            ToastHelper.showInfo(context, R.string.msg_screenshot_saving);
        }

        Context context;

        public ScreenshotTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(Bitmap... bitmap) {
            // Only the first bitmap passed to execute is saved.
            return saveBitmap(bitmap[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            // Reports either failure or the saved file, then always calls showSaveDialog, which
            // turns a null file into an error toast.
            super.onPostExecute(file);
            if (file == null) {
                listener.onCaptureFailed();
            }
            else {
                listener.onSaved(file);
            }
            showSaveDialog(context, file);
        }
    }
}
