/*
 * Robolectric test of AppLoader.queryApps that installs fake activities in the shadow package
 * manager and checks which ones each mode returns. Going by the asserts, mode 0 returns launcher
 * activities and mode 1 returns shortcut makers, sorted by label with case ignored. The boolean
 * chooses whether the items come back as CheckableAppItem.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers an activity named pkg plus ".Main" with the given label and an intent filter for
     * the action, adding the category only when it is not null; the shortcut maker passes null
     * because it has no category.
     */
    private void install(String pkg, String label, String action, String category) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        if (category != null) {
            filter.addCategory(category);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Keeps only com.example. packages, so activities the test environment reports by itself don't
     * disturb the expected lists; the cast expects every item to be an AppInfoItem.
     */
    private static List<String> labels(ArrayList<? extends IconLabelItem> items) {
        List<String> labels = new ArrayList<>();
        for (IconLabelItem item : items) {
            if (((AppInfoItem) item).packageName.startsWith("com.example.")) {
                labels.add(item.label);
            }
        }
        return labels;
    }

    @Test
    public void modeChoosesLauncherAppsOrShortcutMakersSortedByLabelIgnoringCase() {
        install("com.example.zoo", "Zoo", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.apple", "apple", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.mango", "Mango", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.notes", "Note", Intent.ACTION_CREATE_SHORTCUT, null);

        ArrayList<? extends IconLabelItem> apps = AppLoader.queryApps(context, 0, false);
        // Lowercase apple sorts before Mango and Zoo, so the order ignores case; Note is left out
        // because its filter has no launcher category.
        assertEquals(Arrays.asList("apple", "Mango", "Zoo"), labels(apps));
        for (IconLabelItem item : apps) {
            assertFalse(item instanceof CheckableAppItem);
        }

        ArrayList<? extends IconLabelItem> shortcuts = AppLoader.queryApps(context, 1, true);
        assertEquals(Arrays.asList("Note"), labels(shortcuts));
        CheckableAppItem maker = (CheckableAppItem) shortcuts.get(0);
        assertEquals("com.example.notes.Main", maker.activityName);
        assertFalse(maker.checked);
        // Mode 0 with true also gives checkable items.
        assertTrue(AppLoader.queryApps(context, 0, true).get(0) instanceof CheckableAppItem);
    }
}
