/*
 * Gives the settings page tests one shared fixture. setUp grants the overlay permission and takes
 * the App and the Settings2 it holds. open then builds MainActivity, clicks a tab and drains the
 * main looper. Rows are found by scanning the children of R.id.layout for a textView1 with the
 * given text, so number and click throw a NullPointerException when no row has that title.
 */
package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinex.gestures.App;
import com.zenvinex.gestures.MainActivity;
import com.zenvinex.gestures.Settings2;

import navigation.gestures.swipe.buttons.control.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * What the settings page tests share: the app and its settings, MainActivity opened on a page,
 * and the page's rows found by their titles.
 */
abstract class PageTestBase {

    App app;
    Settings2 settings;
    MainActivity activity;

    @Before
    public void setUp() {
        // Granted before open builds the activity, so the activity sees the overlay permission as
        // allowed from its first check.
        ShadowSettings.setCanDrawOverlays(true);
        app = (App) RuntimeEnvironment.getApplication();
        settings = app.getSettings();
    }

    void open(int tab) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so work posted by a click, such as
        // showing a dialog, is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Null when the page has no row with that title.
    View row(String title) {
        ViewGroup rows = activity.findViewById(R.id.layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.textView1);
            if (text != null && title.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    String number(String title) {
        return ((TextView) row(title).findViewById(R.id.textView2)).getText().toString();
    }

    AlertDialog click(String title) {
        row(title).performClick();
        idle();
        // Returns the newest dialog Robolectric has recorded, so a row that opens no dialog yields
        // an earlier one, or null if there is none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
