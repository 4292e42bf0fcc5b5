/*
 * Robolectric tests of MainActivity and the App behind it: the app's settings, billing and strip
 * configurations, and tab switching. They also cover the overlay permission request, the premium
 * page with and without ownership, and the accessibility service check. The helpers find views by
 * their text, climb from a label to its clickable row, and read the latest dialog's message. Each
 * click idles the main looper so that posted work finishes before the asserts.
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import navigation.gestures.swipe.buttons.control.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Granted by default, so the permission dialog only appears in the test that withdraws it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string, or null if
     * there is none.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Expects the text to be on screen, then climbs parents until one has a click listener, which
     * is the row the label belongs to.
     */
    public static View row(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startMakesTheAppAndOpensThePagesByTheirTabs() {
        assertTrue(app.getSettings() != null && app.getRepository() != null);
        assertTrue(app.billingDataSource != null && app.billingController != null);
        for (BarConfig.Edge edge : BarConfig.Edge.values()) {
            // Every edge has a portrait config that knows its edge and a landscape config with at
            // least one button.
            assertTrue(app.getBar(edge, true).portrait && app.getBar(edge, true).position == edge);
            assertTrue(!app.getBar(edge, false).portrait && app.getBar(edge, false).buttonCount > 0);
        }

        MainActivity activity = start();
        View content = activity.findViewById(R.id.content);
        assertEquals("Strips", activity.getTitle().toString());
        assertNotNull(findText(content, "Left strip"));
        // With the permission granted, no dialog opens at start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(activity.findViewById(R.id.tab_appearance));
        assertEquals("Appearance", activity.getTitle().toString());
        assertNotNull(findText(content, "Button size"));

        click(activity.findViewById(R.id.tab_settings));
        assertEquals("Settings", activity.getTitle().toString());
        assertNotNull(findText(content, "Vibration"));
    }

    @Test
    public void startWithoutOverlayPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_need_overlay_permission), message());

        // The positive button opens the overlay permission settings, naming this app by a
        // "package:" URI.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void premiumPageBuyLeavesTheUserUnpaidWithAMessage() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.tab_settings));
        click(row(activity.findViewById(R.id.content), "Upgrade to premium"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_premium_description), message());
        // Without a billing connection, buying shows the billing-unavailable toast and leaves the
        // device unauthorized.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(app.getString(R.string.msg_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSettings().isDeviceAuthorized());
    }

    @Test
    public void ownedPremiumHidesThePremiumRowAndThePageTellsItIsOwned() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.tab_settings));
        // setOwnedForTest marks premium as owned; idling lets observers authorize the device and
        // drop the premium row.
        app.billingDataSource.setOwnedForTest("premium");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSettings().isDeviceAuthorized());
        assertNull(findText(activity.findViewById(R.id.content), "Upgrade to premium"));

        MainActivity.showPremiumPage(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_premium_owned), message());
        View buy = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Once premium is owned, the buy button is absent or hidden.
        assertTrue(buy == null || buy.getVisibility() != View.VISIBLE);
    }

    @Test
    public void accessibilityCheckAsksForTheServiceUntilOursIsOn() {
        MainActivity activity = start();
        // Returns false and shows the request dialog while this app's service isn't among the
        // enabled ones.
        assertFalse(activity.checkAccessibilityService(true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_enable_accessibility), message());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled services form a colon-separated list of component names, and ours comes
        // second, so the check has to look past the first entry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:" + app.getPackageName() + "/" + Cover.class.getName());
        assertTrue(activity.checkAccessibilityService(true));
        // With the service enabled, the check returns true without opening a new dialog, so the
        // latest dialog is still the earlier one.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
