/*
 * Checks the rules behind the dashboard figures: how WidgetUtil writes a sleep duration and its
 * grade for each sleep kind, how AppUtil turns steps into energy, and how computeSleepRange places
 * a record inside a night window. grade renders into fresh TextViews and joins their texts, so
 * each case compares as one string.
 */
package com.brinoto.jyou.watch.utils;

import android.content.res.Resources;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

	private static String grade(long seconds, int kind) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		TextView time = new TextView(RuntimeEnvironment.getApplication());
		TextView grade = new TextView(RuntimeEnvironment.getApplication());
		WidgetUtil.setSleepText(res, time, grade, seconds, kind);
		return time.getText() + " " + grade.getText();
	}

	@Test
	public void sleepGradesFollowTheirBands() {
		// 2 night: under 7 h short, 7 to 8 h good, 8 h on too long.
		assertEquals("6.9小时 不足", grade(25000, 2));
		assertEquals("7.0小时 良好", grade(25200, 2));
		assertEquals("8.0小时 过长", grade(28800, 2));
		// 3 noon: under 30 min short, to 1 h good, then too long.
		assertEquals("0.5小时 不足", grade(1799, 3));
		assertEquals("0.5小时 良好", grade(1800, 3));
		assertEquals("1.0小时 过长", grade(3600, 3));
		// 1 rest: 3 h relaxes, less is busy.
		assertEquals("3.0小时 忙碌", grade(10799, 1));
		assertEquals("3.0小时 充分放松", grade(10800, 1));
	}

	@Test
	public void stepsConvertToKilometresAndKilocalories() {
		// For 10000 steps the rate and the millicalorie figure agree, the latter as a whole
		// number.
		assertEquals(6.111, AppUtil.toCalorie(10000), 0.001);
		assertEquals(443.178, AppUtil.toCalorieRate(10000), 0.001);
		assertEquals(443177, AppUtil.toMilliCalorie(10000));
	}

	@Test
	public void sleepRecordsMapIntoANightWindowOverMidnight() {
		// 22:00-06:30: seconds from 22:00, clipped to the window's 8.5 h.
		assertArrayEquals(new float[] { 7200, 10800 }, AppUtil.computeSleepRange("2025-05-14 01:00:00", 3600, "22:00", "06:30"), 0);
		// A start at 21:30 falls before the window and is clipped to 0; the end at 23:30 is 5400.
		assertArrayEquals(new float[] { 0, 5400 }, AppUtil.computeSleepRange("2025-05-13 23:30:00", 7200, "22:00", "06:30"), 0);
		// A start at 05:30 gives 27000; the end at 07:30 would be 34200 and is clipped to 30600,
		// the window's 8.5 h.
		assertArrayEquals(new float[] { 27000, 30600 }, AppUtil.computeSleepRange("2025-05-14 07:30:00", 7200, "22:00", "06:30"), 0);
	}
}
