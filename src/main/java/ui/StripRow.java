/*
 * Builds one settings row view from one of four layouts: a color swatch row, a large title-only
 * row, a plain row, or a row with a description. Every public constructor funnels into the private
 * one, which inflates the layout and keeps references to the child views that later methods
 * update. The switch state is cached in switchChecked, which the switch's own listener updates and
 * restoreSwitch re-applies without firing events. Each instance takes the next value of a static
 * counter as its index.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.SwitchButton;

import navigation.gestures.swipe.buttons.control.R;

public class StripRow {
    public String title;
    public String suffix;
    public int index;

    protected View rootView;
    protected SwitchButton switchButton;
    protected ImageView iconView;

    /**
     * Holds the last known switch state. The switch listener updates it on every toggle, and
     * restoreSwitch reads it.
     */
    boolean switchChecked;
    boolean showSwitch;
    protected TextView descriptionView;

    /**
     * Shared by every row in the process and never reset, so index keeps growing across screens.
     */
    private static int instanceCount = 0;
    protected View colorView;

    /**
     * The internal switch listener reads this field at event time, so it can be set after
     * construction.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    protected View colorViewBlack;
    protected View colorViewWhite;

    public View getRootView() {
        return rootView;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Does nothing on rows without a swatch, because colorView is only looked up in the color
     * layout. Pure white and pure black each show a dedicated view, and any other color tints
     * colorView.
     */
    public void applyColor(int color) {
        if (colorView == null) {
            return;
        }
        if (color == Color.WHITE) {
            colorViewWhite.setVisibility(View.VISIBLE);
            colorViewBlack.setVisibility(View.GONE);
            colorView.setVisibility(View.GONE);
        }
        else if (color == Color.BLACK) {
            colorViewWhite.setVisibility(View.GONE);
            colorViewBlack.setVisibility(View.VISIBLE);
            colorView.setVisibility(View.GONE);
        }
        else {
            colorViewWhite.setVisibility(View.GONE);
            colorViewBlack.setVisibility(View.GONE);
            colorView.setVisibility(View.VISIBLE);
            Drawable bg = colorView.getBackground();
            // A ShapeDrawable gets its paint recolored. Any other background gets a SRC_OVER color
            // filter, which draws the color over it.
            if (bg instanceof ShapeDrawable) {
                ((ShapeDrawable)bg).getPaint().setColor(color);
            } else {
                bg.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
            }
        }
    }

    /**
     * A resource id of 0 for the drawable, description or suffix means that part is absent. The
     * title id is always resolved.
     */
    public StripRow(Context context, ViewGroup container, int drawable, int title, int description, int suffix, boolean showSwitch, boolean switchChecked) {
        this(context, container, drawable != 0 ? ContextCompat.getDrawable(context, drawable) : null,
                context.getString(title), description != 0 ? context.getString(description) : null,
                suffix != 0 ? context.getString(suffix) : null,
                showSwitch, switchChecked);
    }

    public StripRow(Context context, ViewGroup container, Drawable iconDrawable, String title, String description, String suffix,
                    boolean showSwitch, boolean switchChecked) {
        // 0xffffff is the no-swatch marker, and the divider stays visible.
        this(context, container, iconDrawable, title, description, suffix, showSwitch, switchChecked, true, 0xffffff, false);
    }

    public StripRow(Context context, ViewGroup container, Drawable iconDrawable, String title, String description, String suffix,
                    boolean showSwitch, boolean switchChecked, boolean showDivider) {
        this(context, container, iconDrawable, title, description, suffix, showSwitch, switchChecked, showDivider, 0xffffff, false);
    }

    /**
     * A swatch row with no icon, description, switch or divider. Passing 0xffffff as the color
     * would produce an ordinary row instead.
     */
    public StripRow(Context context, ViewGroup container, int title, int color) {
        this(context, container, null, context.getString(title), null, null, false, false, false, color, false);
    }

    public StripRow(Context context, ViewGroup container, Drawable iconDrawable, String title) {
        // A large title-only row with no description, switch, divider or swatch.
        this(context, container, iconDrawable, title, null, null, false, false, false, 0xffffff, true);
    }

    private StripRow( Context context, ViewGroup container, Drawable iconDrawable, String title, String description, String suffix,
                      boolean showSwitch,
                      boolean switchChecked, boolean showDivider, int color, boolean titleOnly) {
        this.title = title;
        this.suffix = suffix;
        this.showSwitch = showSwitch;
        index = instanceCount++;
        // 0xffffff marks a row without a color swatch
        boolean hasColor = (color != 0xffffff);
        int layout;

        // A color takes priority, then titleOnly, then whether a description exists. For example,
        // color 0xffffff with titleOnly false and a null description selects frag_classic_row.
        layout = hasColor ? R.layout.frag_classic_row_with_color : (titleOnly ? R.layout.frag_classic_row_large : (description == null ?     R.layout.frag_classic_row :  R.layout.frag_classic_row_with_description));
        // Inflated with attachToRoot false, so the caller must add getRootView() to the container
        // itself.
        rootView = LayoutInflater.from(context).inflate(layout, container, false);

        TextView textView = rootView.findViewById(R.id.textView1);
        textView.setText(title);

        if (hasColor) {
            colorView = rootView.findViewById(R.id.colorView);
            colorViewBlack = rootView.findViewById(R.id.colorViewBlack);
            colorViewWhite = rootView.findViewById(R.id.colorViewWhite);
            applyColor(color);
        }
        else {
            // The shown-switch branch uses the button without a null check, so a layout with a
            // visible switch must contain this id.
            switchButton = rootView.findViewById(R.id.switch_button_ios);
            if (!showSwitch) {
                if (switchButton != null) {
                    switchButton.setVisibility(View.GONE);
                }
            }
            else {
                // The initial value is set without an event, so building the row never triggers
                // callbacks.
                switchButton.setCheckedImmediatelyNoEvent(switchChecked);
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                        StripRow.this.switchChecked = isOn;
                        if (StripRow.this.checkedListener != null) {
                            StripRow.this.checkedListener.onCheckedChanged(compoundButton, isOn);
                        }
                    }
                });
                this.switchChecked = switchChecked;
            }

            if (description != null) {
                descriptionView = rootView.findViewById(R.id.textView2);
                if (suffix != null) {
                    // The suffix is appended with no separator, so a description "10" with suffix
                    // "s" shows "10s".
                    description += suffix;
                }
                descriptionView.setText(description);
            }

            iconView = rootView.findViewById(R.id.imageView1);
            if (iconDrawable != null) {
                iconView.setImageDrawable(iconDrawable);
            }
            else {
                iconView.setVisibility(View.GONE);
            }
            if (!showDivider) {
                // INVISIBLE hides the separator but keeps its space in the layout.
                View v = rootView.findViewById(R.id.switch_seperator);
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing unless the row was built with a description. For example, 3 with suffix "x"
     * shows "3x".
     */
    public void setNumber(int number) {
        if (descriptionView != null) {
            String s;
            if (suffix == null) {
                s = String.valueOf(number);
            }
            else {
                s = String.valueOf(number) + suffix;
            }
            descriptionView.setText(s);
        }
    }

    public void setDescription(String description) {
        if (descriptionView != null) {
            if (suffix != null) {
                description += suffix;
            }
            descriptionView.setText(description);
        }
    }

    /**
     * Only applies to rows whose switch is shown. The cached value is set silently, so
     * checkedListener is not called.
     */
    public void restoreSwitch() {
        if (showSwitch) {
            if (switchButton != null) {
                switchButton.setCheckedImmediatelyNoEvent(switchChecked);
            }
        }
    }
}
