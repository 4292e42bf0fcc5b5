/*
 * An icon-and-label list item that also carries an integer position given at construction.
 */
package app.launcher;

import android.graphics.drawable.Drawable;

public class IconLabelIndexItem extends IconLabelItem {
    public int position;

    public IconLabelIndexItem(Drawable icon, String label, int position) {
        this.icon = icon;
        this.label = label;
        this.position = position;
    }
}
