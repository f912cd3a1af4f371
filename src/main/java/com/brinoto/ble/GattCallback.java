/*
 * Handles GATT events for one GattManager: connection changes, service discovery, notification
 * setup, write completions, RSSI readings and the watch's notification packets. On connect it
 * starts discovery and an RSSI polling thread. Discovery enables notifications on the notify
 * characteristic, and a successful descriptor write announces the connection. Each notification is
 * decoded by its first byte into stored preferences, broadcasts, saved records or a sleep sync.
 * Write completions release the manager's write permit, which pairs with the acquire in
 * writeCharacteristic, so each write needs its callback or the next write waits up to a second.
 */
package com.brinoto.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.brinoto.jyou.watch.GattUuids;
import com.brinoto.jyou.watch.db.RecordUploader;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

class GattCallback extends BluetoothGattCallback {
	final GattManager gattManager;

	GattCallback(GattManager gattManager) {
		this.gattManager = gattManager;
	}

	
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		
		// The first byte selects the packet type, the following bytes carry its data
		int packetType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		// Most packet types read bytes 1–4 and 5–8 as two big-endian 32-bit fields. Every
		// notification must be at least nine bytes long: getIntValue returns null for an offset
		// past the end, and unboxing that null into an int throws.
		int byte1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
		int byte2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
		int byte3 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
		int byte4 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
		int byte5 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
		int byte6 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
		int byte7 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
		int byte8 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
		
