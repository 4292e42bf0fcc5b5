package app.launcher;

import android.graphics.drawable.Drawable;

/**
 * Base row data read by the adapters. AppLoader's sort calls label.toLowerCase, so label must be
 * non-null there.
 */
public class IconLabelItem {
    public Drawable icon;       //app or activity icon
    public String label;        //app or activity label
}
