package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the smart watch's firmware upgrade mode (the watch itself is Watch). The watch goes
 * into it when the app sends command 14 with A = 0x12345678 (seen within a second) or when a test
 * calls reboot(). In upgrade mode it advertises under the same address and name every second while
 * it has no link, takes the GATT connection the app opens and offers service fef5 with the
 * characteristics com.brinoto.upgrade.UpgradeManager names (status with descriptor 2902 notifies).
 * Values are written little-endian as the app's setValue(int, FORMAT_UINT32/UINT16, 0) does.
 *
 * It answers on the status characteristic (one byte) once the app switched it on:
 *   mem dev 0x13...... -> 0x10 (started; the image starts empty), 0xFE...... -> 0x02 when the last
 *   image byte is the XOR of the ones before it, else 0x04, 0xFD...... -> none: the watch drops the
 *   link and is the normal Watch again (keeping what it received), other -> 0x08;
 *   a full block of patch data (patch length bytes) -> 0x02, or 0x07 when it does not fit in memory
 *   (the block is dropped); the patch length is kept, the gpio map taken; neither is answered.
 * API: static UpgradeWatch of(Watch), reboot(), upgrading(), image() (every byte kept, in order),
 * blockSizes() (patch lengths written), chunks() (length of each patch data write), public memory.
 */