		// 0xFE is a record header holding a time in seconds and a record count; a nonzero count
		// hands the formatted time and count to SyncScheduler.
		if (packetType == (0xFE)) {
			Calendar c = Calendar.getInstance();
			c.setTime(AppUtil.parseDateTime("1970-01-01 00:00:00"));
			// Timestamp in seconds, shifted back by 8 hours
			c.setTimeInMillis(
					(((byte1) << 24) + 
					 (byte2 << 16) + 
					 (byte3 << 8) + 
					 byte4 -28800)* 1000L);
			
			String date = AppUtil.formatDateTime(c.getTime());
			// Example: bytes 5–8 of 00 00 01 2C give 256 + 44 = 300.
			int count = (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + byte8;
			if (count != 0 ) {
				SyncScheduler.syncData(gattManager.context, date, count);
			} 
		}

		// 0xFD: byte 8 is stored as text under heart_remind before the broadcast, so listeners
		// read the new value.
		if (packetType == 0xfd) {
			
			UserPreferences.putString("heart_remind", byte8 + "");
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_MAX_HEART"));

		}
		// 0xFC: the current heart rate travels only in the broadcast extra; nothing is stored.
		if (packetType == 0xfc) {
			Intent intent = new Intent();
			intent.setAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART");
			intent.putExtra("extra_current_heart", byte8);
			gattManager.context.sendBroadcast(intent);

		}

		// 0xF9 is a step count with its time; the broadcast goes out only when the record's
		// formatted date equals today's, but the record is saved either way.
		if (packetType == 0xf9) {
			
			Calendar c = Calendar.getInstance();
			c.setTime(AppUtil.parseDateTime("1970-01-01 00:00:00"));
			// Same decoding as 0xFE: bytes 1–4 of 00 00 70 80 give 28800 seconds, and subtracting
			// 28800 leaves 0, the epoch instant.
			c.setTimeInMillis(
					(((byte1) << 24) + 
					 (byte2 << 16) + 
					 (byte3 << 8) + 
					 byte4 -28800)* 1000L);
			String date = AppUtil.formatDateTime(c.getTime());
			int count = (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + byte8;
		
			if (AppUtil.formatDate(c.getTime()).equals(AppUtil.formatDate(new Date()))){
				Intent stepIntent = new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP");
				stepIntent.putExtra("data_time", date);
				stepIntent.putExtra("data_value", count);
				gattManager.context.sendBroadcast(stepIntent);
			}
			RecordUploader.saveRecord(count, date);
		}

		
		// 0xF8 is the step goal: a zero goal turns target_switch off, any other value turns it on,
		// and the goal is stored either way.
		if (packetType == 0xf8) {

			int count = (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + byte8;
			
			if (count == 0) {
				UserPreferences.putBoolean("target_switch",false);
			}else {
				UserPreferences.putBoolean("target_switch",true);
			}
			UserPreferences.putInt("goal_step", count);
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_STEP_TYPE"));

		}
		if (packetType == 0xf7) {
			
			// Map the battery percentage to a level from 0 to 5
			if (byte8 == 0) {
				byte8 = 0;
			} 
			// Each check rewrites byte8 in place, so they must stay in ascending order, or a level
			// of 1–5 would be caught again by the 1–20 range. A value above 100 is stored
			// unchanged.
			if (byte8 > 0 && byte8 <=20 ) {
				byte8 = 1;
			}
			if (byte8 > 20 && byte8 <=40 ) {
				byte8 = 2;
			}
			if (byte8 > 40 && byte8 <=60 ) {
				byte8 = 3;
			}
			// A value of 41–60 has already become 3 here, so this check only catches 61–80; for
			// example, 70 becomes 4 and 55 stays 3.
			if (byte8 > 40 && byte8 <=80 ) {
				byte8 = 4;
			}
			if (byte8 > 80 && byte8 <=100 ) {
				byte8 = 5;
			}
			UserPreferences.putInt("watch_power", byte8);
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_WATCH_POEWR_CHANGE"));

		}
		// 0xF6: byte 8 and the 32-bit value in bytes 1–4 are stored as device info and version
		// before the broadcast.
		if (packetType == 0xf6) {
			
			UserPreferences.putInt("save_de_info",byte8);
			int mSaveDeVersion = (byte1 << 24) + (byte2 << 16) + (byte3 << 8) + byte4;
			UserPreferences.putInt("save_de_version", mSaveDeVersion);
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_INFO"));

		}
		// 0xF5: byte 4 carries the hour and byte 8 the minute; when the alarm is off, the saved
		// hour and minute are left as they were.
		if (packetType == 0xf5) {
			
			// An hour value of 25 means the alarm is switched off
			if (byte4 == 25) {
				UserPreferences.putBoolean("watch_alarm_switch", false);
			}else {
				UserPreferences.putBoolean("watch_alarm_switch", true);
				UserPreferences.putInt("watch_alarm_hour", byte4);
				UserPreferences.putInt("watch_alarm_minute", byte8);
			}
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_ALARM"));

		}
		
		// 0xF3 is a request from the watch in byte 8: 1 finds the phone, 2 takes a photo, and
		// other values are ignored.
		if (packetType == 0xf3) {
			
			if (byte8 == 1) {
				gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_FIND_PHONE"));
			} 
			if (byte8 == 2) {
				gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_TAKE_PHOTO"));
			}
		}
		// 0xF2 here and 0xED below report how many step or sleep history records follow, sent in
		// the broadcast's count extra.
		if (packetType == 0xf2) {

			int count = (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + byte8;
			Intent intent = new Intent("com.brinoto.jyou.ACTION_READ_HISTORY_STEP");
			intent.putExtra("count", count);
			
			LogUtil.logError("---> The step history count is :" + count);
			gattManager.context.sendBroadcast(intent);
		}
		if (packetType == 0xed) {
			
			int count = (byte5 << 24) + (byte6 << 16) + (byte7 << 8) + byte8;
			Intent intent = new Intent("com.brinoto.jyou.ACTION_READ_HISTORY_SLEEP");
			intent.putExtra("count",  count);
			LogUtil.logError("---> The sleep history count is :" + count );
			gattManager.context.sendBroadcast(intent);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ,int status) {
		LogUtil.logErrorWithTag("service", "---> onCharacteristicWrite status:" + status );
		super.onCharacteristicWrite(gatt, characteristic, status);
		// Released on every completion, whatever the status, so a failed write still frees the way
		// for the next one.
		gattManager.writeLock.release();
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		LogUtil.logError("---> onConnectionStateChange newState:" + newState);

		// If discovery can't start, a failure is broadcast and neither the connected flag nor the
		// RSSI thread is set up.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			boolean discoverService = gatt.discoverServices();
			LogUtil.logError("---> Start discover Service ! flag :"
					+ discoverService);
			if (discoverService == false) {
				gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_CONNECTE_FAILED"));
			} else {
				// The flag is set before the poller starts because RssiPoller loops only while it
				// is true; a disconnect clears it and ends the loop within about a second.
				GattManager.connected = true;
				Thread thread = new Thread(new RssiPoller(this));
				thread.setDaemon(true);
				thread.start();	
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			GattManager.connected = false;
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_STATE_DISCONNECTED"));
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		LogUtil.logError("---> onDescriptorWrite status :" + status);
		// A failed descriptor write reruns discovery, which retries enabling notifications; the
		// connected broadcast is sent only after enabling them succeeds.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			gatt.discoverServices();
		} else if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {

			// Any successful write other than the disable value counts as enabling, so the write
			// from disableNotification sends no broadcast.
			gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_STATE_CONNECTED"));
		}
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		// RSSI is usually reported as negative dBm; the broadcast carries its magnitude, so -67
		// becomes 67. The status is not checked.
		rssi = Math.abs(rssi);
		Intent intent = new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_RSSI");
		intent.putExtra("rssi", rssi);
		gattManager.context.sendBroadcast(intent);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		LogUtil.logErrorWithTag("service","---> onServicesDiscovered  status: " + status);
		// Stored on the manager, where writeData and enableNotification look it up; if the watch
		// lacks this service, setup stops here and no connected broadcast is sent.
		gattManager.gattService =  gatt.getService(GattUuids.serviceUuid);
		if (gattManager.gattService == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = gattManager.gattService.getCharacteristic(GattUuids.notifyCharUuid);
		boolean flag = gatt.setCharacteristicNotification(characteristic, true);
		LogUtil.logError("setCharacteristicNotification result:"+ flag);

		if (GattUuids.notifyCharUuid.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID.fromString(GattUuids.descriptorUuidString));

			if (descriptor != null) {
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// A write that can't be queued is reported as a connect failure; a queued one
				// completes in onDescriptorWrite.
				boolean result = gatt.writeDescriptor(descriptor);
				if (!result) {
					gattManager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_CONNECTE_FAILED"));
				}
				LogUtil.logError("writeDescriptor notification result : "+ result);

			}
		}
	}
}
