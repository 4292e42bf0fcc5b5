package app.launcher;

import android.graphics.drawable.Drawable;

/**
 * Launchable entry. AppLoader fills packageName, activityName and flags from the resolved
 * activity's ActivityInfo.
 */
public class AppInfoItem extends IconLabelItem {
    public String packageName;  //package name of the app
    public String activityName; //name of the activity
    public int flags;           //flags for the activity

    public AppInfoItem(Drawable icon, String label, String packageName, String activityName,
                       int flags) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
        this.flags = flags;
    }
}
