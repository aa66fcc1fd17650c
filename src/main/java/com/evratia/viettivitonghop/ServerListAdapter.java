/*
 * Builds each row of a server list from a ServerItem, showing its name and checking its radio
 * button when the item is selected.
 */
package com.evratia.viettivitonghop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public final class ServerListAdapter extends ArrayAdapter<ServerItem> {
    private Activity activity = null;
    private int layoutResId;
    private ArrayList<ServerItem> items = null;

    public ServerListAdapter(Activity activity, ArrayList<ServerItem> items) {
        super(activity, R.layout.server_layout, items);
        this.activity = activity;
        this.layoutResId = R.layout.server_layout;
        this.items = items;
    }

    @Override
    @SuppressLint("ViewHolder")
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused; with a null parent,
        // the layout's root layout parameters are not applied.
        View item = activity.getLayoutInflater().inflate(layoutResId, null);

        // The bounds guard only covers an empty list or a negative position; otherwise the name is
        // bound from the item at that position.
        if ((this.items.size() > 0) && (position >= 0)) {
            ServerItem serverItem = this.items.get(position);

            ((TextView) item.findViewById(R.id.textServer)).setText(serverItem.getName());

            RadioButton radioButton = item.findViewById(R.id.radioButton);
            // The button is never unchecked here, so for unselected items it stays as the layout
            // inflates it.
            if (serverItem.isSelected()) {
                radioButton.setChecked(true);
            }
        }

        return item;
    }
}
