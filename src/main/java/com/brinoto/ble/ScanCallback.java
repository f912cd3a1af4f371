/*
 * Keeps scanned devices whose name contains one of three substrings, adding each to BleScanner's
 * shared list once; unnamed devices are skipped before logging.
 */
package com.brinoto.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.brinoto.jyou.watch.utils.LogUtil;

final class ScanCallback implements BluetoothAdapter.LeScanCallback {
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (device.getName() == null) {
			return;
		}
		LogUtil.logError("---> onLeScan :"+device.getAddress()+" "+device.getName());
		if ((device.getName().contains("JYou")) || (device.getName().contains("aceband")) || device.getName().contains("TECLAST")) {
			if (!BleScanner.scannedDevices.contains(device))
				BleScanner.scannedDevices.add(device);
		}
	}
}
