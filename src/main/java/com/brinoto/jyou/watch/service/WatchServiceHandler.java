/*
 * Drives reconnection to the stored watch through three message codes. Code 2 shows a disconnect
 * notification and plays a sound. Code 1 takes a scan result list and connects to the device whose
 * address equals the saved watch_mac; if none connects, it posts code 3 to scanHandler. Code 3
 * schedules a ScanRetryTask after WatchService.timeout, which starts a fresh scan, so a failed
 * match loops back into scanning. The service is held weakly, so every message is ignored once the
 * service has been collected.
 */
package com.brinoto.jyou.watch.service;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.utils.DisconnectSoundPlayer;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WatchServiceHandler extends Handler {
	/**
	 * Weak so that queued or delayed messages do not keep the service alive; each message
	 * re-checks it for null.
	 */
	WeakReference<WatchService> serviceRef;

	public WatchServiceHandler(WatchService service) {
		this.serviceRef = new WeakReference<WatchService>(service);
	}

	@Override
	public void handleMessage(Message msg) {
		if (serviceRef.get() == null) {
			return;
		}
		if (msg.what == 2) {
			serviceRef.get().showDisconnectNotification();
			DisconnectSoundPlayer.playSound(serviceRef.get());
		}

		if (msg.what == 1) {

			// Returns early when WatchService.autoConnect is false or GattManager already reports a
			// link, so a scan result never starts a second connect.
			if (!WatchService.autoConnect) {
				LogUtil.logError("---> The BLE disabled auto connect !");
				return;
			}
			if (GattManager.isConnected()) {
				LogUtil.logError("---> The BLE is connected !");
				return;
			}

			// msg.obj must be an ArrayList of BluetoothDevice; any other non-null type throws
			// ClassCastException on this cast.
			ArrayList<BluetoothDevice> devices = (ArrayList) msg.obj;
			if (devices == null) {
				LogUtil.logError("---> The BLE scan result is Null !");
				return;
			}

			// Matching uses exact String.equals, so an address stored in a different letter case
			// never matches.
			String userMac = UserPreferences.getString("watch_mac");
			boolean flag = false;
			if (devices != null) {
				Iterator iterator = devices.iterator();
				while (iterator.hasNext()) {
					BluetoothDevice device = (BluetoothDevice) iterator.next();
					// Only the device whose address equals the stored watch_mac is passed to
					// connect; the first true result ends the search.
					if ((device.getAddress().equals(userMac))
							&& (this.serviceRef.get()
									.connect(userMac))) {
						flag = true;
						break;
					}
				}
			}

			if (flag) {
				LogUtil.logError("--->  Stop scaning device !");
			} else {
				LogUtil.logError("---> Rescaning device !");
				this.serviceRef.get().scanHandler
						.obtainMessage(3).sendToTarget();
			}
		}

		if (msg.what == 3) {
			this.serviceRef.get().scanHandler
					.postDelayed(new ScanRetryTask(this),
							WatchService.timeout);
		}
	}
}
