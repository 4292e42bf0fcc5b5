/*
 * Tests the appearance tab of the settings pages through PageTestBase helpers that open a tab,
 * click rows by title, read the value a row shows and press dialog buttons. The screen is pinned
 * to a 360 by 640 dp xhdpi device, so layouts are the same on every run. Each test reads both the
 * in-memory settings object and a new Settings2 loaded from storage, which tells a previewed value
 * from a saved one.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinex.gestures.BarConfig;
import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.Settings2;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppearanceFragmentTest extends PageTestBase {

    /**
     * Reads the private activeSize of the left bar's view inside the running Cover, which is how
     * the test sees the live preview of the button size.
     */
    private static float activeSize(Cover cover) {
        Object barView = ReflectionHelpers.getField(cover.getBar(BarConfig.Edge.LEFT, true), "barView");
        return ReflectionHelpers.getField(barView, "activeSize");
    }

    @Test
    public void buttonSizeSliderPreviewsOnOverlaySavesOnOkAndRestoresOnCancel() {
        BarConfig left = app.getBar(BarConfig.Edge.LEFT, true);
        // The left bar is made active and saved before Cover connects, so the service has a bar
        // whose size the slider can preview.
        left.setActive(true);
        left.save();
        Cover cover = Robolectric.setupService(Cover.class);
        ReflectionHelpers.callInstanceMethod(cover, "onServiceConnected");
        open(R.id.tab_appearance);
        assertEquals("100%", number("Button size"));

        AlertDialog dialog = click("Button size");
        // Each click of button1 lowers the size by 1% of the default, so two clicks give 0.98 of
        // it, and the overlay follows at once.
        dialog.findViewById(R.id.button1).performClick();
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(settings.defaultButtonSize * 0.98f, settings.buttonSize, 0.01f);
        assertEquals(settings.buttonSize, activeSize(cover), 0.01f);
        // OK writes the size to storage, and the row rounds it to 98%.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Settings2 saved = new Settings2(app);
        saved.load();
        assertEquals(settings.buttonSize, saved.buttonSize, 0.001f);
        assertEquals("98%", number("Button size"));

        float before = settings.buttonSize;
        dialog = click("Button size");
        // button2 raises the size by 1% of the default; Cancel puts both the setting and the
        // overlay back to the value from before the dialog opened, and the row keeps 98%.
        dialog.findViewById(R.id.button2).performClick();
        assertEquals(settings.defaultButtonSize * 0.99f, settings.buttonSize, 0.01f);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, settings.buttonSize, 0.001f);
        assertEquals(before, activeSize(cover), 0.001f);
        assertEquals("98%", number("Button size"));
        cover.onDestroy();
    }

    @Test
    public void sliderShowsItsValueAsItOpensAndTheRowRoundsThePercentage() {
        open(R.id.tab_appearance);
        AlertDialog dialog = click("Button size");
        // The slider shows one decimal when it opens; forty clicks down take 100% to 60%, which
        // the row shows as a whole percentage.
        assertEquals("100.0%", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        for (int i = 0; i < 40; i++) {
            dialog.findViewById(R.id.button1).performClick();
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("60%", number("Button size"));
    }

    @Test
    public void premiumRowsOpenThePremiumPageForAnUnpaidUser() {
        open(R.id.tab_appearance);
        for (String title : new String[] {"Icon color", "Icon transparency", "Button background 2",
                "Border color", "Border size", "Shadow"}) {
            AlertDialog dialog = click(title);
            // For an unpaid user each of these rows opens a dialog titled Premium instead of its
            // editor, and the icon color stays white.
            assertEquals(title, "Premium", shadowOf(dialog).getTitle().toString());
            dialog.dismiss();
        }
        assertEquals(Color.WHITE, settings.iconColor);
    }

    @Test
    public void ownedPremiumColourPickerAndShadowOptionsSetAndSave() {
        // Marks premium as owned so the rows open their real editors.
        app.billingDataSource.setOwnedForTest("premium");
        open(R.id.tab_appearance);
        AlertDialog picker = click("Icon color");
        ArrayList<View> found = new ArrayList<>();
        // The swatch is found by its content description.
        picker.getWindow().getDecorView().findViewsWithText(found, "swatch 2", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
        // The value this swatch picks must be in memory and in storage right after the click.
        int chosen = -8708190;
        assertEquals(chosen, settings.iconColor);
        Settings2 saved = new Settings2(app);
        saved.load();
        assertEquals(chosen, saved.iconColor);
        // The row shows the chosen color as a SRC_OVER filter on its color view and hides the
        // white swatch view.
        View swatch = row("Icon color").findViewById(R.id.colorView);
        assertEquals(View.VISIBLE, swatch.getVisibility());
        assertEquals(View.GONE, row("Icon color").findViewById(R.id.colorViewWhite).getVisibility());
        assertEquals(new PorterDuffColorFilter(chosen, PorterDuff.Mode.SRC_OVER), swatch.getBackground().getColorFilter());

        AlertDialog options = click("Shadow");
        ((ViewGroup) options.findViewById(R.id.layout)).getChildAt(0).performClick();
        idle();
        assertEquals(0, settings.buttonShadow);
        saved.load();
        assertEquals(0, saved.buttonShadow);
        assertEquals("None", number("Shadow"));
    }

    @Test
    public void resetRestoresDefaultsAndRows() {
        app.billingDataSource.setOwnedForTest("premium");
        // Non-default values are saved before the tab opens, so the rows start from them, such as
        // 125% for the size.
        settings.buttonSize = settings.defaultButtonSize * 1.25f;
        settings.buttonShadow = 0;
        settings.iconColor = Color.RED;
        settings.save();
        open(R.id.tab_appearance);
        assertEquals("125%", number("Button size"));

        // Confirming reset writes the defaults to storage and to the live settings (default size,
        // shadow 1 and white icons), and the rows refresh to 100%, Shadow and the white swatch.
        press(click("Reset to defaults"), DialogInterface.BUTTON_POSITIVE);
        Settings2 saved = new Settings2(app);
        saved.load();
        assertEquals(settings.defaultButtonSize, saved.buttonSize, 0.001f);
        assertEquals(1, saved.buttonShadow);
        assertEquals(Color.WHITE, saved.iconColor);
        assertEquals(Color.WHITE, settings.iconColor);
        assertEquals("100%", number("Button size"));
        assertEquals("Shadow", number("Shadow"));
        assertEquals(View.VISIBLE, row("Icon color").findViewById(R.id.colorViewWhite).getVisibility());
    }
}
