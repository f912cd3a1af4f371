/*
 * Drives a Bluetooth LE scan through messages. Code 3 shows the loading dialog and starts a
 * 10-second scan with this handler as the result target. Code 1 carries a list of found devices,
 * which are added to the list adapter. Code 4 stops the scan, and other codes are ignored.
 */
package com.brinoto.jyou.watch.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.brinoto.ble.BleScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 使用侦听的方式，侦听手机附近的蓝牙，并且在列表中呈现出来
 */
class BleScanHandler extends Handler{

	final SerchBLEActivity activity;
	/**
	 * The loading dialog is reached through this weak reference, while the device adapter is
	 * reached through the strong field.
	 */
	private WeakReference activityRef;

	public BleScanHandler(SerchBLEActivity owner, SerchBLEActivity mContext) {
		activity = owner;
		activityRef = new WeakReference(mContext);
	}

	@Override
	public void handleMessage(Message msg) {

		/* 开始扫描设备，扫描 10 秒 */
		if (msg.what == 3) {

			((SerchBLEActivity) activityRef.get()).loadingDialog.show();
			BleScanner.startScan(this,
							10000);

		}
		/* 搜到新的设备时候会收到这个消息 */
		if (msg.what == 1) {

			((SerchBLEActivity) activityRef.get()).loadingDialog.dismiss();
			@SuppressWarnings("unchecked")
			ArrayList<BluetoothDevice> devices = (ArrayList<BluetoothDevice>) msg.obj;
			if (devices == null) {
				return;
			}

			if (devices != null) {
				
				for (BluetoothDevice device : devices) {

					activity.deviceAdapter.addDevice(device);
				}
				activity.deviceAdapter.notifyDataSetChanged();

			}
		
		}

		/* 退出设备列表界面时候会收到这个消息，停止扫描设备 */
		if (msg.what == 4) {
			BleScanner.stopScan();
		}
	}
}
