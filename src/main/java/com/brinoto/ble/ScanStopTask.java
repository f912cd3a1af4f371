/*
 * Runs after the scan period to stop the scan and hand the list of found devices to the handler as
 * message 1, if the adapter exists.
 */
package com.brinoto.ble;

import android.os.Handler;
import android.os.Message;

final class ScanStopTask implements Runnable {
	final Handler handler;

	ScanStopTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (BleScanner.adapter != null) {
			BleScanner.adapter.stopLeScan(BleScanner.scanCallback);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = BleScanner.scannedDevices;
			handler.sendMessage(msg);
		}
	}
}
