/*
 * Drives the dashboard's tabs over rows stored through Dashboard. The tests cover the sport tab's
 * day stepping and heart drill-down, the sleep tab's totals and grades, the statistics charts with
 * their reload broadcast, and the switch at midnight. Each test logs in and stores rows before
 * opening the dashboard, then settles after every tap so background loads have finished before
 * views are read. The default time zone is captured per instance and restored after each test,
 * because clockAt replaces the JVM-wide default.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.activity.sport.HeartActivity;
import com.brinoto.jyou.watch.view.BarChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void click(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		Dashboard.settle();
	}

	/**
	 * Each element is a map whose "data" value is a Long.
	 */
	private static long sum(List stats) {
		long sum = 0;
		for (Object week : stats) {
			sum += ((Long) ((Map) week).get("data")).longValue();
		}
		return sum;
	}

	@Test
	public void sportShowsADayAndDrillsIntoItsHeartReadings() throws Exception {
		Dashboard.login();
		// Today holds 8000 steps and yesterday 3000, while both heart rows are today's, so
		// yesterday has none.
		Dashboard.step(Dashboard.today("08:00:00"), 8000);
		Dashboard.step(Dashboard.day(-1, "08:00:00"), 3000);
		Dashboard.heart(Dashboard.today("08:10:00"), "70-72-74");
		Dashboard.heart(Dashboard.today("20:00:00"), "80-90");
		MainActivity main = Dashboard.open();
		Dashboard.tab(main, 1);
		assertEquals("8000步", text(main, R.id.step_number));
		assertEquals(" 4.89km", text(main, R.id.distance_number));
		assertEquals("354.54千卡", text(main, R.id.calorie_number));
		// The next arrow is disabled while today is shown.
		assertFalse(main.findViewById(R.id.sport_to_next).isEnabled());

		click(main, R.id.sport_to_last);
		assertEquals("3000步", text(main, R.id.step_number));
		assertTrue(main.findViewById(R.id.sport_to_next).isEnabled());
		click(main, R.id.heart_rate_number);
		// Yesterday has no heart rows, so the tap shows the no-data toast instead of opening a
		// list.
		assertEquals(main.getString(R.string.have_not_data), ShadowToast.getTextOfLatestToast());
		click(main, R.id.sport_to_next);
		assertEquals("8000步", text(main, R.id.step_number));

		click(main, R.id.data_sleep_to_last);
		Intent heart = shadowOf(main).getNextStartedActivity();
		assertEquals(HeartActivity.class.getName(), heart.getComponent().getClassName());
		HeartActivity list = Robolectric.buildActivity(HeartActivity.class, heart).setup().get();
		Dashboard.settle();
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.spor_heart_titlebar)).getChildCount());
		ListView rows = (ListView) list.findViewById(R.id.heart_listView);
		// Today's two rows: the first averages 70, 72 and 74 to 72, and the second is timed 20:00.
		assertEquals(2, rows.getCount());
		assertEquals("72", ((TextView) rows.getChildAt(0).findViewById(R.id.heart_avgtext)).getText().toString());
		assertEquals("20:00", ((TextView) rows.getChildAt(1).findViewById(R.id.heart_hms)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// Tapping a row stores its raw reading string in the application's sportData.
		assertEquals("80-90", ((JYouApplication) list.getApplication()).sportData);
	}

	@Test
	public void sleepShowsADaysTimesGradesAndBars() throws Exception {
		Dashboard.login();
		// Today's night sleep is 27000 s (7.5 h), noon 2880 s (0.8 h) and rest 10800 s (3.0 h);
		// yesterday's night is 3600 s (1.0 h).
		Dashboard.sleep(Dashboard.today("07:00:00"), 27000, 2);
		Dashboard.sleep(Dashboard.today("13:00:00"), 2880, 3);
		Dashboard.sleep(Dashboard.today("16:00:00"), 10800, 1);
		Dashboard.sleep(Dashboard.day(-1, "07:00:00"), 3600, 2);
		MainActivity main = Dashboard.open();
		Dashboard.tab(main, 2);
		assertEquals("7.5小时", text(main, R.id.sleep_time));
		assertEquals("良好", text(main, R.id.sleep_time_grade));
		assertEquals("0.8小时", text(main, R.id.noon_time));
		assertEquals("良好", text(main, R.id.noon_time_grade));
		assertEquals("3.0小时", text(main, R.id.respite_time));
		assertEquals("充分放松", text(main, R.id.respite_time_grade));
		JYouApplication app = (JYouApplication) main.getApplication();
		assertEquals(27000, app.sleepSeconds);
		assertEquals(10800, app.respiteSeconds);

		click(main, R.id.sleep_to_last);
		assertEquals("1.0小时", text(main, R.id.sleep_time));
		assertEquals("不足", text(main, R.id.sleep_time_grade));
		// Yesterday has no rest row, so the stored rest total drops to 0.
		assertEquals(0, app.respiteSeconds);
		click(main, R.id.sleep_to_next);
		assertEquals("7.5小时", text(main, R.id.sleep_time));
		assertFalse(main.findViewById(R.id.sleep_to_next).isEnabled());

		// The screen goes away before the day it asked for arrives.
		main.findViewById(R.id.sleep_to_last).performClick();
		// The fragment is removed at once while its day load is pending, so the settle passes only
		// if that late result does not throw against the removed screen.
		main.getSupportFragmentManager().beginTransaction()
				.remove(main.getSupportFragmentManager().findFragmentByTag("tab2")).commitNow();
		Dashboard.settle();
	}

	@Test
	public void statisticsChartWeeksAndMonthsAndReloadOnNewData() throws Exception {
		Dashboard.login();
		// Yesterday's rows must show up once in both the week and the month totals.
		Dashboard.step(Dashboard.day(-1, "08:00:00"), 12000);
		Dashboard.sleep(Dashboard.day(-1, "07:00:00"), 27000, 2);
		MainActivity main = Dashboard.open();
		Dashboard.tab(main, 3);
		DataCountFragment stats = (DataCountFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
		assertEquals(12, stats.stepWeekData.size());
		assertEquals(12000, sum(stats.stepWeekData));
		assertEquals(12000, sum(stats.stepMonthData));
		assertEquals(27000, sum(stats.sleepWeekData));
		ViewGroup steps = (ViewGroup) main.findViewById(R.id.data_step_relativeLayout);
		View week = steps.getChildAt(0);
		assertTrue(week instanceof BarChartView);
		assertTrue(text(main, R.id.max_step_textView).contains("7.0000"));

		click(main, R.id.data_month_button);
		// The month button swaps in a new chart view, and the max label changes from 7.0000 to
		// 31.0000.
		assertNotSame(week, steps.getChildAt(0));
		assertTrue(text(main, R.id.max_step_textView).contains("31.0000"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.data_step_month_textview1).getVisibility());

		Dashboard.step(Dashboard.day(-2, "08:00:00"), 3000);
		// The update broadcast must reload both sums to include the row two days back, giving
		// 15000.
		main.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_DATA"));
		Dashboard.settle();
		assertEquals(15000, sum(stats.stepWeekData));
		assertEquals(15000, sum(stats.stepMonthData));
		assertTrue(steps.getChildAt(0) instanceof BarChartView);
	}

	/** A zone in which the clock now reads the given seconds after local midnight. */
	private static void clockAt(int secondsOfDay) {
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (secondsOfDay * 1000L - now), "test"));
	}

	@Test
	public void theFirstTickAfterMidnightStartsANewDay() throws Exception {
		// Thirty seconds before midnight, so day(1) is the day the clock is about to enter.
		clockAt(-30);
		Dashboard.login();
		Dashboard.sleep(Dashboard.today("07:00:00"), 3600, 2);
		Dashboard.sleep(Dashboard.day(1, "07:00:00"), 27000, 2);
		String tomorrow = Dashboard.day(1, "").trim();
		MainActivity main = Dashboard.open();
		// A live step count and a tick update the home view; today's 3600 s of sleep shows as 1.00
		// h.
		main.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP").putExtra("data_value", 9000));
		main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Dashboard.settle();
		assertEquals("9000步", text(main, R.id.step_text));
		assertEquals("1.00小时", text(main, R.id.text_sleep));

		// Twenty seconds past midnight, the next tick must show the new date, reset steps to 0 and
		// show the new day's 7.5 h.
		clockAt(20);
		main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Dashboard.settle();
		assertEquals(tomorrow, text(main, R.id.fragment_date));
		assertEquals("0步", text(main, R.id.step_text));
		assertEquals("7.5小时", text(main, R.id.text_sleep));
	}
}