public class UpgradeWatch extends BluetoothGattCallback
		implements Runnable, ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	static final UUID SERVICE = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
	static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
	static final UUID GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
	static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
	static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
	static final UUID STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Bytes of image the watch can hold. */
	public int memory = 256 * 1024;

	final Watch watch;
	final BluetoothGattService service;
	final BluetoothGattCharacteristic status;
	final Handler air = new Handler(Looper.getMainLooper());
	final ByteArrayOutputStream image = new ByteArrayOutputStream();
	final ByteArrayOutputStream block = new ByteArrayOutputStream();
	final ArrayList blockSizes = new ArrayList();
	final ArrayList chunks = new ArrayList();
	int blockSize;
	int rebootsSeen;
	boolean upgrading;
	boolean notifying;
	BluetoothGatt gatt;
	BluetoothGattCallback app;

	UpgradeWatch(Watch watch) {
		this.watch = watch;
		rebootsSeen = watch.count(14);
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		add(MEM_DEV, BluetoothGattCharacteristic.PROPERTY_WRITE);
		add(GPIO_MAP, BluetoothGattCharacteristic.PROPERTY_WRITE);
		add(PATCH_LEN, BluetoothGattCharacteristic.PROPERTY_WRITE);
		add(PATCH_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		status = add(STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		status.addDescriptor(new BluetoothGattDescriptor(CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
	}

	BluetoothGattCharacteristic add(UUID uuid, int property) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(c);
		return c;
	}

	/** The upgrade mode of this watch; the watch enters it when the app tells it to reboot. */
	public static UpgradeWatch of(Watch watch) {
		UpgradeWatch upgrade = new UpgradeWatch(watch);
		upgrade.air.post(upgrade);
		return upgrade;
	}

	/** The watch restarts into upgrade mode: its normal link drops, the upgrade service answers. */
	public synchronized void reboot() {
		watch.disconnect();
		upgrading = true;
		shadowOf(watch.device).setGattConnectionInterceptor(this);
	}

	public synchronized boolean upgrading() {
		return upgrading;
	}

	public synchronized byte[] image() {
		return image.toByteArray();
	}

	public synchronized List blockSizes() {
		return new ArrayList(blockSizes);
	}

	public synchronized List chunks() {
		return new ArrayList(chunks);
	}

	synchronized boolean linked() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** Each second: a reboot command seen on the normal link, or one advertisement in upgrade mode. */
	@Override
	public void run() {
		if (!upgrading && watch.count(14) > rebootsSeen) {
			rebootsSeen = watch.count(14);
			if (watch.lastCommand(14).a() == 0x12345678) {
				reboot();
			}
		}
		// Every registered LE scan callback gets this advertisement, whatever service UUIDs its
		// scan asked for; Android hands a filtered scan only the devices that advertise those
		// services.
		if (upgrading && !linked()) {
			ArrayList callbacks = new ArrayList(shadowOf(watch.adapter).getLeScanCallbacks());
			for (int i = 0; i < callbacks.size(); i++) {
				((BluetoothAdapter.LeScanCallback) callbacks.get(i)).onLeScan(watch.device, watch.rssi,
						watch.advertisement());
			}
		}
		air.postDelayed(this, 1000);
	}

	@Override
	public synchronized void onNewGattConnection(BluetoothGatt newGatt) {
		shadowOf(newGatt).addDiscoverableService(service);
		shadowOf(newGatt).allowCharacteristicNotification(status);
		app = shadowOf(newGatt).getGattCallback();
		shadowOf(newGatt).setGattCallback(this);
		gatt = newGatt;
		notifying = false;
		final BluetoothGatt up = newGatt;
		// The connection comes up in a task posted to the main looper, so the app's
		// onConnectionStateChange runs on the main thread; on a device, GATT callbacks arrive on a
		// binder thread.
		air.post(() -> {
			if (!shadowOf(up).isClosed()) {
				shadowOf(up).notifyConnection(watch.mac);
			}
		});
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int state, int newState) {
		app.onConnectionStateChange(g, state, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int state) {
		app.onServicesDiscovered(g, state);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int state) {
		synchronized (this) {
			notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}
		app.onDescriptorWrite(g, descriptor, state);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int state) {
		receive(c.getUuid(), c.getValue().clone());
		app.onCharacteristicWrite(g, c, state);
	}

	synchronized void receive(UUID uuid, byte[] value) {
		if (PATCH_DATA.equals(uuid)) {
			chunks.add(Integer.valueOf(value.length));
			block.write(value, 0, value.length);
			if (block.size() == blockSize) {
				if (image.size() + blockSize > memory) {
					answer(0x07);
				} else {
					image.write(block.toByteArray(), 0, blockSize);
					answer(0x02);
				}
				block.reset();
			}
		} else if (PATCH_LEN.equals(uuid)) {
			blockSize = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
			blockSizes.add(Integer.valueOf(blockSize));
		} else if (MEM_DEV.equals(uuid)) {
			int command = uint32(value) >>> 24;
			if (command == 0x13) {
				image.reset();
				block.reset();
				answer(0x10);
			} else if (command == 0xFE) {
				answer(checksumOk() ? 0x02 : 0x04);
			} else if (command == 0xFD) {
				upgrading = false;
				shadowOf(watch.device).setGattConnectionInterceptor(watch);
				final BluetoothGatt down = gatt;
				air.post(() -> shadowOf(down).notifyDisconnection(watch.mac));
			} else {
				answer(0x08);
			}
		}
	}

	boolean checksumOk() {
		byte[] bytes = image.toByteArray();
		if (bytes.length == 0) {
			return false;
		}
		byte xor = 0;
		for (int i = 0; i < bytes.length - 1; i++) {
			xor ^= bytes[i];
		}
		return xor == bytes[bytes.length - 1];
	}

	static int uint32(byte[] value) {
		return (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16 | (value[3] & 0xFF) << 24;
	}

	/** One status byte to the app, after the write that caused it has completed. */
	void answer(final int code) {
		final BluetoothGatt to = gatt;
		// The status notification is posted to the main looper and reaches the app on the main
		// thread, not on a binder thread as on a device.
		air.post(() -> {
			synchronized (UpgradeWatch.this) {
				if (!notifying || to != gatt || !linked()) {
					return;
				}
				status.setValue(new byte[] { (byte) code });
			}
			app.onCharacteristicChanged(to, status);
		});
	}
}
