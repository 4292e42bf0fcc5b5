package com.zenvinex.gestures;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * Not a test (surefire's includes don't match the name): starts the app as a user would. App is
 * created, overlay permission is granted, MainActivity opens, the left portrait strip is switched
 * on with its row's switch and the Cover service is connected, so the strip is attached. Prints what the main screen
 * shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] " + activity.getTitle());
        printTexts(activity.findViewById(navigation.gestures.swipe.buttons.control.R.id.content), "  ");

        // The first switch on the page is the left portrait strip's.
        activity.findViewById(navigation.gestures.swipe.buttons.control.R.id.switch_button_ios).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BarConfig left = ((App) activity.getApplication()).getBar(BarConfig.Edge.LEFT, true);
        System.out.println("[start] left portrait strip switched on: " + left.active);
        Cover cover = Robolectric.setupService(Cover.class);
        cover.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idle();
        GestureBarController bar = cover.getBar(BarConfig.Edge.LEFT, true);
        System.out.println("[start] Cover connected; left portrait strip attached: "
                + (bar != null && bar.gestureView.isAttachedToWindow()) + ", buttons: " + left.buttonCount);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.screenshot", "target/main-screen.png"));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[start] screenshot " + out.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
