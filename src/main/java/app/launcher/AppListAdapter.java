/*
 * Adapts a list of icon-and-label items to a ListView. getView inflates a row layout only when no
 * view is passed in for reuse, keeps that row's image and text views in a holder stored as the
 * view's tag, and refills them from the item at the requested position each time the row is bound.
 */
package app.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

public class AppListAdapter extends BaseAdapter {
    /**
     * Snapshot of items.size() taken in the two-argument constructor. The one-argument constructor
     * leaves it at 0, so a subclass using that constructor must set it, or the list shows no rows.
     */
    protected int count;
    ArrayList<? extends IconLabelItem> items;
    LayoutInflater inflater;

    public AppListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public AppListAdapter(LayoutInflater inflater, ArrayList<? extends IconLabelItem> items) {
        this(inflater);
        this.count = items.size();
        this.items = items;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same item only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_activity_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row already carries the holder made when it was first inflated, so the
            // findViewById lookups run once per row view rather than on every bind.
            holder = (ViewHolder) convertView.getTag();
        }

        IconLabelItem item = (IconLabelItem) getItem(position);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.label);

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.rowIcon);
            title = (TextView) v.findViewById(R.id.rowTitle);
        }
    }
}
