/*
 * Exercises ButtonSettingActivity, opened here always for the LEFT portrait strip, against its
 * saved BarConfig. The tests cover rows showing stored actions, the add menu item and remove
 * buttons changing the button count, the action dialog saving a choice, premium and the
 * write-settings permission gating some actions, and slider dialogs that resize a running Cover
 * bar live before OK saves. Every check on storage loads a fresh BarConfig through stored(), and
 * tearDown destroys any Cover a test left behind.
 */
package ui.strips;

import static com.zenvinex.gestures.MainActivityTest.findText;
import static com.zenvinex.gestures.MainActivityTest.message;
import static com.zenvinex.gestures.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.gestures.App;
import com.zenvinex.gestures.BarConfig;
import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.SwipeAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import navigation.gestures.swipe.buttons.control.R;
import ui.StripRow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ButtonSettingActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (Cover.getInstance() != null) {
            Cover.getInstance().onDestroy();
        }
    }

    private ButtonSettingActivity open() {
        // The extra "LP" under "S" opens the strip that stored() reads, LEFT and portrait, as
        // rowsShowTheStoredActions confirms by saving that config and seeing it shown.
        Intent intent = new Intent(app, ButtonSettingActivity.class).putExtra("S", "LP");
        ButtonSettingActivity activity = Robolectric.buildActivity(ButtonSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BarConfig stored() {
        BarConfig config = new BarConfig(RuntimeEnvironment.getApplication(), BarConfig.Edge.LEFT, true);
        config.load();
        return config;
    }

    /**
     * A StripRow's summary is the textView2 under its root view.
     */
    private static String description(StripRow row) {
        return ((TextView) row.getRootView().findViewById(R.id.textView2)).getText().toString();
    }

    /**
     * Clicks the row to open its action dialog, then clicks the entry with the action's title. The
     * looper is drained after each click, so the choice is saved before the caller asserts.
     */
    private static void pick(StripRow row, String action) {
        row.getRootView().performClick();
        idle();
        row(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), action).performClick();
        idle();
    }

    @Test
    public void rowsShowTheStoredActions() {
        // Saved through the App's own BarConfig before the activity opens. The first index is the
        // gesture, 0 swipe, 1 hold and 2 swipe-and-hold, and the second is the button: (1, 2)
        // shows on holdRows[2] and (2, 3) on swipeAndHoldRows[3].
        BarConfig config = app.getBar(BarConfig.Edge.LEFT, true);
        config.setAction(1, 2, SwipeAction.ACTION_FLASHLIGHT);
        config.setAction(2, 3, SwipeAction.ACTION_LAUNCH_APP);
        // A launch-app row shows this shortcut name, here Maps, as its summary.
        config.setIntent(2, 3, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Maps"));
        config.save();
        config.load();

        ButtonSettingActivity activity = open();
        assertEquals("Left strip", activity.getSupportActionBar().getTitle().toString());
        // The default strip has four buttons, so no Button 5 row exists.
        assertEquals("4", description(activity.buttonCountRow));
        assertEquals("Recent apps", description(activity.swipeRows[0]));
        assertEquals("No action", description(activity.holdRows[0]));
        assertEquals("Flashlight", description(activity.holdRows[2]));
        assertEquals("Maps", description(activity.swipeAndHoldRows[3]));
        assertNull(findText(activity.findViewById(R.id.layout), "Button 5"));
    }

    @Test
    public void buttonCountStaysWithinOneToTen() {
        ButtonSettingActivity activity = open();
        // Starting from four buttons, six adds reach ten, and each add is saved at once.
        RoboMenuItem add = new RoboMenuItem(R.id.action_add);
        for (int count = 5; count <= 10; count++) {
            assertTrue(activity.onOptionsItemSelected(add));
            assertEquals(count, stored().buttonCount);
        }
        assertNotNull(findText(activity.findViewById(R.id.layout), "Button 10"));

        // An eleventh add is refused with a message and the count stays 10. idle lets the message
        // appear before message() reads it.
        activity.onOptionsItemSelected(add);
        idle();
        assertEquals(app.getString(R.string.msg_not_enough_room_for_buttons), message());
        assertEquals(10, stored().buttonCount);

        // Slot 0 showed Recent apps before this removal and shows Back after it, so the buttons
        // after the removed one move down by one.
        activity.removeButtons[0].performClick();
        assertEquals(9, stored().buttonCount);
        assertEquals(SwipeAction.ACTION_BACK, stored().actionAt(0, 0));
        assertEquals("Back", description(activity.swipeRows[0]));
        // With count + 1 buttons left, removeButtons[count] is the last one, so each pass removes
        // the last button until one remains. Removing that one is then refused.
        for (int count = 8; count >= 1; count--) {
            activity.removeButtons[count].performClick();
            assertEquals(count, stored().buttonCount);
        }
        activity.removeButtons[0].performClick();
        idle();
        assertEquals(app.getString(R.string.msg_cannot_remove_last_button), message());
        assertEquals(1, stored().buttonCount);
    }

    @Test
    public void pickedActionIsSavedAndShown() {
        ButtonSettingActivity activity = open();
        // Only the picked gesture changes: swipe on button 1 becomes Home while hold on button 1
        // stays none.
        pick(activity.swipeRows[1], "Home");
        assertEquals(SwipeAction.ACTION_HOME, stored().actionAt(0, 1));
        assertEquals(SwipeAction.ACTION_NONE, stored().actionAt(1, 1));
        assertEquals("Home", description(activity.swipeRows[1]));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void advancedActionsArePremiumOnly() {
        ButtonSettingActivity activity = open();
        // Without premium the Wi-Fi pick shows msg_premium_only and saves nothing, so hold on
        // button 0 stays none.
        pick(activity.holdRows[0], "Wi-Fi on/off");
        assertEquals(app.getString(R.string.msg_premium_only), message());
        assertEquals(SwipeAction.ACTION_NONE, stored().actionAt(1, 0));

        // pick drains the looper before choosing, so the owned state is in effect when the same
        // pick is repeated.
        app.billingDataSource.setOwnedForTest("premium");
        pick(activity.holdRows[0], "Wi-Fi on/off");
        assertEquals(SwipeAction.ACTION_WIFI, stored().actionAt(1, 0));
        assertEquals("Wi-Fi on/off", description(activity.holdRows[0]));
    }

    @Test
    public void launchAppPicksAnAppAndStoresItsLaunchIntent() {
        // Registered with a label and a MAIN/LAUNCHER filter so the app picker lists Maps.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        info.nonLocalizedLabel = "Maps";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        app.billingDataSource.setOwnedForTest("premium");

        ButtonSettingActivity activity = open();
        pick(activity.swipeRows[2], "Launch an app");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = shadowOf(picker).getView().findViewById(R.id.listView1);
        // Builds the list's child views so that an item can be found by its text and clicked.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText("Maps");
        idle();

        BarConfig config = stored();
        assertEquals(SwipeAction.ACTION_LAUNCH_APP, config.actionAt(0, 2));
        // The stored intent targets the registered component and keeps the label under
        // EXTRA_SHORTCUT_NAME, which the row summary shows.
        Intent launch = config.intentAt(0, 2);
        assertEquals(maps, launch.getComponent());
        assertEquals("Maps", launch.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("Maps", description(activity.swipeRows[2]));
    }

    @Test
    public void writeSettingsActionAsksFirstAndIsSavedOnceAllowed() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With WRITE_SETTINGS errored for this app, choosing auto-rotate starts
        // ACTION_MANAGE_WRITE_SETTINGS instead of saving.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        app.billingDataSource.setOwnedForTest("premium");
        ButtonSettingActivity activity = open();
        pick(activity.swipeRows[0], "Auto-rotate on/off");

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        // Until the permission is granted, slot (0, 0) keeps its default Recent apps.
        assertEquals(SwipeAction.ACTION_RECENTS, stored().actionAt(0, 0));

        // The result code does not decide the outcome, since both results are RESULT_CANCELED.
        // With the permission still errored nothing is saved and no new request starts. Once the
        // permission is allowed, the same result saves auto-rotate, so the permission is checked
        // again on return.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SwipeAction.ACTION_RECENTS, stored().actionAt(0, 0));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SwipeAction.ACTION_AUTO_ROTATE, stored().actionAt(0, 0));
    }

    /**
     * Reads, by reflection, the window LayoutParams of the gestureView in Cover's LEFT portrait
     * bar. The slider tests check their live effect on these params.
     */
    private static WindowManager.LayoutParams window(Cover cover) {
        View view = ReflectionHelpers.getField(cover.getBar(BarConfig.Edge.LEFT, true), "gestureView");
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Opens a row's slider dialog and clicks button2 once, which raises the value by one. The
     * dialog is returned still open, so the caller can press OK or Cancel.
     */
    private static AlertDialog plusOne(StripRow row) {
        row.getRootView().performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).getView().findViewById(R.id.button2).performClick();
        idle();
        return dialog;
    }

    @Test
    public void slidersChangeTheRunningBarLiveAndOkSaves() {
        // Set before Cover connects, so that Cover holds the LEFT portrait bar that window()
        // reads.
        ShadowSettings.setCanDrawOverlays(true);
        BarConfig config = app.getBar(BarConfig.Edge.LEFT, true);
        config.setActive(true);
        config.save();
        Cover cover = Robolectric.setupService(Cover.class);
        ReflectionHelpers.callInstanceMethod(cover, "onServiceConnected");
        ButtonSettingActivity activity = open();
        BarConfig before = stored();
        int height = window(cover).height;
        int width = window(cover).width;

        // One length step adds 1 to the window height at once. Storage keeps the old length until
        // OK, which then saves length + 1.
        AlertDialog dialog = plusOne(activity.stripLengthRow);
        assertEquals(height + 1, window(cover).height);
        assertEquals(before.length, stored().length, 0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(before.length + 1, stored().length, 0);

        // A thickness step widens the window by 1. Cancel puts the width back and leaves the
        // stored weight unchanged.
        dialog = plusOne(activity.stripThicknessRow);
        assertEquals(width + 1, window(cover).width);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(width, window(cover).width);
        assertEquals(before.weight, stored().weight, 0);

        // A position step moves the window's y by 1, and OK saves center + 1.
        int y = window(cover).y;
        dialog = plusOne(activity.stripPositionRow);
        assertEquals(y + 1, window(cover).y);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(before.center + 1, stored().center, 0);
    }
}
