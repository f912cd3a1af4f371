/*
 * Checks what WatchService does with data from the watch in stubs. Live frames update preferences,
 * today's step row and the dashboard and settings views; connecting reads step and sleep history
 * into their tables; heart measurement is started by the dashboard switch or by the hourly tick.
 * connect saves WatchLinkTest.MAC, creates the service and waits for the connect sequence to
 * finish. Tests then send frames and read the results through rows and text. tearDown undoes what
 * tickAt and the hourly measurement leave behind, because the default time zone and KeepAliveTask
 * threads are process-wide.
 */
package com.brinoto.jyou.watch.service;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.AppFlow;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.SerchBLEActivity;
import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.db.DatabaseHelper;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchDataTest {
	/**
	 * Captured when the test object is built, before any tickAt, so tearDown can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** Restores the clock's zone and ends an hourly measurement still waiting its 3 minutes. */
	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// Any thread currently running KeepAliveTask is interrupted, ending a wait that
				// would otherwise carry over into the next test.
				if (frame.getClassName().equals(KeepAliveTask.class.getName())) {
					thread.interrupt();
				}
			}
		}
	}

	/** The app starts with this watch in range and saved; returns once the settings push is done. */
	static Watch connect(Watch watch) throws Exception {
		UserPreferences.putString("watch_mac", WatchLinkTest.MAC);
		Robolectric.buildService(WatchService.class).create();
		WatchLinkTest.idle(21);
		// Waits until exactly one command 36 has reached the watch, then idles once more so the
		// handling of its reply runs.
		AppFlow.waitUntil(() -> watch.count(36) == 1);
		WatchLinkTest.idle(0);
		return watch;
	}

	static Watch watch() {
		return Watch.appear(WatchLinkTest.MAC, "JYou W1");
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of a query, columns joined by '|', rows by ' / '. */
	public static String rows(String sql) {
		Cursor cursor = DatabaseHelper.getInstance().query(sql);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Columns are joined by | and each new row starts with " / ": two rows of two
				// columns give a|b / c|d.
				rows.append(i == 0 ? (rows.length() == 0 ? "" : " / ") : "|").append(cursor.getString(i));
			}
		}
		cursor.close();
		return rows.toString();
	}

	@Test
	public void liveFramesReachPrefsTodaysStepRowDashboardAndSettings() throws Exception {
		MainActivity main = Dashboard.open();
		// Opening the Settings tab first lets the settings views take part in the frame updates
		// below.
		AppFlow.settingsTab(main);
		Watch watch = connect(watch());
		assertEquals("V1.2.3", text(main, R.id.watch_version_text));
		main.findViewById(R.id.bing_device).performClick();
		// The bind screen is built from the intent the click started, so it receives the battery
		// update too.
		Activity bind = Robolectric.buildActivity(SerchBLEActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();

		watch.sendSteps(4321);
		// Two step frames leave a single row for today holding the latest total, 5000.
		watch.sendSteps(5000);
		watch.sendHeart(88);
		// A goal frame saves goal_step, turns target_switch on and updates the settings text.
		watch.sendGoal(6000);
		watch.sendAlarm(6, 45);
		// A battery frame of 15 is stored as watch_power 1 and shows the battery icon on the bind
		// screen.
		watch.sendBattery(15);
		WatchLinkTest.idle(0);
		assertEquals("5000" + main.getString(R.string.step_date), text(main, R.id.step_text));
		assertEquals("88" + main.getString(R.string.heart_date), text(main, R.id.heart_text));
		assertEquals(AppUtil.formatDate(new Date()) + "|5000|" + Dashboard.USER,
				rows("select substr(create_time, 1, 10), step_data, net_user_id from step"));
		assertEquals(6000, UserPreferences.getInt("goal_step"));
		assertTrue(UserPreferences.getBoolean("target_switch"));
		assertEquals("6000" + main.getString(R.string.sport_view_text2), text(main, R.id.targ_step));
		assertEquals("6:45", text(main, R.id.watch_clock));
		assertEquals(1, UserPreferences.getInt("watch_power"));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.battery_image).getVisibility());
		// A reading of 0 ends the measurement: the dashboard heart stops blinking, the reading is saved.
		watch.sendHeart(0);
		AppFlow.waitUntil(() -> !rows("select heart_id from heart").isEmpty());
	}

	@Test
	public void connectReadsSleepAndStepHistoryIntoTheirTables() throws Exception {
		Dashboard.login();
		Watch watch = watch();
		watch.addStepRecord(AppUtil.parseDateTime(Dashboard.day(-2, "10:00:00")), 4000);
		watch.addStepRecord(AppUtil.parseDateTime(Dashboard.day(-1, "10:00:00")), 3000);
		watch.addSleepRecord(AppUtil.parseDateTime(Dashboard.day(-1, "22:30:00")), 420);
		watch.addSleepRecord(AppUtil.parseDateTime(Dashboard.day(0, "13:00:00")), 60);
		connect(watch);
		// The checks below wait until commands 28 and 49 have each been sent twice and the sleep
		// table holds both records.
		AppFlow.waitUntil(() -> watch.count(28) == 2 && watch.count(49) == 2
				&& rows("select count(*) from sleep").equals("2"));

		assertEquals(1, watch.count(29));
		assertEquals(1, watch.count(50));
		// Step records keep the times they were recorded with.
		assertEquals(Dashboard.day(-2, "10:00:00") + "|4000 / " + Dashboard.day(-1, "10:00:00") + "|3000",
				rows("select create_time, step_data from step order by create_time"));
		// A night that starts before midnight counts for the next day.
		assertEquals(Dashboard.day(0, "13:00:00") + "|60|3 / " + Dashboard.day(0, "22:30:00") + "|420|2",
				rows("select create_time, sleep_time, sleep_type from sleep order by create_time"));
	}

	@Test
	public void dashboardHeartSwitchMeasuresAndSavesTheReadings() throws Exception {
		MainActivity main = Dashboard.open();
		Watch watch = connect(watch());
		main.findViewById(R.id.assess_image).performClick();
		WatchLinkTest.idle(0);
		assertEquals(1, watch.lastCommand(13).d());
		// Right after the switch turns on, the heart text already shows 72, before any frame is
		// sent.
		assertEquals("72" + main.getString(R.string.heart_date), text(main, R.id.heart_text));
		watch.sendHeart(90);
		WatchLinkTest.idle(0);

		main.findViewById(R.id.assess_image).performClick();
		WatchLinkTest.idle(0);
		// Turning the switch off sends command 13 with d() of 0 and saves the session as a range,
		// here 72-90, for the logged-in user.
		assertEquals(0, watch.lastCommand(13).d());
		AppFlow.waitUntil(() -> !rows("select heart_id from heart").isEmpty());
		assertEquals("72-90|" + Dashboard.USER, rows("select heart_data, net_user_id from heart"));
	}

	/** A minute tick with the phone's clock at minute:30 of the hour. */
	static void tickAt(int minute) {
		// Milliseconds past the hour in UTC; the zone offset below adds enough to make local time
		// read minute:30.
		long intoHour = System.currentTimeMillis() % 3600000;
		// The offset is minute × 60000 + 30000 − intoHour, so local time into the hour is intoHour
		// + offset. With intoHour 1200000 and minute 0, the offset is −1170000 and the local clock
		// reads 0:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (minute * 60000 + 30000 - intoHour), "tick"));
		AppFlow.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		WatchLinkTest.idle(0);
	}

	@Test
	public void heartAutoMeasuresOnTheHourOnly() throws Exception {
		UserPreferences.putBoolean("heart_auto", true);
		Watch watch = connect(watch());
		tickAt(30);
		// At half past, no heart command goes out, and command 50 stays at the single send made
		// during connect.
		assertEquals(0, watch.count(13));
		assertEquals(1, watch.count(50));

		tickAt(0);
		// On the hour, the watch gets command 13 with d() of 1.
		assertEquals(1, watch.lastCommand(13).d());
		// The hour also asks for the sleep history count again.
		assertEquals(2, watch.count(50));
	}
}
