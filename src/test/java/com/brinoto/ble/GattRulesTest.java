/*
 * Robolectric tests that hand single notify frames to a new GattCallback through notify() and
 * check the preferences, broadcasts and database rows they produce. seconds() turns a local time
 * into the watch's time field and action() cuts a broadcast action to its last segment, so the
 * frame tables read briefly. The last three tests cover the scan screen and writes made with no
 * usable link.
 */
package com.brinoto.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.GattUuids;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.SerchBLEActivity;
import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.service.WatchService;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brinoto.jyou.watch.service.WatchDataTest.rows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GattRulesTest {

	/** Hands the app's callback one notify frame [type, A, D, sum]; returns the broadcast it sent, or null. */
	static Intent notify(int type, int a, int d) {
		// The characteristic carries the app's notify UUID; its bytes are the frame built by
		// AppUtil.buildPacket from type, A and D.
		BluetoothGattCharacteristic value = new BluetoothGattCharacteristic(GattUuids.notifyCharUuid,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		value.setValue(AppUtil.buildPacket((byte) type, a, d));
		// The shadow keeps every broadcast of the test, so the count taken before the call shows
		// whether this frame added one.
		List sent = shadowOf(AppFlow.app()).getBroadcastIntents();
		int before = sent.size();
		// A new manager and callback are made for each frame and gatt is null; the frames tested
		// here need neither.
		new GattCallback(new GattManager(AppFlow.app(), BleScanner.getAdapter())).onCharacteristicChanged(null, value);
		sent = shadowOf(AppFlow.app()).getBroadcastIntents();
		// Only a broadcast added by this call is returned; null means the frame sent none.
		return sent.size() > before ? (Intent) sent.get(sent.size() - 1) : null;
	}

	/** The watch's time field: seconds, 8 hours ahead. */
	static int seconds(String time) {
		// The parsed time is in milliseconds, so it is divided by 1000, and 28800 seconds (8
		// hours) are added.
		return (int) (AppUtil.parseDateTime(time).getTime() / 1000 + 28800);
	}

	static String action(Intent intent) {
		// Everything up to the last dot is dropped, so tests compare short action names.
		return intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
	}

	static void idle(int seconds) {
		// Advances the main looper's clock, running every delayed task that falls due within the
		// given seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static MainActivity settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppFlow.settingsTab(main);
		return main;
	}

	@Test
	public void batteryPercentBecomesALevelFromZeroToFive() {
		// Pairs by index: 20 gives 1 and 21 gives 2, 41 and 60 give 3, 61 and 80 give 4, 81 and
		// 100 give 5, and 150 is stored unchanged.
		int[] percent = { 0, 20, 21, 41, 60, 61, 80, 81, 100, 150 };
		int[] level = { 0, 1, 2, 3, 3, 4, 4, 5, 5, 150 };
		for (int i = 0; i < percent.length; i++) {
			assertEquals("ACTION_WATCH_POEWR_CHANGE", action(notify(0xF7, 0, percent[i])));
			assertEquals(level[i], UserPreferences.getInt("watch_power"));
		}
	}

	@Test
	public void alarmGoalMaxHeartAndVersionFramesStoreWhatTheWatchReports() {
		// For type 0xF5, A is the alarm hour and D the minute; a valid hour also turns the alarm
		// switch on.
		assertEquals("ACTION_UPDATE_ALARM", action(notify(0xF5, 7, 5)));
		assertTrue(UserPreferences.getBoolean("watch_alarm_switch"));
		assertEquals(7, UserPreferences.getInt("watch_alarm_hour"));
		assertEquals(5, UserPreferences.getInt("watch_alarm_minute"));
		// Hour 25 is "off": the time set before stays.
		notify(0xF5, 25, 0);
		assertFalse(UserPreferences.getBoolean("watch_alarm_switch"));
		assertEquals(7, UserPreferences.getInt("watch_alarm_hour"));

		// For type 0xF8, D is the step goal; the next frame shows that a goal of 0 turns
		// target_switch off.
		assertEquals("ACTION_UPDATE_STEP_TYPE", action(notify(0xF8, 0, 6000)));
		assertTrue(UserPreferences.getBoolean("target_switch"));
		assertEquals(6000, UserPreferences.getInt("goal_step"));
		notify(0xF8, 0, 0);
		assertFalse(UserPreferences.getBoolean("target_switch"));

		// The maximum heart rate is stored as a string, while the other values are ints.
		assertEquals("ACTION_UPDATE_MAX_HEART", action(notify(0xFD, 0, 150)));
		assertEquals("150", UserPreferences.getString("heart_remind"));
		// For type 0xF6, A is stored as save_de_version and D as save_de_info.
		assertEquals("ACTION_UPDATE_WATCH_INFO", action(notify(0xF6, 205, 3)));
		assertEquals(205, UserPreferences.getInt("save_de_version"));
		assertEquals(3, UserPreferences.getInt("save_de_info"));
	}

	@Test
	public void heartButtonAndHistoryCountFramesBecomeBroadcasts() {
		Intent heart = notify(0xFC, 0, 77);
		assertEquals("ACTION_UPDATE_CURRENT_HEART", action(heart));
		assertEquals(77, heart.getIntExtra("extra_current_heart", 0));
		// For type 0xF3, D selects the action: 1 finds the phone, 2 takes a photo, and 3 sends no
		// broadcast.
		assertEquals("ACTION_FIND_PHONE", action(notify(0xF3, 0, 1)));
		assertEquals("ACTION_TAKE_PHOTO", action(notify(0xF3, 0, 2)));
		assertNull(notify(0xF3, 0, 3));
		// For types 0xF2 and 0xED, D becomes the count extra of the history-read broadcast.
		Intent steps = notify(0xF2, 0, 5);
		assertEquals("ACTION_READ_HISTORY_STEP", action(steps));
		assertEquals(5, steps.getIntExtra("count", 0));
		Intent sleeps = notify(0xED, 0, 4);
		assertEquals("ACTION_READ_HISTORY_SLEEP", action(sleeps));
		assertEquals(4, sleeps.getIntExtra("count", 0));
	}

	@Test
	public void stepFramesOfTodayAreBroadcastAndEachDayKeepsOneRowForTheUser() {
		// The step frame's A is the watch time and D the step count; before login it is broadcast
		// but no row is written.
		Intent step = notify(0xF9, seconds(Dashboard.today("09:00:00")), 100);
		assertEquals(Dashboard.today("09:00:00"), step.getStringExtra("data_time"));
		assertEquals(100, step.getIntExtra("data_value", 0));
		assertEquals("", rows("select * from step"));

		// After login the second frame of a day replaces the first's count but keeps its time
		// (09:00 with 1500), and yesterday's frame is saved but not broadcast.
		Dashboard.login();
		notify(0xF9, seconds(Dashboard.today("09:00:00")), 1200);
		notify(0xF9, seconds(Dashboard.today("10:00:00")), 1500);
		assertNull(notify(0xF9, seconds(Dashboard.day(-1, "10:00:00")), 900));
		assertEquals(Dashboard.day(-1, "10:00:00") + "|900 / " + Dashboard.today("09:00:00") + "|1500",
				rows("select create_time, step_data from step order by create_time"));
	}

	@Test
	public void sleepRecordTypeFollowsTheNoonAndNightWindows() throws Exception {
		Dashboard.login();
		// A record without minutes is not saved.
		notify(0xFE, seconds("2024-03-10 23:00:00"), 0);
		// Record i is given i + 1 minutes, so each row's sleep_time shows which start it came
		// from.
		String[] starts = { "2024-03-10 12:00:00", "2024-03-10 14:00:00", "2024-03-10 16:00:00",
				"2024-03-10 21:00:00", "2024-03-11 03:00:00", "2024-03-11 08:00:00", "2024-03-11 08:01:00" };
		for (int i = 0; i < starts.length; i++) {
			notify(0xFE, seconds(starts[i]), i + 1);
		}
		// The rows appear only after the main looper has run for a while, so the test polls until
		// all seven exist. Row 4 shows the shift to the day the night ends: a 21:00 start on
		// 2024-03-10 is stored as 2024-03-11 21:00:00. Both window ends count, so 14:00 is noon
		// and 08:00 is night, while 08:01 is type 1.
		AppFlow.waitUntil(() -> rows("select count(*) from sleep").equals("7"));
		// Noon 12:00-14:00 is type 3; night 21:00-08:00 type 2, counted from the day it ends; else 1.
		assertEquals("1|2024-03-10 12:00:00|3 / 2|2024-03-10 14:00:00|3 / 3|2024-03-10 16:00:00|1 / "
				+ "4|2024-03-11 21:00:00|2 / 5|2024-03-11 03:00:00|2 / 6|2024-03-11 08:00:00|2 / "
				+ "7|2024-03-11 08:01:00|1",
				rows("select sleep_time, create_time, sleep_type from sleep order by sleep_time"));
	}

	@Test
	public void bindScreenScanFindsNoWatchOfAnotherMake() {
		// A device whose name belongs to another make is made visible to the scan.
		Watch.appear("C0:11:22:33:44:66", "Mi Band 3");
		MainActivity main = settings();
		// The screen is built from the intent the settings button started, not from a new one.
		main.findViewById(R.id.bing_device).performClick();
		SerchBLEActivity screen = Robolectric.buildActivity(SerchBLEActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.commit_touch).performClick();
		// Eleven seconds of looper time let the scan's timers run out before the empty list and
		// the closed dialog are checked.
		idle(11);
		assertEquals(0, screen.getListView().getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timeSyncWithoutALinkWritesNothingAndSaysSo() {
		// The service runs, but no watch is linked.
		Robolectric.buildService(WatchService.class).create();
		MainActivity main = settings();
		main.findViewById(R.id.sync_time_setting).performClick();
		// idle(0) runs only the work already due, which includes the failure toast.
		idle(0);
		assertEquals(main.getString(R.string.sync_time_fail), ShadowToast.getTextOfLatestToast());
		// Before service discovery there is nothing to write to.
		assertFalse(new GattManager(AppFlow.app(), BleScanner.getAdapter()).writeData(AppUtil.buildTimeFrame()));
	}

	@Test
	public void failedDiscoveryWithoutTheWatchServiceLeavesNothingToWriteTo() {
		GattManager manager = new GattManager(AppFlow.app(), BleScanner.getAdapter());
		GattCallback callback = new GattCallback(manager);
		BluetoothGatt gatt = BleScanner.getAdapter().getRemoteDevice("C0:11:22:33:44:77")
				.connectGatt(AppFlow.app(), false, callback);
		// Discovery ends with GATT_FAILURE, so the manager gets no characteristic to write to.
		callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
		assertFalse(manager.writeData(AppUtil.buildTimeFrame()));
	}
}
