package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.brinoto.ble.BleScanner;
import com.brinoto.jyou.watch.GattUuids;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the smart watch, a Bluetooth LE device that can't be had here. It works through
 * Robolectric's Bluetooth shadows: it advertises to the LE scans the app starts on the phone's
 * adapter (every second while it has no link), accepts the GATT connection the app opens
 * (ShadowBluetoothDevice's connection interceptor; the link comes up on the main looper), offers
 * service 56ff with write characteristic 33f3 and notify characteristic 33f4 (descriptor 2902),
 * reads every frame the app writes and answers through the app's own BluetoothGattCallback with
 * the notify frames listed below, from its own small state.
 *
 * Frames in: 10 bytes [cmd, A (4 bytes BE), D (4 bytes BE), sum of bytes 0-8]; 0x2C message frames
 * (20 bytes) and the 17-byte user id frame (53) are only kept. Answers: 1 max heart -> 0xFD,
 * 3 goal -> 0xF8, 9 alarm (A hour, 25 = off; D minute) -> 0xF5, 13 heart on/off -> 0xFC with the
 * heart (0 when switched off, which ends a measurement), 27 -> 0xF9 now + steps, 28 / 49 -> the
 * oldest step / sleep record (0xF9 / 0xFE, removed), 29 / 50 -> 0xF2 / 0xED record counts. When the
 * app switches notifications on it reports battery (0xF7) and version (0xF6). A frame with a wrong
 * checksum is kept and not answered. Times go out as the app reads them: epoch seconds + 28800.
 *
 * API:
 *   static Watch appear(String mac, String name)  the watch comes in range (and the phone's
 *                                                 Bluetooth is switched on); the name must hold
 *                                                 "JYou", "aceband" or "TECLAST" to be listed
 *   boolean linked()                              a GATT link is up (the app neither closed it nor
 *                                                 did the watch drop it)
 *   List received()                               every WatchFrame the app wrote, oldest first
 *   WatchFrame lastCommand(int cmd)               the latest frame of that command, or null
 *   int count(int cmd)                            how many frames of that command came
 *   WatchFrame await(int cmd, int n)              waits (real time, at most 20 s) for the n-th frame
 *                                                 of cmd, for writes from the app's threads
 *   boolean press(int button)                     FIND_PHONE or PHOTO (0xF3)
 *   boolean sendSteps(int steps)                  today's steps now (0xF9)
 *   boolean sendHeart(int bpm)                    a heart reading (0xFC); 0 ends a measurement
 *   boolean sendMaxHeart(int bpm)                 max heart set on the watch (0xFD)
 *   boolean sendGoal(int steps)                   step goal set on the watch (0xF8)
 *   boolean sendAlarm(int hour, int minute)       alarm set on the watch, hour 25 = off (0xF5)
 *   boolean sendBattery(int percent)              a battery report (0xF7)
 *   void addStepRecord(Date time, int steps)      history kept until the app reads it (28)
 *   void addSleepRecord(Date start, int minutes)  history kept until the app reads it (49)
 *   void disconnect()                             the watch drops the link (goes on advertising)
 * The send/press methods return false when notifications are not on; they call the app's callback
 * on the calling thread, so a test idles the main looper afterwards for the app's broadcasts.
 * Public fields steps, heart, maxHeart, goal, alarmHour, alarmMinute, battery (percent), version,
 * info and rssi are the watch's state.
 */
public class Watch implements Runnable, ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	public static final int FIND_PHONE = 1;
	public static final int PHOTO = 2;

	public final String mac;
	public final String name;
	public final BluetoothDevice device;
	public int steps = 0;
	public int heart = 72;
	public int maxHeart = 0;
	public int goal = 0;
	public int alarmHour = 25;
	public int alarmMinute = 0;
	public int battery = 80;
	public int version = 123;
	public int info = 1;
	public int rssi = -60;

	final BluetoothAdapter adapter;
	final BluetoothGattService service;
	final BluetoothGattCharacteristic notifyChar;
	final Handler air = new Handler(Looper.getMainLooper());
	final ArrayList frames = new ArrayList();
	final ArrayList stepRecords = new ArrayList();
	final ArrayList sleepRecords = new ArrayList();
	BluetoothGatt gatt;
	WatchLink link;
	boolean notifying;

	Watch(BluetoothAdapter adapter, String mac, String name) {
		this.adapter = adapter;
		this.mac = mac;
		this.name = name;
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);
		service = new BluetoothGattService(GattUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.writeCharUuid,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notifyChar = new BluetoothGattCharacteristic(GattUuids.notifyCharUuid,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifyChar.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.descriptorUuidString),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifyChar);
	}

	public static Watch appear(String mac, String name) {
		BluetoothAdapter adapter = BleScanner.getAdapter();
		shadowOf(adapter).setEnabled(true);
		Watch watch = new Watch(adapter, mac, name);
		watch.air.post(watch);
		return watch;
	}

	/** One advertisement to every LE scan running on the phone, repeated each second. */
	@Override
	public void run() {
		// Every registered LE scan callback gets this advertisement, even when its scan filtered
		// on service UUIDs. Android would pass a filtered scan only the devices that advertise
		// those services.
		if (!linked()) {
			byte[] record = advertisement();
			ArrayList callbacks = new ArrayList(shadowOf(adapter).getLeScanCallbacks());
			for (int i = 0; i < callbacks.size(); i++) {
				((BluetoothAdapter.LeScanCallback) callbacks.get(i)).onLeScan(device, rssi, record);
			}
		}
		air.postDelayed(this, 1000);
	}

	byte[] advertisement() {
		byte[] nameBytes = name.getBytes();
		byte[] record = new byte[31];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		int length = Math.min(nameBytes.length, 26);
		record[3] = (byte) (length + 1);
		record[4] = 0x09;
		System.arraycopy(nameBytes, 0, record, 5, length);
		return record;
	}

	/** The app called connectGatt on this watch: offer the service and bring the link up. */
	@Override
	public void onNewGattConnection(BluetoothGatt newGatt) {
		shadowOf(newGatt).addDiscoverableService(service);
		shadowOf(newGatt).allowCharacteristicNotification(notifyChar);
		WatchLink newLink = new WatchLink(this, newGatt, shadowOf(newGatt).getGattCallback());
		shadowOf(newGatt).setGattCallback(newLink);
		synchronized (this) {
			gatt = newGatt;
			link = newLink;
			notifying = false;
		}
		// The link is brought up on the main looper, so all of the app's GATT callbacks for it run
		// on the main thread; on a device, they come on a binder thread.
		air.post(newLink);
	}

	public synchronized boolean linked() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	synchronized void notificationsSwitched(boolean on) {
		notifying = on;
		if (on) {
			notify(0xF7, 0, battery);
			notify(0xF6, version, info);
		}
	}

	synchronized void linkDown() {
		notifying = false;
	}

	/** A frame the app wrote on 33f3. */
	synchronized void receive(byte[] raw) {
		WatchFrame frame = new WatchFrame(raw);
		frames.add(frame);
		notifyAll();
		if (raw.length != 10 || !frame.valid()) {
			return;
		}
		int a = frame.a();
		int d = frame.d();
		switch (frame.cmd) {
		case 1:
			maxHeart = d;
			notify(0xFD, 0, maxHeart);
			break;
		case 3:
			goal = d;
			notify(0xF8, 0, goal);
			break;
		case 9:
			alarmHour = a;
			alarmMinute = d;
			notify(0xF5, alarmHour, alarmMinute);
			break;
		case 13:
			notify(0xFC, 0, d == 1 ? heart : 0);
			break;
		case 27:
			notify(0xF9, seconds(new Date()), steps);
			break;
		case 28:
			sendRecord(stepRecords, 0xF9);
			break;
		case 29:
			notify(0xF2, 0, stepRecords.size());
			break;
		case 49:
			sendRecord(sleepRecords, 0xFE);
			break;
		case 50:
			notify(0xED, 0, sleepRecords.size());
			break;
		default:
			break;
		}
	}

	void sendRecord(ArrayList records, int type) {
		if (!records.isEmpty()) {
			int[] record = (int[]) records.remove(0);
			notify(type, record[0], record[1]);
		}
	}

	static int seconds(Date time) {
		return (int) (time.getTime() / 1000 + 28800);
	}

	/** Sends one notify frame [type, A, D, sum] through the app's callback. */
	synchronized boolean notify(int type, int a, int d) {
		if (!notifying || !linked()) {
			return false;
		}
		byte[] value = new byte[10];
		value[0] = (byte) type;
		for (int i = 0; i < 4; i++) {
			value[1 + i] = (byte) (a >> (24 - 8 * i));
			value[5 + i] = (byte) (d >> (24 - 8 * i));
		}
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += value[i] & 0xFF;
		}
		value[9] = (byte) sum;
		notifyChar.setValue(value);
		// The app's callback runs right here, on whichever thread called notify and while this
		// watch's lock is held, whereas Android delivers characteristic changes on a binder
		// thread.
		link.app.onCharacteristicChanged(gatt, notifyChar);
		return true;
	}

	public synchronized List received() {
		return new ArrayList(frames);
	}

	public synchronized WatchFrame lastCommand(int cmd) {
		for (int i = frames.size() - 1; i >= 0; i--) {
			if (((WatchFrame) frames.get(i)).cmd == cmd) {
				return (WatchFrame) frames.get(i);
			}
		}
		return null;
	}

	public synchronized int count(int cmd) {
		int n = 0;
		for (int i = 0; i < frames.size(); i++) {
			if (((WatchFrame) frames.get(i)).cmd == cmd) {
				n++;
			}
		}
		return n;
	}

	public synchronized WatchFrame await(int cmd, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (count(cmd) < n && System.currentTimeMillis() < end) {
			wait(100);
		}
		return count(cmd) < n ? null : lastCommand(cmd);
	}

	public boolean press(int button) {
		return notify(0xF3, 0, button);
	}

	public synchronized boolean sendSteps(int steps) {
		this.steps = steps;
		return notify(0xF9, seconds(new Date()), steps);
	}

	public synchronized boolean sendHeart(int bpm) {
		heart = bpm;
		return notify(0xFC, 0, bpm);
	}

	public synchronized boolean sendMaxHeart(int bpm) {
		maxHeart = bpm;
		return notify(0xFD, 0, bpm);
	}

	public synchronized boolean sendGoal(int steps) {
		goal = steps;
		return notify(0xF8, 0, steps);
	}

	public synchronized boolean sendAlarm(int hour, int minute) {
		alarmHour = hour;
		alarmMinute = minute;
		return notify(0xF5, hour, minute);
	}

	public synchronized boolean sendBattery(int percent) {
		battery = percent;
		return notify(0xF7, 0, percent);
	}

	public synchronized void addStepRecord(Date time, int steps) {
		stepRecords.add(new int[] { seconds(time), steps });
	}

	public synchronized void addSleepRecord(Date start, int minutes) {
		sleepRecords.add(new int[] { seconds(start), minutes });
	}

	/** The watch drops the link (out of range, switched off); the app sees STATE_DISCONNECTED. */
	public void disconnect() {
		BluetoothGatt current;
		synchronized (this) {
			current = gatt;
			notifying = false;
		}
		if (current != null && shadowOf(current).isConnected()) {
			shadowOf(current).notifyDisconnection(mac);
		}
	}
}
