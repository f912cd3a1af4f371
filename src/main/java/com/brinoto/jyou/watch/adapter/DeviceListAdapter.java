/*
 * Keeps a list of Bluetooth devices without duplicates and shows each one as a row with its name,
 * address and a disconnected icon. Rows are inflated only when no recycled view is given, and
 * their views are cached in a DeviceViewHolder stored as the view's tag.
 */
package com.brinoto.jyou.watch.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aceband.jyou.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private ArrayList devices;
    private LayoutInflater inflater;
    private Context context;

    public DeviceListAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Throws for a position outside the list.
     */
    public BluetoothDevice getDevice(int position) {
        return (BluetoothDevice) this.devices.get(position);
    }

    /**
     * Neither clearing nor adding notifies the list view, so the caller must call
     * notifyDataSetChanged to refresh it.
     */
    public void clearDevices() {
        this.devices.clear();
    }

    /**
     * Duplicates are detected through BluetoothDevice.equals, so adding a device that is already
     * listed changes nothing.
     */
    public void addDevice(BluetoothDevice device) {
        if (!this.devices.contains(device)) {
            this.devices.add(device);
        }
    }

    public int getCount() {
        return this.devices.size();
    }

    public Object getItem(int position) {
        return this.devices.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_device, null);
            holder = new DeviceViewHolder(this);
            holder.addressText = ((TextView) convertView.findViewById(R.id.device_address));
            holder.nameText = ((TextView) convertView.findViewById(R.id.device_name));
            holder.image = ((ImageView) convertView.findViewById(R.id.device_image));
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        BluetoothDevice device = (BluetoothDevice) this.devices.get(position);
        String name = device.getName();
        // A null or empty name shows a fixed fallback label instead.
        if ((name != null) && (name.length() > 0)) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText("未知设备");
        }
        holder.addressText.setText(device.getAddress());
        // Every row gets the disconnected icon, whatever the device's state.
        holder.image.setBackgroundResource(R.drawable.disconnect);
        return convertView;
    }
}
