/*
 * Shows that when BleScanner holds no Bluetooth adapter, the Settings tab's bind-device row only
 * toasts error_bluetooth_supported and starts no activity.
 */
package com.brinoto.jyou.watch.dashboard;

import android.os.Looper;
import android.widget.GridView;

import com.aceband.jyou.R;
import com.brinoto.ble.BleScanner;
import com.brinoto.jyou.watch.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateMessageHandlerTest {

	@Test
	public void bindDeviceOnAPhoneWithoutBluetoothSaysSo() throws Exception {
		// adapter is a static field, so set(null, null) clears it for the whole class before
		// MainActivity is built.
		Field adapter = BleScanner.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		adapter.set(null, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.bing_device).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.error_bluetooth_supported), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
