/*
 * Fills the step and sleep tables through the Dashboard helpers and HealthDao, then checks
 * HealthDataQuery's per-day sums and its weekly and monthly bars for one user.
 * getWeeklyAndMonthlyStats returns four lists: week steps, month steps, week sleep and month
 * sleep. Each is a list of maps with time and data keys, which bar flattens to time=data.
 */
package com.brinoto.jyou.watch.db;

import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HealthDataQueryTest {

	private static Date day(String day) throws Exception {
		// Parsed in the default time zone, so the result is midnight of that day.
		return new SimpleDateFormat("yyyy-MM-dd").parse(day);
	}

	private static String bar(List stats, int i) {
		Map bar = (Map) stats.get(i);
		return bar.get("time") + "=" + bar.get("data");
	}

	@Test
	public void daySumsCountTheDaysRowsOfTheUser() throws Exception {
		Dashboard.login();
		Dashboard.step("2025-05-14 08:00:00", 4000);
		// Midnight of the 15th belongs to the next day, and the 9999 steps belong to user 8, so
		// the 14th sums to 4000 for this user.
		Dashboard.step("2025-05-15 00:00:00", 300);
		Step other = new Step();
		other.setCreateTime("2025-05-14 09:00:00");
		other.setStepData(9999);
		other.setStepType(1);
		other.setUserId("8");
		HealthDao.insertStep(other);
		Dashboard.sleep("2025-05-14 07:00:00", 27000, 2);
		Dashboard.sleep("2025-05-14 07:30:00", 600, 2);
		Dashboard.sleep("2025-05-14 13:00:00", 1800, 3);
		Dashboard.sleep("2025-05-14 16:00:00", 3600, 1);
		HealthDataQuery query = new HealthDataQuery(Dashboard.USER);
		assertArrayEquals(new int[] { 4000, 10000, 4000, AppUtil.toMilliCalorie(4000) }, query.getStepDataByDate(day("2025-05-14")));
		// Sleep is summed by type in the order 2, 3, 1: 27000 + 600 = 27600, then 1800, then 3600.
		assertArrayEquals(new long[] { 27600, 1800, 3600 }, query.getSleepTimesByDate(day("2025-05-14")));
		assertArrayEquals(new long[] { 0, 0, 0 }, new HealthDataQuery("8").getSleepTimesByDate(day("2025-05-14")));
	}

	@Test
	public void weeksStartOnSundayAndMonthsOnTheFirst() throws Exception {
		Dashboard.login();
		Dashboard.step("2025-05-15 00:00:00", 300);
		Dashboard.step("2025-05-14 08:00:00", 4000);
		Dashboard.step("2025-05-11 09:00:00", 2000);
		Dashboard.step("2025-05-10 09:00:00", 500);
		Dashboard.step("2025-04-30 10:00:00", 700);
		Dashboard.sleep("2025-05-14 07:00:00", 27000, 2);
		Dashboard.sleep("2025-05-12 13:00:00", 1800, 3);
		// Thursday 15th: its weeks hold Wednesday 14th, the day before.
		List stats = new HealthDataQuery(Dashboard.USER).getWeeklyAndMonthlyStats(day("2025-05-15"));
		List weekSteps = (List) stats.get(0);
		List monthSteps = (List) stats.get(1);
		assertEquals(12, weekSteps.size());
		// Weeks run from Sunday to the given day. The 11th to the 15th is 300 + 4000 + 2000 =
		// 6300, the 4th to the 10th holds the 10th's 500, 27 April to 3 May holds 700, and the
		// week before that is 0.
		assertEquals(Arrays.asList("11-15=6300", "04-10=500", "27-03=700", "20-26=0"),
				Arrays.asList(bar(weekSteps, 0), bar(weekSteps, 1), bar(weekSteps, 2), bar(weekSteps, 3)));
		// May is 6300 + 500 = 6800, April is 700, and March is empty.
		assertEquals(Arrays.asList("05=6800", "04=700", "03=0"),
				Arrays.asList(bar(monthSteps, 0), bar(monthSteps, 1), bar(monthSteps, 2)));
		// Sleep on the 14th and on the 12th falls in the same week and the same month: 27000 +
		// 1800 = 28800.
		assertEquals("11-15=28800", bar((List) stats.get(2), 0));
		assertEquals("05=28800", bar((List) stats.get(3), 0));
	}
}
