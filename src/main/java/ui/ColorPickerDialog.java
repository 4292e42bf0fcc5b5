/*
 * Shows a swatch picker seeded with a fixed palette and a default color, and relays the outcome to
 * a ColorListener tagged with the caller's position. A chosen color goes to onColorChanged and a
 * cancel goes to onReset, both carrying the position saved by the latest show call.
 */
package ui;

import android.app.Activity;
import android.graphics.Color;

import colorpicker.SwatchPicker;

import navigation.gestures.swipe.buttons.control.R;

public class ColorPickerDialog {

    /**
     * Palette handed to the picker on each show, in the framework's packed color-int form; the
     * last two entries are the framework's black and white constants.
     */
    private static final int[] COLORS = {
            -2937041, -4056997, -8708190, -11457112, -13615201,
            -15108398, -16611119, -16738393, -16746133, -13070788,
            -9920712, -5262293, -278483, -24576, -689152,
            -1684967, -10665929, -10395295, -12232092, -769226,
            -1499549, -6543440, -10011977, -12627531, -14575885,
            -16537100, -16728876, -16738680, -11751600, -7617718,
            -3285959, -5317, -16121, -26624, -43230,
            -8825528, -6381922, -10453621, Color.BLACK, Color.WHITE
    };

    /**
     * Kept on the instance rather than captured, so both callbacks report the position from the
     * most recent show on this object.
     */
    int position;
    SwatchPicker picker;

    public void show(final int position,
                     Activity activity,
                     int defColor,
                     int column,
                     boolean hasAlpha,
                     final ColorListener listener)
    {
        this.position = position;
        final SwatchPicker swatchPicker = new SwatchPicker(activity);
        this.picker = swatchPicker;
        swatchPicker.setCallback(new SwatchPicker.Callback() {
            @Override
            public void onColorChosen(int dialogId, int color) {
                // The picker's dialogId is ignored; only the stored position tells the listener
                // which item changed.
                listener.onColorChanged(ColorPickerDialog.this.position, color);
            }

            @Override
            public void onCancel() {
                listener.onReset(ColorPickerDialog.this.position);
            }
        });

        swatchPicker.setColors(COLORS);
        swatchPicker.setDefaultColor(defColor);
        swatchPicker.setRoundSwatches(true);
        swatchPicker.show(
                activity.getString(R.string.title_select_color),
                activity.getString(R.string.label_negative)
                );
    }

    public interface ColorListener {

        void onColorChanged(int position, int color);

        void onReset(int position);

    }
}
