/*
 * Runs a Bluetooth LE scan that gathers matching devices into one shared static list, using one
 * static adapter and one callback, so initAdapter must run before startScan or stopScan. After the
 * given delay a stop task ends the scan and posts message 1 with the list to the handler. If the
 * scan fails to start, message 1 is sent at once, without the list.
 */
package com.brinoto.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.ArrayList;

public class BleScanner {
	
	static BluetoothAdapter adapter;

	public static ArrayList scannedDevices = new ArrayList();
	
	static BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback();

	public static ArrayList getScannedDevices() {
		return scannedDevices;
	}

	public static void initAdapter(Context context) {
		if (adapter == null) {
			BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			
			adapter = manager.getAdapter();
		}

	}

	public static void startScan(Handler handler, int millis) {
		// Cleared before each scan, so only devices seen in this scan can be connected to.
		scannedDevices.clear();
		boolean flag = adapter.startLeScan(scanCallback);
		if (flag) {
			handler.postDelayed(new ScanStopTask(handler), millis);
		} else {

			handler.obtainMessage(1).sendToTarget();
		}
		LogUtil.logError("---> C BLE scan flag :" + flag);
	}

	public static BluetoothAdapter getAdapter() {
		return adapter;
	}

	public static void stopScan() {
		adapter.stopLeScan(scanCallback);
	}
}
