/*
 * Drives the settings tab of MainActivity through the PageTestBase helpers. Each test checks that
 * a control changes both the live Settings2 held by the App and the stored copy, which it reads
 * back by loading a fresh Settings2. The option dialogs, the slider dialogs with their OK and
 * Cancel buttons, the app-exception picker fed by Robolectric's package manager and the premium
 * row each get their own test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ListView;

import app.launcher.CheckableAppItem;

import com.zenvinex.gestures.Settings2;

import java.util.Collections;

import navigation.gestures.swipe.buttons.control.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends PageTestBase {

    /**
     * Clicks a slider dialog's step button without draining the looper. The tests read the result
     * from settings straight away, so each click already changes the live value before OK is
     * pressed.
     */
    private static void step(AlertDialog dialog, int buttonId, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(buttonId).performClick();
        }
    }

    /**
     * Loads a separate Settings2 from storage, so asserting on it shows what was saved rather than
     * what the live object holds.
     */
    private Settings2 reloaded() {
        Settings2 saved = new Settings2(app);
        saved.load();
        return saved;
    }

    @Test
    public void optionDialogsAndShowAreaWriteTheOverlaySettingsAndSaveThem() {
        open(R.id.tab_settings);
        String[] titles = {"Vibration", "Sound", "When the keyboard is shown", "On tap"};
        // Each choice is the index of a child view in the dialog's R.id.layout and belongs to the
        // title at the same index. Clicking that child stores the index and closes the dialog.
        int[] choices = {2, 0, 1, 2};
        for (int i = 0; i < titles.length; i++) {
            AlertDialog dialog = click(titles[i]);
            ((ViewGroup) dialog.findViewById(R.id.layout)).getChildAt(choices[i]).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
        Settings2 saved = reloaded();
        assertEquals(2, settings.vibrate);
        assertEquals(0, settings.sound);
        assertEquals(1, settings.onKeyboard);
        assertEquals(2, settings.hideDuration);
        assertEquals(2, saved.vibrate);
        assertEquals(0, saved.sound);
        assertEquals(1, saved.onKeyboard);
        assertEquals(2, saved.hideDuration);
        // Index 2 under Vibration shows as Off and index 2 under On tap shows as Never hide, so
        // each row's summary is derived from the stored index.
        assertEquals("Off", number("Vibration"));
        assertEquals("Never hide", number("On tap"));

        // The row toggles on a direct click with no dialog. After one click showArea is false both
        // live and in storage.
        row("Show area on touch").performClick();
        idle();
        assertFalse(settings.showArea);
        assertFalse(reloaded().showArea);
    }

    @Test
    public void levelSlidersStepByTenWithinTheLevelBounds() {
        // Saved before the page opens, so the dialog starts from 990 and Cancel must restore 990
        // rather than a default.
        settings.soundVolume = 990;
        settings.save();
        open(R.id.tab_settings);
        AlertDialog dialog = click("Vibration duration");
        // The slider must stop at levelMin rather than go below it, so four down-steps from the
        // default land on levelMin. One up-step from there then gives 20.
        step(dialog, R.id.button1, 4);
        assertEquals(settings.levelMin, settings.vibrationDuration);
        step(dialog, R.id.button2, 1);
        assertEquals(20, settings.vibrationDuration);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(20, reloaded().vibrationDuration);
        assertEquals("20ms", number("Vibration duration"));

        dialog = click("Sound volume");
        // Two up-steps from 990 reach levelMax and change the live value while the dialog is still
        // open. Cancel then puts back 990, and 990 is also what stays in storage.
        step(dialog, R.id.button2, 2);
        assertEquals(settings.levelMax, settings.soundVolume);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(990, settings.soundVolume);
        assertEquals(990, reloaded().soundVolume);
        assertEquals("990", number("Sound volume"));
    }

    @Test
    public void swipeThresholdSliderClampsToItsBounds() {
        // Set in memory only, one above the minimum, so two down-steps test the clamp. The dialog
        // therefore starts from the live value, not the stored one.
        settings.swipeThreshold = settings.swipeThresholdMin + 1;
        open(R.id.tab_settings);
        AlertDialog dialog = click("Swipe threshold");
        step(dialog, R.id.button1, 2);
        assertEquals(settings.swipeThresholdMin, settings.swipeThreshold, 0.001f);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.swipeThresholdMin, reloaded().swipeThreshold, 0.001f);
        // The row summary shows the threshold cut to an int.
        assertEquals(String.valueOf((int) settings.swipeThresholdMin), number("Swipe threshold"));

        // Changed while the page is still open. The value reaches swipeThresholdMax after two
        // steps only because the reopened dialog starts from max - 1, and Cancel returns to that
        // starting value.
        settings.swipeThreshold = settings.swipeThresholdMax - 1;
        dialog = click("Swipe threshold");
        step(dialog, R.id.button2, 2);
        assertEquals(settings.swipeThresholdMax, settings.swipeThreshold, 0.001f);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(settings.swipeThresholdMax - 1, settings.swipeThreshold, 0.001f);
    }

    /**
     * Clicks the list item whose CheckableAppItem has the given package and returns its adapter
     * position. ListView keeps child views only for visible rows, so the child index is the
     * position minus the first visible position. The test fails if the package is not listed.
     */
    private static int check(AlertDialog dialog, String packageName) {
        ListView list = dialog.findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            if (((CheckableAppItem) list.getItemAtPosition(i)).packageName.equals(packageName)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return i;
            }
        }
        throw new AssertionError("not listed: " + packageName);
    }

    @Test
    public void appsWhereTheBarsAreOffAreChosenFromTheLauncherApps() {
        // Each package gets an activity with a MAIN/LAUNCHER intent filter, so it shows up among
        // the launcher apps the picker lists.
        for (String pkg : new String[] {"com.example.zoo", "com.example.apple"}) {
            ComponentName component = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        // AsyncTask work goes to a paused executor and runs only on runAll. Until then the row's
        // first dialog is a loading dialog, which must close once the background work and the
        // looper have both run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        open(R.id.tab_settings);
        AlertDialog loading = click("Disable in apps");
        background.runAll();
        idle();
        assertFalse(loading.isShowing());
        // Once loading is done, the newest dialog is the app list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        check(dialog, "com.example.zoo");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singleton("com.example.zoo"), settings.exceptionApps);
        assertEquals(Collections.singleton("com.example.zoo"), reloaded().exceptionApps);

        // No runAll is needed here, so the second opening lists the apps without waiting on the
        // paused executor.
        dialog = click("Disable in apps");
        int apple = check(dialog, "com.example.apple");
        ListView list = dialog.findViewById(R.id.listView1);
        // Checking apple marks that same item object. Cancel leaves only zoo in exceptionApps and
        // unchecks apple again.
        assertEquals(true, ((CheckableAppItem) list.getItemAtPosition(apple)).checked);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singleton("com.example.zoo"), settings.exceptionApps);
        assertFalse(((CheckableAppItem) list.getItemAtPosition(apple)).checked);
        background.shutdown();
    }

    @Test
    public void premiumRowShowsOnlyUntilPremiumIsOwned() {
        open(R.id.tab_settings);
        assertNotNull(row("Upgrade to premium"));
        // While premium is not owned, the row exists and clicking it opens a dialog titled
        // Premium.
        assertEquals("Premium", shadowOf(click("Upgrade to premium")).getTitle().toString());

        // Owning premium and draining the looper removes the row from the page already open, and a
        // freshly opened page leaves it out as well.
        app.billingDataSource.setOwnedForTest("premium");
        idle();
        assertNull(row("Upgrade to premium"));
        open(R.id.tab_settings);
        assertNull(row("Upgrade to premium"));
    }
}
