/*
 * Owns one GATT connection to a watch found by the last scan, and the writes sent to it. connect
 * looks the address up in BleScanner's list and opens the link with a GattCallback, which stores
 * the discovered service and releases the write permit. writeData needs that service, so it works
 * only after discovery. A single fair permit plus the synchronized writeData keep one
 * characteristic write in flight. The connected flag is static, shared by every instance and by
 * RssiPoller.
 */
package com.brinoto.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.brinoto.jyou.watch.GattUuids;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class GattManager {
	private BluetoothAdapter adapter;
	Context context;
	BluetoothGattService gattService;
	BluetoothGatt gatt;
	/**
	 * Single permit: taken before each write, then given back in
	 * GattCallback.onCharacteristicWrite, or here after five failed attempts.
	 */
	Semaphore writeLock = new Semaphore(1, true); 
	
	
	private BluetoothGattCallback gattCallback = new GattCallback(this);
	
	/**
	 * Static, so it reflects the latest connection event of any instance; it is set when service
	 * discovery starts and cleared on disconnect.
	 */
	static boolean connected = false;
	

	private String address;

	public GattManager() {
	}
	public GattManager(Context context, BluetoothAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		
		
	}
	
	public static boolean isConnected() {
		return connected;
	}
	
	public BluetoothGattService getGattService(){
		return this.gattService;
	}
	
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic){
		boolean result = false ;
		int count = 0;
        if (adapter == null || gatt == null) {
        	LogUtil.logErrorMessage("BluetoothAdapter not initialized");
            return false;
        }
        try {
			// Waits up to one second for the previous write's callback; the result isn't checked,
			// so the write is also attempted after a timeout.
			writeLock.tryAcquire(1000,TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        // Retry a failed write up to five times, then give up and free the lock
        do {
			// A false result means the write couldn't be started; each retry waits 100 ms, so five
			// failures take about half a second.
			result = gatt.writeCharacteristic(characteristic);
			if (result  == false) {
	        	LogUtil.logError("----> Write characteristic init failed !");
	        	try {
	        		
					Thread.sleep(100);
				} catch (Exception e) {
				}
	        	count++;
	        	if (count >= 5) {
	        		// Setting result to true ends the loop, so the caller also gets true after
	        		// five failures; the permit is released here because no write callback will
	        		// come.
	        		result = true;
	        		writeLock.release();
	        		LogUtil.logError("----> Write characteristic init failed over !");
				}
	        	
			}
		} while (result == false);
        return result;
	}
	
	public boolean connect(String address){
		boolean result = false;
		if(address==null){
			return result;
		} 
		
		// Any open link is closed first, so one manager holds at most one GATT connection.
		if(gatt!=null){
			disconnect();
		}
		
		// Only devices from the last scan can be connected to; an unknown address returns false.
		// With autoConnect false, the platform attempts a direct connection.
		Iterator<BluetoothDevice> iterator = BleScanner.getScannedDevices().iterator();
		while (iterator.hasNext()) {
			BluetoothDevice device = iterator.next();
			if (device.getAddress().equals(address)) {
				gatt = device.connectGatt(context, false, gattCallback);
				this.address = address;
				LogUtil.logError("---> Connect to gatt :"+gatt);
				return true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false until discovery has stored the service, or when the service lacks the write
	 * characteristic. synchronized keeps two callers from overwriting the shared characteristic's
	 * value before its write starts.
	 */
	public synchronized boolean writeData(byte[] data){
		boolean result = false;
		if(getGattService()!=null){
			BluetoothGattCharacteristic characteristic = getGattService().getCharacteristic(GattUuids.writeCharUuid);

			if (characteristic != null){   
				characteristic.setValue(data);
				result = writeCharacteristic(characteristic);
			}
		}
		
		return result;
	}
	
	public void disconnect(){
		// Cleared before closing so that RssiPoller stops its loop.
		connected = false;
		LogUtil.logError("----> Close gatt :"+gatt);
		if(gatt!=null){
			gatt.close();
			gatt = null;
		}
	}
	
	/**
	 * Repeats the notification setup done in onServicesDiscovered; without a discovered service
	 * and an open gatt it returns without doing anything.
	 */
	public void enableNotification(){
		if (gattService == null || gatt == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(GattUuids.notifyCharUuid);
		if (characteristic != null) {
			boolean flag = gatt.setCharacteristicNotification(characteristic, true);
			LogUtil.logError("setCharacteristicNotification result:"+ flag);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.descriptorUuidString));
			if(descriptor!=null){
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				LogUtil.logError("writeDescriptor notification result : " + gatt.writeDescriptor(descriptor));
			}else{
				LogUtil.logError("descriptor is null");
			}
		}else {
			LogUtil.logError("characteristic is null");
		}
	}
	
	public void disableNotification(){
		
		// Unlike enableNotification, this has no null check on gattService or gatt, so it must run
		// only while connected and after the service is discovered.
		BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(GattUuids.notifyCharUuid);
		
		if (characteristic != null) {
			boolean flag = gatt.setCharacteristicNotification(characteristic, false);
			LogUtil.logError("setCharacteristicNotification result:"+ flag);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.descriptorUuidString));
			if(descriptor!=null){
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				LogUtil.logError("writeDescriptor notification result : " + gatt.writeDescriptor(descriptor));
			}else{
				LogUtil.logError("descriptor is null");
			}
			
		}else {
			LogUtil.logError("characteristic is null");
		}
		
	}
	
}
