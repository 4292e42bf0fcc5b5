/*
 * Drives ScreenshotManager from a bitmap to a saved file and checks the dialog start that follows.
 * AsyncTask work goes to a paused executor, so the save runs only at runAll(), and idling the main
 * looper afterwards delivers its result on the main thread.
 */
package screenshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.zenvinex.gestures.DialogActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {

    @Test
    public void capturedFrameIsSavedAsPngInPicturesAndOffered() throws Exception {
        // Clears the singleton so this test gets a new manager.
        ReflectionHelpers.setStaticField(ScreenshotManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ScreenshotManager manager = ScreenshotManager.getInstance();
        // The manager's own listener is installed; once the save is done it starts the dialog
        // activity checked below.
        manager.setListener(manager.createListener(false));

        // A 6 by 4 bitmap, so the width read back from the file must be 6.
        manager.startSave(app, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        Intent offer = shadowOf(app).getNextStartedActivity();
        // The finished save starts DialogActivity with task 1 and the saved File in the data
        // extra, placed in the public Pictures folder under a screenshot_ name.
        assertEquals(DialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(1, offer.getIntExtra("task", -1));
        File file = (File) offer.getSerializableExtra("data");
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file.getName().matches("screenshot_.*\\.png"));
        // The first four bytes must be the PNG signature, and decoding the file gives back the
        // original width.
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        assertEquals(6, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
