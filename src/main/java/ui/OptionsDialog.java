/*
 * Shows a single-choice list in an AlertDialog, one radio row per item, and reports either the
 * tapped index through onSelected or a cancel through onCancel, tagged with the caller's
 * requestId. This object is the click listener for every row, and the rows array and listener
 * field are the state shared between show, the row clicks and the cancel callback. Cancelling
 * clears both fields, so later clicks and repeated cancels report nothing, while a selection
 * closes the dialog with dismiss, which does not run the cancel listener.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import navigation.gestures.swipe.buttons.control.R;

public class OptionsDialog implements View.OnClickListener {

    LayoutInflater inflater;
    OptionsListener listener;
    Context context;
    OptionRow[] rows;
    int requestId;
    AlertDialog dialog;

    public OptionsDialog(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * cancel() fires the cancel listener, so the current listener gets onCancel.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void show(int requestId,
                      String title,
                      String[] items,
                      int selectedPosition,
                      OptionsListener listener) {
        this.requestId = requestId;
        // Replaced on each show, so row clicks are matched only against the latest list.
        rows = new OptionRow[items.length];

        View view = inflater.inflate(R.layout.dialog_options, null);
        LinearLayout layout = view.findViewById(R.id.layout);

        for (int i = 0; i < items.length; i++) {
            // Only the row whose index equals selectedPosition starts checked; an out-of-range
            // value such as -1 leaves every row unchecked.
            rows[i] = new OptionRow(items[i], i == selectedPosition, layout);

            layout.addView(rows[i].getView());
            rows[i].getView().setOnClickListener(this);
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.label_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // An explicit cancel() is needed because a plain negative-button dismiss
                        // would skip the cancel listener and onCancel.
                        dialogInterface.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        // With rows cleared, onClick returns at once, so a click arriving after a
                        // cancel is ignored.
                        rows = null;

                        if (OptionsDialog.this.listener != null) {
                            OptionsDialog.this.listener.onCancel(requestId);
                        }

                        // Clearing the listener means a second cancel finds null and reports
                        // nothing.
                        OptionsDialog.this.listener = null;
                    }
                }).show();

        // The cancel callback reads this field when it fires, not the argument, so it reports to
        // whichever listener the latest show stored.
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (rows == null) {
            return;
        }

        // Stays -1 when no row's view matches, and the listener is then not called.
        int clickedPosition = -1;

        // Rows sit in a plain LinearLayout, so exclusivity is kept by hand: the clicked row is
        // checked and every other row unchecked.
        for (int i = 0; i < rows.length; i++) {
            OptionRow row = rows[i];
            if (row.getView() == view) {
                row.setChecked(true);
                clickedPosition = i;
            } else {
                row.setChecked(false);
            }
        }

        if (listener != null && clickedPosition >= 0) {
            listener.onSelected(requestId, clickedPosition);

            if (dialog != null && dialog.isShowing()) {
                // dismiss(), not cancel(), so a real selection never also reports onCancel.
                dialog.dismiss();
            }
        }
    }

    /**
     * Uses the outer dialog's inflater, so it can only be created through an OptionsDialog
     * instance.
     */
    class OptionRow {
        View view;
        RadioButton radio;

        public OptionRow(String description, boolean checked, LinearLayout parent) {
            // Inflated against the parent for layout params but not attached; show adds it.
            view =  inflater.inflate(R.layout.dialog_options_row, parent, false);
            ((TextView)view.findViewById(R.id.textView1)).setText(description);

            radio = view.findViewById(R.id.radioButton1);
            radio.setChecked(checked);
        }

        public View getView() {
            return view;
        }

        public void setChecked(boolean checked) {
            radio.setChecked(checked);
        }
    }

    public interface OptionsListener {
        void onSelected(int requestId, int position);
        void onCancel(int requestId);
    }


}
