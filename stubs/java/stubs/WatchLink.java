package stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.brinoto.jyou.watch.GattUuids;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the watch stand-in (see Watch): the watch's end of one GATT link. Robolectric's
 * ShadowBluetoothGatt calls it in place of the app's BluetoothGattCallback; it hands the watch each
 * frame the app writes and each switch of the 2902 descriptor, and passes every event on to the
 * app's callback. Run on the main looper, it brings the link up.
 */
class WatchLink extends BluetoothGattCallback implements Runnable {
	final Watch watch;
	final BluetoothGatt gatt;
	final BluetoothGattCallback app;

	WatchLink(Watch watch, BluetoothGatt gatt, BluetoothGattCallback app) {
		this.watch = watch;
		this.gatt = gatt;
		this.app = app;
	}

	@Override
	public void run() {
		if (!shadowOf(gatt).isClosed()) {
			shadowOf(gatt).notifyConnection(watch.mac);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			watch.linkDown();
		}
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (GattUuids.writeCharUuid.equals(characteristic.getUuid())) {
			watch.receive(characteristic.getValue().clone());
		}
		app.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		app.onDescriptorWrite(gatt, descriptor, status);
		if (GattUuids.descriptorUuidString.equals(descriptor.getUuid().toString())) {
			watch.notificationsSwitched(Arrays.equals(descriptor.getValue(),
					BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
		}
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		// The rssi argument is ignored here: the app's callback always receives watch.rssi instead
		// of the value this read reported.
		app.onReadRemoteRssi(gatt, watch.rssi, status);
	}
}
