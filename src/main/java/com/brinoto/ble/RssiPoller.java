/*
 * Reads the remote RSSI about once a second while the shared connected flag is true; each reading
 * arrives in GattCallback.onReadRemoteRssi.
 */
package com.brinoto.ble;

class RssiPoller implements Runnable {
	final GattCallback callback;

	RssiPoller(GattCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		while (GattManager.connected) {
			try {
				if (callback.gattManager.gatt != null) {
					callback.gattManager.gatt.readRemoteRssi();
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
