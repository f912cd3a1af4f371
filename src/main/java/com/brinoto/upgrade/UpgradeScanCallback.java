/*
 * Collects devices seen during an LE scan into UpgradeManager.scannedDevices, skipping unnamed
 * devices and ones already listed, so connect can find them by address.
 */
package com.brinoto.upgrade;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class UpgradeScanCallback implements BluetoothAdapter.LeScanCallback {
    final UpgradeManager manager;

    UpgradeScanCallback(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device.getName() != null) {
            if (!manager.scannedDevices.contains(device))
                manager.scannedDevices.add(device);
        }
    }
}
