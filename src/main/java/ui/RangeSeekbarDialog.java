/*
 * Shows an AlertDialog holding a single-thumb CrystalSeekbar plus step buttons, and reports the
 * picked number to a RangeListener tagged with the caller's position. Each live change goes to an
 * optional OnValueChangedListener and to a text label; positive reports the seekbar's current
 * value, while negative and cancel both report the caller's default. The dialog is shown first and
 * the seekbar is configured and applied afterwards, and the plus and minus buttons move the value
 * by one step, clamped to min and max.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import widget.range.seekbar.listener.OnValueChangedListener;

import navigation.gestures.swipe.buttons.control.R;

public class RangeSeekbarDialog {

    View view;
    LayoutInflater inflater;
    Context context;
    AlertDialog dialog;

    public RangeSeekbarDialog(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The single thumb is the seekbar's "min" thumb, so the selected value is read and written
     * through the min-value methods.
     */
    private float getSelectedMin(CrystalSeekbar seekbar) {
        return seekbar.getSelectedMinValue().floatValue();
    }

    private void setSelectedMin(CrystalSeekbar seekbar, float value) {
        seekbar.setMinStartValue(value);
    }

    /**
     * cancel rather than dismiss, so the cancel listener still reports onNegative with the
     * default.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void show(final int position,
                     String title,
                     String positive,
                     String negative,
                     final Number min,
                     final Number max,
                     Number selected,
                     final Number step,
                     final Number def,
                     int decimal,
                     final String suffix,
                     final RangeListener listener,  final OnValueChangedListener changeListener) {


        view = inflater.inflate(R.layout.dialog_seekbar, null);
        final CrystalSeekbar seekbar = view.findViewById(R.id.rangeSeekbar4);
        final TextView textView = view.findViewById(R.id.textView1);
        final Button plus = view.findViewById(R.id.button2);
        final Button minus = view.findViewById(R.id.button1);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title)
                .setView(view)
                .setPositiveButton(positive, listener == null ?  null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Read at click time, so it reflects both dragging and the plus and minus
                        // buttons.
                        listener.onPositive(position, seekbar.getSelectedMinValue());
                    }
                })
                .setNegativeButton(negative, listener == null ?  null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Negative hands back def, not the value shown, so the caller can undo any
                        // live change.
                        listener.onNegative(position, def);
                    }
                })
                .setOnCancelListener(listener == null ? null : new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        listener.onNegative(position, def);
                    }
                });

        dialog = dialogBuilder.show();

        seekbar.setCornerRadius(10);
        seekbar.setBarColor(ContextCompat.getColor(context, R.color.black_transparent));
        seekbar.setBarHighlightColor(ContextCompat.getColor(context, R.color.green_extra));
        seekbar.setMinValue(min.floatValue());
        seekbar.setMaxValue(max.floatValue());
        // The thumb starts at selected; it is not clamped here to min and max.
        seekbar.setMinStartValue(selected.floatValue());
        seekbar.setSteps(step.floatValue());

        seekbar.setLeftThumbDrawable(R.drawable.ios_thumb_disable_center);
        seekbar.setLeftThumbHighlightDrawable(R.drawable.ios_thumb_center);
        seekbar.setDecimalPlaces(decimal);
        // Applies the settings above; the step buttons call it again after each move.
        seekbar.apply();

        seekbar.setOnSeekbarChangeListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(Number value) {
                if (changeListener != null) {
                    changeListener.onValueChanged(value);
                }
                // With suffix "ms" a value of 20 shows as "20ms"; with a null suffix only the
                // number is shown.
                textView.setText(suffix == null ? String.valueOf(value) : value + suffix);
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With value 9, step 1 and max 10, the sum 10 is kept; pressed again, 11 is
                // clamped back to 10.
                float newValue = getSelectedMin(seekbar) + step.floatValue();
                newValue = Math.min(newValue, max.floatValue());
                setSelectedMin(seekbar, newValue);

                seekbar.apply();
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors plus: with value 1, step 1 and min 0, a second press gives -1, clamped
                // back to 0.
                float newValue = getSelectedMin(seekbar) - step.floatValue();
                newValue = Math.max(newValue, min.floatValue());
                setSelectedMin(seekbar, newValue);

                seekbar.apply();
            }
        });
    }

    public interface RangeListener {
        void onPositive(int position, Number value);

        void onNegative(int position, Number def);
    }

}
