/*
 * Process-wide holder of the Bluetooth LE link used for the firmware upgrade. initialize must run
 * before getInstance, which otherwise returns null, and the singleton keeps the first context it
 * is given. Scanning fills scannedDevices through UpgradeScanCallback, connect picks a device from
 * that list, and UpgradeGattCallback reports back through broadcasts on the stored context.
 * writeCharacteristic and the callback share a one-permit semaphore that spaces out writes.
 */
package com.brinoto.upgrade;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class UpgradeManager {
    public final static UUID spotaServiceUuid = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public final static UUID memDevCharUuid = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public final static UUID gpioMapCharUuid = UUID.fromString("724249f0-5eC3-4b5f-8804-42345af08651");
    public final static UUID controlCharUuid = UUID.fromString("6c53db25-47a1-45fe-a022-7c92fb334fd4");
    public final static UUID patchLengthCharUuid = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public final static UUID patchDataCharUuid = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public final static UUID statusCharUuid = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    public final static UUID notifyDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static UpgradeManager instance;
    /**
     * Cleared at every startScan and appended to by the scan callback; getScannedDevices returns
     * this same list, not a copy.
     */
    ArrayList scannedDevices = new ArrayList();
    Context context;
    /**
     * Non-null while a connection exists. findCharacteristic returns null when it is null, so
     * callers that check for null skip their writes.
     */
    BluetoothGatt gatt;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private UpgradeScanCallback scanCallback = new UpgradeScanCallback(this);

    private UpgradeGattCallback gattCallback = new UpgradeGattCallback(this);

    /**
     * One permit with fair ordering. A write takes it, and it comes back either in
     * onCharacteristicWrite or after a failed retry.
     */
    Semaphore writeSemaphore = new Semaphore(1, true); 
    
    private UpgradeManager(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }

    public static UpgradeManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        if (instance == null)
            instance = new UpgradeManager(context);
    }

    /**
     * Returns null when not connected or when the service or characteristic is absent; every
     * caller in this package treats null as a reason to skip the write.
     */
    public BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic) {
        if (gatt != null) {
            BluetoothGattService theService = gatt.getService(service);
            if (theService != null) {
                BluetoothGattCharacteristic theCharacteristic = theService.getCharacteristic(characteristic);
                if (theCharacteristic != null){
                    return theCharacteristic;
                }
            }
        }
        return null;
    }

    /**
     * Only devices seen in the current scan can be connected, so an address with no match in
     * scannedDevices does nothing. An existing connection is closed first and the call repeats;
     * the repeat ends because disconnect sets gatt to null.
     */
    public void connect(BluetoothDevice device) {
        if (gatt == null) {
            for (Iterator iter = scannedDevices.iterator(); iter.hasNext(); ) {
                BluetoothDevice currentDevice = (BluetoothDevice) iter.next();
                if (currentDevice.getAddress().equals(device.getAddress())) {
                    this.device = currentDevice;
                    // With autoConnect false, this makes a direct connection attempt, and the
                    // results arrive in gattCallback.
                    gatt = this.device.connectGatt(this.context, false, gattCallback);
                    LogUtil.logError("---> Device has connect to :" + currentDevice.getAddress() + " " + currentDevice.getName());
                    return;
                }
            }
        } else {
            disconnect();
            connect(device);
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            // Waits up to 600 ms for the permit that the previous write's callback gives back,
            // then issues the write. If the stack refuses the write, it waits one second and tries
            // once more.
            writeSemaphore.tryAcquire(600, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!gatt.writeCharacteristic(characteristic))
        {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (!gatt.writeCharacteristic(characteristic))
            { 
                //写入失败，则释放信号量，将信号量加1
                writeSemaphore.release();
                LogUtil.logErrorMessage(">>>>>>>>>>>>>>>>>>>>>>>Re-write characteristic failed !!!");
            }
        }
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
            device = null;
        }
    }

    public void startScan() {
        // Clearing first means getScannedDevices reflects only this scan; the start result is only
        // logged.
        scannedDevices.clear();
        boolean started = adapter.startLeScan(scanCallback);
        LogUtil.logError("---> upgrade startScan status:" + started);
    }

    public void stopScan() {
        LogUtil.logError("---> stopScan");
        adapter.stopLeScan(scanCallback);
    }

    public ArrayList getScannedDevices() {
        return scannedDevices;
    }

}
