/*
 * Shows CheckableAppItem rows with a checkbox, using its own row layout and holder. toggleChecked
 * flips the item's flag and updates the tapped row's checkbox at once. getView restores the
 * checkbox from the flag whenever a row is bound, so the item holds the state and the view only
 * mirrors it.
 */
package app.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

public class CheckableAppListAdapter extends AppListAdapter {

    public CheckableAppListAdapter(LayoutInflater inflater, ArrayList<CheckableAppItem> items) {
        super(inflater);
        // The one-argument super constructor sets neither items nor count, so both are filled
        // here. count is the list size at this moment.
        this.items = items;
        this.count = items.size();
    }

    /**
     * The view must be a row produced by this adapter's getView, because its tag is read as a
     * CheckableViewHolder.
     */
    void toggleChecked(View v, int position) {
        CheckableAppItem item = (CheckableAppItem) items.get(position);
        item.checked = !item.checked;
        ((CheckableViewHolder) v.getTag()).checkBox.setChecked(item.checked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_activity_item_with_checkbox, parent, false);
            holder = new CheckableViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheckableViewHolder) convertView.getTag();
        }

        CheckableAppItem item = (CheckableAppItem) getItem(position);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.label);
        // The checkbox is set on every bind because a reused row would otherwise keep the previous
        // item's checked state.
        holder.checkBox.setChecked(item.checked);

        return convertView;
    }

    class CheckableViewHolder {
        ImageView icon;
        TextView title;
        CheckBox checkBox;

        public CheckableViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.rowIcon);
            title = (TextView) v.findViewById(R.id.rowTitle);
            checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
        }
    }
}
