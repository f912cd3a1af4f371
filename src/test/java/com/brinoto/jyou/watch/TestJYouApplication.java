package com.brinoto.jyou.watch;

import com.brinoto.ble.BleScanner;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.DisconnectSoundPlayer;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.upgrade.UpgradeManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes loaded from one test to the next; a phone starts each
 * process with them fresh. This clears the static settings store
 * and the Bluetooth link's static state before the app starts again.
 */
public class TestJYouApplication extends JYouApplication {

	@Override
	public void onCreate() {
		try {
			Field prefs = UserPreferences.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			prefs.set(null, null);
			reset(BleScanner.class, "adapter", null);
			BleScanner.scannedDevices.clear();
			reset(GattManager.class, "connected", false);
			WatchService.connected = true;
			reset(DisconnectSoundPlayer.class, "player", null);
			reset(UpgradeManager.class, "instance", null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}

	static void reset(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
