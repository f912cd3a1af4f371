package com.brinoto.jyou.watch.service;

import com.brinoto.ble.BleScanner;

class ScanRetryTask implements Runnable {

	final WatchServiceHandler handler;

	ScanRetryTask(WatchServiceHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (handler.serviceRef.get() == null) {
			return;
		}
		// The scan reports to scanHandler and is passed WatchService.timeout.
		BleScanner.startScan(
				handler.serviceRef.get().scanHandler,
				WatchService.timeout);
	}
}
