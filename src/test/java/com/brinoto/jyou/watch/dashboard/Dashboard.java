/*
 * Test helpers shared by the dashboard tests. login saves the account under USER, and the row
 * helpers write steps, sleep and heart rows tagged with the same id through HealthDao, so the
 * dashboard's queries for the logged-in user find them. Rows should be stored before open, so that
 * the first load already sees them. open and tab finish with settle, which keeps running the main
 * looper until the app's own threads stop. This lets assertions read views after background loads
 * have posted their results.
 */
package com.brinoto.jyou.watch.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.MainActivity;
import com.brinoto.jyou.watch.db.HealthDao;
import com.brinoto.jyou.watch.model.health.Heart;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: open the dashboard the way the app does, store rows as the app does, wait for its threads. */
public class Dashboard {
	public static final String USER = "7";

	public static void login() {
		UserPreferences.saveAccount(USER, "walker", "secret1");
	}

	/** Logs a user in, then launcher -> chooser -> MainActivity. */
	public static MainActivity open() throws Exception {
		login();
		// The launch intent names the package's launcher activity.
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Two hops: each activity is built from the intent the previous one started, with 3 s of
		// looper time for delayed starts, and the second one's started intent becomes
		// MainActivity's.
		for (int i = 0; i < 2; i++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			next = shadowOf(activity).getNextStartedActivity();
		}
		// Built from the chained intent, so any extras it carries reach MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		return main;
	}

	/** Taps the bottom grid's item. */
	public static void tab(MainActivity main, int position) throws InterruptedException {
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// The position also serves as the item id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		settle();
	}

	/** Runs the main looper until no thread of the app has been seen working for a while. */
	public static void settle() throws InterruptedException {
		int quiet = 0;
		// Polls up to 500 times at about 20 ms each, roughly 10 s in all; three quiet polls in a
		// row end the wait, and any busy sighting resets the count to 0.
		for (int i = 0; i < 500 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appThreadRunning() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		if (quiet < 3) {
			throw new AssertionError("app threads still running");
		}
		// One last idle runs whatever the final threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadRunning() {
		// A thread counts as the app's if its class is in com.brinoto. or if any frame of its
		// stack is. The caller's own thread is excluded from the stack check, because its stack
		// holds this test code.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getClass().getName().startsWith("com.brinoto.")) {
				return true;
			}
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith("com.brinoto.") && e.getKey() != Thread.currentThread()) {
					return true;
				}
			}
		}
		return false;
	}

	public static void step(String time, int steps) {
		Step step = new Step();
		step.setCreateTime(time);
		step.setStepData(steps);
		step.setTargetStep(10000);
		step.setStepType(1);
		// Calories come from the app's own conversion, so stored rows match what the app writes.
		step.setCalories(AppUtil.toMilliCalorie(steps));
		step.setUserId(USER);
		HealthDao.saveOrUpdateStep(step);
	}

	/** type 2 night, 3 noon, 1 rest; seconds. */
	public static void sleep(String time, int seconds, int type) {
		Sleep sleep = new Sleep();
		sleep.setCreateTime(time);
		sleep.setSleepTime(seconds);
		sleep.setSleepType(type);
		sleep.setNetUserId(USER);
		HealthDao.insertSleep(sleep);
	}

	/**
	 * Readings form one hyphen-separated string such as "70-72-74".
	 */
	public static void heart(String time, String readings) {
		Heart heart = new Heart();
		heart.setCreateTime(time);
		heart.setHeartData(readings);
		heart.setUserId(USER);
		HealthDao.insertHeart(heart);
	}

	public static String today(String hhmmss) {
		return day(0, hhmmss);
	}

	/** "yyyy-MM-dd HH:mm:ss" of the given time that many days from today. */
	public static String day(int days, String hhmmss) {
		// Calendar.getInstance uses the default time zone, so a changed default zone moves what
		// "today" means.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		return AppUtil.formatDate(c.getTime()) + " " + hhmmss;
	}
}
