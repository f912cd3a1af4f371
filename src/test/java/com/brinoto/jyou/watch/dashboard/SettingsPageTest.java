/*
 * Checks the Settings tab of MainActivity: which rows it shows or dims for the saved watch_name,
 * the advanced-options toggle, the accessibility shortcut, and the watch details it reads from
 * UserPreferences. It rereads those details when the watch-related broadcasts arrive. settingsTab
 * builds and sets up MainActivity, clicks the fifth item of main_grid and drains the main looper
 * so the tab's posted work has run. broadcast drains the looper the same way after each send.
 * Tests write preferences before opening the tab, or before a resume or broadcast, because the
 * assertions rely on the page picking the values up at that point.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

	private static ActivityController<MainActivity> settingsTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		GridView tabs = (GridView) main.get().findViewById(R.id.main_grid);
		// Position and id 4 select the Settings tab, and the child view at index 4 is passed as
		// the clicked view.
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void broadcast(String action) {
		// Idling after the send lets the registered receivers run before the caller asserts on the
		// views.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsFollowTheWatchModel() {
		UserPreferences.putString("watch_name", "aceband-X5 01");
		ActivityController<MainActivity> controller = settingsTab();
		MainActivity main = controller.get();
		assertEquals(View.GONE, main.findViewById(R.id.qq_weixin_setting).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.step_setting).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pic_find_setting).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.take_picture).getVisibility());
		// With an X5 name the heart row stays fully opaque, so an alpha of 1 means the row is
		// enabled.
		assertEquals(1f, main.findViewById(R.id.heart_setting).getAlpha(), 0f);

		UserPreferences.putString("watch_name", "aceband-X7 01");
		// Pausing and resuming makes the activity read watch_name again without rebuilding it; the
		// X7 name then shows the accessibility row and dims both heart controls to 0.4.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.qq_weixin_setting).getVisibility());
		assertEquals(0.4f, main.findViewById(R.id.heart_setting).getAlpha(), 0f);
		assertEquals(0.4f, main.findViewById(R.id.heart_switch).getAlpha(), 0f);
		main.findViewById(R.id.heart_setting).performClick();
		main.findViewById(R.id.heart_switch).performClick();
		// Clicks on the dimmed heart rows start no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void advancedOptionsOpenAndCloseAndAccessibilityRowOpensTheSystemScreen() {
		MainActivity main = settingsTab().get();
		main.findViewById(R.id.advanced_setting).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.advanced_options).getVisibility());
		assertEquals(main.getString(R.string.close_options), text(main, R.id.advanced_textView));
		main.findViewById(R.id.advanced_setting).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.advanced_options).getVisibility());
		assertEquals(main.getString(R.string.advanced_options), text(main, R.id.advanced_textView));

		main.findViewById(R.id.qq_weixin_setting).performClick();
		assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void watchDetailsShowFromPrefsAndFromTheWatchsBroadcasts() {
		UserPreferences.putBoolean("watch_alarm_switch", true);
		UserPreferences.putInt("watch_alarm_hour", 7);
		UserPreferences.putInt("watch_alarm_minute", 5);
		UserPreferences.putInt("save_de_version", 123);
		MainActivity main = settingsTab().get();
		// With no watch_name saved, the device row shows the unbound text and hides the MAC.
		assertEquals(main.getString(R.string.device_bind_close), text(main, R.id.device_text));
		assertEquals(View.GONE, main.findViewById(R.id.device_mac).getVisibility());
		// Hour and minute are joined without zero padding, so 7 and 5 give 7:5 rather than 07:05.
		assertEquals("7:5", text(main, R.id.watch_clock));
		// No heart_remind is saved here, so 152 comes from the page's own default.
		assertEquals("152" + main.getString(R.string.heart_date), text(main, R.id.max_heart));
		// Each digit of save_de_version becomes a dotted part: 123 gives V1.2.3, and later 205
		// gives V2.0.5.
		assertEquals("V1.2.3", text(main, R.id.watch_version_text));

		UserPreferences.putString("watch_name", "aceband-X9");
		UserPreferences.putString("watch_mac", "C0:11:22:33:44:55");
		// The bund_device_name broadcast makes the page reread the name and MAC and show the MAC
		// row.
		broadcast("bund_device_name");
		assertEquals("aceband-X9", text(main, R.id.device_text));
		assertEquals("C0:11:22:33:44:55", text(main, R.id.device_mac));
		assertEquals(View.VISIBLE, main.findViewById(R.id.device_mac).getVisibility());

		UserPreferences.putInt("goal_step", 9000);
		UserPreferences.putInt("watch_alarm_hour", 6);
		UserPreferences.putInt("save_de_version", 205);
		UserPreferences.putString("heart_remind", "140");
		// Each update broadcast refreshes its own field from the preferences written just above:
		// the max heart from heart_remind, the goal steps, the alarm hour and the firmware
		// version.
		broadcast("com.brinoto.jyou.ACTION_UPDATE_MAX_HEART");
		broadcast("com.brinoto.jyou.ACTION_UPDATE_STEP_TYPE");
		broadcast("com.brinoto.jyou.ACTION_UPDATE_ALARM");
		broadcast("com.brinoto.jyou.ACTION_UPDATE_WATCH_INFO");
		assertEquals("9000" + main.getString(R.string.sport_view_text2), text(main, R.id.targ_step));
		assertEquals("6:5", text(main, R.id.watch_clock));
		assertEquals("V2.0.5", text(main, R.id.watch_version_text));
		assertEquals("140" + main.getString(R.string.heart_date), text(main, R.id.max_heart));
	}
}
