/*
 * Builds a list inside a given parent. It inflates the list layout, picks the checkbox adapter
 * when multiSelect is set and the plain one otherwise, and wires item clicks so the caller's
 * listener runs first. In multi-select mode the tapped row's checked state flips afterwards. For
 * multi-select the items must be CheckableAppItem objects, because the list is cast to that type.
 */
package app.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvinex.gestures.util.ToastHelper;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

public class AppListPanel {
    AppListAdapter adapter;
    ArrayList<? extends IconLabelItem> items;
    boolean multiSelect;

    ViewGroup container;
    ListView listView;

    public AppListPanel(Context context, final ViewGroup parent,
                        ArrayList<? extends IconLabelItem> items, boolean multiSelect,
                        final AdapterView.OnItemClickListener listener) {
        this.items = items;
        this.multiSelect = multiSelect;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // With a non-null parent and no attachToRoot argument, inflate attaches the layout to
        // parent and returns parent itself, so container is the parent ViewGroup.
        container = (ViewGroup) inflater.inflate(R.layout.list_activity, parent);
        listView = (ListView) container.findViewById(R.id.listView1);
        // The cast is unchecked. A list holding other item types fails only when the checkable
        // adapter reads an entry as CheckableAppItem.
        adapter = multiSelect ?
                new CheckableAppListAdapter(inflater, (ArrayList<CheckableAppItem>) items) :
                new AppListAdapter(inflater, items);
        listView.setAdapter(adapter);
        new ToastHelper(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null)
                    listener.onItemClick(parent, view, position, id);
                // The toggle runs after the caller's listener, so that listener still sees the
                // item's old checked value.
                if (AppListPanel.this.multiSelect)
                    ((CheckableAppListAdapter) adapter).toggleChecked(view, position);
            }
        });
    }

    public ViewGroup getContainer() {
        return container;
    }
}
