/*
 * Builds the launch screen with one list row per name in the servers string array, the first row
 * pre-selected, shown through ServerListAdapter. It then starts the notification check against the
 * notify URL string resource.
 */
package com.evratia.viettivitonghop;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public final class MainActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        ArrayList<ServerItem> items = new ArrayList<ServerItem>();
        for (String name : this.getResources().getStringArray(R.array.servers)) {
            ServerItem item = new ServerItem();
            item.setName(name);
            items.add(item);
        }
        // Needs at least one name in the servers array: an empty array makes get(0) throw and the
        // activity fails to start.
        items.get(0).select();
        ((ListView) this.findViewById(R.id.listServer)).setAdapter(new ServerListAdapter(this, items));

        new NotifyManager(this, "notify", this.getString(R.string.notify_url)).checkNotifications();
    }
}
