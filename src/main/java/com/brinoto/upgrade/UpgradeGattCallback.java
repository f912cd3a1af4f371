/*
 * Turns GATT events on the upgrade connection into app broadcasts that UpgradeActivity listens
 * for. A connection triggers service discovery, and discovery enables notifications on the status
 * characteristic. Only a successful descriptor write announces the link as connected, so the
 * activity starts sending commands once status replies can arrive. Notifications become CHANGED
 * broadcasts carrying an int, and finished writes return the permit to UpgradeManager's write
 * semaphore.
 */
package com.brinoto.upgrade;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.brinoto.jyou.watch.utils.LogUtil;

import java.math.BigInteger;

class UpgradeGattCallback extends BluetoothGattCallback {
    final UpgradeManager manager;

    UpgradeGattCallback(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent("com.brinoto.jyou.ACTION_CHARACTERISTIC_CHANGED");
        // BigInteger reads the bytes as a big-endian signed number, so {0x10} gives 16 and {0x00,
        // 0x02} gives 2, while a lone 0x80 gives -128; intValue keeps the low 32 bits.
        int value = new BigInteger(characteristic.getValue()).intValue();
        intent.putExtra("extra_change_value", value);
        manager.context.sendBroadcast(intent);

        LogUtil.logErrorMessage("---> onCharacteristicChanged , value =" + value);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.logErrorMessage("---> onCharacteristicRead :" + status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        
        //写入完成，释放信号量
        manager.writeSemaphore.release();

        // Packet-data writes are excluded, so the activity hears one write event per command
        // rather than one per 20-byte chunk; failed writes are not announced.
        if (characteristic.getUuid().compareTo(UpgradeManager.patchDataCharUuid) != 0 && status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.logErrorMessage("---> onCharacteristicWrite status :" + status);

            manager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_CHARACTERISTIC_WRITE"));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            LogUtil.logErrorMessage("---> status: BluetoothProfile.STATE_CONNECTED");
            gatt.discoverServices(); //启动服务发现
        }
        // Every disconnect is reported to the activity, whatever the status argument says.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            LogUtil.logErrorMessage("---> status: BluetoothProfile.STATE_DISCONNECTED");
            manager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPGRADE_BLUETOOTH_DISCONNECT"));
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        LogUtil.logErrorMessage("---> onDescriptorWrite :" + status);

        if(status == BluetoothGatt.GATT_SUCCESS){
            LogUtil.logError("---> characteristic write notify success");
            manager.context.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPGRADE_BLUETOOTH_CONNECT"));
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Logs the absolute value, so -60 prints as 60.
        int rssiMagnitude = Math.abs(rssi);
        LogUtil.logErrorMessage("rssi-->>>" + rssiMagnitude);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // This loop only logs service UUIDs; the lookup below is what gets used.
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getUuid().compareTo(UpgradeManager.spotaServiceUuid) == 0) {
                    LogUtil.logError("Find SPOTA_SERVICE_UUID !!!!!!!!");
                    continue;
                }
                LogUtil.logError("The service uuid :" + service.getUuid().toString());
            }

            BluetoothGattService service = gatt.getService(UpgradeManager.spotaServiceUuid);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UpgradeManager.statusCharUuid);
                if (characteristic != null) {

                    // The device pushes status changes only when notification is enabled locally
                    // and the descriptor is written; the result of the write arrives in
                    // onDescriptorWrite.
                    manager.gatt.setCharacteristicNotification(characteristic, true);

                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UpgradeManager.notifyDescriptorUuid);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    manager.gatt.writeDescriptor(descriptor);

                    LogUtil.logError("---> characteristic write notify");

                } else {
                    LogUtil.logError("---> characteristic is null !!!");
                }
            } else {
                LogUtil.logError( "---> service is null !!!");
            }

        }
    }

}
