/*
 * Robolectric tests of BarConfig, the per-edge and per-orientation strip settings held by App.
 * They cover actions and launch intents kept per action type and button, and the save and load
 * round trip through shared preferences. They also cover resizing and removing buttons, resetting
 * stored data whose count and actions disagree, and length clamping and offsets measured against
 * the screen. The actions helper reads one type for every button so whole rows can be compared.
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.Intent;

import com.zenvinex.gestures.BarConfig.Edge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BarConfigTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final Intent notes = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.example.notes", "com.example.notes.Main"));

    @Test
    public void savedActionsAndIntentsLoadBack() {
        BarConfig left = app.getBar(Edge.LEFT, true);
        left.setButtonCount(5);
        // The launch-app action and the notes intent are set on the same slot, type 0 and button
        // 4.
        left.setAction(0, 4, SwipeAction.ACTION_LAUNCH_APP);
        left.setIntent(0, 4, notes);
        left.setAction(1, 0, SwipeAction.ACTION_WIFI);
        left.setAction(2, 2, SwipeAction.ACTION_FLASHLIGHT);
        left.setActive(true);
        left.save();

        // A fresh BarConfig for the same edge and orientation reads what save wrote, which proves
        // the round trip rather than reuse of the same object.
        BarConfig loaded = new BarConfig(app, Edge.LEFT, true);
        loaded.load();
        assertEquals(5, loaded.buttonCount);
        assertEquals(true, loaded.active);
        for (int type = 0; type < 3; type++) {
            assertArrayEquals(actions(left, type), actions(loaded, type));
        }
        // Slots without an intent load as null, both elsewhere in type 0 and at button 4 of type
        // 1.
        assertNull(loaded.intentAt(0, 0));
        assertEquals(notes.getComponent(), loaded.intentAt(0, 4).getComponent());
        assertNull(loaded.intentAt(1, 4));
    }

    @Test
    public void buttonCountGrowsShrinksAndRemovesKeepingActionsInOrder() {
        BarConfig bottom = app.getBar(Edge.BOTTOM, true);
        bottom.setIntent(0, 1, notes);
        // The portrait bottom strip starts with back, home and recents; growing it to 5 pads type
        // 0 with ACTION_NONE and fills the other types with zero.
        bottom.setButtonCount(5);
        assertArrayEquals(new int[] {SwipeAction.ACTION_BACK, SwipeAction.ACTION_HOME, SwipeAction.ACTION_RECENTS,
                SwipeAction.ACTION_NONE, SwipeAction.ACTION_NONE}, actions(bottom, 0));
        assertArrayEquals(new int[5], actions(bottom, 1));
        assertNull(bottom.intentAt(0, 4));

        // Shrinking to 2 drops buttons from the end.
        bottom.setButtonCount(2);
        assertArrayEquals(new int[] {SwipeAction.ACTION_BACK, SwipeAction.ACTION_HOME}, actions(bottom, 0));
        assertArrayEquals(new int[2], actions(bottom, 2));

        // Removing button 0 shifts the later buttons down with their intents, so the notes intent
        // set on button 1 is now the same object at button 0.
        bottom.removeButton(0);
        assertEquals(1, bottom.buttonCount);
        assertArrayEquals(new int[] {SwipeAction.ACTION_HOME}, actions(bottom, 0));
        assertSame(notes, bottom.intentAt(0, 0));
    }

    @Test
    public void storedCountThatDisagreesWithActionsResetsToDefaults() {
        // Stores a count of 3 next to four actions separated by <p>, a mismatch that load has to
        // notice.
        app.getSharedPreferences("right_portrait", 0).edit()
                .putInt("buttonCount", 3).putString("swipeActions", "7<p>8<p>9<p>10").commit();
        BarConfig right = new BarConfig(app, Edge.RIGHT, true);
        right.load();
        // On the mismatch, load falls back to four default buttons with zero in the other types
        // and shows the data error toast.
        assertEquals(4, right.buttonCount);
        assertArrayEquals(BarConfig.defaultActions, actions(right, 0));
        assertArrayEquals(new int[4], actions(right, 1));
        assertEquals("BarConfig: Data error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lengthIsClampedAndOffsetsFollowTheEdge() {
        // Pixel size of the 360 by 640 dp xhdpi screen set in @Config.
        int width = app.getScreenWidth();
        int height = app.getScreenHeight();
        BarConfig left = app.getBar(Edge.LEFT, true);
        // Side strips are capped at 90 percent of the screen height and can't be shorter than
        // minWeight.
        left.setLength(100000);
        assertEquals(height * 0.9f, left.length, 0.01f);
        left.setLength(0);
        assertEquals(left.minWeight(), left.length, 0.01f);
        left.setLength(400);
        left.setCenter(500);
        // Length 400 centred at 500 puts the left strip at x 0 and at y 500 - 400/2 = 300.
        assertEquals(0, left.offsetX, 0.01f);
        assertEquals(300, left.offsetY, 0.01f);

        BarConfig right = app.getBar(Edge.RIGHT, true);
        right.setLength(400);
        right.setCenter(500);
        // The right strip sits against the right edge, at the width minus its thickness.
        assertEquals(width - right.weight, right.offsetX, 0.01f);
        assertEquals(300, right.offsetY, 0.01f);

        BarConfig bottom = app.getBar(Edge.BOTTOM, true);
        bottom.setLength(100000);
        assertEquals(width, bottom.length, 0.01f);
        bottom.setLength(400);
        // The portrait bottom strip is capped at the screen width; with length 400 centred at 360
        // it starts at x 360 - 200 = 160 and sits at the bottom edge.
        bottom.setCenter(360);
        assertEquals(160, bottom.offsetX, 0.01f);
        assertEquals(height - bottom.weight, bottom.offsetY, 0.01f);

        BarConfig landscapeBottom = app.getBar(Edge.BOTTOM, false);
        landscapeBottom.setLength(100000);
        // In landscape the bottom strip's cap is the screen height.
        assertEquals(height, landscapeBottom.length, 0.01f);
    }

    private static int[] actions(BarConfig config, int type) {
        int[] out = new int[config.buttonCount];
        for (int i = 0; i < out.length; i++) {
            out[i] = config.actionAt(type, i);
        }
        return out;
    }
}
