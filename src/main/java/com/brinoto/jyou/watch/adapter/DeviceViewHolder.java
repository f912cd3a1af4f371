/*
 * Caches the address, name and icon views of one device row, along with the adapter that built it.
 */
package com.brinoto.jyou.watch.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {

    TextView addressText;
    TextView nameText;
    ImageView image;
    final DeviceListAdapter owner;

    DeviceViewHolder(DeviceListAdapter adapter) {
        this.owner = adapter;
    }
}
