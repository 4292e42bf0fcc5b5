/*
 * An app entry that also carries a checked flag, which the checkable adapter flips in place when
 * its row is tapped.
 */
package app.launcher;

import android.graphics.drawable.Drawable;

public class CheckableAppItem extends AppInfoItem {
    public boolean checked;

    public CheckableAppItem(Drawable icon, String label, String packageName, String activityName,
                            int flags, boolean checked) {
        super(icon, label, packageName, activityName, flags);
        this.checked = checked;
    }
}
