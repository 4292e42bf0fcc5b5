/*
 * Shows a dialog that lists every action from the repository as an icon row and reports the row
 * the user taps. On devices that are not authorized, advanced actions are drawn greyed out but
 * stay clickable, so the caller must refuse them. show builds fresh rows on each call and stores
 * the request id and listener. A tap passes the row's action number (item.position) to the
 * listener, and the name argument is always null.
 */
package ui.strips;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.launcher.IconLabelIndexItem;

import com.zenvinex.gestures.App;
import com.zenvinex.gestures.SwipeAction;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

/**
 * Lists every action from the repository as a row. A click reports the row's action to the
 * listener together with the requestId given to show.
 */
public class OptionsDialog implements View.OnClickListener {

    /**
     * The blue tint marks the icons of usable rows. The disabled color is used for both the icon
     * and the title of greyed-out rows.
     */
    final int unselectedColor, selectedColor;
    AlertDialog dialog;

    Context context;
    LayoutInflater inflater;
    App app;

    int requestId;
    OptionSelectListener listener;

    public interface OptionSelectListener {
        void onSelect(int requestId, int action, String nameIfShortcut);
    }

    class OptionRow {
        TextView titleView;
        ImageView iconView;
        View rowView;
        /**
         * Inflated with the parent for layout parameters but not attached to it; show adds the
         * view itself.
         */
        public OptionRow(Drawable icon, String title, LinearLayout root, boolean enabled) {
            rowView = inflater.inflate(R.layout.list_activity_item, root, false);
            titleView = rowView.findViewById(R.id.rowTitle);
            titleView.setText(title);
            if (!enabled) {
                titleView.setTextColor(
                        ContextCompat.getColor(context, R.color.bright_foreground_light_disabled));
            }
            iconView = rowView.findViewById(R.id.rowIcon);
            iconView.setImageDrawable(icon);
            ImageViewCompat.setImageTintList(iconView,
                    ColorStateList.valueOf(enabled ? selectedColor : unselectedColor));
        }
        public View getView() {
            return rowView;
        }
    }

      public OptionsDialog(Context context, App app) {
        this.context = context;
        selectedColor = ContextCompat.getColor(context, R.color.blue);
        unselectedColor = ContextCompat.getColor(context, R.color.bright_foreground_light_disabled);
        this.app = app;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Safe to call before show or after the dialog has closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void show(int requestId, int titleRes,
              OptionSelectListener listener) {
        this.requestId = requestId;

        final ArrayList<IconLabelIndexItem> items = app.getRepository().getActions();
        app.getSettings().isDeviceAuthorized();
        final int size = items.size();

        // A new view tree and dialog are built on every call. dialog then refers to the latest
        // one, which is the one dismiss closes.
        final View root = inflater.inflate(R.layout.dialog_options, null);
        LinearLayout choices = root.findViewById(R.id.layout);

        for (int i = 0; i < size; i++) {
            IconLabelIndexItem item = items.get(i);
            // Advanced actions are shown disabled unless the device is authorized
            final boolean enabled =
                    app.getSettings().isDeviceAuthorized() ||
                            !SwipeAction.isAdvancedAction(item.position);
            final OptionRow row =  new OptionRow(item.icon, item.label, choices, enabled);
            choices.addView(row.getView());
            row.getView().setOnClickListener(this);
            // Each row carries its item as the tag, so one shared onClick can tell rows apart.
            row.getView().setTag(item);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialog = builder.setTitle(titleRes)
            .setView(root)
            .setNegativeButton(R.string.label_negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .show();

        // The listener is assigned after the dialog is shown, so it replaces the listener from any
        // earlier call.
        this.listener = listener;

    }

    @Override
    public void onClick(View view) {
        final Object tag = view.getTag();
        // Greyed-out rows still reach here. Checking the tag type skips any view not tagged by
        // show.
        if (listener != null && tag != null && tag instanceof IconLabelIndexItem) {
            final IconLabelIndexItem item = (IconLabelIndexItem) view.getTag();
            listener.onSelect(requestId, item.position, null);
        }
    }
}
